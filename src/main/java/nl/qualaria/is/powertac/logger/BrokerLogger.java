/*
 * Builds a group of loggers that each register their own message handlers, and forwards every
 * activation to them in insertion order.
 */
package nl.qualaria.is.powertac.logger;

import java.util.ArrayList;
import java.util.Collection;

import nl.qualaria.is.powertac.GameInterface;

import org.powertac.samplebroker.interfaces.Activatable;

public class BrokerLogger implements Activatable
{
	private boolean loggingOn = false;
	
	private Collection<Activatable> loggers;
	
	public BrokerLogger(GameInterface gi, String logPath)
	{
		// One labeler is shared so that both subscription logs label tariffs the same way.
		TariffLabeler tariffLabeler = new PowerTypeTariffLabeler();
		if (loggingOn)
		{
			loggers = new ArrayList<Activatable>();
			loggers.add(new CashPositionLogger(gi, logPath));
			loggers.add(new IncomeStatementLogger(gi, logPath));
			loggers.add(new BalancingQuantityLogger(gi));
			
			loggers.add(new TariffSubscriptionLogger(gi, logPath,tariffLabeler));
			loggers.add(new LastNumTariffSubscriptionsLogger(gi, logPath, tariffLabeler));
			
			loggers.add(new ClearedTradeLogger(gi, logPath));
			loggers.add(new ProsumptionLogger(gi, logPath));

			loggers.add(new QuantityLogger(gi, logPath));
			loggers.add(new DistributionLogger(gi, logPath));
			loggers.add(new BootstrapLogger(gi, logPath));
			loggers.add(new CustomerDataLogger(gi, logPath));

			loggers.add(new WeatherLogger(gi, logPath));
		}
	}
	
	@Override
	public void activate(int timeslot)
	{
		// The list exists only when loggingOn is true, so this has to check the same flag before
		// iterating.
		if (loggingOn)
		{
			for (Activatable logger:loggers)
			{
				logger.activate(timeslot);
			}
		}
	}
}
