/*
 * Builds the simplest function from the estimated prosumption for a timeslot, with a total revenue
 * of zero.
 */
package nl.qualaria.is.powertac.demandsupply;

import nl.qualaria.is.powertac.prosumptionestimation.ProsumptionEstimator;

public class FixedPricingDSFF implements DemandSupplyFunctionFactory
{
	@Override
	public DemandSupplyFunction demandSupplyFunction(int timeslotIdx, ProsumptionEstimator pe)
	{
		double revenue = 0;
		double expectedQuantity = pe.estimateProsumption(timeslotIdx);
		return new DemandSupplyFunction(expectedQuantity,revenue);
	}

}
