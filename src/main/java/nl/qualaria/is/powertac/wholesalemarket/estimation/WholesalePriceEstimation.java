/*
 * Scores each estimator by asking it to price the MWh actually traded in a timeslot and comparing
 * the answer with that slot's actual revenue. The id must be an Integer timeslot; any other type
 * makes the cast throw.
 */
package nl.qualaria.is.powertac.wholesalemarket.estimation;

import nl.qualaria.is.powertac.Estimation;
import nl.qualaria.is.powertac.GameInterface;

public class WholesalePriceEstimation extends Estimation<WholesalePriceEstimator> {
	
	GameInterface gi;

	public WholesalePriceEstimation(GameInterface gi, WholesalePriceEstimator... estimators) { 
		super(gi.getLogger(), "wholesale-price-estimation.txt", estimators);
		this.gi = gi;
	}

	@Override
	public double estimate(WholesalePriceEstimator estimator, Object id) {
		Integer timeslot = (Integer)id;
		double quantity = gi.getWholesaleMWh(timeslot);
		return estimator.estimatePrice(quantity, timeslot);
	}

	@Override
	public double actual(Object id) {
		Integer timeslot = (Integer)id;
		return gi.getWholesaleRevenue(timeslot);
	}
	
}
