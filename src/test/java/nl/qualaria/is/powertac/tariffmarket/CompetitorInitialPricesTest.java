/*
 * Checks CompetitorInitialPrices. At its first activation it reads the previous game's competitor
 * prices from data/last-initial-prices-1.txt. At a later activation it rewrites that file, keeping
 * those prices and adding this game's.
 */
package nl.qualaria.is.powertac.tariffmarket;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;

import nl.qualaria.is.powertac.BrokerInstance;
import nl.qualaria.is.powertac.GameHarness;

import org.junit.Test;
import org.powertac.common.Broker;
import org.powertac.common.Rate;
import org.powertac.common.TariffSpecification;
import org.powertac.common.enumerations.PowerType;

public class CompetitorInitialPricesTest {

	@Test
	public void readsLastGamesPricesAndSavesThisGames() throws Exception {
		GameHarness game = new GameHarness(new BrokerInstance());
		File file = new File("data", "last-initial-prices-1.txt");
		// The file is written after the harness has created the data folder and before the object
		// that reads it is built.
		Files.write(file.toPath(), Arrays.asList("Other 0.3"));
		CompetitorInitialPrices prices = new CompetitorInitialPrices(game.instance.strategy.gi);

		prices.activate(360);
		// Each line is a name and a price separated by a space.
		assertEquals(Collections.singletonMap("Other", 0.3), prices.lastInitialPrices);

		game.deliver(new TariffSpecification(new Broker("default broker"), PowerType.CONSUMPTION)
				.addRate(new Rate().withValue(-0.125)));
		prices.activate(361);

		// Other keeps its old price. The default broker appears with 0.125, the space gone from
		// its name and the sign of its -0.125 rate dropped. The broker's own name gets Infinity.
		// Compared as sets, so line order is not fixed.
		assertEquals(new HashSet<String>(Arrays.asList("Other 0.3", "defaultbroker 0.125", "Qualaria Infinity")),
				new HashSet<String>(Files.readAllLines(file.toPath())));
	}
}
