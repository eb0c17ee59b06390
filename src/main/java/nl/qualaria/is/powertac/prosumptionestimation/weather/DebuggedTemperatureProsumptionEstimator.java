/*
 * Predicts each category's quantity from forecast temperature for every customer, whatever its
 * power type. getCategory keys categories with DebuggedWeekdayTypeCategory.
 * createCategoryEstimator gives each category a fresh TemperatureCatProsumptionEstimator that
 * shares the broker's weather service and turns back to this object for an estimate while it has
 * no data.
 */
package nl.qualaria.is.powertac.prosumptionestimation.weather;

import nl.qualaria.is.powertac.GameInterface;
import nl.qualaria.is.powertac.WeatherService;
import nl.qualaria.is.powertac.prosumptionestimation.AdaptiveProsumptionEstimator;
import nl.qualaria.is.powertac.prosumptionestimation.CategoryProsumptionEstimator;
import nl.qualaria.is.powertac.prosumptionestimation.DebuggedWeekdayTypeCategory;

import org.powertac.common.CustomerInfo;
import org.powertac.common.TariffSpecification;

public class DebuggedTemperatureProsumptionEstimator extends AdaptiveProsumptionEstimator
{

    private final WeatherService weatherService;

    public DebuggedTemperatureProsumptionEstimator(final GameInterface broker)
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
        // The category argument is never inspected, so wind and solar producers are also regressed
        // on temperature.
        return new TemperatureCatProsumptionEstimator(weatherService, this);
    }

    @Override
    public String logFileHeader()
    {
        // Labels the three space-separated fields of the lines that recordObservation returns.
        return "#timeslot temperature quantity";
    }

}
