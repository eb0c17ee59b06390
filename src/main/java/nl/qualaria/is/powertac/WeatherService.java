/*
 * Caches weather messages received from the game and answers lookups of observed and forecast
 * temperature, wind speed and cloud cover by timeslot. Reports are stored under their own
 * timeslot, and forecast predictions under the issuing timeslot plus the prediction's offset. A
 * lookup uses the entry for the requested slot or, failing that, the nearest earlier slot that has
 * one. When nothing is found it prints a warning and every getter returns the fixed fallback of
 * 15.0.
 */
package nl.qualaria.is.powertac;

import java.util.HashMap;

import org.powertac.common.WeatherForecast;
import org.powertac.common.WeatherForecastPrediction;
import org.powertac.common.WeatherReport;

public class WeatherService {
    private final HashMap<Integer,WeatherReport> weatherReports;
    private final HashMap<Integer,WeatherForecastPrediction> weatherForecasts;
    /**
     * Returned by all six getters when no data is found, including for wind speed and cloud cover.
     */
    private final double emergencyTemperature = 15.0;


    public WeatherService(GameInterface broker) {

        weatherReports = new HashMap<Integer,WeatherReport>(); // what were the real data
        weatherForecasts = new HashMap<Integer,WeatherForecastPrediction>(); // what were the forecasts

        /* weather handling */
        broker.registerMessageHandler(this, WeatherReport.class);
        // Asks the broker to deliver these two message types to this object's handleMessage
        // methods.
        broker.registerMessageHandler(this, WeatherForecast.class);
    }


    /* handle incoming message with a WeatherReport, reports the weather as it was (real data). */
    public void handleMessage(WeatherReport wr) {
        // A later report for the same timeslot replaces the earlier one.
        weatherReports.put(wr.getTimeslotIndex(), wr);
    }

    /* handle incoming message with a WeatherForecast, report weather forecast */
    public void handleMessage(WeatherForecast wf) {
        for (WeatherForecastPrediction wfp : wf.getPredictions()) {
            // A prediction with offset 3 in a forecast issued at 100 is stored at 103; a newer
            // forecast covering 103 overwrites it.
            weatherForecasts.put(wf.getTimeslotIndex()+wfp.getForecastTime(),wfp);
        }
    }

    public double predictTemperature(int timeslot) {
        WeatherForecastPrediction forecast = getForecast(timeslot);
        if (forecast != null)
            return forecast.getTemperature();
        else
            return emergencyTemperature;
    }

    public double predictWindSpeed(int timeslot) {
        WeatherForecastPrediction forecast = getForecast(timeslot);
        if (forecast != null)
            return forecast.getWindSpeed();
        else
            return emergencyTemperature;
    }
    public double predictCloudCover(int timeslot) {
        WeatherForecastPrediction forecast = getForecast(timeslot);
        if (forecast != null)
            return forecast.getCloudCover();
        else
            return emergencyTemperature;
    }

    private WeatherForecastPrediction getForecast(int timeslot) {
        int ts = timeslot;
        // Walks back from the requested slot to 1, e.g. with only key 103, asking for 105 misses
        // 105 and 104 and returns 103; a slot of 0 or less skips the loop.
        while (ts>0) {
            WeatherForecastPrediction forecast = weatherForecasts.get(ts);
            if (forecast != null)
                return forecast;
            ts--;
        }
        // Reached when no slot at or below the request has a forecast.
        System.out.println("warning: nl.qualaria.is.powertac.WeatherService forecast does not exist: timeslot = "+timeslot+", keys = "+(weatherForecasts.keySet()));
        return null;
    }


    public double getTemperature(int timeslot) {
        WeatherReport report = getReport(timeslot);
        if (report != null)
            return report.getTemperature();
        else 
            return emergencyTemperature;
    }

    public double getWindSpeed(int timeslot) {
        WeatherReport report = getReport(timeslot);
        if (report != null)
            return report.getWindSpeed();
        else
            return emergencyTemperature;
    }
    public double getCloudCover(int timeslot) {
        WeatherReport report = getReport(timeslot);
        if (report != null)
            return report.getCloudCover();
        else
            return emergencyTemperature;
    }

    private WeatherReport getReport(int timeslot) {
        int ts = timeslot;
        // Same backward search as for forecasts, over the observed reports.
        while (ts>0) {
            WeatherReport report = weatherReports.get(ts);
            if (report != null)
                return report;
            ts--;
        }
        System.out.println("warning: nl.qualaria.is.powertac.WeatherService report does not exist: timeslot = " +timeslot+", keys = "+(weatherReports.keySet()));
        return null;
    }

}
