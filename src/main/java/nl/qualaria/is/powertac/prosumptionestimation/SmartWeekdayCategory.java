/*
 * Narrows a smart tariff and customer category to one time of day on one day of the week, both
 * taken from a timeslot index. Two categories are equal only when the parent's equality holds and
 * both of these values match.
 */
package nl.qualaria.is.powertac.prosumptionestimation;

import nl.qualaria.is.powertac.Time;

import org.powertac.common.CustomerInfo;
import org.powertac.common.TariffSpecification;

public class SmartWeekdayCategory extends SmartTariffCustomerCategory {
	private final int dayOfWeek;
	private final int timeOfDay;

	public SmartWeekdayCategory(TariffSpecification tariffSpec, CustomerInfo customerInfo, int timeslotIdx, String[] priceIndependentCustomers) {
		super(tariffSpec, customerInfo, priceIndependentCustomers);
		// The parent has already kept or dropped the tariff: it is set to null when the customer
		// is named as price independent, or when no list of names is given.
		timeOfDay = Time.tsGetTimeOfDay(timeslotIdx);
		int day = Time.tsGetDay(timeslotIdx);
		dayOfWeek = Time.dayGetDayOfWeek(day);
	}
	
	@Override
	public boolean equals(Object obj) {
		SmartWeekdayCategory other = (SmartWeekdayCategory) obj;
		return super.equals(other) && timeOfDay == other.timeOfDay && dayOfWeek == other.dayOfWeek;
	}
}
