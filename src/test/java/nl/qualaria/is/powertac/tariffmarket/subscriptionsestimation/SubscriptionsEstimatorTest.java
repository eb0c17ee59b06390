/*
 * Checks the subscriptions estimators. A consumption estimator takes no measurement in a timeslot
 * that follows a tariff evaluation and posts a test tariff superseding the initial one in a
 * timeslot that precedes one. A wind estimator's test tariffs have the wind production power type.
 */
package nl.qualaria.is.powertac.tariffmarket.subscriptionsestimation;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.List;

import nl.qualaria.is.powertac.BrokerInstance;
import nl.qualaria.is.powertac.GameHarness;
import nl.qualaria.is.powertac.GameInterface;

import org.joda.time.Instant;
import org.junit.Test;
import org.powertac.common.TariffSpecification;
import org.powertac.common.Timeslot;
import org.powertac.common.enumerations.PowerType;

public class SubscriptionsEstimatorTest {

	GameHarness game = new GameHarness(new BrokerInstance());
	GameInterface gi = game.instance.strategy.gi;

	@Test
	public void measuresOnlyOnceTheTestTariffIsPosted() {
		// createConsumptionTariff only builds the spec. The single tariff sent later is the
		// estimator's, and it names this one as superseded.
		TariffSpecification initial = gi.createConsumptionTariff(-0.1);
		ConsumptionSubscriptionsEstimator estimator = new ConsumptionSubscriptionsEstimator(gi, initial);
		estimator.startMeasuring();

		// 367 follows a tariff evaluation, 372 precedes one
		estimator.activate(new Timeslot(367, new Instant(0)), null);
		// No measurement has been counted after 367.
		assertEquals(0, estimator.curNumMeasurements);
		estimator.activate(new Timeslot(372, new Instant(0)), null);

		List<TariffSpecification> sent = game.sent(TariffSpecification.class);
		assertEquals(1, sent.size());
		// The one tariff sent at 372 supersedes the initial tariff.
		assertEquals(Arrays.asList(initial.getId()), sent.get(0).getSupersedes());
	}

	@Test
	public void windPowerTestTariffsAreWindProductionTariffs() {
		// Both the constructor and nextTestTariff get null here, and the power type must still be
		// wind production.
		WindPowerSubscriptionsEstimator estimator = new WindPowerSubscriptionsEstimator(gi, null);

		assertEquals(PowerType.WIND_PRODUCTION, estimator.nextTestTariff(null).getPowerType());
	}
}
