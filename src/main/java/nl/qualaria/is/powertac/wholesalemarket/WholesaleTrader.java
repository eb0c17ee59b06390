/*
 * Base for a trader bound to one delivery timeslot. It receives that slot's transactions,
 * positions, cleared trades and order books through handleMessage overloads and is told to finish
 * through end.
 */
package nl.qualaria.is.powertac.wholesalemarket;

import org.powertac.common.ClearedTrade;
import org.powertac.common.MarketPosition;
import org.powertac.common.MarketTransaction;
import org.powertac.common.Orderbook;

abstract public class WholesaleTrader {
	
	final protected Integer timeslot;
	
	public WholesaleTrader(Integer timeslot) {
		this.timeslot = timeslot;
	}
	
	abstract public void handleMessage(MarketTransaction marketTransaction);

	abstract public void handleMessage(MarketPosition marketPosition);

	abstract public void handleMessage(ClearedTrade clearedTrade);

	abstract public void handleMessage(Orderbook orderbook);
	
	abstract public void end();
	
}
