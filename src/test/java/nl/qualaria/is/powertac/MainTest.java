/*
 * Checks that Main.parseOptions gives the strategy its own options and leaves the rest for the
 * framework. It then checks that the parsed tariff count and period take effect in play.
 */
package nl.qualaria.is.powertac;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import joptsimple.OptionSet;

import org.junit.Test;
import org.powertac.common.TariffSpecification;

public class MainTest {

	@Test
	public void strategyTakesItsOptionsAndTheFrameworkGetsTheRest() {
		BrokerInstance instance = new BrokerInstance() {
			@Override
			protected ModularBrokerStrategy createBrokerStrategy() {
				return new MultipleTariffsTestStrategy();
			}
		};
		// --num-init-tariffs and --period belong to MultipleTariffsTestStrategy. --config and
		// --jms-url are unknown to it and stay, with their values and in their order, as
		// non-option arguments.
		OptionSet options = Main.parseOptions(instance, "--num-init-tariffs", "3",
				"--config", "broker.properties", "--period", "5", "--jms-url", "tcp://localhost:61616");

		assertEquals(Arrays.asList("--config", "broker.properties", "--jms-url", "tcp://localhost:61616"),
				options.nonOptionArguments());

		GameHarness game = new GameHarness(instance);
		game.activate(360);
		assertEquals("three initial tariffs", 3, game.sent(TariffSpecification.class).size());
		// With a period of 5 after 360, nothing is published at 364 and the fourth tariff comes at
		// 365.
		game.activate(364);
		assertEquals(3, game.sent(TariffSpecification.class).size());
		game.activate(365);
		assertEquals("one more after the period", 4, game.sent(TariffSpecification.class).size());
	}
}
