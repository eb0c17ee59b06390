/*
 * Builds a demand/supply function for a timeslot from a prosumption estimator.
 */
package nl.qualaria.is.powertac.demandsupply;

import nl.qualaria.is.powertac.prosumptionestimation.ProsumptionEstimator;

public interface DemandSupplyFunctionFactory
{	
	public DemandSupplyFunction demandSupplyFunction(int timeslotIdx, ProsumptionEstimator pe);
}
