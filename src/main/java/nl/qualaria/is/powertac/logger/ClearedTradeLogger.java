/*
 * Logs each cleared trade with its own timeslot, the timeslot current when it arrived, the price
 * and the MWh.
 */
package nl.qualaria.is.powertac.logger;

import nl.qualaria.is.powertac.GameInterface;

import org.powertac.common.ClearedTrade;

public class ClearedTradeLogger extends AbstractLogger
{
	private int currentTimeslot;
	
	public ClearedTradeLogger(GameInterface gi, String logPath)
	{
		super(logPath + "clearedtrades.txt");
		gi.registerMessageHandler(this, ClearedTrade.class);
		println("#timeslot currentTimeslot execPrice execQuantity");
	}

	@Override
	public void activate(int timeslot)
	{
		// This value is 0 until the first activation.
		currentTimeslot = timeslot;
	}

	public void handleMessage(ClearedTrade ct)
	{
		println(ct.getTimeslotIndex() + " " + currentTimeslot  + " " + ct.getExecutionPrice() + " " + ct.getExecutionMWh());
	}
}
