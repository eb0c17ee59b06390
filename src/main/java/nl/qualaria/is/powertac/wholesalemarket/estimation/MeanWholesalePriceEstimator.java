/*
 * Keeps the running mean of each activated timeslot's average wholesale price and multiplies it by
 * the quantity. Before any activate it uses -20 per unit.
 */
package nl.qualaria.is.powertac.wholesalemarket.estimation;

import nl.qualaria.is.powertac.GameInterface;
import nl.qualaria.is.powertac.logger.SaveLogger;

public class MeanWholesalePriceEstimator implements WholesalePriceEstimator {

    GameInterface gi;
    SaveLogger logger;
    double sumPrice;
    int numObservations;

    public MeanWholesalePriceEstimator(GameInterface gi) {
        this.gi = gi;
        logger = gi.getLogger().createLogger("MeanWholesalePriceEstimator.txt");
        logger.println("#timeslot estPrice");
    }

    @Override
    public void activate(int timeslot) {
        sumPrice += gi.getAvgWholesalePrice(timeslot);
        ++numObservations;
        logger.println(timeslot + " " + sumPrice / numObservations);
    }

    @Override
    public double estimatePrice(double quantity, int timeslot) {
        if (numObservations == 0) {
            return -20 * quantity;
        }
        // For example, prices -30 and -40 give a mean of -35, so a quantity of 2 is estimated at
        // -70.
        double estPrice = sumPrice / numObservations;
        return estPrice * quantity;
    }

    @Override
    public String toString() {
    	return getClass().getSimpleName();
    }
    
}
