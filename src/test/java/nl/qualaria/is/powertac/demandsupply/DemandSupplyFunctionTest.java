/*
 * Checks that negating a DemandSupplyFunction negates its starting revenue and revenue, and where
 * a segment's revenue first turns negative.
 */
package nl.qualaria.is.powertac.demandsupply;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.junit.Test;

public class DemandSupplyFunctionTest {

	@Test
	public void negatedFunctionNegatesItsStartingRevenue() {
		DemandSupplyFunction f = new DemandSupplyFunction(Arrays.asList(new DemandSupplySegment(0, 2, 4, -2)), 10);
		DemandSupplyFunction negated = f.multiply(-1);

		// multiply(-1) turns a starting revenue of 10 into -10, and the revenue at quantity 3
		// changes sign as well.
		assertEquals(-10, negated.totalRevenue0(), 0);
		assertEquals(-f.totalRevenue(3), negated.totalRevenue(3), 1e-9);
	}

	@Test
	public void flatFallingRevenueTurnsNegativeInsideTheSegment() {
		// total revenue 5 - q
		DemandSupplySegment segment = new DemandSupplySegment(0, -1, 10, -1);
		segment.totalRevenue0 = 5;

		// Revenue 5 - q reaches zero at q = 5, inside the segment.
		assertEquals(5, segment.quantityFirstNegative(), 1e-9);
	}
}
