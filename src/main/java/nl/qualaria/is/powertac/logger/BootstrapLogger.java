/*
 * Writes one line per market bootstrap entry, with its index, MWh and price.
 */
package nl.qualaria.is.powertac.logger;

import nl.qualaria.is.powertac.GameInterface;

import org.powertac.common.msg.MarketBootstrapData;

public class BootstrapLogger extends AbstractLogger
{
	public BootstrapLogger(GameInterface gi, String logPath)
	{
		super(logPath + "marketbootstrap.txt");
		gi.registerMessageHandler(this, MarketBootstrapData.class);
		println("#timeslot Mwh price");
	}

	@Override
	public void activate(int timeslot)
	{
	}

	public void handleMessage(MarketBootstrapData mbd)
	{
		// The price array's length drives the loop, so the MWh array must be at least as long.
		for (int i=0;i<mbd.getMarketPrice().length;i++)
			println(i + " " + mbd.getMwh()[i] + " " + mbd.getMarketPrice()[i]);
	}
}
