/*
 * Measures how well several prosumption estimators predict the broker's actual tariff prosumption.
 * handleMessage collects each timeslot's CONSUME and PRODUCE transactions. activate first
 * activates every estimator, then writes the actual total, the wholesale quantity and the
 * estimates made one slot earlier. Next it stores fresh estimates for the next slot and writes a
 * per tariff-customer line to a third log. Finally it clears the collected transactions. activate
 * must therefore run once per timeslot, after that slot's transactions have arrived.
 */
package nl.qualaria.is.powertac.prosumptionestimation;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;

import nl.qualaria.is.powertac.GameInterface;
import nl.qualaria.is.powertac.logger.SaveLogger;

import org.powertac.common.CustomerInfo;
import org.powertac.common.TariffSpecification;
import org.powertac.common.TariffTransaction;
import org.powertac.common.Timeslot;

public class ProsumptionEstimationEvaluation
{

	GameInterface gi;

	private final ProsumptionEstimator[] estimators;
	private final Collection<TariffTransaction> storedTransactions;
	/**
	 * Holds only the last transaction per tariff-customer pair, because later ones overwrite
	 * earlier ones.
	 */
	private final HashMap<TariffCustomerCategory, TariffTransaction> transactionsbyCat;

	/**
	 * Estimates for the slot now being closed, made during the previous activate; all zero before
	 * the first.
	 */
	private double[] estimations;
	/**
	 * Despite the name, this accumulates absolute errors, so the second log shows the mean
	 * absolute error.
	 */
	private double[] sumSqError;
	private int numEstimations;

	private SaveLogger estimationPs;
	private SaveLogger estimationMePs;
	private SaveLogger catPs;

	public ProsumptionEstimationEvaluation(GameInterface gi,
			ProsumptionEstimator... estimators)
	{
		this.gi = gi;
		this.estimators = estimators;
		storedTransactions = new ArrayList<TariffTransaction>();
		transactionsbyCat = new HashMap<TariffCustomerCategory, TariffTransaction>();
		estimations = new double[estimators.length];
		sumSqError = new double[estimators.length];

		String logPath = gi.getLogger().getLogPath();
		estimationPs = new SaveLogger(logPath + "estimation.txt");
		estimationMePs = new SaveLogger(logPath + "estimation_me.txt");
		catPs = new SaveLogger(logPath + "cat-pe.txt");

		// The column headers are written in estimator order, which matches the order of the
		// per-row values.
		estimationPs.print("#timeslot actual wholesale");
		estimationMePs.print("#timeslot");
		for (int i = 0; i < estimators.length; i++)
		{
			String name = estimators[i].toString();
			estimationPs.print(" " + name);
			estimationMePs.print(" " + name);
		}
		estimationPs.println();
		estimationMePs.println();

		gi.registerMessageHandler(this, TariffTransaction.class);
	}

	public void activate(Timeslot timeslot, Timeslot nextSlot)
	{
		int timeslotIdx = timeslot.getSerialNumber();

		// Estimators are activated first, so they learn from the transactions just received before
		// predicting the next slot.
		for (ProsumptionEstimator pe : estimators)
			pe.activate(timeslotIdx);

		double prosumption = 0;
		for (TariffTransaction ttx : storedTransactions)
			prosumption += ttx.getKWh();

		// The wholesale amount is converted from MWh to kWh and its sign is flipped.
		double wholesaleQuantity = -gi.getWholesaleMWh(timeslotIdx) * 1000;

		double prosumptionGI = gi.getProsumption(timeslotIdx);
		// A difference above 0.0001 kWh between the broker's own total and the sum of collected
		// transactions is only reported, not corrected.
		if (Math.abs(prosumptionGI - prosumption) > 0.0001)
			System.out
					.println("WARNING: ProsumptionEstimationEvaluation, ts= "
							+ timeslotIdx
							+ ", prosumptionGI != prosumption: "
							+ prosumptionGI + " vs " + prosumption);

		numEstimations++;

		estimationPs.print(timeslotIdx + " " + prosumption + " "
				+ wholesaleQuantity);
		estimationMePs.print("" + timeslotIdx);
		for (int i = 0; i < estimations.length; i++)
		{
			// Example: an estimate of 50 against an actual of 40 adds 10. After two slots with
			// errors 10 and 6, the logged mean is 8.
			double error = (estimations[i] - prosumption);
			sumSqError[i] += Math.abs(error);

			estimationPs.print(" " + estimations[i]);

			estimationMePs.print(" " + (sumSqError[i] / numEstimations));
		}
		estimationPs.println();
		estimationMePs.println();

		// The negation reverses the sign flip in AbstractProsumptionEstimator.estimateProsumption.
		// These values are compared only on the next call.
		estimations = new double[estimators.length];
		for (int i = 0; i < estimations.length; i++)
			estimations[i] = -estimators[i].estimateProsumption(nextSlot
					.getSerialNumber());

		for (TariffSpecification spec : gi.getBrokerTariffs())
		{
			for (CustomerInfo cust : gi.getCustomers(spec))
			{
				if (gi.getNumSubscriptions(spec, cust) > 0)
				{
					TariffTransaction ttx = transactionsbyCat
							.get(new TariffCustomerCategory(spec, cust));
					double kwh = ttx == null ? 0 : ttx.getKWh();
					int n = ttx == null ? 0 : ttx.getCustomerCount();
					// When no transaction exists for the pair, kWh, count and kwhPP are all logged
					// as 0.
					double kwhPP = n > 0 ? (kwh / ttx.getCustomerCount()) : 0;
					int dow = timeslot.dayOfWeek();
					int tod = timeslot.slotInDay();
					double charge = ttx == null ? 0 : ttx.getCharge();
					long tariffID = ttx == null ? 0 : ttx.getId();
					String powerType = cust == null ? "null" : cust
							.getPowerType().toString();
					catPs.println(timeslotIdx + " " + dow + " " + tod + " "
							+ toString(spec) + " "
							+ toString(cust).replaceAll(" ", "_") + " "
							+ powerType + " " + kwh + " " + kwhPP + " " + n
							+ " " + charge + " " + tariffID);
				}
			}
		}
		// Both collections must be cleared here, or the next slot's totals would include this
		// slot's transactions.
		transactionsbyCat.clear();
		storedTransactions.clear();
	}

	String toString(TariffSpecification spec)
	{
		return spec == null ? "null" : (spec.getId() + "");
	}

	String toString(CustomerInfo cust)
	{
		return cust == null ? "null" : cust.getName();
	}

	public void handleMessage(TariffTransaction ttx)
	{
		// The same filter as AdaptiveProsumptionEstimator.handleMessage, except that a null tariff
		// spec is still stored here.
		if (ttx.getTxType() == TariffTransaction.Type.CONSUME
				|| ttx.getTxType() == TariffTransaction.Type.PRODUCE)
		{
			TariffSpecification spec = ttx.getTariffSpec();

			// ignore production on interruptible consumption tariffs
			if (spec != null && spec.getPowerType().isInterruptible()
					&& spec.getPowerType().isConsumption()
					&& ttx.getTxType() == TariffTransaction.Type.PRODUCE)
				return;

			storedTransactions.add(ttx);
			transactionsbyCat.put(new TariffCustomerCategory(ttx.getTariffSpec(),
					ttx.getCustomerInfo()), ttx);
		}
	}

}
