/*
 * Writes each bid and then each ask of every received Orderbook as a line in orderbooks.txt under
 * the log path. Each line is tagged with the orderbook's timeslot and the timeslot last passed to
 * activate. Registering with the broker in the constructor routes Orderbook messages to
 * handleMessage.
 */
package nl.qualaria.is.powertac.logger;

import org.powertac.common.Orderbook;
import org.powertac.common.OrderbookOrder;
import org.powertac.samplebroker.core.PowerTacBroker;

public class OrderbookLogger extends AbstractLogger {

	/**
	 * Stays 0 until activate is first called, so earlier lines log 0 here.
	 */
	int currentTimeslot = 0;
	
	public OrderbookLogger(PowerTacBroker sampleBroker, String logPath) {
		super(logPath + "orderbooks.txt");
		sampleBroker.registerMessageHandler(this, Orderbook.class);
		println("#timeslot currentTimeslot limitPrice quantity");
	}

	@Override
	public void activate(int timeslot) {
		currentTimeslot = timeslot;
	}
	
	public void handleMessage(Orderbook orderbook) {
		for (OrderbookOrder bid : orderbook.getBids())
			logOrderbookOrder(bid, orderbook);
		
		for (OrderbookOrder ask : orderbook.getAsks())
			logOrderbookOrder(ask, orderbook);
	}
	
	private void logOrderbookOrder(OrderbookOrder obo, Orderbook ob) {
		Double price = obo.getLimitPrice();
		// A null limit price is written as the word null instead of being dropped.
		String priceStr = price == null ? "null": "" + price;
		println(ob.getTimeslotIndex() + " " + currentTimeslot + " " + priceStr + " " + obo.getMWh());
	}
}
