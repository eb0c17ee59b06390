package nl.qualaria.is.powertac.wholesalemarket.estimation;

import org.powertac.samplebroker.interfaces.Activatable;

/**
 * The shown implementations return a total price for the given quantity: a per-MWh value times
 * quantity.
 */
public interface WholesalePriceEstimator extends Activatable {

	/**
	 * Estimates the wholesale price for the specified
	 * quantity at the specified timeslot.
	 * @param quantity to estimate price for
	 * @param timeslot of wholesale transaction
	 * @return estimated price
	 */
	public double estimatePrice(double quantity, int timeslot);
	
}
