/*
 * Exercises tariff strategies against a harness: the consumption market share, and how
 * CWITariffStrategy, MultiTariffStrategy and TariffManager supersede what they published. JUnit
 * builds a new instance for each test method, so each test gets a fresh harness and game
 * interface.
 */
package nl.qualaria.is.powertac.tariffmarket;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.List;

import nl.qualaria.is.powertac.BrokerInstance;
import nl.qualaria.is.powertac.GameHarness;
import nl.qualaria.is.powertac.GameInterface;

import org.joda.time.Instant;
import org.junit.Test;
import org.powertac.common.CustomerInfo;
import org.powertac.common.TariffSpecification;
import org.powertac.common.Timeslot;
import org.powertac.common.enumerations.PowerType;
import org.powertac.common.msg.CustomerBootstrapData;

public class TariffStrategiesTest {

	GameHarness game = new GameHarness(new BrokerInstance());
	GameInterface gi = game.instance.strategy.gi;

	static Timeslot timeslot(int serial) {
		// Apart from the serial number, each timeslot gets the same start, instant 0.
		return new Timeslot(serial, new Instant(0));
	}

	TariffSpecification lastSent() {
		List<TariffSpecification> sent = game.sent(TariffSpecification.class);
		// Throws if nothing has been sent yet.
		return sent.get(sent.size() - 1);
	}

	@Test
	public void customersWithoutUsageDataCountForNothingInTheMarketShare() {
		CustomerInfo town = new CustomerInfo("Town", 100).withPowerType(PowerType.CONSUMPTION);
		CustomerInfo farm = new CustomerInfo("Farm", 100).withPowerType(PowerType.CONSUMPTION);
		game.competition.addCustomer(town).addCustomer(farm);
		// Farm has bootstrap data with null usage and Town none at all. With 5500 of the village's
		// and offices' 11000 members signed up, the share must be 0.5. Counting the two 100-member
		// customers would give 5500 / 11200, about 0.491.
		game.deliver(new CustomerBootstrapData(farm, PowerType.CONSUMPTION, null));
		game.subscribe(gi.createConsumptionTariff(-0.1), 360, 5000, 500);

		assertEquals(0.5, TariffMarket.consumptionMarketShare(gi), 1e-9);
	}

	@Test
	public void cwiStrategysFirstTestTariffSupersedesTheInitialTariff() {
		CWITariffStrategy strategy = new CWITariffStrategy(gi);
		strategy.activate2(timeslot(360));
		// The tariff sent by 363 is taken as the initial one; at 387 the next tariff must
		// supersede it.
		strategy.activate2(timeslot(363));
		TariffSpecification initial = lastSent();
		strategy.activate2(timeslot(387));

		assertEquals(Arrays.asList(initial.getId()), lastSent().getSupersedes());
	}

	@Test
	public void multiTariffStrategyPublishesOncePerPeriodAndSupersedesItsQueue() {
		// With 3 as the second argument, tariffs are sent at 360 and 363 but not at 361, two in
		// all.
		MultiTariffStrategy strategy = new MultiTariffStrategy(gi, 3);
		strategy.setMinPrice(-0.1);
		strategy.activate(timeslot(360));
		TariffSpecification first = lastSent();
		strategy.activate(timeslot(361));
		strategy.setMinPrice(-0.2);
		strategy.activate(timeslot(363));

		assertEquals(2, game.sent(TariffSpecification.class).size());
		// The tariff at 363 supersedes the one from 360.
		assertEquals(Arrays.asList(first.getId()), lastSent().getSupersedes());
	}

	@Test
	public void tariffManagerSupersedesTheTariffsItPublished() {
		TariffManager manager = new TariffManager(gi, 2);
		manager.publish(0.1);
		TariffSpecification first = lastSent();
		// The second publish must supersede the first.
		manager.publish(0.2);

		assertEquals(Arrays.asList(first.getId()), lastSent().getSupersedes());
	}
}
