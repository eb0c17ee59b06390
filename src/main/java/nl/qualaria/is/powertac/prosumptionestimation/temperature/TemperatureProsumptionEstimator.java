/*
 * Gives every category its own temperature-driven estimator. getCategory builds a category from
 * the tariff, the customer type and the timeslot serial number. createCategoryEstimator builds a
 * new estimator for it that shares this weather service and reads bootstrap data back through this
 * instance.
 */
package nl.qualaria.is.powertac.prosumptionestimation.temperature;

import nl.qualaria.is.powertac.WeatherService;
import nl.qualaria.is.powertac.prosumptionestimation.AbstractProsumptionEstimator;
import nl.qualaria.is.powertac.prosumptionestimation.CategoryProsumptionEstimator;
import nl.qualaria.is.powertac.prosumptionestimation.WeekdayCategory;

import org.powertac.common.CustomerInfo;
import org.powertac.common.TariffSpecification;
import org.powertac.common.Timeslot;

/**
 * This prosumption estimator predicts the prosumption in a timeslot per tariff, customer type
 * and weekday category, as a linear function of the temperature.
 */
public class TemperatureProsumptionEstimator 
extends AbstractProsumptionEstimator 
{
	private final WeatherService weatherService;
	
	public TemperatureProsumptionEstimator(WeatherService weatherService, String logPath) {
		super(logPath);
		
		this.weatherService = weatherService;
	}

	@Override
	public Object getCategory(TariffSpecification tariff, CustomerInfo customerType,
			Timeslot timeslot) {
		return new WeekdayCategory(tariff, customerType, timeslot.getSerialNumber());
	}

	@Override
	public CategoryProsumptionEstimator createCategoryEstimator(Object category) {
		// The estimator gets this instance so that, before its first observation, it can fetch
		// bootstrap data; the category argument is not used.
		return new TemperatureCatProsumptionEstimator(weatherService, this);
	}

	@Override
	public String logFileHeader() {
		// Columns match the space-separated strings returned by
		// TemperatureCatProsumptionEstimator.recordObservation.
		return "#timeslot temperature quantity";
	}
	
}
