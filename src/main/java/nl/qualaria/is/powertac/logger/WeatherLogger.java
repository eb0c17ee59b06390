/*
 * Writes weather forecasts and observed reports into one table keyed by target timeslot and lead
 * time, as each message arrives; activate writes nothing.
 */
package nl.qualaria.is.powertac.logger;

import nl.qualaria.is.powertac.GameInterface;

import org.powertac.common.WeatherForecast;
import org.powertac.common.WeatherForecastPrediction;
import org.powertac.common.WeatherReport;

public class WeatherLogger extends AbstractLogger {

    public WeatherLogger(GameInterface gi, String logPath) {
        super(logPath + "weather.txt");
        
        gi.registerMessageHandler(this, WeatherForecast.class);
        gi.registerMessageHandler(this, WeatherReport.class);
        
        println("#timeslot numTimslotsAhead temperature cloudCover windSpeed windDirection");
    }

    public void activate(int timeslot) {}
    
    public void handleMessage(WeatherForecast wf){
        for(WeatherForecastPrediction wfp : wf.getPredictions()){
        	int numTimeslotsAhead = wfp.getForecastTime();
            // The target slot is the forecast's slot plus the prediction's lead, e.g. 360 + 3 =
            // 363.
            int timeslot = wf.getTimeslotIndex() + numTimeslotsAhead;
        	println(timeslot + " " + numTimeslotsAhead + " " +
        			wfp.getTemperature() + " " + wfp.getCloudCover() + " " + wfp.getWindSpeed() + " " + wfp.getWindDirection());
        }
    }

    public void handleMessage(WeatherReport wr) {
        // Observed reports use a lead of 0, so they sit beside the forecasts for the same slot.
        println(wr.getTimeslotIndex() + " 0 " +
                wr.getTemperature() + " " + wr.getCloudCover() + " " + wr.getWindSpeed() + " " + wr.getWindDirection());
    }
}
