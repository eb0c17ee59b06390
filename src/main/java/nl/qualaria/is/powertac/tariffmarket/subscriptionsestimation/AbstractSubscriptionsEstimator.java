package nl.qualaria.is.powertac.tariffmarket.subscriptionsestimation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import nl.qualaria.is.powertac.GameInterface;

import org.powertac.common.CustomerInfo;
import org.powertac.common.Rate;
import org.powertac.common.TariffSpecification;
import org.powertac.common.Timeslot;

/**
 * Posts test tariffs one after another and records per customer how many subscribe, until
 * totalNumMeasurements valid rounds exist.
 */
public abstract class AbstractSubscriptionsEstimator implements SubscriptionsEstimator {
	GameInterface broker;
	HashMap<Long, SubscriptionModelTrainer> subscriptionModels;
	
	public TariffSpecification currentTariff;
	int curNumAttempts;
	int totalNumAttempts;
	
	int curNumMeasurements;
	private boolean measuring;
	private boolean readyForNextMeasurement;
	private HashMap<Long, List<Measurement>> measurements;
	private int start;

	public AbstractSubscriptionsEstimator(GameInterface broker, TariffSpecification currentTariff) {
		this.broker = broker;
		this.currentTariff = currentTariff;
		subscriptionModels = new HashMap<Long, SubscriptionModelTrainer>();
		measurements = new HashMap<Long, List<Measurement>>();
		// getCustomers runs here, before subclass fields are set, so overrides may only use
		// broker.
		for(CustomerInfo customer: getCustomers()) {
			subscriptionModels.put(customer.getId(), createSubscriptionModel(customer));
			measurements.put(customer.getId(), new ArrayList<Measurement>());
		}
		// curNumAttempts also starts at 1, so by default one invalid round leads straight to an
		// alternative tariff.
		totalNumAttempts = 1;
	}
	
	/**
	 * Returns the expected number of customers with an active subscription of the given tariff.
	 */
	@Override
	public double numSubscriptions(TariffSpecification tariff, CustomerInfo customer) {
		SubscriptionModelTrainer subscriptionModel = subscriptionModels.get(customer.getId()); 
		// Customers left out of getCustomers at construction get 0.
		return subscriptionModel == null ? 0 : subscriptionModel.numSubscriptions(tariff);
	}
	
	/**
	 * Returns the total number of measurements that is required to set up
	 * subscriptions estimation models.
	 */
	protected abstract int totalNumMeasurements();
	
	/**
	 * Creates and returns the next tariff for which to measure the number of customers
	 */
	protected abstract TariffSpecification nextTestTariff(TariffSpecification currentTariff);

	/**
	 * Creates and returns an alternative test tariff for which to measure the number of customers.
	 * 
	 * It's used when the number of customers for a test tariff did not behave as desired.
	 * 
	 * The numSuccesfulMeasurements is the number of measurements that were succesful, i.e.
	 * performed for a test tariff after which customers behaved as desired.
	 */
	protected abstract TariffSpecification alternativeTestTariff(int numSuccesfulMeasurements, TariffSpecification currentTariff);
	
	/**
	 * Returns whether the given measurement of the tariff for the customer is valid,
	 * given the customer's previous valid measurements
	 */
	protected abstract boolean measurementValid(TariffSpecification tariff, CustomerInfo customer, List<Measurement> measurements, Measurement measurement);
	

	/**
	 * Creates and returns a subscription model used to estimate the number of subscriptions of the given tariff
	 */
	protected abstract SubscriptionModelTrainer createSubscriptionModel(CustomerInfo customer);
	
	protected void recordMeasurement(TariffSpecification tariff, CustomerInfo customer, double numCustomers) {
		subscriptionModels.get(customer.getId()).recordMeasurement(tariff, numCustomers);
	}	
	
	/**
	 * Attempts to post the initial tariffs and/or supersede the current tariffs
	 */
	@Override
	public void activate(Timeslot timeslot, Timeslot nextSlot) {
		System.out.println("subscriptions activate " + timeslot.getSerialNumber());
		// Counts are read only once the test tariff is posted, tariff evaluation is over and more
		// than 24 timeslots have passed since then.
		if (measuring() && !readyForNextMeasurement && broker.afterTariffEvaluation(timeslot) && timeslot.getSerialNumber() > start + 24) {
			// Record results from current measurement
			boolean measurementValid=true;
			HashMap<Long, Integer> numSubscriptions = new HashMap<Long, Integer>();
			for(CustomerInfo customer: getCustomers()) {			
				int n = broker.getNumSubscriptions(currentTariff,customer);
				// Clamped to 1 through population-1, so the subscribed share stays strictly
				// between 0 and 1. Example: population 30 turns 0 into 1 and 30 into 29.
				n = Math.max(Math.min(n,customer.getPopulation()-1),1);
				Measurement measurement = new Measurement(currentTariff,n);
				// One invalid customer rejects the whole round, and nothing from it is recorded.
				if (!measurementValid(currentTariff, customer, measurements.get(customer.getId()), measurement)) measurementValid = false;
				System.out.println("measValid " + measurementValid(currentTariff, customer, measurements.get(customer.getId()), measurement) + " " + n + " " + ((double)n)/customer.getPopulation());

				numSubscriptions.put(customer.getId(), n);
			}
			
			if (measurementValid) {
				curNumMeasurements++;
				curNumAttempts=1;
				// The next test tariff is posted at the next timeslot before tariff evaluation.
				readyForNextMeasurement = true;
			
				System.out.println("record measurement " + (curNumMeasurements));
			
				// Record valid measurements of this tariff and customer
				for(CustomerInfo customer: getCustomers()) {
					int n = numSubscriptions.get(customer.getId());
					recordMeasurement(currentTariff,customer,n);
					measurements.get(customer.getId()).add(new Measurement(currentTariff,n));
					System.out.println("record measurement " + customer.getName() + " p=" + currentTariff.getRates().get(0).getValue() + ", n=" + n);
				}

				if (curNumMeasurements>=totalNumMeasurements()) {
					measuring = false;
					readyForNextMeasurement = false;
				}
			} else if (curNumAttempts<totalNumAttempts()) {
				curNumAttempts++;
			} else {
				// If this returns null, start is unchanged and the same tariff is measured again
				// at the next timeslot after evaluation.
				TariffSpecification altTariff = alternativeTestTariff(curNumMeasurements, currentTariff);
				if (altTariff!=null) System.out.println("altTariff " + altTariff.getRates().get(0).getValue());
				if (altTariff!=null) {
					TariffSpecification oldTariff = currentTariff;
					currentTariff = altTariff;
					
					broker.supersedeTariff(altTariff, oldTariff);				
					// Restarts the wait of 24 timeslots for the alternative tariff.
					start = timeslot.getSerialNumber();
				}
				curNumAttempts = 1;
			}
		} else if (readyForNextMeasurement() && broker.beforeTariffEvaluation(timeslot)) {
			TariffSpecification newTestTariff = nextTestTariff(currentTariff);
			if (newTestTariff!=null) {
				TariffSpecification oldTariff = currentTariff;
				currentTariff = newTestTariff;
				// With no current tariff the test tariff is published; otherwise it replaces the
				// current one.
				if (oldTariff==null) broker.publishTariff(newTestTariff);
				else broker.supersedeTariff(newTestTariff, oldTariff);
				System.out.println("nextTestTariff " + newTestTariff.getRates().get(0).getValue());
			}
			// Also set when no new tariff came, so the current tariff is then measured again.
			start = timeslot.getSerialNumber();
			readyForNextMeasurement = false;
		}
	}

	public int totalNumAttempts() {
		return totalNumAttempts;
	}

	@Override
	public void startMeasuring() {
		measuring = true;
		readyForNextMeasurement = true;
		curNumAttempts = 1;
		curNumMeasurements = 0;
	}
	
	private boolean readyForNextMeasurement() {
		return measuring() && readyForNextMeasurement;
	}

	@Override
	public boolean measuring() {
		return measuring;
	}	

	public void handleMessage(TariffSpecification tariff) {
		if (measuring() && curNumMeasurements > 0) {
			if (tariff.getId() != currentTariff.getId() && tariff.getPowerType() == currentTariff.getPowerType()) {
				
			}
		} 
	}
	
	@Override
	public boolean ready() {
		// Depends only on the count, not on whether measuring is still on.
		return curNumMeasurements >= totalNumMeasurements();
	}
	
	
	protected class Measurement {
		TariffSpecification tariff;
		int numSubscriptions;
		
		public Measurement(TariffSpecification tariff, int numSubscriptions) {
			this.tariff = tariff;
			this.numSubscriptions = numSubscriptions;
		}
	}
}
