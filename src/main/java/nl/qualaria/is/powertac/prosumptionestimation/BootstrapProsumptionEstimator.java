/*
 * Estimates per-person prosumption from a customer's bootstrap net usage. It averages the same
 * hour of the week across the first two weeks of that data. The tariff-aware overload ignores
 * tariff and price and returns the same value. It has no state to update on activate and does not
 * support prosumption functions.
 */
package nl.qualaria.is.powertac.prosumptionestimation;

import java.util.Map;

import nl.qualaria.is.powertac.GameInterface;

import org.powertac.common.CustomerInfo;
import org.powertac.common.TariffSpecification;
import org.powertac.common.msg.CustomerBootstrapData;

public class BootstrapProsumptionEstimator extends
		AbstractProsumptionEstimator
{
	public BootstrapProsumptionEstimator(GameInterface gi)
	{
		super(gi);
	}

	@Override
	public Map<Long, ProsumptionFunction> estimateProsumptionFunctions(
			int timeslotIdx)
	{
		// Callers must not ask this estimator for functions, because this always throws.
		throw new RuntimeException("Not supported");
	}

	@Override
	public void activate(int timeslot)
	{}

	@Override
	public double estimateProsumption(CustomerInfo customer, int timeslotIdx)
	{
		CustomerBootstrapData cbd = broker.getCustomerBootstrapData(customer);

		// Same timeslot of the week in the first and the second week of the
		// bootstrap data.
		int idx1 = (timeslotIdx % (7 * 24));
		// Weeks are 168 slots long. Example: timeslotIdx 400 gives idx1 400 % 168 = 64 and idx2 64
		// + 168 = 232.
		int idx2 = (timeslotIdx % (7 * 24)) + (7 * 24);

		double avgProsumption = 0;
		int n = 0;
		if (idx1 < cbd.getNetUsage().length)
		{
			avgProsumption += cbd.getNetUsage()[idx1];
			n++;
		}
		if (idx2 < cbd.getNetUsage().length)
		{
			avgProsumption += cbd.getNetUsage()[idx2];
			n++;
		}

		// The sum is divided by both the sample count and the population, giving a value per
		// person. When neither index lies inside the data, the mean of the whole array is used
		// instead. An empty array would make that mean divide by zero.
		double avgProsumptionPP = n > 0 ? (avgProsumption / (n * customer
				.getPopulation())) : (avg(cbd.getNetUsage()) / customer
				.getPopulation());
		return avgProsumptionPP;
	}

	private double avg(double[] netUsage)
	{
		double sum = 0;
		for (double x : netUsage)
			sum += x;
		return sum / netUsage.length;
	}

	@Override
	public double estimateProsumption(TariffSpecification tariff,
			CustomerInfo customerType, int timeslotIdx, double price)
	{
		return estimateProsumption(customerType, timeslotIdx);
	}
}
