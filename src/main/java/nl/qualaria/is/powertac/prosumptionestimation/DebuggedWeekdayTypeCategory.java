/*
 * Category key that extends the tariff-and-customer key with the time of day and a day type
 * derived from the timeslot. Observations are therefore grouped by the hour and by the kind of day
 * as well.
 */
package nl.qualaria.is.powertac.prosumptionestimation;

import nl.qualaria.is.powertac.Time;

import org.powertac.common.CustomerInfo;
import org.powertac.common.TariffSpecification;

public class DebuggedWeekdayTypeCategory extends
		TariffCustomerCategory
{
	private final int timeOfDay;
	private final int dayType;

	public DebuggedWeekdayTypeCategory(TariffSpecification tariffSpec,
			CustomerInfo customerInfo, int timeslotIdx)
	{
		super(tariffSpec, customerInfo);
		timeOfDay = Time.tsGetTimeOfDay(timeslotIdx);
		int day = Time.tsGetDay(timeslotIdx);
		int dayOfWeek = Time.dayGetDayOfWeek(day);
		dayType = getDayType(dayOfWeek);
	}

	private int getDayType(int dayOfWeek)
	{
		// Days of the week up to 5 map to 0, 6 maps to 1, and 7 maps to 2.
		return Math.max(0, dayOfWeek - 5);
	}

	@Override
	public boolean equals(Object obj)
	{
		DebuggedWeekdayTypeCategory other = (DebuggedWeekdayTypeCategory) obj;
		// Two keys are equal only if the base comparison matches and both the time of day and the
		// day type agree.
		return super.equals(other) && timeOfDay == other.timeOfDay
				&& dayType == other.dayType;
	}
}
