/*
 * Tracks the net number of subscribed customers for each tariff specification and customer.
 * PUBLISH registers a specification with an empty count map, SIGNUP adds and WITHDRAW subtracts
 * the transaction's customer count, and Competition supplies the customer list. Each activation
 * rewrites the file with one line per specification and customer, using 0 where there is no count.
 */
package nl.qualaria.is.powertac.logger;

import java.io.FileNotFoundException;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import nl.qualaria.is.powertac.GameInterface;

import org.powertac.common.Competition;
import org.powertac.common.CustomerInfo;
import org.powertac.common.TariffSpecification;
import org.powertac.common.TariffTransaction;

public class LastNumTariffSubscriptionsLogger extends AbstractLogger
{
	Collection<CustomerInfo> customers;
	/**
	 * Maps a specification id to a map from customer id to net count.
	 */
	HashMap<Long,HashMap<Long,Integer>> subscriptions;
	HashMap<Long,TariffSpecification> tariffs;
	TariffLabeler tariffLabeler;
	
	public LastNumTariffSubscriptionsLogger(GameInterface gi, String logPath, TariffLabeler tariffLabeler)
	{
		super(logPath + "lastnumtariffsubscriptions.txt");
		
		customers = new ArrayList<CustomerInfo>();
		subscriptions = new HashMap<Long, HashMap<Long,Integer>>();
		tariffs = new HashMap<Long, TariffSpecification>();
		this.tariffLabeler = tariffLabeler;
		
		gi.registerMessageHandler(this, TariffTransaction.class);
		gi.registerMessageHandler(this, Competition.class);
	}

	public LastNumTariffSubscriptionsLogger(String logFileName)
	{
		super(logFileName);
	}

	@Override
	public void activate(int timeslot)
	{
		try
		{
			// Overwrites the file with the current subscription counts
			PrintStream ps = new PrintStream(logFile);
			for (final Map.Entry<Long, HashMap<Long, Integer>> e1:subscriptions.entrySet())
			{
				final Long specId = e1.getKey();
				final String label = tariffLabeler.label(tariffs.get(specId));
				final HashMap<Long, Integer> specSubscriptions = subscriptions.get(specId);
				for (final CustomerInfo cust:customers)
				{
					// Customers with no SIGNUP or WITHDRAW for this specification are written with
					// 0.
					int n = 0;
					if (specSubscriptions!=null)
					{
						Integer nn = specSubscriptions.get(cust.getId());
						if (nn!=null)
							n = nn;
					}
					ps.println(label + " " + specId + " " + cust.getId() + " " + cust.getName().replaceAll(" ", "_") + " " + cust.getPowerType() + " " + n);
				}
			}
			ps.close();
		}
		catch (FileNotFoundException e)
		{
			// If the file cannot be opened, that timeslot's snapshot is skipped after the stack
			// trace is printed.
			e.printStackTrace();
		}
	}

	public void handleMessage(TariffTransaction ttx)
	{
		if (ttx.getTxType()==TariffTransaction.Type.PUBLISH)
		{
			tariffs.put(ttx.getTariffSpec().getId(), ttx.getTariffSpec());
			// Publishing the same specification again replaces its counts with an empty map.
			subscriptions.put(ttx.getTariffSpec().getId(), new HashMap<Long, Integer>());
		}
		else if (ttx.getTxType()==TariffTransaction.Type.SIGNUP || ttx.getTxType()==TariffTransaction.Type.WITHDRAW)
		{
			// Requires an earlier PUBLISH for this specification; otherwise the outer lookup
			// returns null.
			Integer n = subscriptions.get(ttx.getTariffSpec().getId()).get(ttx.getCustomerInfo().getId());
			if (n==null)
				n = 0;
			
			// For example, a signup of 3 followed by a withdrawal of 1 leaves a count of 2.
			int d = ttx.getTxType()==TariffTransaction.Type.SIGNUP?ttx.getCustomerCount():-ttx.getCustomerCount();
			int newN = n + d;
			
			subscriptions.get(ttx.getTariffSpec().getId()).put(ttx.getCustomerInfo().getId(), newN);
		}
	}
	
	public void handleMessage(Competition c)
	{
		customers.addAll(c.getCustomers());
	}
}
