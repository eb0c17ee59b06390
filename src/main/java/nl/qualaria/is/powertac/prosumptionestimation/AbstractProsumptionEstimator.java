/*
 * Base estimator that turns per-customer and per-tariff estimates from subclasses into two totals,
 * using the shared GameInterface for customers, tariffs and subscription counts.
 * estimateTotalProsumption weights each known customer by population. estimateProsumption weights
 * each customer on the broker's own tariffs by subscriber count, at price 0. Both return the
 * negated sum.
 */
package nl.qualaria.is.powertac.prosumptionestimation;

import nl.qualaria.is.powertac.GameInterface;

import org.powertac.common.CustomerInfo;
import org.powertac.common.TariffSpecification;

public abstract class AbstractProsumptionEstimator implements ProsumptionEstimator
{
	GameInterface broker;

	public AbstractProsumptionEstimator(GameInterface broker)
	{
		this.broker = broker;
	}

	@Override
	public double estimateTotalProsumption(int timeslotIdx)
	{
		double kwh = 0;
		for (CustomerInfo cust : broker.getCustomers())
		{
			// Null entries in the customer list are skipped rather than counted as zero
			// population.
			if (cust == null) continue;
			int n = cust.getPopulation();
			kwh += n * estimateProsumption(cust, timeslotIdx);
		}

		return -kwh; // Note the '-' sign!
	}

	@SuppressWarnings("unchecked")
	@Override
	public double estimateProsumption(int timeslotIdx)
	{
		double kwh = 0;
		for (TariffSpecification spec : broker.getBrokerTariffs())
		{
			for (CustomerInfo cust : broker.getCustomers(spec))
			{
				int n = broker.getNumSubscriptions(spec, cust);
				kwh += n * estimateProsumption(spec, cust, timeslotIdx, 0);
			}
		}

		return -kwh; // Note the '-' sign!
	}

	@Override
	public String toString()
	{
		return getClass().getSimpleName();
	}

}
