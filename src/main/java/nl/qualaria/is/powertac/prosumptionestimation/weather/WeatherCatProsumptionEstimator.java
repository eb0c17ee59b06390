/*
 * Fits a least-squares line of observed quantity against one weather value for a single category,
 * and uses that line to estimate future quantity. Subclasses pick the weather value through
 * getWeatherQuantity at record time and predictWeatherQuantity at estimate time. Each
 * recordObservation appends a pair and refits at once, so an estimate always reflects every stored
 * pair. With no data the owning estimator answers; with fewer than 10 pairs the mean quantity is
 * returned; after that the line is used.
 */
package nl.qualaria.is.powertac.prosumptionestimation.weather;

import java.util.ArrayList;

import nl.qualaria.is.powertac.WeatherService;
import nl.qualaria.is.powertac.prosumptionestimation.AdaptiveProsumptionEstimator;
import nl.qualaria.is.powertac.prosumptionestimation.CategoryProsumptionEstimator;
import nl.qualaria.is.powertac.prosumptionestimation.ProsumptionFunction;

import org.powertac.common.CustomerInfo;
import org.powertac.common.TariffSpecification;

public abstract class WeatherCatProsumptionEstimator implements CategoryProsumptionEstimator
{
	
    protected final WeatherService weatherService;
    private final AdaptiveProsumptionEstimator prosumptionEstimator;

    private ArrayList<double[]> data; // array of [weather quantity, quantity] pairs
    /**
     * These fit values are zero before the first observation, but estimateProsumption never reads
     * them while data is empty.
     */
    private double intercept;
    private double slope;
    private double avgY;

    /**
     * Estimates the prosumption from a linear model over a weather quantity.
     */
    
    public WeatherCatProsumptionEstimator(final WeatherService weatherService, final AdaptiveProsumptionEstimator prosumptionEstimator)
    {
        this.weatherService = weatherService;
        this.prosumptionEstimator = prosumptionEstimator;
        data = new ArrayList<double[]>();
    }

    public abstract double getWeatherQuantity(final int timeslot);
    public abstract double predictWeatherQuantity(final int timeslot);

    @Override
    public double estimateProsumption(final TariffSpecification tariff, final CustomerInfo customerType, final int timeslotIdx, final double price)
    {
        if (data.isEmpty())
        {
            return prosumptionEstimator.estimateProsumption(
                customerType, timeslotIdx);
        }

         // Tariff and price are ignored. For example, intercept 5, slope 2 and forecast 3 give an
         // estimate of 11.
         double temp = predictWeatherQuantity(timeslotIdx);
         // use the mean until there are at least 10 observations
         if (data.size() < 10) {
        	return avgY;
         }
         else
        	 return intercept + slope * temp;
    }

    @Override
    public String recordObservation(final TariffSpecification tariff, final CustomerInfo customerType, final int timeslot, final double price,
        final double quantity)
    {
        // Negative timeslots are dropped without being stored and produce no log line.
        if (timeslot < 0)
        {
            return null;
        }
        double temp = getWeatherQuantity(timeslot);
        data.add(new double[] {temp, quantity});
        // Every call refits over all stored pairs, so its cost grows linearly with the number of
        // observations.
        linearRegression();
        return timeslot + " " + temp + " " + quantity;
    }

    private void linearRegression()
    {
        int n = data.size();

        // A single point has no spread in the weather value, so the line is flat at its quantity.
        if (n == 1)
        {
            double[] point = data.get(0);
            intercept = point[1];
            slope = 0;
            avgY = point[1];
            return;
        }

        double avgX = avg(0);
        double avgY = avg(1);

        double top = 0;
        double bottom = 0;
        for (double[] point : data)
        {
            double dx = (point[0] - avgX);
            top += dx * (point[1] - avgY);
            bottom += dx * dx;
        }

        // Example: points (1,2) and (3,6) give avgX 2, avgY 4, top 4, bottom 2, so slope 2 and
        // intercept 0.
        // Equal weather values give no slope, so the mean is used, as for a single point.
        slope = bottom == 0 ? 0 : top / bottom;
        intercept = avgY - slope * avgX;
        // The local avgY shadows the field, so the field must be set explicitly here.
        this.avgY = avgY;
    }

    public double avg(int index)
    {
        // Index 0 averages the weather values and index 1 the quantities; on an empty list the
        // result is NaN, from 0.0 divided by 0.
        double sum = 0;
        for (double[] point : data)
        {
            sum += point[index];
        }
        return sum / data.size();
    }

	@Override
	public ProsumptionFunction estimateProsumptionFunction(
			TariffSpecification tariff, CustomerInfo customerType,
			int timeslotIdx) {
        // Only point estimates exist, so any caller asking for a price-dependent function gets a
        // RuntimeException.
        throw new RuntimeException("Not supported");
	}

    
}
