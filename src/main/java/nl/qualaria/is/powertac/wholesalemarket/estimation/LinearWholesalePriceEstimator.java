/*
 * Estimates wholesale cost from each timeslot's total MWh and revenue, read from GameInterface,
 * and keeps only the newest maxNumObservations. Each activate records that slot's totals, refits
 * the model and logs the timeslot, average price, intercept and slope. estimatePrice uses a fixed
 * -20 per MWh with no data, the average price below 10 observations, and the fitted line after
 * that.
 */
package nl.qualaria.is.powertac.wholesalemarket.estimation;

import java.util.ArrayDeque;
import java.util.Deque;

import nl.qualaria.is.powertac.GameInterface;
import nl.qualaria.is.powertac.logger.SaveLogger;

public class LinearWholesalePriceEstimator implements WholesalePriceEstimator {
	
    GameInterface gi;
    SaveLogger logger;
    int maxNumObservations;
    Deque<Observation> observations;
    double intercept;
    double slope;
    double avgPrice;

    public LinearWholesalePriceEstimator(GameInterface gi, int maxNumObservations) {
        this.gi = gi;
        this.maxNumObservations = maxNumObservations;
        observations = new ArrayDeque<>();
        logger = gi.getLogger().createLogger("LinearWholesalePriceEstimator-"+maxNumObservations+".txt");
        logger.println("#timeslot avgPrice a b");
    }

    @Override
    public void activate(int timeslot) {
    	completeTimeslot(timeslot);
    }

	private void completeTimeslot(int timeslot) {
        Observation observation =
                new Observation(gi.getWholesaleMWh(timeslot),gi.getWholesaleRevenue(timeslot));
        // Slots with zero MWh are skipped because price() would divide by zero; the log line is
        // still written with the previous fit.
        if (observation.sumMwh != 0) {
            observations.add(observation);
            // Sliding window: with a limit of 3, adding a fourth observation drops the oldest.
            if (observations.size() > maxNumObservations) {
                observations.removeFirst();
            }
            linearRegression();
        }

        logger.println(timeslot + " " + avgPrice + " " + intercept + " " + slope);
	}

    @Override
    public double estimatePrice(double mwh, int timeslot) {
        // With no data, 5 MWh gives -100.
        if (observations.isEmpty()) {
            return -20.0 * mwh;
        } else if (observations.size() < 10 ) { // Hier beslis je of je lineaire modelletjes gaat pakken of alleen het gemiddelde!
            return avgPrice * mwh;
        } else {
            // Multiplies by |mwh|, so the sign comes from the fitted line rather than from mwh as
            // in the average branch.
            return (intercept + slope * mwh) * Math.abs(mwh);
        }
    }

    class Observation {
        double sumMwh;
        double sumPrice;

        public Observation(double sumMwh, double sumPrice) {
            this.sumMwh = sumMwh;
            this.sumPrice = sumPrice;
        }

        /**
         * Price per MWh, using only the size of sumMwh: sumPrice -300 over sumMwh -10 gives -30.
         */
        public double price() {
            return sumPrice / Math.abs(sumMwh);
        }
    }

    /**
     * Fits the line price = intercept + slope * mwh by linear regression
     * over the stored observations.
     *
     * Average price is the average of sumPrice / |sumMwh| over all
     * observations.
     */
    private void linearRegression() {
        // A single point cannot define a slope, so the line is flat at that observation's price.
        if (observations.size() == 1) {
            Observation first = observations.getFirst();
            avgPrice = intercept = first.price();
            slope = 0.0;
        } else {
            double avgX = avgMWh();
            avgPrice = avgPrice();

            double top = 0.0;
            double bottom = 0.0;
            for (Observation obs : observations) {
                double dx = obs.sumMwh - avgX;
                top += dx * (obs.price() - avgPrice);
                bottom += dx * dx;
            }
            // For example, points (10, 30) and (20, 40) give avgX 15 and avgPrice 35, top 50 and
            // bottom 50, so slope is 1 and intercept is 20. If every stored sumMwh is equal, both
            // top and bottom are 0 and slope becomes NaN.
            slope = top / bottom;
            intercept = avgPrice - slope * avgX;
        }
    }

    public double avgMWh() {
        double sum = 0.0;
        for (Observation obs : observations) {
            sum += obs.sumMwh;
        }
        return sum / observations.size();
    }

    public double avgPrice() {
        double sum = 0.0;
        for (Observation obs : observations) {
            sum += obs.price();
        }
        return sum / observations.size();
    }
    
    @Override
    public String toString() {
    	return getClass().getSimpleName() + "(" + maxNumObservations + ")"; 
    }
    
}
