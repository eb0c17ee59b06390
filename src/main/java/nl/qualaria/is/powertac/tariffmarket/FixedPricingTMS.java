/*
 * Builds a fixed-pricing demand/supply function for a timeslot by pairing the prosumption
 * estimator's expected quantity with a revenue held at zero.
 */
package nl.qualaria.is.powertac.tariffmarket;

import nl.qualaria.is.powertac.demandsupply.DemandSupplyFunction;
import nl.qualaria.is.powertac.prosumptionestimation.ProsumptionEstimator;

import org.powertac.common.Timeslot;

public class FixedPricingTMS implements TariffMarketService
{
	
	
	/**
	 * Set revenue to zero for now and compute expected quantity
	 */
	@Override
	public DemandSupplyFunction demandSupplyFunction(Timeslot timeslot, ProsumptionEstimator pe, CustInfo custInfo)
	{
		double revenue = 0.0;
		// The quantity depends only on the estimator's result for this timeslot and customer info;
		// no price enters the calculation.
		double expectedQuantity = pe.estimateProsumption(timeslot, custInfo);
		return new DemandSupplyFunction(expectedQuantity, revenue);
	}

}
