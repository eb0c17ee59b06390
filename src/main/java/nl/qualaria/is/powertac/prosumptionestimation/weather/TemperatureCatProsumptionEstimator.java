/*
 * Supplies temperature as the regressor for WeatherCatProsumptionEstimator; it is the default for
 * categories without customer information and for any power type other than wind or solar
 * production.
 */
package nl.qualaria.is.powertac.prosumptionestimation.weather;

import nl.qualaria.is.powertac.WeatherService;
import nl.qualaria.is.powertac.prosumptionestimation.AdaptiveProsumptionEstimator;

/**
 * Regresses quantity on the weather service's temperature: the observed value when recording, the
 * forecast when estimating.
 */
public class TemperatureCatProsumptionEstimator extends WeatherCatProsumptionEstimator
{
	
    public TemperatureCatProsumptionEstimator(final WeatherService weatherService, final AdaptiveProsumptionEstimator prosumptionEstimator)
    {
    	super(weatherService, prosumptionEstimator);
    }

    @Override
    public double getWeatherQuantity(final int timeslot)
    {
        // Read once, when the observation is recorded, and stored beside the quantity; the fit
        // never rereads it.
        return weatherService.getTemperature(timeslot);
    }

    @Override
    public double predictWeatherQuantity(final int timeslot)
    {
        return weatherService.predictTemperature(timeslot);
    }
   
    
}
