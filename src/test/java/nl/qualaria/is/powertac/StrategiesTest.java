/*
 * Runs each listed strategy class through a short game. Each one is activated at 360, customers
 * sign up to its first tariff, and it is activated again from 361 through 365. Passing means no
 * exception was thrown along the way.
 */
package nl.qualaria.is.powertac;

import static org.junit.Assert.assertFalse;

import org.junit.Test;
import org.powertac.common.Order;
import org.powertac.common.TariffSpecification;

public class StrategiesTest {

	/** Starts a broker on the strategy, signs customers up to its first tariff and activates it. */
	static GameHarness play(final Class<? extends ModularBrokerStrategy> type) {
		BrokerInstance instance = new BrokerInstance() {
			@Override
			protected ModularBrokerStrategy createBrokerStrategy() {
				try {
					// Each strategy class needs an accessible no-argument constructor; a
					// reflection failure is rethrown and fails the test.
					return type.getDeclaredConstructor().newInstance();
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			}
		};
		Main.parseOptions(instance);
		GameHarness game = new GameHarness(instance);
		game.activate(360);
		// get(0) throws if no tariff was sent at 360, so every strategy must publish in its first
		// activation.
		game.subscribe(game.sent(TariffSpecification.class).get(0), 360, 5000, 500);
		for (int ts = 361; ts < 366; ts++)
			game.activate(ts);
		return game;
	}

	@Test
	public void everyStrategyPublishesAndKeepsActivating() {
		for (Class<? extends ModularBrokerStrategy> type : new Class[] {SimpleStrategy.class,
				GencoTestStrategy.class, MultipleTariffsTestStrategy.class,
				TariffMarketTestStrategy.class, WholesaleTestStrategy.class})
			play(type);
	}

	@Test
	public void wholesaleTestStrategyOrdersForItsCustomers() {
		// This strategy must place at least one order once it has subscribers.
		assertFalse(play(WholesaleTestStrategy.class).sent(Order.class).isEmpty());
	}
}
