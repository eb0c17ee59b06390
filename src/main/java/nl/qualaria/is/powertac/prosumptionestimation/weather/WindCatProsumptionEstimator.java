/*
 * Regresses quantity on wind speed, observed when recording and forecast when estimating; the
 * weather estimators pick it for WIND_PRODUCTION customers.
 */
package nl.qualaria.is.powertac.prosumptionestimation.weather;

import nl.qualaria.is.powertac.WeatherService;
import nl.qualaria.is.powertac.prosumptionestimation.AdaptiveProsumptionEstimator;

public class WindCatProsumptionEstimator extends WeatherCatProsumptionEstimator
{
	
    public WindCatProsumptionEstimator(final WeatherService weatherService, final AdaptiveProsumptionEstimator prosumptionEstimator)
    {
    	super(weatherService, prosumptionEstimator);
    }

    @Override
    public double getWeatherQuantity(final int timeslot)
    {
        // Stored beside the quantity when an observation is recorded; the fit never rereads it.
        return weatherService.getWindSpeed(timeslot);
    }

    @Override
    public double predictWeatherQuantity(final int timeslot)
    {
        return weatherService.predictWindSpeed(timeslot);
    }
   
}
