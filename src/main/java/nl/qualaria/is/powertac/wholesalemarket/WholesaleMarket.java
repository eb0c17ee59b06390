package nl.qualaria.is.powertac.wholesalemarket;

import nl.qualaria.is.powertac.ModularBrokerStrategy;

import org.powertac.common.ClearedTrade;
import org.powertac.common.Orderbook;
import org.powertac.common.OrderbookOrder;

/**
 * Contains functions for getting information from the wholesale market
 * Information comes from the order book.
 */
public class WholesaleMarket {
	
	/**
	 * A positive mwh is priced as a buy; zero or negative mwh is priced as a sell.
	 */
	public static Double getPrice(Orderbook orderbook, ClearedTrade ct, double mwh) {
		if(mwh > 0) return getBuyPrice(orderbook, ct, mwh);
		else return getSellPrice(orderbook, ct, mwh);
	}

	public static Double getSellPrice(Orderbook orderbook, ClearedTrade ct, double mwh) {
		double cur = 0;
		
		// With zero mwh, the result is the higher of the cleared execution price and the negated
		// best bid, or null if neither exists.
		if(mwh == 0) {
			Double sellPrice = ct == null ? null : ct.getExecutionPrice();
			if(orderbook.getBids() != null && !orderbook.getBids().isEmpty()) {
				// A market order has no limit price, and so gives no bid price.
				Double limitPrice = orderbook.getBids().first().getLimitPrice();
				Double bidPrice = limitPrice == null ? null : -limitPrice;
				if(sellPrice == null || (bidPrice != null && bidPrice > sellPrice)) sellPrice = bidPrice;
			}
			return sellPrice;
		} else {
			// Walks the bids, accumulating negated MWh. Example: mwh -5 with bids of 3 and 4 MWh
			// gives running totals -3 and -7, so the second bid's negated price is returned. Null
			// if the bids don't cover mwh.
			if(orderbook.getBids() != null) {
				for (OrderbookOrder order : orderbook.getBids()) {
					cur -= order.getMWh();
					if(mwh > cur) {
						if(order.getLimitPrice() == null) return null;
						else return order.getLimitPrice() == null ? null : -order.getLimitPrice();
					}
				}
			}
			return null;
		}

	}
	
	public static Double getBuyPrice(Orderbook orderbook, ClearedTrade ct, double mwh) {
		double cur = 0;
		
		// With zero mwh, the lower of the execution price and the best ask is taken, then negated.
		if(mwh == 0) {
			Double buyPrice = ct == null ? null : ct.getExecutionPrice();
			if(orderbook.getAsks() != null && !orderbook.getAsks().isEmpty()) {
				Double askPrice = orderbook.getAsks().first().getLimitPrice();
				if(buyPrice == null || (askPrice != null && askPrice < buyPrice)) buyPrice = askPrice;
			}
			return buyPrice == null ? null : -buyPrice;
		} else {
			if(orderbook.getAsks() != null && !orderbook.getAsks().isEmpty()) {
				for (OrderbookOrder order : orderbook.getAsks()) {
					cur -= order.getMWh();
					if(mwh < cur) {
						if(order.getLimitPrice() == null) return null;
						else return order.getLimitPrice() == null ? null : -order.getLimitPrice();
					}
				}
			}
			return null;
		}
	}
	
	public static double getBidMinMWh() {
		return 0.01;
	}

	/**
	 * Estimate the wholesale cost of one MWh of power, scaled down by 1000.
	 * The result is at least .015; if the estimate is not a finite number, .025 is used.
	 */
	public static double estCostPrice(ModularBrokerStrategy strategy) {
		double mwh = 1.0;
		// Math.max passes NaN through, so the check below still catches it. Example: an estimate
		// of -40 gives .04, and -10 gives .01, which is raised to .015.
		double wholesalePrice = Math.max(-strategy.estimateWholesaleUnitPrice(mwh) / 1000.0, .015);
		if(Double.isNaN(wholesalePrice) || Double.isInfinite(wholesalePrice)) wholesalePrice = .025;
		return wholesalePrice; 
	}

}
