/*
 * Chooses the regression input per category: wind speed for WIND_PRODUCTION customers, cloud cover
 * for SOLAR_PRODUCTION customers, and temperature for the rest and for categories without customer
 * information. Categories are keyed by WeekdayTypeCategory, and
 * WeekdaySmartWeatherProsumptionEstimator overrides only that key. Each new estimator shares the
 * broker's weather service and asks this object for an estimate while it has no observations.
 */
package nl.qualaria.is.powertac.prosumptionestimation.weather;

import nl.qualaria.is.powertac.GameInterface;
import nl.qualaria.is.powertac.WeatherService;
import nl.qualaria.is.powertac.prosumptionestimation.AdaptiveProsumptionEstimator;
import nl.qualaria.is.powertac.prosumptionestimation.CategoryProsumptionEstimator;
import nl.qualaria.is.powertac.prosumptionestimation.TariffCustomerCategory;
import nl.qualaria.is.powertac.prosumptionestimation.WeekdayTypeCategory;

import org.powertac.common.CustomerInfo;
import org.powertac.common.TariffSpecification;
import org.powertac.common.enumerations.PowerType;

public class WeekdayWeatherProsumptionEstimator extends AdaptiveProsumptionEstimator
{
    private final WeatherService weatherService;

    public WeekdayWeatherProsumptionEstimator(final GameInterface broker)
    {
        super(broker);
        weatherService = broker.getWeatherService();
    }

    @Override
    public Object getCategory(final TariffSpecification tariff, final CustomerInfo customerType, final int timeslotIdx)
    {
        return new WeekdayTypeCategory(tariff, customerType, timeslotIdx);
    }

    @Override
    public CategoryProsumptionEstimator createCategoryEstimator(final Object cat)
    {
    	// The cast accepts any TariffCustomerCategory; anything else raises ClassCastException
    	// before an estimator is built.
    	TariffCustomerCategory category = (TariffCustomerCategory)cat;
        if (category.customerInfo==null) 
        {
        	return new TemperatureCatProsumptionEstimator(weatherService, this);
        }
        PowerType pt = category.customerInfo.getPowerType();
        // Matching uses the power type's string form, so a type that matches neither name,
        // consumption included, gets temperature.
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
