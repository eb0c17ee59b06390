/*
 * Narrows a smart tariff and customer category to a time of day and a day type, both taken from a
 * timeslot index. Day types merge days of the week, so timeslots with the same time of day on
 * merged days fall in one category.
 */
package nl.qualaria.is.powertac.prosumptionestimation;

import nl.qualaria.is.powertac.Time;

import org.powertac.common.CustomerInfo;
import org.powertac.common.TariffSpecification;

public class SmartWeekdayTypeCategory extends SmartTariffCustomerCategory {
	private final int dayType;
	private final int timeOfDay;

	public SmartWeekdayTypeCategory(TariffSpecification tariffSpec, CustomerInfo customerInfo, int timeslotIdx, String[] priceIndependentCustomers) {
		super(tariffSpec, customerInfo, priceIndependentCustomers);
		timeOfDay = Time.tsGetTimeOfDay(timeslotIdx);
		int day = Time.tsGetDay(timeslotIdx);
		int dayOfWeek = Time.dayGetDayOfWeek(day);
		dayType = getDayType(dayOfWeek);
	}
	
	private int getDayType(int dayOfWeek) {
		// Day values 0 and 1 keep their own type, and every value of 2 or more becomes 2. For
		// example, days 4 and 6 both give type 2, while day 1 stays 1.
		return Math.min(dayOfWeek, 2); // fold down days 3-6 to 2
	}
	
	@Override
	public boolean equals(Object obj) {
		SmartWeekdayTypeCategory other = (SmartWeekdayTypeCategory) obj;
		return super.equals(other) && timeOfDay == other.timeOfDay && dayType == other.dayType;
	}
}
