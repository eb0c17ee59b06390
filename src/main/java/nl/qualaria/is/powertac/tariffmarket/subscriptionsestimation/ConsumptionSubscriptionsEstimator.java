package nl.qualaria.is.powertac.tariffmarket.subscriptionsestimation;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import nl.qualaria.is.powertac.GameInterface;

import org.powertac.common.CustomerInfo;
import org.powertac.common.Rate;
import org.powertac.common.TariffSpecification;
import org.powertac.common.enumerations.PowerType;

/**
 * Keeps track of subscriptions to consumption tariffs, by estimating a logarithmic demand curve
 * for the consumption population.
 * 
 * It proceeds in two phases; first it runs through a measurement phase in which it changes prices
 * for all consumption tariffs to measure how the consumption population responds to price changes.
 * For this, it publishes multiple tariffs from time to time with different prices and records the
 * number of customers in the population that subscribe to the different tariffs every period.
 * 
 * After the measurement phase it trains a model to predict customer subscription behavior for 
 * tariffs at any desired price.
 * 
 * TODO: update model periodically
 */
public class ConsumptionSubscriptionsEstimator extends AbstractSubscriptionsEstimator {
	double testTariffsCompetitorDifferenceRate = 1; 	// Factor applied to the competitor price to obtain the first test tariff price.
	double testTariffsAlternativeDifferenceRate = 1.3;
	double testTariffsDifference = -0.01;				// The price difference between two consecutive test tariffs.
	double testTariffsAltDifference = -0.01;			// The price difference between a test tariff and its alternative test tariff.
	double testTariffsAltDifferenceRate = 0.9;			// The alternative tariff price as a rate of the test tariff.
	double minFirstTestCustomersRatio = 0.9;			// Ratio of customers that must subscribe during the first test per competitor.
	double minTestDifferenceRate = 0.8;					// Maximum ratio of the previous subscriptions that may remain during the 2nd test.

	boolean firstTariff=true;

	public ConsumptionSubscriptionsEstimator(GameInterface broker,
			TariffSpecification currentTariff) {
		super(broker, currentTariff);
	}

	@Override
	protected int totalNumMeasurements() {
		// Two points are what the two-parameter exponential model needs.
		return 2;
	}

	@Override
	protected TariffSpecification nextTestTariff(TariffSpecification currentTariff) {
		// The first test price comes from competitors. Each later one moves by
		// testTariffsDifference, e.g. -0.10 to -0.11.
		if (firstTariff) {
			firstTariff = false;
			return createFirstTestTariff();
		}
		
		double price = currentTariff.getRates().get(0).getValue() + testTariffsDifference; 
		return broker.createConsumptionTariff(price);
	}
	
	@Override
	protected TariffSpecification alternativeTestTariff(int numSuccesfulMeasurements, TariffSpecification currentTariff) {
		double price = currentTariff.getRates().get(0).getValue();
		// With no success yet the price moves 0.01 toward zero. If that reaches zero or more it is
		// scaled by 0.9 instead, and it is kept at -0.001 or below. Example: -0.10 becomes -0.09.
		if (numSuccesfulMeasurements==0) {
			// No measurements succesful; try less price difference
			double altPrice = price - testTariffsAltDifference;
			if (altPrice>=0) altPrice = price*testTariffsAltDifferenceRate;
			if (altPrice>=-0.001) altPrice = -0.001;
			return broker.createConsumptionTariff(altPrice) ;		
		} else {
			// Test one measurements succesful; try higher price
			double altPrice = price + testTariffsAltDifference;
			return broker.createConsumptionTariff(altPrice);
		}
	}

	@Override
	protected SubscriptionModelTrainer createSubscriptionModel(CustomerInfo customer) {
		return new ExponentialSubscriptionModelTrainer(broker, customer);
	}

	@Override
	public Collection<CustomerInfo> getCustomers() {
		// Only these four named customers are measured. Others are ignored.
		ArrayList<CustomerInfo> customers = new ArrayList<CustomerInfo>();
		for (CustomerInfo customer: broker.getCompetition().getCustomers()) {
			String name = customer.getName();
			if (name.equals("CentervilleHomes") || name.equals("BrooksideHomes") ||
					name.equals("DowntownOffices") || name.equals("EastsideOffices")) {
				customers.add(customer);
			}
		}
		return customers;
	}

	private TariffSpecification createFirstTestTariff() {
		double minPrice = minPrice();
		double price1;
		// With no usable competitor price, the own current tariff's first rate is used, so
		// currentTariff must not be null here.
		if (Double.isInfinite(minPrice)) price1 = currentTariff.getRates().get(0).getValue();
		else {
			price1 = minPrice * testTariffsCompetitorDifferenceRate;
		}
		return broker.createConsumptionTariff(price1);
	}
	
	public double minPrice() {
		// Returns the competitor value closest to zero among the values maxPrice gives, skipping
		// zeros. Example: -0.2 and -0.15 give -0.15.
		double minPrice = Double.NEGATIVE_INFINITY;
		for (TariffSpecification tariff: broker.getTariffs(PowerType.CONSUMPTION)) {
			if (!tariff.getBroker().getUsername().equals(broker.getUsername())) {
				double price = maxPrice(tariff);
				if (price!=0 && price>minPrice) minPrice = price;
			}
		}
		return minPrice;
	}
	public double maxPrice(TariffSpecification tariff) {
		double maxPrice = 0;
		for (Rate rate: tariff.getRates()) {
			// Non-fixed rates count with their maximum value. The result is the most negative
			// rate, or 0 if none is negative.
			double price = rate.isFixed() ? rate.getValue() : rate.getMaxValue();
			if (price<maxPrice) maxPrice = price;
		}
		return maxPrice;
	}

	@Override
	public TariffSpecification currentTariff() {
		return currentTariff;
	}

	@Override
	protected boolean measurementValid(TariffSpecification tariff,
			CustomerInfo customer, List<Measurement> previous, Measurement m) {
		if (previous.isEmpty()) {
			// Example: three brokers give r = 0.3. The count must also be at least 1/0.8 = 1.25,
			// so 2 or more.
			double r = minFirstTestCustomersRatio / broker.getCompetition().getBrokers().size();
			return m.numSubscriptions >= 1/minTestDifferenceRate 
					&& ((double)m.numSubscriptions)/((double)customer.getPopulation()) > r;
		} else {
			// A later test needs at most 80% of the first recorded count, e.g. 40 or fewer after
			// 50.
			Measurement prev = previous.get(0);
			return m.numSubscriptions <= prev.numSubscriptions*minTestDifferenceRate;
		}
	}
}
