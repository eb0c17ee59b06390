/*
 * Plays a default broker from its first activation to its second, checking that it first publishes
 * a single consumption tariff and orders nothing, and that once customers sign up it publishes a
 * second tariff and orders, for every open timeslot, the quantity its prosumption estimator
 * expects.
 */
package nl.qualaria.is.powertac;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.powertac.common.Order;
import org.powertac.common.TariffSpecification;
import org.powertac.common.enumerations.PowerType;

public class BrokerStartTest {

	@Test
	public void defaultBrokerPublishesATariffAndBuysWhatItsCustomersUse() {
		BrokerInstance instance = new BrokerInstance();
		// With no arguments, every strategy option keeps its default.
		Main.parseOptions(instance);
		GameHarness game = new GameHarness(instance);

		game.activate(360);
		List<TariffSpecification> tariffs = game.sent(TariffSpecification.class);
		assertEquals(1, tariffs.size());
		assertEquals(PowerType.CONSUMPTION, tariffs.get(0).getPowerType());
		assertTrue("no customers yet, nothing to buy", game.sent(Order.class).isEmpty());

		// 5000 of the village's 10000 members and 500 of the offices' 1000 sign up in timeslot
		// 360.
		game.subscribe(tariffs.get(0), 360, 5000, 500);
		game.activate(361);

		assertEquals(2, game.sent(TariffSpecification.class).size());
		Map<Integer, Double> orderedMWh = new HashMap<Integer, Double>();
		// Orders are summed per timeslot, since one timeslot may receive several orders.
		for (Order order : game.sent(Order.class)) {
			Double mwh = orderedMWh.get(order.getTimeslotIndex());
			orderedMWh.put(order.getTimeslotIndex(), (mwh == null ? 0 : mwh) + order.getMWh());
		}
		assertEquals("one order set for each open timeslot", 24, orderedMWh.size());
		for (Map.Entry<Integer, Double> e : orderedMWh.entrySet()) {
			// After activating 361, the open timeslots are 362 through 385: 24 in all.
			assertTrue(e.getKey() >= 362 && e.getKey() <= 385);
			double estimate = instance.strategy.getProsumptionEstimator().estimateProsumption(e.getKey());
			assertTrue(estimate > 0);
			// Estimates are in kWh and orders in MWh, so an estimate of 5000 must be met by 5 MWh
			// summed over that timeslot's orders.
			assertEquals(estimate / 1000, e.getValue(), 1e-9);
		}
	}
}
