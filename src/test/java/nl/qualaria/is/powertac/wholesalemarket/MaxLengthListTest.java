package nl.qualaria.is.powertac.wholesalemarket;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.HashSet;

import org.junit.Test;

/**
 * Checks that a MaxLengthList of length 3 fed 1 to 5 keeps only 3, 4 and 5.
 */
public class MaxLengthListTest {

	@Test
	public void keepsTheLastItems() {
		MaxLengthList<Integer> list = new MaxLengthList<Integer>(3);
		for (int i = 1; i <= 5; i++)
			list.add(i);
		// Compared as sets, so the order of the kept items is not checked.
		assertEquals(new HashSet<Integer>(Arrays.asList(3, 4, 5)), new HashSet<Integer>(list));
	}
}
