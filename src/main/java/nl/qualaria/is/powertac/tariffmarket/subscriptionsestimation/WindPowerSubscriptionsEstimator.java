package nl.qualaria.is.powertac.tariffmarket.subscriptionsestimation;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import nl.qualaria.is.powertac.GameInterface;

import org.powertac.common.CustomerInfo;
import org.powertac.common.TariffSpecification;

/**
 * Keeps track of subscriptions to production tariffs, by estimating a logarithmic demand curve
 * for the production population.
 * 
 * It proceeds in two phases; first it runs through a measurement phase in which it changes prices
 * for all production tariffs to measure how the production population responds to price changes.
 * For this, it publishes a multiple tariffs from time to time with different prices and records the
 * number of customers in the population that subscribe to the different tariffs every period.
 * 
 * After the measurement phase it trains a model to predict customer subscription behavior for 
 * tariffs at any desired price.
 * 
 * TODO: update model periodically
 */
public class WindPowerSubscriptionsEstimator extends AbstractSubscriptionsEstimator {
	
	/**
	 * Yields the test tariffs in a fixed order.
	 */
	Iterator<TariffSpecification> testTariffs; 
	
	public WindPowerSubscriptionsEstimator(GameInterface broker, TariffSpecification currentTariff) {
		// The base constructor calls getCustomers first, which here needs only broker.
		super(broker, currentTariff);
		
		// TODO: parameterize
		ArrayList<TariffSpecification> tariffs = new ArrayList<TariffSpecification>();

		// TODO: determine range dynamically
		tariffs.add(broker.createWindProductionTariff(0.04));
		// Test prices run 0.04 first, then 0.03.
		tariffs.add(broker.createWindProductionTariff(0.03));
	
		testTariffs = tariffs.iterator();
	}
	
	@Override
	protected int totalNumMeasurements() {
		// Matches the two prepared test tariffs.
		return 2;
	}

	@Override
	protected TariffSpecification nextTestTariff(TariffSpecification currentTariff) {
		// A third call throws NoSuchElementException.
		return testTariffs.next();
	}
	
	@Override
	protected TariffSpecification alternativeTestTariff(
			int numSuccesfulMeasurements, TariffSpecification currentTariff) {
		// Null means no alternative. The base class then keeps the current tariff and measures it
		// again.
		return null;
	}
	
	@Override
	protected SubscriptionModelTrainer createSubscriptionModel(CustomerInfo customer) {
		return new ExponentialSubscriptionModelTrainer(broker, customer);
	}

	@Override
	public Collection<CustomerInfo> getCustomers() {
		ArrayList<CustomerInfo> customers = new ArrayList<CustomerInfo>();
		for (CustomerInfo customer: broker.getCompetition().getCustomers()) {
			String name = customer.getName();
			// Only these two named customers are measured.
			if (name.equals("WindmillCoOp@1") || name.equals("WindmillCoOp@2")) customers.add(customer);
		}
		return customers;
	}
	
	@Override
	public TariffSpecification currentTariff() {
		return currentTariff;
	}

	@Override
	protected boolean measurementValid(TariffSpecification tariff,
			CustomerInfo customer, List<Measurement> measurements, Measurement last) {
		throw new RuntimeException("TODO");
	}
}
