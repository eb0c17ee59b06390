/*
 * Splits a tariff and customer category by the time of day and day of week of a timeslot index.
 * Equality needs the parent's equality to hold and both time values to match.
 */
package nl.qualaria.is.powertac.prosumptionestimation;

import nl.qualaria.is.powertac.Time;

import org.powertac.common.CustomerInfo;
import org.powertac.common.TariffSpecification;

public class WeekdayCategory extends TariffCustomerCategory {
	private final int dayOfWeek;
	private final int timeOfDay;

	public WeekdayCategory(TariffSpecification tariffSpec, CustomerInfo customerInfo, int timeslotIdx) {
		super(tariffSpec, customerInfo);
		timeOfDay = Time.tsGetTimeOfDay(timeslotIdx);
		int day = Time.tsGetDay(timeslotIdx);
		dayOfWeek = Time.dayGetDayOfWeek(day);
	}
	
	@Override
	public boolean equals(Object obj) {
		WeekdayCategory other = (WeekdayCategory) obj;
		return super.equals(other) && timeOfDay == other.timeOfDay && dayOfWeek == other.dayOfWeek;
	}
}
