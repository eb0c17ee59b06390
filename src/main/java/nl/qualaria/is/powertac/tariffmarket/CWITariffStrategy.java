/*
 * Searches for a profitable consumption tariff through a phase machine that activate advances once
 * per timeslot; games with three or fewer brokers are handed to CWITariffStrategy2Players instead.
 * In order, it publishes solar and wind production tariffs, an initial consumption tariff set
 * against the best competitor, and then test tariffs that supersede one another. A price is moved
 * one cent whenever the primary customer's subscribers fall below 1% or rise above 99% of its
 * population. Measurements at two accepted test prices feed the CustomerData estimators. A
 * background thread then scans prices for the highest expected weekly profit and publishes that
 * tariff. phase, tsNextPhase and tariff are shared with that thread.
 */
package nl.qualaria.is.powertac.tariffmarket;

import java.util.ArrayList;
import java.util.HashMap;

import nl.qualaria.is.powertac.GameInterface;
import nl.qualaria.is.powertac.tariffmarket.subscriptionsestimation.CustomerData;
import nl.qualaria.is.powertac.tariffmarket.subscriptionsestimation.SubscriptionsEstimator;

import org.powertac.common.CustomerInfo;
import org.powertac.common.HourlyCharge;
import org.powertac.common.Rate;
import org.powertac.common.TariffSpecification;
import org.powertac.common.Timeslot;
import org.powertac.common.enumerations.PowerType;

public class CWITariffStrategy implements TariffMarketStrategy {
	GameInterface broker;
	SubscriptionsEstimator consumptionSubscriptionEstimator;
	/**
	 * Handles every activation when the game has at most three brokers, in which case the phases
	 * below never run.
	 */
	CWITariffStrategy2Players tm2;
	
	int initialDelay;
	int firstMeasurementDelay;
	int measurementDuration;
	int localSearchStepSize;
	double initialTariffsCompetitorDifference;
	double testTariffsCompetitorDifference;
	double testAltTariffDifference;
	double testTestTariffDifference;
	/**
	 * The phase values used are 0, -1, 1, 2, 3, 4 and 5; a phase acts only once tsIndex reaches
	 * tsNextPhase.
	 */
	boolean findingDecentTariff;
	// Also written by the optimisation thread of phase 4.
	volatile int phase;
	volatile int tsNextPhase;
	HashMap<Long, CustomerData> customerData;
	/**
	 * The CentervilleHomes customer; every too-cheap and too-expensive decision is based only on
	 * its subscriptions.
	 */
	CustomerInfo primaryCustomer;
	volatile TariffSpecification tariff;
	

	public CWITariffStrategy(GameInterface broker)
	{
		this.broker = broker;
		initialTariffsCompetitorDifference = 0.005; // require 0.5 cent/kwh better than competition
		testTariffsCompetitorDifference = 0.000;
		testAltTariffDifference = 0.01;
		testTestTariffDifference = 0.01;
		initialDelay = 3; // timeslots after which the initial consumption tariff is published
		firstMeasurementDelay = 24; // timeslots after which measurements start
		measurementDuration = 24;
		localSearchStepSize = 24; // step size of the local search
		phase = 0;
		tm2 = new CWITariffStrategy2Players(this);
	}

	@Override
	public void activate(Timeslot timeslot) {
		if (broker.getCompetition().getBrokers().size() <= 3)
			tm2.activate(timeslot);
		else
			activate2(timeslot);
	}
	
	public void activate2(Timeslot timeslot)
	{
		int tsIndex = timeslot.getSerialNumber();
		System.out.println("Timeslot " + tsIndex);
		
		if (phase == 0)
		{
			createCustomerData();
			// Production price floored at 0.001; with a distribution fee of 0 it is 0.023 - 0.015
			// = 0.008.
			double productionTariffPrice = Math.max(0.001, 0.023 - broker.getDistributionFee() - 0.015);
			broker.publishTariff(broker.createSolarProductionTariff(productionTariffPrice));
			broker.publishTariff(broker.createWindProductionTariff(productionTariffPrice));
			phase = -1;
			tsNextPhase = tsIndex + initialDelay;
		}
		else if (phase == -1 && tsIndex >= tsNextPhase)
		{
			TariffSpecification t = createInitialTarif();
			broker.publishTariff(t);
			tariff = t;
			// start measurements
			phase = 1;
			tsNextPhase = tsIndex + firstMeasurementDelay;

			System.out.println("initial tariff " + getPrice(t));
		}
		else if (phase == 1 && tsIndex >= tsNextPhase)
		{
			// Because tariff is already set here, publishNextTariff supersedes the initial tariff
			// rather than publishing alongside it.
			publishNextTariff(createFirstTestTariff(), phase + 1, tsIndex + measurementDuration);
			System.out.println("first test tariff " + getPrice(tariff));
		}
		else if (phase == 2 && tsIndex >= tsNextPhase)
		{
			// A price outside the 1%–99% band is moved and kept in phase 2 for another
			// local-search step, and no measurement is recorded until the price falls inside the
			// band.
			if (tariffTooExpensive())
			{
				System.out.println("first test tariff too expensive p=" + getPrice(tariff) + " n="
						+ broker.getNumSubscriptions(tariff, primaryCustomer));
				publishNextTariff(createCheaperTariff(), phase, tsIndex + localSearchStepSize);
				System.out.println("cheaper first test tariff " + getPrice(tariff));
			}
			else if (tariffTooCheap())
			{
				System.out.println("first test tariff too cheap p=" + getPrice(tariff) + " n="
						+ broker.getNumSubscriptions(tariff, primaryCustomer));
				publishNextTariff(createMoreExpensiveTariff(), phase, tsIndex + localSearchStepSize);
				System.out.println("more expensive first test tariff " + getPrice(tariff));
			}
			else
			{
				recordMeasurement();
				System.out.println("first test tariff succesful p=" + getPrice(tariff) + " n="
						+ broker.getNumSubscriptions(tariff, primaryCustomer));
				// The second test is one cent more expensive than the accepted first one, giving
				// the estimators two measured prices.
				publishNextTariff(createSecondTestTariff(), phase + 1, tsIndex + measurementDuration);
				System.out.println("second test tariff " + getPrice(tariff));
			}
		}
		else if (phase == 3 && tsIndex >= tsNextPhase)
		{
			if (tariffTooExpensive())
			{
				System.out.println("second test tariff too expensive p=" + getPrice(tariff) + " n="
						+ broker.getNumSubscriptions(tariff, primaryCustomer));
				// Here the price goes straight to phase 5 without a second measurement or the
				// profit optimisation.
				publishNextTariff(createCheaperTariff(), 5, tsIndex + localSearchStepSize);
				System.out.println("potentially final tariff " + getPrice(tariff));
			}
			else if (tariffTooCheap())
			{
				System.out.println("second test tariff too cheap p=" + getPrice(tariff) + " n="
						+ broker.getNumSubscriptions(tariff, primaryCustomer));
				publishNextTariff(createMoreExpensiveTariff(), 5, tsIndex + localSearchStepSize);
				System.out.println("potentially final tariff " + getPrice(tariff));
			}
			else
			{
				// Phase 4 has no branch, so activations do nothing until this thread publishes and
				// sets phase 5. Phase 4 is set here, before the thread starts, so that no later
				// activation starts another one.
				phase = 4;
				new Thread(new Runnable() {		
					@Override
					public void run() {
						recordMeasurement();
						System.out.println("second test tariff succesful p=" + getPrice(tariff) + " n="
								+ broker.getNumSubscriptions(tariff, primaryCustomer));
						TariffSpecification optimalTariff = createOptimalTariff();
						System.out.println("potentially final tariff " + getPrice(optimalTariff));
						for (CustomerData cd: customerData.values())
							System.out.println(cd.getCustomer().getName() + " expected #customers = " + cd.numSubscriptions(optimalTariff));
						// The deadline is counted from the activation that started the thread, not
						// from when the optimisation finished.
						publishNextTariff(optimalTariff, 5, tsIndex + measurementDuration);
					}
				}).start();
			}
		}
		else if (phase == 5 && tsIndex >= tsNextPhase)
		{
			// With neither condition true, phase 5 keeps its old deadline and is re-checked on
			// every following activation.
			if (tariffTooExpensive())
			{
				System.out.println("potentially final tariff too expensive p=" + getPrice(tariff) + " n="
						+ broker.getNumSubscriptions(tariff, primaryCustomer));
				publishNextTariff(createCheaperTariff(), phase, tsIndex + localSearchStepSize);
				System.out.println("new potentially final tariff " + getPrice(tariff));
			}
			else if (tariffTooCheap())
			{
				System.out.println("potentially final tariff too cheap p=" + getPrice(tariff) + " n="
						+ broker.getNumSubscriptions(tariff, primaryCustomer));
				publishNextTariff(createMoreExpensiveTariff(), phase, tsIndex + localSearchStepSize);
				System.out.println("new potentially final tariff " + getPrice(tariff));
			}
		}
		// Logs subscriptions for every tracked customer, on each activation that ends in phase 5.
		if (phase == 5)
			for (CustomerData cd: customerData.values())
				System.out.println(cd.getCustomer().getName() + " #customers = "
						+ broker.getNumSubscriptions(tariff, cd.getCustomer()));
	}
	
	private TariffSpecification createInitialTarif()
	{
		// calculate best competitive price
		double minPrice = minPrice();
		double price1;
		if (Double.isInfinite(minPrice))
			price1 = -0.035 + broker.getDistributionFee(); // some reasonable minimal
		else
			price1 = Math.min(minPrice + initialTariffsCompetitorDifference, -0.028 + broker.getDistributionFee());
		TariffSpecification t =
				broker.createConsumptionTariff(price1);
		
		return t;
	}
	
	private void publishNextTariff(TariffSpecification newTariff, int nextPhase, int tsPhaseEnds)
	{
		// tariff is null only before any consumption tariff exists; afterwards each new tariff
		// replaces the previous one.
		if (tariff == null)
			broker.publishTariff(newTariff);
		else
			broker.supersedeTariff(newTariff, tariff);
		tariff = newTariff;
		phase = nextPhase;
		tsNextPhase = tsPhaseEnds;
	}
	
	private void createCustomerData()
	{
		ArrayList<CustomerInfo> customers = new ArrayList<CustomerInfo>();
		for (CustomerInfo customer: broker.getCompetition().getCustomers())
		{
			String name = customer.getName();
			// Only these two customers are tracked; primaryCustomer stays null if CentervilleHomes
			// is not in the competition.
			if (name.equals("CentervilleHomes") || name.equals("BrooksideHomes"))
			{
				customers.add(customer);
				if (name.equals("CentervilleHomes"))
					primaryCustomer = customer;
			}
		}
		customerData = new HashMap<Long, CustomerData>();
		for (CustomerInfo customer: customers)
			customerData.put(customer.getId(), new CustomerData(broker, customer));
	}
	
	private void recordMeasurement()
	{
		for (CustomerData cd: customerData.values())
			cd.recordMeasurement(tariff);
	}

	private double getPrice(TariffSpecification tariff)
	{
		return tariff.getRates().get(0).getValue();
	}
	
	private boolean tariffTooCheap()
	{
		int n = broker.getNumSubscriptions(tariff, primaryCustomer);
		// More than 99% of the primary customer's population subscribed; e.g. population 1000
		// needs over 990 subscribers.
		return n > 0.99 * primaryCustomer.getPopulation();
	}
	
	private boolean tariffTooExpensive()
	{
		int n = broker.getNumSubscriptions(tariff, primaryCustomer);
		return n < 0.01 * primaryCustomer.getPopulation();
	}
	
	private TariffSpecification createMoreExpensiveTariff()
	{
		double price = tariff.getRates().get(0).getValue();
		// Subtracting makes the negative value larger in magnitude, so -0.10 becomes -0.11, a
		// higher charge to customers.
		price -= testAltTariffDifference;
		TariffSpecification t =
				broker.createConsumptionTariff(price);
		return t;
	}
	
	private TariffSpecification createCheaperTariff()
	{
		double price = tariff.getRates().get(0).getValue();
		// Adding moves the value toward zero, so -0.10 becomes -0.09, a lower charge.
		price += testAltTariffDifference;
		TariffSpecification t =
				broker.createConsumptionTariff(price);
		return t;
	}
	
	private TariffSpecification createSecondTestTariff()
	{
		double price = tariff.getRates().get(0).getValue();
		price -= testTestTariffDifference;
		TariffSpecification t =
				broker.createConsumptionTariff(price);
		return t;
	}
	
	private TariffSpecification createOptimalTariff()
	{
		return broker.createConsumptionTariff(optimalPrice(getMaxPrice()));
	}
	
	private double getMaxPrice()
	{
		double price = tariff.getRates().get(0).getValue();
		// The search range extends six test steps beyond the current price; a current value of
		// -0.10 gives a limit of -0.16.
		price -= 6 * testTestTariffDifference;
		return price;
	}
	
	private TariffSpecification createFirstTestTariff()
	{
		double minPrice = minPrice();
		double price1;
		// Negative infinity means no competitor consumption tariff exists, so the current price is
		// kept.
		if (Double.isInfinite(minPrice))
			price1 = tariff.getRates().get(0).getValue();
		else
			price1 = minPrice + testTariffsCompetitorDifference;
		return broker.createConsumptionTariff(price1);
	}
	
	// return the minimal price (i.e. maximum value according to power-tac semantics) of all competitors
	public double minPrice()
	{
		double minPrice = Double.NEGATIVE_INFINITY;
		// Returns the highest signed rate value among other brokers' consumption tariffs, or
		// negative infinity when there are none; both callers check for that.
		for (TariffSpecification tariff: broker.getTariffs(PowerType.CONSUMPTION))
			if (!tariff.getBroker().getUsername().equals(broker.getUsername()))
			{
				double price = minPrice(tariff);
				if (price > minPrice)
					minPrice = price;
			}
		return minPrice;
	}
	
	// return the minimal price of a tariff
	// the tariff may have multiple rates (for various timeslots)
	// this method foresees that it might contain both fixed and dynamic prices
	public double minPrice(TariffSpecification tariff)
	{
		double minPrice = Double.NEGATIVE_INFINITY;
		for (Rate rate: tariff.getRates()) {
			double price;
			if (rate.isFixed())
				price = rate.getValue();
			else
				price = getDynamicValue(rate);
					
			if (price > minPrice)
				minPrice = price;
		}
		return minPrice;
	}
	
	private double getDynamicValue(Rate rate)
	{
		double value = Double.NEGATIVE_INFINITY;
		// Uses the highest charge in the rate history, then the expected mean if the history is
		// empty, then the minimum value.
		for (HourlyCharge hc: rate.getRateHistory())
			if (hc.getValue() > value)
				value = hc.getValue();
		if (Double.isInfinite(value))
			value = rate.getExpectedMean();
		if (Double.isInfinite(value))
			value = rate.getMinValue();
		return value;
	}
	
	private double optimalPrice(double maxPrice)
	{
		double optimalPrice = -0.065; // fallback when no price is evaluated
		double optimalProfit = Double.NEGATIVE_INFINITY;
		
		// Steps of 0.001 from -0.03 down to just above maxPrice; a limit of -0.16 gives 130
		// candidates. If maxPrice is -0.03 or higher, no price is tried and -0.065 is returned.
		for (double price = -0.03; price > maxPrice; price -= 0.001)
		{
			double profit = expectedProfit(price);
			System.out.println("p=" + price + ", profit=" + profit);
			if (profit > optimalProfit) {
				optimalProfit = profit;
				optimalPrice = price;
			}
		}
		return optimalPrice;
	}
	
	private double expectedProfit(double price)
	{
		double ep = 0.0; // expected profit
		// Sums the hourly estimate over the 168 hours of a week.
		for (int i = 0; i < 24*7; i++)
			ep += expectedProfit(price, i);
		return ep;
	}
	
	private double expectedProfit(double price, int timeOfWeek) {
		double restQuantity = restQuantity(timeOfWeek);
		
		double wholesalePrice = wholesalePrice(timeOfWeek);
		double consumptionQuantity = consumptionQuantity(price, timeOfWeek);
		// The distribution fee is subtracted from the rate value to give the revenue per kWh; the
		// cost uses the average market price for that hour.
		double revenue = consumptionQuantity * (price - broker.getDistributionFee());
		double costs = (consumptionQuantity + restQuantity) * wholesalePrice;
		if (costs < 0)
			System.out.println("warning: cost=" + costs);
		return revenue - costs;
	}
	
	private double consumptionQuantity(double price, int timeOfWeek)
	{
		double q = 0.0;
		for (CustomerData cd: customerData.values())
			q += cd.numSubscriptions(broker.createConsumptionTariff(price)) * consumptionPP(cd.getCustomer(), timeOfWeek);
		return q;
	}
	
	private double consumptionPP(CustomerInfo customer, int timeOfWeek)
	{
		return broker.getAvgBootstrapUsage(customer, timeOfWeek) / customer.getPopulation();
	}
	
	private double wholesalePrice(int timeOfWeek)
	{
		// Divides by 1000 to turn the per-MWh market price into a per-kWh price matching the
		// tariff rates.
		return broker.getAvgMarketPrice(timeOfWeek) / 1000.0;
	}
	
	private double restQuantity(int tod)
	{
		return 0.0;
	}

}
