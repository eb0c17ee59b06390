/*
 * Checks tariff publishing and usage forecasting on a fresh GameHarness per test. A published spec
 * must be both sent and findable in the tariff repository. collectUsage starts from per-member
 * bootstrap usage times the subscriber count, then blends in consumption reported by a
 * TariffTransaction for the same hour one week (168 slots) later.
 */
package org.powertac.samplebroker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import nl.qualaria.is.powertac.BrokerInstance;
import nl.qualaria.is.powertac.GameHarness;

import org.junit.Before;
import org.junit.Test;
import org.powertac.common.TariffSpecification;
import org.powertac.common.TariffTransaction;
import org.powertac.common.enumerations.PowerType;

public class PortfolioManagerServiceTest {

	GameHarness game;
	TariffSpecification spec;

	@Before
	public void setUp() {
		// Rebuilt before each test, so game.sent starts empty and no subscriptions carry over.
		game = new GameHarness(new BrokerInstance());
		spec = new TariffSpecification(game.broker, PowerType.CONSUMPTION);
	}

	@Test
	public void publishedTariffIsSentAndKnownForTheServersTransactions() {
		game.pms.publishTariff(spec);

		assertEquals(1, game.sent.size());
		assertSame(spec, game.sent.get(0));
		assertSame(spec, game.tariffRepo.findSpecificationById(spec.getId()));
	}

	@Test
	public void collectedUsageStartsFromBootstrapAndLearnsFromConsumption() {
		assertEquals("no subscribers, no usage", 0, game.pms.collectUsage(400), 0);
		game.subscribe(spec, 380, 5000, 500);

		double before400 = GameHarness.usagePerMember(400), before401 = GameHarness.usagePerMember(401);
		// 5000 + 500 subscribers times bootstrap usage per member for that hour.
		assertEquals(5500 * before400, game.pms.collectUsage(400), 1e-6);
		assertEquals(5500 * before401, game.pms.collectUsage(401), 1e-6);

		// the village's members used 3 kWh each in timeslot 400
		game.deliver(new TariffTransaction(game.broker, 400, TariffTransaction.Type.CONSUME, spec,
				game.village, 5000, -3 * 5000, 1500));

		// The old value keeps weight 0.7 and the observed 3 kWh gets 0.3; with a bootstrap of 2
		// this gives 1.4 + 0.9 = 2.3.
		double learned = 0.7 * before400 + 0.3 * 3;
		// Only the 5000 village members learn; the other 500 keep the bootstrap value.
		assertEquals(5000 * learned + 500 * before400, game.pms.collectUsage(400 + 168), 1e-6);
		assertEquals("other hours keep their usage", 5500 * before401, game.pms.collectUsage(401), 1e-6);
	}
}
