/*
 * Learns prosumption per category from observed tariff transactions. Subclasses decide how a
 * tariff, customer and timeslot map to a category key, and supply a CategoryProsumptionEstimator
 * for each key. handleMessage files CONSUME and PRODUCE transactions under their category.
 * activate then averages each category's stored batch into a single observation, hands it to that
 * category's estimator, and empties the batch. Per-tariff estimates are routed to category
 * estimators. Per-customer estimates come from a BootstrapProsumptionEstimator built over the same
 * broker. Both maps are keyed by category and filled together, so a key present in one is present
 * in the other.
 */
package nl.qualaria.is.powertac.prosumptionestimation;

import java.nio.file.FileSystems;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import nl.qualaria.is.powertac.GameInterface;

import org.powertac.common.CustomerInfo;
import org.powertac.common.TariffSpecification;
import org.powertac.common.TariffTransaction;
import org.powertac.common.Timeslot;

public abstract class AdaptiveProsumptionEstimator extends
		AbstractProsumptionEstimator
{
	private static final boolean loggingOn = false;

	private final String logPath;

	private final ProsumptionEstimator bootstrapProsumptionEstimator;
	/**
	 * Category key to its estimator; categories need sensible equals and hashCode to avoid
	 * duplicate entries.
	 */
	private final HashMap<Object, CategoryProsumptionEstimator> subEstimators;
	/**
	 * Transactions received since the last activate, per category; emptied after each observation
	 * is recorded.
	 */
	private final HashMap<Object, Collection<TariffTransaction>> storedTransactions;

	private ExecutorService service = Executors.newSingleThreadExecutor();

	public AdaptiveProsumptionEstimator(GameInterface broker)
	{
		super(broker);
		subEstimators = new HashMap<Object, CategoryProsumptionEstimator>();
		storedTransactions = new HashMap<Object, Collection<TariffTransaction>>();

		bootstrapProsumptionEstimator = new BootstrapProsumptionEstimator(broker);

		logPath = broker.getLogger().getLogPath();

		// After this, every TariffTransaction the broker receives is passed to handleMessage.
		broker.registerMessageHandler(this, TariffTransaction.class);
	}

	public abstract Object getCategory(TariffSpecification tariff,
			CustomerInfo customer, int timeslotIdx);

	public abstract CategoryProsumptionEstimator createCategoryEstimator(
			Object category);

	public abstract String logFileHeader();

	@Override
	public double estimateProsumption(TariffSpecification tariff,
			CustomerInfo customerType, int timeslotIdx, double price)
	{
		// The category estimator is created lazily on first use, so asking for an estimate can add
		// a new category.
		Object category = getCategory(tariff, customerType, timeslotIdx);
		double prosumption = getCategoryEstimator(category)
				.estimateProsumption(tariff, customerType, timeslotIdx, price);

		return prosumption;
	}

	@Override
	public double estimateProsumption(CustomerInfo customer, int timeslotIdx)
	{
		double estPros = bootstrapProsumptionEstimator.estimateProsumption(
				customer, timeslotIdx);
		return estPros;
	}

	/**
	 * Builds one function per broker tariff, summing each subscribed customer's function scaled by
	 * its subscriber count. A tariff with no subscribers still gets an entry, holding the sum of
	 * an empty list.
	 */
	@Override
	public Map<Long, ProsumptionFunction> estimateProsumptionFunctions(
			int timeslotIdx)
	{
		HashMap<Long, ProsumptionFunction> prosumptionEstimationFunctions = new HashMap<>();
		for (TariffSpecification spec : broker.getBrokerTariffs())
		{
			Collection<ProsumptionFunction> prosumptionFunctions = new ArrayList<ProsumptionFunction>();
			for (CustomerInfo cust : broker.getCustomers(spec))
			{
				int n = broker.getNumSubscriptions(spec, cust);
				if (n > 0)
				{
					prosumptionFunctions.add(estimateProsumptionFunction(spec,
							cust, timeslotIdx).multiplyByConstant(n));
				}
			}
			prosumptionEstimationFunctions.put(spec.getId(),
					ProsumptionFunction.sum(prosumptionFunctions));
		}
		return prosumptionEstimationFunctions;
	}

	private ProsumptionFunction estimateProsumptionFunction(
			TariffSpecification tariff, CustomerInfo customerType,
			int timeslotIdx)
	{
		Object category = getCategory(tariff, customerType, timeslotIdx);
		return getCategoryEstimator(category).estimateProsumptionFunction(
				tariff, customerType, timeslotIdx);
	}

	@Override
	public void activate(final int timeslot)
	{
		final ArrayList<Object> keys = new ArrayList<Object>();
		// Keys are copied under the lock so handleMessage can add categories while this loop runs.
		synchronized (this)
		{
			keys.addAll(subEstimators.keySet());
		}

		for (Object category : keys)
		{
			CategoryProsumptionEstimator catEstimator = subEstimators
					.get(category);
			Collection<TariffTransaction> transactions = storedTransactions
					.get(category);

			// Empty batches are left alone and produce no observation.
			if (!transactions.isEmpty())
			{
				int n = 0;
				double price = 0;
				double kwhPP = 0;
				CustomerInfo customer = null;
				boolean multiCustomer = false;
				TariffSpecification tariff = null;
				boolean multiTariff = false;
				for (TariffTransaction ttx : transactions)
				{
					// Zero-kWh and zero-customer transactions are skipped to avoid dividing by
					// zero. Example: charge -1.2, kWh -10, 5 customers gives price 0.12 and kwhPP
					// -2. Charge -0.6, kWh -4, 2 customers gives 0.15 and -2. The averages are
					// 0.135 and -2.
					if (ttx.getKWh() != 0 && ttx.getCustomerCount() > 0)
					{
						price += ttx.getCharge() / ttx.getKWh();
						kwhPP += ttx.getKWh() / ttx.getCustomerCount();
						n++;
						if (customer != null
								&& !equals(customer, ttx.getCustomerInfo()))
							multiCustomer = true;
						if (tariff != null
								&& !equals(tariff, ttx.getTariffSpec()))
							multiTariff = true;
						customer = ttx.getCustomerInfo();
						tariff = ttx.getTariffSpec();
					}
				}
				// When the batch mixes customers or tariffs, null is passed, so the observation is
				// not tied to one of them.
				if (multiCustomer)
					customer = null;
				if (multiTariff)
					tariff = null;
				if (n > 0)
				{
					price /= n;
					kwhPP /= n;
					String logLine = catEstimator.recordObservation(tariff,
							customer, timeslot, price, kwhPP);

					// Only batches tied to a single tariff and a single customer are logged.
					if (tariff != null && customer != null)
						log(category, tariff, customer, logLine);
				}

				// The batch is cleared even when n is 0, so skipped transactions are dropped.
				transactions.clear();
			}
		}
	}

	/**
	 * Compares by id, and two nulls count as equal. The same rule applies to the tariff overload
	 * below.
	 */
	private boolean equals(CustomerInfo customer1, CustomerInfo customer2)
	{
		return customer1 == null && customer2 == null || customer1 != null
				&& customer2 != null && customer1.getId() == customer2.getId();
	}

	private boolean equals(TariffSpecification tariff1,
			TariffSpecification tariff2)
	{
		return tariff1 == null && tariff2 == null || tariff1 != null
				&& tariff2 != null && tariff1.getId() == tariff2.getId();
	}

	@SuppressWarnings("unused")
	private void log(Object category, TariffSpecification spec,
			CustomerInfo customer, String logLine)
	{
		String dir = FileSystems.getDefault().getSeparator();
	}

	/**
	 * Only CONSUME and PRODUCE transactions count. Transactions without a tariff spec are ignored,
	 * because a category cannot be formed without one.
	 */
	public void handleMessage(TariffTransaction ttx)
	{
		if (ttx.getTxType() != TariffTransaction.Type.CONSUME
				&& ttx.getTxType() != TariffTransaction.Type.PRODUCE) return;

		Timeslot timeslot = ttx.getPostedTimeslot();
		TariffSpecification spec = ttx.getTariffSpec();

		if (spec == null) return;

		// ignore production on interruptible consumption tariffs
		if (spec != null && spec.getPowerType().isInterruptible()
				&& spec.getPowerType().isConsumption()
				&& ttx.getTxType() == TariffTransaction.Type.PRODUCE) return;

		// The category uses the timeslot the transaction was posted in.
		Object category = getCategory(spec, ttx.getCustomerInfo(),
				timeslot.getSerialNumber());
		getTransactions(category).add(ttx);
	}

	/**
	 * Synchronized with getTransactions so both maps are always updated together.
	 */
	public synchronized CategoryProsumptionEstimator getCategoryEstimator(
			Object category)
	{
		CategoryProsumptionEstimator subEstimator = subEstimators
				.get(category);

		if (subEstimator == null)
		{
			subEstimator = createCategoryEstimator(category);
			subEstimators.put(category, subEstimator);
			storedTransactions.put(category,
					new ArrayList<TariffTransaction>());
		}
		return subEstimator;
	}

	private synchronized Collection<TariffTransaction> getTransactions(
			Object category)
	{
		Collection<TariffTransaction> transactions = storedTransactions
				.get(category);
		if (transactions == null)
		{
			// A category first seen through a transaction also gets its estimator here, keeping
			// both maps aligned.
			subEstimators.put(category, createCategoryEstimator(category));
			transactions = new ArrayList<TariffTransaction>();
			storedTransactions.put(category, transactions);
		}
		return transactions;
	}
}
