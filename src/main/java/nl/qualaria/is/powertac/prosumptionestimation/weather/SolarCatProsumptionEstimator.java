/*
 * Regresses quantity on cloud cover, using the observed value for recorded timeslots and the
 * forecast for estimated ones; the weather estimators pick it for SOLAR_PRODUCTION customers.
 */
package nl.qualaria.is.powertac.prosumptionestimation.weather;

import nl.qualaria.is.powertac.WeatherService;
import nl.qualaria.is.powertac.prosumptionestimation.AdaptiveProsumptionEstimator;

public class SolarCatProsumptionEstimator extends WeatherCatProsumptionEstimator
{
	
    public SolarCatProsumptionEstimator(final WeatherService weatherService, final AdaptiveProsumptionEstimator prosumptionEstimator)
    {
    	super(weatherService, prosumptionEstimator);
    }

    @Override
    public double getWeatherQuantity(final int timeslot)
    {
        return weatherService.getCloudCover(timeslot);
    }

    @Override
    public double predictWeatherQuantity(final int timeslot)
    {
        // The forecast only affects the estimate once the category holds at least 10 observations.
        return weatherService.predictCloudCover(timeslot);
    }
   
}
