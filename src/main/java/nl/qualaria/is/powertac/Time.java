/*
 * Static helpers that convert simulation time into timeslot indexes and split an index into day,
 * week, weekday and hour. The two static services must be set by other code before
 * getTimeslotIndex or createInstant is called.
 */
package nl.qualaria.is.powertac;

import org.joda.time.Instant;
import org.powertac.common.Competition;
import org.powertac.common.TimeService;
import org.powertac.common.repo.TimeslotRepo;

public class Time {
    public static TimeService timeService;

    public static TimeslotRepo timeslotRepo;

    public static int getTimeslotIndex(Instant time) {

        // Milliseconds since the time service base divided by the slot duration, then shifted by
        // 360, e.g. two durations past base gives 362.
        int result = (int)((time.getMillis() - timeService.getBase())
                / Competition.currentCompetition().getTimeslotDuration());

        return result + 360;
    }

    public static int tsGetDay(int tsIndex) {
      return tsIndex/24;
    }
    public static int dayGetDayOfWeek(int day) {
      // Day 2 maps to 1 and day 8 to 7; because Java's remainder keeps the sign, days 0 and 1 give
      // -1 and 0.
      return (day - 2) % 7 + 1; // day of week as 1..7
    }
    public static int tsGetDayOfWeek(int tsIndex) {
      return dayGetDayOfWeek(tsGetDay(tsIndex));
    }
    public static int tsGetTimeOfDay(int tsIndex) {
      return tsIndex%24;
    }
    public static boolean dowIsWeekend(int dow) {
      // True only for weekday 1 in the 1..7 range, and also for the values below 1 that days 0 and
      // 1 produce.
      return dow < 2; // counting day ranges from 1..7
    }
    public static int tsGetWeek(int tsIndex) {
      return dayGetWeek(tsGetDay(tsIndex));
    }
    public static int dayGetWeek(int day) {
      return day/7;
    }
    public static int tsGetTimeOfWeek(int tsIndex) {
      return tsIndex%168;
    }

    public static Instant createInstant(int timeslotIdx) {
        // The repo's serial number is one higher than the index passed in.
        return timeslotRepo.findOrCreateBySerialNumber(timeslotIdx + 1).getStartInstant();
    }
}
