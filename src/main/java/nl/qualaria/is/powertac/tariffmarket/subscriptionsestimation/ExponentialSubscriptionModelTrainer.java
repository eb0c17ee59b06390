/*
 * Fits a per-customer share curve u = exp(bp)/(exp(bp)+z) from two (price, subscriber count)
 * measurements and predicts subscribers for a tariff's first rate. recordMeasurement fills two
 * slots in order. numSubscriptions re-derives b and z from those slots on each call and returns 0
 * until both are filled. resetMeasurements only rewinds the counter, so later recordings overwrite
 * the old slots.
 */
package nl.qualaria.is.powertac.tariffmarket.subscriptionsestimation;

import nl.qualaria.is.powertac.GameInterface;

import org.powertac.common.CustomerInfo;
import org.powertac.common.Rate;
import org.powertac.common.TariffSpecification;

public class ExponentialSubscriptionModelTrainer implements SubscriptionModelTrainer {
	// utility = exp(bp) / (exp(bp)+z)
	
	CustomerInfo customer;
	
	double[] prices;
	double[] numCustomers;
	int numMeasurements;
	
	public ExponentialSubscriptionModelTrainer(GameInterface broker, CustomerInfo customer) {
		int numMeasurements = 2;
		this.prices = new double[numMeasurements];
		this.numCustomers = new double[numMeasurements];
		this.numMeasurements = 0;
		this.customer = customer;
	}

	/**
	 * Returns the expected number of customers with an active subscription of the given tariff.
	 */
	@Override
	public double numSubscriptions(TariffSpecification tariff) {
		if (numMeasurements == 2) {
			double[] u = new double[2];
			for (int i=0;i<2;i++) u[i] = numCustomers[i] / ((double)customer.getPopulation());
			// Log odds ratio over price gap, e.g. u=0.5 at p=-0.10 and u=0.25 at p=-0.09 gives
			// ln(1/3)/0.01 ≈ -109.9.
			double b = logr(u)/(prices[1] - prices[0]);
	
			// u = exp(bp) / (z + exp(bp)) 
			// z = (1-u) / u * exp(bp) 
			double z = (1 - u[0]) / u[0] * Math.exp(b*prices[0]);

			return utility(tariff,b,z) * customer.getPopulation();
		} else return 0;
	}

	// Returns log(r), where r = u2*(1-u1) / (u1*(1-u2))
	private double logr(double[] u) {
		// Shares of exactly 0 or 1 make this infinite; AbstractSubscriptionsEstimator clamps
		// counts to [1, population-1] before recording.
		return Math.log(u[1]) + Math.log(1-u[0]) - Math.log(u[0]) - Math.log(1-u[1]);
	}

	private double utility(TariffSpecification tariff, double b, double z) {
		double p = tariff.getRates().get(0).getValue();
		double e = Math.exp(b*p);
		return e/(z + e);
	}

	@Override
	public void recordMeasurement(TariffSpecification tariff, double numCustomers) {
		// Recordings after the second are dropped until a reset.
		if (this.numMeasurements<this.prices.length) {
			this.prices[this.numMeasurements] = tariff.getRates().get(0).getValue();
			this.numCustomers[this.numMeasurements] = numCustomers;
			this.numMeasurements++;
		}
		
		// From the second recording on, every call refits and prints b and z without storing them.
		if (this.numMeasurements==this.numMeasurements()) {
			double[] u = new double[2];
			for (int i=0;i<2;i++) u[i] = this.numCustomers[i] / ((double)customer.getPopulation());
			double b = logr(u)/(prices[1] - prices[0]);
	
			// u = exp(bp) / (z + exp(bp)) 
			// z = (1-u) / u * exp(bp) 
			double z = (1 - u[0]) / u[0] * Math.exp(b*prices[0]);
			System.out.println("ExponentialSubscriptionModel " + customer.getName() + " b=" + b + " z=" + z);
		}
	}

	@Override
	public void resetMeasurements() {
		this.numMeasurements = 0;
	}

	@Override
	public int numMeasurements() {
		return 2;
	}
}
