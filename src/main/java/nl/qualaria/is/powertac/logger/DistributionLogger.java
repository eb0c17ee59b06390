/*
 * Logs total consumption and production from each distribution report, tagged with a timeslot
 * number.
 */
package nl.qualaria.is.powertac.logger;

import nl.qualaria.is.powertac.GameInterface;

import org.powertac.common.msg.DistributionReport;

public class DistributionLogger extends AbstractLogger
{
	int timeslot;
	
	public DistributionLogger(GameInterface gi, String logPath)
	{
		super(logPath + "distribution.txt");
		gi.registerMessageHandler(this, DistributionReport.class);
	}

	public void handleMessage(DistributionReport dr)
	{
		println(timeslot + " " + dr.getTotalConsumption() + " " + dr.getTotalProduction());
	}

	@Override
	public void activate(int timeslot)
	{
		// Reports received after activating timeslot t are labeled t + 1.
		this.timeslot = timeslot + 1;
	}
}
