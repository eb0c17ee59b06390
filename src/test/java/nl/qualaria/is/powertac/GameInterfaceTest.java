/*
 * Checks the game interface's record of tariffs on offer. Specs delivered through the harness are
 * grouped by power type, a spec that supersedes another replaces it, and a broker-name filter
 * picks out one broker's tariffs. CWITariffStrategy's minimum price is read from that record.
 */
package nl.qualaria.is.powertac;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.HashSet;

import nl.qualaria.is.powertac.tariffmarket.CWITariffStrategy;

import org.junit.Test;
import org.powertac.common.Broker;
import org.powertac.common.Rate;
import org.powertac.common.TariffSpecification;
import org.powertac.common.enumerations.PowerType;

public class GameInterfaceTest {

	static TariffSpecification tariff(Broker broker, PowerType type, double price) {
		// The tariff has one rate with the given value, so that value is the price the strategy
		// reads.
		return new TariffSpecification(broker, type).addRate(new Rate().withValue(price));
	}

	@Test
	public void keepsTheTariffsOnOfferByPowerType() {
		GameHarness game = new GameHarness(new BrokerInstance());
		GameInterface gi = game.instance.strategy.gi;
		Broker rival = new Broker("default broker");
		TariffSpecification first = tariff(rival, PowerType.CONSUMPTION, -0.12);
		TariffSpecification production = tariff(rival, PowerType.SOLAR_PRODUCTION, 0.01);
		game.deliver(first);
		game.deliver(production);

		assertEquals(Arrays.asList(first), gi.getTariffs(PowerType.CONSUMPTION));
		assertEquals(Arrays.asList(production), gi.getTariffs(PowerType.SOLAR_PRODUCTION));
		// With only one consumption tariff on offer, its -0.12 is the minimum.
		assertEquals(-0.12, new CWITariffStrategy(gi).minPrice(), 0);

		TariffSpecification second = tariff(rival, PowerType.CONSUMPTION, -0.10);
		// Naming first as superseded means that, once second is delivered, first must drop out of
		// the consumption list and stop counting for the minimum price.
		second.addSupersedes(first.getId());
		TariffSpecification own = tariff(game.broker, PowerType.CONSUMPTION, -0.05);
		game.deliver(second);
		game.deliver(own);

		// Compared as sets, since the order of the returned list is not fixed here.
		assertEquals(new HashSet<TariffSpecification>(Arrays.asList(second, own)),
				new HashSet<TariffSpecification>(gi.getTariffs(PowerType.CONSUMPTION)));
		// Filtered by the rival's name, the list leaves out the broker's own tariff.
		assertEquals(Arrays.asList(second), gi.getTariffs("default broker", PowerType.CONSUMPTION));
		assertEquals("the broker's own tariff is no competitor", -0.10, new CWITariffStrategy(gi).minPrice(), 0);
		// A power type with no tariffs gives an empty list rather than null.
		assertTrue(gi.getTariffs(PowerType.WIND_PRODUCTION).isEmpty());
	}
}
