/*
 * Exercises wholesale-market code against a GameHarness built on a BrokerInstance. The tests cover
 * three things: how a cleared trade with an empty order book turns into supply, how a market-order
 * bid bears on the sell price and the clearing-price estimate, and that the 2013 strategy only
 * places buying bids.
 */
package nl.qualaria.is.powertac.wholesalemarket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.List;

import nl.qualaria.is.powertac.BrokerInstance;
import nl.qualaria.is.powertac.GameHarness;
import nl.qualaria.is.powertac.demandsupply.DemandSupplyFunction;

import org.joda.time.Instant;
import org.junit.Test;
import org.powertac.common.ClearedTrade;
import org.powertac.common.Orderbook;
import org.powertac.common.OrderbookOrder;
import org.powertac.common.Timeslot;

public class WholesaleMarketTest {

	GameHarness game = new GameHarness(new BrokerInstance());

	@Test
	public void clearedVolumeWithNoAsksLeftIsHiddenSupply() {
		FirstOpenTrades trades = new FirstOpenTrades();
		// Timeslot 380 has no clearing price and no orders, so no ask can account for the cleared
		// volume.
		trades.setOrderBook(new Orderbook(380, null, new Instant(0)));
		trades.setClearedTrade(new ClearedTrade(380, 5, 30, new Instant(0)));
		SupplySide supply = trades.process();

		// The full cleared 5 at price 30 is expected to land on the hidden genco, with no named
		// gencos.
		assertEquals(30, supply.getHiddenGenco().getPmax(), 0);
		assertEquals(5, supply.getHiddenGenco().getQ(), 0);
		assertTrue(supply.getGencos().isEmpty());
	}

	@Test
	public void marketOrderBidGivesNoSellPrice() {
		// A bid of 2 with a null limit price is a market order.
		Orderbook orderbook = new Orderbook(380, null, new Instant(0)).addBid(new OrderbookOrder(2, null));
		// Without a cleared trade there is no price; with one, its price of 30 is returned.
		assertNull(WholesaleMarket.getSellPrice(orderbook, null, 0));
		assertEquals(30, WholesaleMarket.getSellPrice(orderbook, new ClearedTrade(380, 5, 30, new Instant(0)), 0), 0);

		ClearingPriceAPE ape = new ClearingPriceAPE(0.5);
		Competition2014WholesaleTrader trader = new Competition2014WholesaleTrader(
				new Competition2014WholesaleStrategy(game.instance.strategy, ape, ape), 380);
		// Slot 0 matches the index passed to recordAuction below.
		trader.orderbooks[0] = orderbook;
		ape.recordAuction(trader, 0, null);
		// A recorded auction without a price must leave the estimate at -21.
		assertEquals("no price, no change", -21, ape.estimateAuctionPrice(380, 1, 0, trader), 0);
	}

	@Test
	public void competition2013TraderBuysWithEachOfItsBids() {
		Competition2013WholesaleStrategy strategy = new Competition2013WholesaleStrategy(game.instance.strategy);
		List<Bid> bids = strategy.bid(strategy.createTimeslotTrader(370), new DemandSupplyFunction(5000, 0),
				new Timeslot(360, new Instant(0)));

		// Nine bids are expected, and every one must have a positive quantity.
		assertEquals(9, bids.size());
		for (Bid bid : bids)
			assertTrue(bid.toString(), bid.getQuantity() > 0);
	}
}
