/*
 * Keeps the latest cash balance from CashPosition messages and writes it once per timeslot.
 */
package nl.qualaria.is.powertac.logger;

import java.io.PrintStream;

import nl.qualaria.is.powertac.GameInterface;

import org.powertac.common.CashPosition;

public class CashPositionLogger extends AbstractLogger
{
	PrintStream cpPs;
	
	double cash;
	
	public CashPositionLogger(GameInterface gi, String logPath)
	{
		super(logPath + "cash.txt");
		gi.registerMessageHandler(this, CashPosition.class);
	}

	@Override
	public void activate(int timeslot)
	{
		// Without a new message the previous balance is repeated; it is 0 before the first one.
		println(timeslot + " " + cash);
	}

	public void handleMessage(CashPosition cp)
	{
		cash = cp.getBalance();
	}
}
