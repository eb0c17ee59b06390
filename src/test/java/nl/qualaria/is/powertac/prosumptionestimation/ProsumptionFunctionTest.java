/*
 * Checks that ProsumptionFunction.sum combines piecewise functions whose separation points start
 * at different prices.
 */
package nl.qualaria.is.powertac.prosumptionestimation;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.junit.Test;

public class ProsumptionFunctionTest {

	@Test
	public void sumsFunctionsThatStartAtDifferentPrices() {
		ProsumptionFunction pf1 = new ProsumptionFunction(Arrays.asList(
				new PriceQuantity(1, 3), new PriceQuantity(2, 3), new PriceQuantity(4, 1)));
		ProsumptionFunction pf2 = new ProsumptionFunction(Arrays.asList(
				new PriceQuantity(2, 1), new PriceQuantity(3, 1), new PriceQuantity(4, 3)));

		ProsumptionFunction sum = ProsumptionFunction.sum(Arrays.asList(pf1, pf2));

		// Traced: at price 1 only pf1 counts, giving 3, so pf2 adds nothing below its first price.
		// At 2, 3 + 1 = 4. At 3, pf1 lies halfway between (2,3) and (4,1) at 2, and pf2 adds 1,
		// giving 3. At 4, 1 + 3 = 4.
		double[][] expected = {{1, 3}, {2, 4}, {3, 3}, {4, 4}};
		assertEquals(expected.length, sum.separationPoints.size());
		for (int i = 0; i < expected.length; i++) {
			assertEquals(expected[i][0], sum.separationPoints.get(i).price, 0);
			assertEquals(expected[i][1], sum.separationPoints.get(i).quantity, 1e-9);
		}
	}
}
