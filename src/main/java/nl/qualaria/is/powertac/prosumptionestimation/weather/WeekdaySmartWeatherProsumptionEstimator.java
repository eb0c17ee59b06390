/*
 * Keeps the wind, solar or temperature choice of WeekdayWeatherProsumptionEstimator but keys
 * categories with SmartWeekdayCategory, passing it the customer names given to the constructor.
 */
package nl.qualaria.is.powertac.prosumptionestimation.weather;

import nl.qualaria.is.powertac.GameInterface;
import nl.qualaria.is.powertac.prosumptionestimation.SmartWeekdayCategory;

import org.powertac.common.CustomerInfo;
import org.powertac.common.TariffSpecification;

public class WeekdaySmartWeatherProsumptionEstimator extends WeekdayWeatherProsumptionEstimator
{
	String[] priceIndependentCustomers;
    public WeekdaySmartWeatherProsumptionEstimator(final GameInterface broker, String[] priceIndependentCustomers)
    {
        super(broker);
        // The array is stored as given, not copied, and the same reference is passed to every
        // category built.
        this.priceIndependentCustomers = priceIndependentCustomers;
    }

    @Override
    public Object getCategory(final TariffSpecification tariff, final CustomerInfo customerType, final int timeslotIdx)
    {
        return new SmartWeekdayCategory(tariff, customerType, timeslotIdx, priceIndependentCustomers);
    }

}
