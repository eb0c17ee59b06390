package nl.qualaria.is.powertac.tariffmarket.subscriptionsestimation;

import nl.qualaria.is.powertac.GameInterface;

import org.powertac.common.CustomerInfo;
import org.powertac.common.Rate;
import org.powertac.common.TariffSpecification;

/**
 * Records two subscription measurements of a single customer and fits an
 * exponential subscriptions model to them once both are available.
 */
public class CustomerData {

	GameInterface broker;
	CustomerInfo customer;
	
	ExponentialSubscriptionsModel subscriptionsModel;
	
	int numMeasurements;
	double[] prices;
	int[] numCustomers;
	
	public CustomerData(GameInterface broker, CustomerInfo customer) {
		this.broker = broker;
		this.customer = customer;	
		numMeasurements = 0;
		prices = new double[2];
		numCustomers = new int[2];
	}

	public void recordMeasurement(TariffSpecification tariff) {
		// Holds two measurements; a third call runs past the arrays.
		prices[numMeasurements] = tariff.getRates().get(0).getValue();
		// Clamped to 1 through population-1 so the logarithms below stay finite.
		numCustomers[numMeasurements] = Math.max(1,Math.min(customer.getPopulation()-1,
				broker.getNumSubscriptions(tariff,customer)));
		numMeasurements++;
		
		if (numMeasurements == 2) {
			double[] u = new double[2];
			for (int i=0;i<2;i++) u[i] = ((double)numCustomers[i]) / ((double)customer.getPopulation());
			// Example: shares 0.5 and 0.2 at prices -0.10 and -0.11 give logr = ln 0.25 = -1.386
			// and b = 138.6. Equal prices divide by zero.
			double b = logr(u)/(prices[1] - prices[0]);
	
			// u = exp(bp) / (z + exp(bp)) 
			// z = (1-u) / u * exp(bp) 
			double z = (1 - u[0]) / u[0] * Math.exp(b*prices[0]);
				
			System.out.println("subscriptions model " + customer.getName() + " b=" + b + " z=" + z + 
					" numCustomers=[" + numCustomers[0] + "," + numCustomers[1] + "]" +
					" prices=[" + prices[0] + "," + prices[1] + "]" );
			
			subscriptionsModel = new ExponentialSubscriptionsModel(customer,z,b);
		}
	}
	
	private double logr(double[] u) {
		return Math.log(u[1]) + Math.log(1-u[0]) - Math.log(u[0]) - Math.log(1-u[1]);
	}
	
	/**
	 * Returns the expected number of customers with an active subscription of the given tariff.
	 */
	public double numSubscriptions(TariffSpecification tariff) {
		// subscriptionsModel is null until two measurements are recorded.
		return subscriptionsModel.numSubscriptions(tariff);
	}
	
	public CustomerInfo getCustomer() {
		return customer;
	}
}
