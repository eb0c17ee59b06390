/*
 * Writes each competition customer's id, name and power type, one per line, when the Competition
 * message arrives.
 */
package nl.qualaria.is.powertac.logger;

import nl.qualaria.is.powertac.GameInterface;

import org.powertac.common.Competition;
import org.powertac.common.CustomerInfo;

public class CustomerDataLogger extends AbstractLogger
{
	public CustomerDataLogger(GameInterface gi, String logPath)
	{
		super(logPath + "customers.txt");
		gi.registerMessageHandler(this, Competition.class);
	}

	@Override
	public void activate(int timeslot)
	{
	}

	public void handleMessage(Competition c)
	{
		for (final CustomerInfo cust: c.getCustomers())
		{
			// Spaces become underscores so that the name stays a single whitespace-separated
			// column.
			println(cust.getId() + " " + cust.getName().replaceAll(" ", "_") + " " + cust.getPowerType());
		}
	}
}
