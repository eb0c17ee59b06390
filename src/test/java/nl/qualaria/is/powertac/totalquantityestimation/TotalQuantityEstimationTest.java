/*
 * Checks that the cleared-trade estimator, the fourth in the strategy's total quantity estimation,
 * starts from the bootstrap estimate and learns from cleared trades as the strategy is activated.
 * Each activation also writes a line to tqe.txt. A second test checks the estimator's fallback
 * when it is built on a game interface that got no market bootstrap data.
 */
package nl.qualaria.is.powertac.totalquantityestimation;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.util.List;

import nl.qualaria.is.powertac.BrokerInstance;
import nl.qualaria.is.powertac.GameHarness;
import nl.qualaria.is.powertac.GameInterface;
import nl.qualaria.is.powertac.GameLogTest;
import nl.qualaria.is.powertac.GencoTestStrategy;
import nl.qualaria.is.powertac.ModularBrokerStrategy;

import org.joda.time.Instant;
import org.junit.Test;
import org.powertac.common.ClearedTrade;

public class TotalQuantityEstimationTest {

	/** A strategy that sets a total quantity estimation, and shows it. */
	static class Strategy extends GencoTestStrategy {
		/**
		 * Gives the test the strategy's totalQuantityEstimation.
		 */
		TotalQuantityEstimation estimation() {
			return totalQuantityEstimation;
		}
	}

	@Test
	public void clearedTradeEstimatorLearnsThroughTheStrategysActivation() throws Exception {
		GameHarness game = new GameHarness(new BrokerInstance() {
			@Override
			protected ModularBrokerStrategy createBrokerStrategy() {
				return new Strategy();
			}
		});
		Strategy strategy = (Strategy) game.instance.strategy;
		// The fourth estimator must be a ClearedTradeTQE, or the cast fails.
		ClearedTradeTQE clearedTradeTQE = (ClearedTradeTQE) strategy.estimation().estimators[3];
		// Before any trade, timeslot 529, the same hour of the week one week after 361, gets the
		// bootstrap estimate.
		double bootstrapEstimate = new BootstrapTQE(strategy.gi).estimateTotalMWh(361 + 168);
		assertEquals(bootstrapEstimate, clearedTradeTQE.estimateTotalMWh(361 + 168), 0);

		game.activate(360);
		// The two trades in 361, 4.5 and 2.5 MWh, sum to 7.0, which becomes the estimate for 529
		// in place of the bootstrap value.
		game.deliver(new ClearedTrade(361, 4.5, 30, new Instant(0)));
		game.deliver(new ClearedTrade(361, 2.5, 31, new Instant(0)));
		game.activate(361);
		game.activate(362);

		assertEquals("learned from the cleared trades", 7.0, clearedTradeTQE.estimateTotalMWh(361 + 168), 0);
		// Activating 362, which had no trade, makes 0.0 the estimate for 530.
		assertEquals("no trade in 362 is an observation of 0", 0.0, clearedTradeTQE.estimateTotalMWh(362 + 168), 0);
		List<String> lines = GameLogTest.readLines(
				new File(strategy.gi.getLogger().getLogPath(), "tqe.txt"), 3);
		// The line for 360, which had no trade, gives its timeslot and 0.0 traded MWh.
		assertEquals("360 0.0", lines.get(0));
		// Six space-separated fields: the timeslot, the traded MWh and four estimates.
		assertEquals("the traded MWh beside the four estimates", 6, lines.get(1).split(" ").length);
		assertEquals("361 7.0", lines.get(1).substring(0, 7));
	}

	@Test
	public void estimatesBeforeTheMarketBootstrapDataArrives() {
		GameHarness game = new GameHarness(new BrokerInstance());
		// This game interface is built directly, so the market bootstrap data never reaches it.
		GameInterface gi = new GameInterface(game.powerTacBroker, game.pms);

		assertEquals("the bootstrap estimator's fallback", 30.0, new ClearedTradeTQE(gi).estimateTotalMWh(400), 0);
	}
}
