/*
 * Checks that a weather-based category estimator fits consumption to temperature. Weather reports
 * and recorded observations for twelve timeslots are fed in, and the estimate for a later timeslot
 * must follow the forecast temperature.
 */
package nl.qualaria.is.powertac.prosumptionestimation.weather;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import nl.qualaria.is.powertac.BrokerInstance;
import nl.qualaria.is.powertac.GameHarness;
import nl.qualaria.is.powertac.prosumptionestimation.CategoryProsumptionEstimator;
import nl.qualaria.is.powertac.prosumptionestimation.WeekdayTypeCategory;

import org.junit.Test;
import org.powertac.common.WeatherForecast;
import org.powertac.common.WeatherForecastPrediction;
import org.powertac.common.WeatherReport;

public class WeatherProsumptionEstimatorTest {

	@Test
	public void consumptionRegressesOnTemperature() {
		GameHarness game = new GameHarness(new BrokerInstance());
		WeatherProsumptionEstimator estimator = new WeatherProsumptionEstimator(game.instance.strategy.gi);
		CategoryProsumptionEstimator category =
				estimator.createCategoryEstimator(new WeekdayTypeCategory(null, game.village, 360));

		// the customers use 2 kWh less per degree; the wind blows on its own
		for (int ts = 360; ts < 372; ts++) {
			// Temperature cycles through 0..4 and wind takes values in 0..10, over timeslots 360
			// to 371.
			double temperature = ts % 5, wind = (ts * 7) % 11;
			game.deliver(new WeatherReport(ts, temperature, wind, 180, 0.5));
			// At a temperature of 3, for example, the recorded value is -16.
			category.recordObservation(null, game.village, ts, 0, -10 - 2 * temperature);
		}
		game.deliver(new WeatherForecast(372, Arrays.asList(new WeatherForecastPrediction(1, 8, 3, 180, 0.5))));

		// The expected estimate is the fitted line at the forecast temperature 8: -10 - 2 * 8 =
		// -26.
		assertEquals(-10 - 2 * 8, category.estimateProsumption(null, game.village, 373, 0), 1e-9);
	}
}
