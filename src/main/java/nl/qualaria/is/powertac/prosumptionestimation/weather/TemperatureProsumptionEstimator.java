/*
 * Estimates every customer's quantity by regressing it on temperature, with categories keyed by
 * WeekdayTypeCategory. It differs from DebuggedTemperatureProsumptionEstimator only in that
 * category type. Each category gets its own TemperatureCatProsumptionEstimator, which falls back
 * to this object's estimate until it has recorded data.
 */
package nl.qualaria.is.powertac.prosumptionestimation.weather;

import nl.qualaria.is.powertac.GameInterface;
import nl.qualaria.is.powertac.WeatherService;
import nl.qualaria.is.powertac.prosumptionestimation.AdaptiveProsumptionEstimator;
import nl.qualaria.is.powertac.prosumptionestimation.CategoryProsumptionEstimator;
import nl.qualaria.is.powertac.prosumptionestimation.WeekdayTypeCategory;

import org.powertac.common.CustomerInfo;
import org.powertac.common.TariffSpecification;

public class TemperatureProsumptionEstimator extends AdaptiveProsumptionEstimator
{

    private final WeatherService weatherService;

    public TemperatureProsumptionEstimator(final GameInterface broker)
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
    public CategoryProsumptionEstimator createCategoryEstimator(final Object category)
    {
        // Power type is ignored, so wind and solar producers are also fitted against temperature.
        return new TemperatureCatProsumptionEstimator(weatherService, this);
    }

    @Override
    public String logFileHeader()
    {
        // Names the timeslot, temperature and quantity fields of the recorded log lines.
        return "#timeslot temperature quantity";
    }

}
