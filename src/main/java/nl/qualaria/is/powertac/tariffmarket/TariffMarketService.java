package nl.qualaria.is.powertac.tariffmarket;

import nl.qualaria.is.powertac.demandsupply.DemandSupplyFunction;
import nl.qualaria.is.powertac.prosumptionestimation.ProsumptionEstimator;

import org.powertac.common.Timeslot;

/**
 * Implemented by FixedPricingTMS, which returns zero revenue and the estimated prosumption
 * quantity for the timeslot.
 */
public interface TariffMarketService
{
	
	/**
	 * For any price, the TMS should be able to calculate how much it would sell and
	 * for what price it would sell it.
	 * @param timeslot
	 * @param pe
	 * @param custInfo
	 * @return the demand/supply function for the timeslot
	 */
	public DemandSupplyFunction demandSupplyFunction(Timeslot timeslot, ProsumptionEstimator pe, CustInfo custInfo);
	
}
