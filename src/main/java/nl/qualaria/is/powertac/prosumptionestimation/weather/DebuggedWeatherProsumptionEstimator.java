/*
 * Chooses, per customer category, the weather value that drives the regression: wind speed for
 * wind producers, cloud cover for solar producers and temperature for everything else. Categories
 * are keyed by DebuggedWeekdayTypeCategory. Each estimator built here shares the broker's weather
 * service and falls back to this object while its category has no observations.
 */
package nl.qualaria.is.powertac.prosumptionestimation.weather;

import nl.qualaria.is.powertac.GameInterface;
import nl.qualaria.is.powertac.WeatherService;
import nl.qualaria.is.powertac.prosumptionestimation.AdaptiveProsumptionEstimator;
import nl.qualaria.is.powertac.prosumptionestimation.CategoryProsumptionEstimator;
import nl.qualaria.is.powertac.prosumptionestimation.DebuggedWeekdayTypeCategory;

import org.powertac.common.CustomerInfo;
import org.powertac.common.TariffSpecification;
import org.powertac.common.enumerations.PowerType;

public class DebuggedWeatherProsumptionEstimator extends AdaptiveProsumptionEstimator
{

    private final WeatherService weatherService;

    public DebuggedWeatherProsumptionEstimator(final GameInterface broker)
    {
        super(broker);
        weatherService = broker.getWeatherService();
    }

    @Override
    public Object getCategory(final TariffSpecification tariff, final CustomerInfo customerType, final int timeslotIdx)
    {
        return new DebuggedWeekdayTypeCategory(tariff, customerType, timeslotIdx);
    }

    @Override
    public CategoryProsumptionEstimator createCategoryEstimator(final Object category)
    {
        // The cast requires a DebuggedWeekdayTypeCategory, such as one built by getCategory; any
        // other object throws ClassCastException.
        DebuggedWeekdayTypeCategory cat = (DebuggedWeekdayTypeCategory)category;
        if (cat.customerInfo==null) 
        {
        	// Without customer information there is no power type to switch on, so temperature is
        	// the default.
        	return new TemperatureCatProsumptionEstimator(weatherService, this);
        }
        PowerType pt = cat.customerInfo.getPowerType();
        // Matching uses the power type's string form, so consumption and every other type fall
        // through to the temperature estimator.
        if (pt.toString().equals("WIND_PRODUCTION"))
        {
        	return new WindCatProsumptionEstimator(weatherService, this);
        }
        else if (pt.toString().equals("SOLAR_PRODUCTION"))
        {
        	return new SolarCatProsumptionEstimator(weatherService, this);
        }        
        return new TemperatureCatProsumptionEstimator(weatherService, this);
    }

    @Override
    public String logFileHeader()
    {
        return "#timeslot temperature quantity (klopt mss niet meer)";
    }

}
