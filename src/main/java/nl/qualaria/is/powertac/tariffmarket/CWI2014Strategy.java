/*
 * Sets this broker's consumption tariff price every six timeslots and republishes it at a slowing
 * rate. The price undercuts the cheapest competitor price seen so far and never drops below an
 * estimated cost price. activate drives each step: it refreshes CompetitorInitialPrices, smooths
 * absolute consumption and production volumes from subscription counts, estimates cost from the
 * wholesale estimate and the distribution fee, and blends the new base price with the previous one
 * by relative market share. The running competitor minimum in the minPrice field is shared by
 * getMinPrice and handleMessage. handleMessage receives competitor specifications because the
 * constructor registers this object for TariffSpecification messages.
 */
package nl.qualaria.is.powertac.tariffmarket;

import java.util.HashMap;
import java.util.Map;

import nl.qualaria.is.powertac.Filter;
import nl.qualaria.is.powertac.GameInterface;
import nl.qualaria.is.powertac.ModularBrokerStrategy;
import nl.qualaria.is.powertac.logger.SaveLogger;

import org.powertac.common.CustomerInfo;
import org.powertac.common.Rate;
import org.powertac.common.TariffSpecification;
import org.powertac.common.Timeslot;
import org.powertac.common.enumerations.PowerType;

public class CWI2014Strategy implements TariffMarketStrategy {
	GameInterface gi;
	ModularBrokerStrategy strategy;
	CompetitorInitialPrices cip;
	SaveLogger logger;
	SaveLogger costPriceLogger;
	double underpricingRatio;
	double publicationRate;
	double minMarginalProfit;
	double newMsWeight;

	/**
	 * Positive price per kWh in this class; publishTariff negates it into the signed rate. It
	 * stays 0.0 until the first activation, which is why brokersPrice falls back to 0.5 then.
	 */
	double tariffPrice;
	/**
	 * Starts at 0, so the first activation always recomputes; each recomputation then sets it six
	 * timeslots ahead.
	 */
	int nextTimeslot;
	int lastPublicationTimeslot;
	double prevMs;
	double avgConsumptionMs;
	double avgProductionMs;
	double avgPriceDiff;
	Map<Long, Double> prosumptionPerCustomer;
	/**
	 * Running minimum of competitor prices over the whole game. It starts at +infinity and is only
	 * ever lowered, by getMinPrice and handleMessage.
	 */
	double minPrice;

	public CWI2014Strategy(GameInterface agent, ModularBrokerStrategy strategy) {
		gi = agent;
		this.strategy = strategy;
		cip = new CompetitorInitialPrices(gi);
		logger = new SaveLogger(gi.getLogger().getLogPath()
				+ "tariff-strategy.txt", true);
		logger.println("#timeslot relMs compPrice brokersPrice minPrice "
				+ "p0 tariffPrice publish consumption extraPublications");
		costPriceLogger = gi.getLogger().createLogger(true,
				new String[] { "costprice-estimation.txt" });
		costPriceLogger
		.println("#timeslot distrFee wholesaleCostPrice costPrice");

		underpricingRatio = 0.995;
		publicationRate = 0.25;
		minMarginalProfit = 0.02;
		newMsWeight = 0.5;

		// write config file
		SaveLogger pLogger = agent.getLogger().createLogger(true,
				new String[] { "tariff-strategy-config.txt" });
		pLogger.println("version = 2.0");
		pLogger.println("underpricingRatio = "
				+ underpricingRatio);
		pLogger.println("minMarginalProfit = " + minMarginalProfit);
		pLogger.println("newMsWeight = " + newMsWeight);

		prosumptionPerCustomer = new HashMap<Long, Double>();
		minPrice = Double.POSITIVE_INFINITY;
		// Without this registration handleMessage never sees competitor tariffs, and minPrice
		// would only change through the past-data path of getMinPrice.
		agent.registerMessageHandler(this, TariffSpecification.class);
	}

	/**
	 * Determines a price that is a weighted average, by market share, between the current price and
	 * a base price derived from the prices of other brokers and the estimated cost price.
	 */
	@Override
	public void activate(Timeslot timeslot) {
		int tsIndex = timeslot.getSerialNumber();
		// This lengthens the gap between publications from 4 to 32 six-timeslot periods, that is
		// from 24 to 192 timeslots.
		if (tsIndex >= 480)
			publicationRate = 1.0 / 32.0;
		cip.activate(tsIndex); // update competitor price information
		if (tsIndex >= nextTimeslot) {
			double ms = absConsumptionMarketShare();
			// Exponential average with weight 0.5: an old average of 100 and a new share of 200
			// give 150.
			avgConsumptionMs = (1.0 - newMsWeight)
					* avgConsumptionMs + newMsWeight * ms;
			avgProductionMs = (1.0 - newMsWeight)
					* avgProductionMs + newMsWeight
					* absProductionMarketShare();
			double relMs = TariffMarket.consumptionMarketShare(gi);
			prevMs = relMs;
			double compPrice = getMinPrice(cip.state == 1);
			// If no competitor price has been seen, compPrice is +infinity, so the current
			// tariffPrice (or 0.5 before the first one) is used instead.
			double brokersPrice = Math.min(compPrice, tariffPrice > 0.0 ? tariffPrice : 0.5);
			// This local shadows the field of the same name, so the competitor minimum is not
			// overwritten by the cost estimate.
			double minPrice = estCostPrice(tsIndex, avgConsumptionMs, avgProductionMs);
			double basePrice = Math.max(underpricingRatio * brokersPrice, minPrice);

			// Higher relative share keeps the price closer to the old one; e.g. relMs 0.2,
			// basePrice 0.10, old 0.12 gives 0.8*0.10+0.2*0.12 = 0.104.
			tariffPrice = (1.0 - relMs) * basePrice + relMs * tariffPrice;
			if (tariffPrice < 0.03) {
				tariffPrice = 0.03;
			}
			// The left side uses integer division; with publicationRate 0.25, tsIndex 30 and a
			// last publication at 6 give 24/6 = 4 >= 4, so the tariff is published.
			boolean publish = (tsIndex - lastPublicationTimeslot) / 6 >= 1.0 / publicationRate;
			if (publish) {
				publishTariff(tariffPrice, relMs);
				lastPublicationTimeslot = tsIndex;
			}

			logger.println(tsIndex + " " + relMs + " " + compPrice + " "
					+ brokersPrice + " " + minPrice + " " + basePrice + " "
					+ tariffPrice + " " + publish + " " + ms);
			nextTimeslot = tsIndex + 6;
		}
	}

	private double estCostPrice(int timeslot, double consumption, double production)
	{
		double prosumption = consumption + production;
		// Sign is flipped before the wholesale estimate, and a net volume of exactly zero is
		// replaced by 1.0 MWh so there is a quantity to price.
		double mwh = -prosumption / 1000.0;
		if (mwh == 0.0)
			mwh = 1.0;
		// Math.max passes a NaN estimate through unchanged, so the check below is what catches it;
		// otherwise the floor is 0.015 per kWh.
		double wholesalePrice = Math.max(-strategy.estimateWholesaleUnitPrice(mwh) / 1000.0, 0.015);
		if (Double.isNaN(wholesalePrice) || Double.isInfinite(wholesalePrice))
		{
			wholesalePrice = 0.025;
		}
		// Negated so that it adds to the cost price as a positive amount alongside the wholesale
		// price and the margin.
		double distrFee = -gi.getDistributionFee();
		double costPrice = distrFee + wholesalePrice + minMarginalProfit;
		costPriceLogger.println(timeslot + " " + distrFee + " " + wholesalePrice + " " + costPrice + " "
				+ minMarginalProfit + " " + consumption + " " + production);
		return costPrice;
	}

	private void publishTariff(double price, double ms) {
		// The positive price becomes a negative rate value; the tariff has no signup or
		// early-withdrawal payment and a one-week minimum duration.
		TariffSpecification tariff = gi.createConsumptionTariff(-price);
		tariff.withSignupPayment(0.0);
		tariff.withEarlyWithdrawPayment(0.0);
		tariff.withMinDuration(604800000L); // one week in milliseconds
		gi.publishTariff(tariff);
	}

	public double getMinPrice(boolean includePastData)
	{
		// Only when CompetitorInitialPrices reports state 1 are the last initial prices of the
		// other brokers folded into the running minimum.
		if (includePastData)
		{
			Map<String, Double> lastInitialPrices = cip.getLastInitialPrices();
			for (String broker: gi.getCompetition().getBrokers())
				if (!broker.equals(gi.getUsername()))
				{
					Double value = lastInitialPrices.get(broker);
					if (value != null && value < minPrice)
						minPrice = value;
				}
		}
		// Can still be +infinity if no competitor price has been recorded yet.
		return minPrice;
	}

	public double absMarketShare(Filter<CustomerInfo> customerFilter) {
		double brokerConsumption = 0.0;
		for (CustomerInfo customer : gi.getCustomers()) {
			// For each accepted customer, the subscriber count summed over the tariffs gi returns
			// for that customer is multiplied by the cached per-customer prosumption.
			if (customerFilter.accept(customer)) {
				double ppc = prosumptionPerCustomer(customer);
				int numSubscribedCustomers = 0;
				for (TariffSpecification tariff : gi.getTariffs(customer)) {
					numSubscribedCustomers += gi.getNumSubscriptions(tariff, customer);
				}
				// The mismatch is only printed; the count is still added in full.
				if (numSubscribedCustomers > customer.getPopulation())
					System.out.println("Warning: numSubscribedCustomers > customer.getPopulation() (" + 
							numSubscribedCustomers + " / " + customer.getPopulation() + ") for " +
							customer.getName());
				brokerConsumption += numSubscribedCustomers * ppc;
			}
		}
		return brokerConsumption;
	}

	public double absConsumptionMarketShare() {
		return absMarketShare(new Filter<CustomerInfo>() {
			@Override
			public boolean accept(CustomerInfo e) {
				return e.getPowerType().isConsumption();
			}
		});
	}

	public double absProductionMarketShare() {
		return absMarketShare(new Filter<CustomerInfo>() {
			@Override
			public boolean accept(CustomerInfo e) {
				return e.getPowerType().isProduction();
			}
		});
	}

	protected double prosumptionPerCustomer(CustomerInfo customer) {
		Long cid = customer.getId();
		Double ppc = prosumptionPerCustomer.get(cid);
		// The bootstrap value is computed once per customer id and reused in every later
		// market-share calculation.
		if (ppc == null) {
			ppc = TariffMarket.bootstrapProsumptionPerCustomerTimeslot(gi,
					customer);
			prosumptionPerCustomer.put(customer.getId(), ppc);
		}
		return ppc;
	}

	public void handleMessage(TariffSpecification tariff) {
		// Only consumption tariffs from other brokers lower the running minimum; the print below
		// covers other brokers' tariffs of every power type.
		if (tariff.getPowerType().equals(PowerType.CONSUMPTION) && !tariff.getBroker().getUsername().equals(gi.getUsername())) {
			double value = TariffReduction.minTariffPrice(gi, tariff); 
			if (value < minPrice)
				minPrice = value;
		}
		String un = tariff.getBroker().getUsername();
		if (!un.equals(gi.getUsername()))
			System.out.println(un + " "
					+ tariff.getRates().get(0).getValue() + " "
					+ tariff.getId());
	}

}
