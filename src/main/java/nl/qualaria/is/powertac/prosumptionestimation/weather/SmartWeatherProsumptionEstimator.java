/*
 * Keeps the parent's wind, solar or temperature choice but keys categories with
 * SmartWeekdayTypeCategory, which is given two fixed customer names.
 */
package nl.qualaria.is.powertac.prosumptionestimation.weather;

import nl.qualaria.is.powertac.GameInterface;
import nl.qualaria.is.powertac.prosumptionestimation.SmartWeekdayTypeCategory;

import org.powertac.common.CustomerInfo;
import org.powertac.common.TariffSpecification;

public class SmartWeatherProsumptionEstimator extends WeatherProsumptionEstimator
{
    public SmartWeatherProsumptionEstimator(final GameInterface broker)
    {
        super(broker);
    }

    @Override
    public Object getCategory(final TariffSpecification tariff, final CustomerInfo customerType, final int timeslotIdx)
    {
        // The parent's createCategoryEstimator casts this object to TariffCustomerCategory, so it
        // must be one.
        return new SmartWeekdayTypeCategory(tariff, customerType, timeslotIdx, new String[]{"CentervilleHomes", "BrooksideHomes"});
    }

}
