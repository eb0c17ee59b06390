/*
 * Tracks an exponential moving average of each activated timeslot's average wholesale price,
 * starting at -20, and scales it by the quantity.
 */
package nl.qualaria.is.powertac.wholesalemarket.estimation;

import nl.qualaria.is.powertac.GameInterface;
import nl.qualaria.is.powertac.logger.SaveLogger;

public class RecentMeanWholesalePriceEstimator implements WholesalePriceEstimator {
	
	GameInterface gi;
	SaveLogger logger;
	double newObservationWeight;
	double estPrice;

	public RecentMeanWholesalePriceEstimator(GameInterface gi, double newObservationWeight) {
		this.gi = gi;
		this.newObservationWeight = newObservationWeight;
		estPrice = -20.0;
		logger = gi.getLogger().createLogger("RecentMeanWholesalePriceEstimator-"+newObservationWeight+".txt");
		logger.println("#timeslot estPrice price");
	}

	@Override
	public void activate(int timeslot) {
		double price = gi.getAvgWholesalePrice(timeslot);
		// With weight 0.2, estimate -20 and price -30, the new estimate is 0.8·(-20) + 0.2·(-30) =
		// -22.
		estPrice = (1 - newObservationWeight) * estPrice + newObservationWeight * price;
		logger.println(timeslot + " " + estPrice + " " + price);
	}

	@Override
	public double estimatePrice(double quantity, int timeslot) {
		return estPrice * quantity;
	}
	
    @Override
    public String toString() {
    	return getClass().getSimpleName() + "(" + newObservationWeight + ")";
    }

}
