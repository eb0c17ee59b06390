/*
 * Splits a tariff and customer category by time of day and a day type taken from a timeslot index.
 * Equality needs the parent's equality to hold, the same time of day and the same day type.
 */
package nl.qualaria.is.powertac.prosumptionestimation;

import nl.qualaria.is.powertac.Time;

import org.powertac.common.CustomerInfo;
import org.powertac.common.TariffSpecification;

public class WeekdayTypeCategory extends TariffCustomerCategory {
	private final int dayType;
	private final int timeOfDay;

	public WeekdayTypeCategory(TariffSpecification tariffSpec, CustomerInfo customerInfo, int timeslotIdx) {
		super(tariffSpec, customerInfo);
		timeOfDay = Time.tsGetTimeOfDay(timeslotIdx);
		int day = Time.tsGetDay(timeslotIdx);
		int dayOfWeek = Time.dayGetDayOfWeek(day);
		dayType = getDayType(dayOfWeek);
	}
	
	private int getDayType(int dayOfWeek) {
		// For example, day 5 and day 3 both map to type 2, but day 0 maps to 0.
		return Math.min(dayOfWeek, 2); // fold down days 3-6 to 2
	}
	
	@Override
	public boolean equals(Object obj) {
		WeekdayTypeCategory other = (WeekdayTypeCategory) obj;
		return super.equals(other) && timeOfDay == other.timeOfDay && dayType == other.dayType;
	}
}
