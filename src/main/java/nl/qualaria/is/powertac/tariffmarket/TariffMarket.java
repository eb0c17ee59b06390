/*
 * Static helpers that estimate this broker's share of consumption from customer bootstrap data and
 * current subscription counts.
 */
package nl.qualaria.is.powertac.tariffmarket;

import nl.qualaria.is.powertac.GameInterface;

import org.powertac.common.CustomerInfo;
import org.powertac.common.TariffSpecification;
import org.powertac.common.msg.CustomerBootstrapData;

public class TariffMarket {

	public static double bootstrapProsumptionPerCustomerTimeslot(GameInterface gi, CustomerInfo customer) {
		CustomerBootstrapData cbd = gi.getCustomerBootstrapData(customer);
		// Without bootstrap data, or without usage in it, nothing is known: 0.
		if(cbd == null) {
			System.out.println("no cbd for " + customer.getName());
			return 0;
		}
		double sumUsage = 0; 
		if (cbd.getNetUsage() != null){
			for(double usage : cbd.getNetUsage()){
				sumUsage += usage;
			}
		}
		// Averages net usage over timeslots and members; usage 10, 20 and 30 for a population of 5
		// gives 60 / (3*5) = 4.
		return cbd.getNetUsage() == null ? 0 : sumUsage / (cbd.getNetUsage().length * customer.getPopulation());
	}
	
	public static double consumptionMarketShare(GameInterface gi){

		double brokerConsumption = 0, totalConsumption = 0;
		for(CustomerInfo customer : gi.getCustomers()){
			if(customer.getPowerType().isConsumption()){
				
				
				double ppc = bootstrapProsumptionPerCustomerTimeslot(gi, customer);
				
				// Each consumption customer is weighted by its per-member usage, so share counts
				// energy rather than heads. 100 members at 4 with 25 subscribed adds 400 to the
				// total and 100 to this broker.
				totalConsumption += customer.getPopulation()*ppc;
				
				int numSubscribedCustomers = 0; 
				for(TariffSpecification tariff : gi.getTariffs(customer)){
					numSubscribedCustomers += gi.getNumSubscriptions(tariff, customer);
				}
				if(numSubscribedCustomers > customer.getPopulation()){
					System.out.println("Warning: numSubscribedCustomers > customer.getPopulation() (" + numSubscribedCustomers + " / " + customer.getPopulation() + ") for " + customer.getName());
				}
				
				brokerConsumption += numSubscribedCustomers * ppc; 
			}
		}

		
		double ms = brokerConsumption / totalConsumption;
		// The ratio is clamped to the range 0 to 1, which also limits the result when subscription
		// counts exceed population.
		if(ms > 1) ms = 1;
		if(ms < 0) ms = 0;
		return ms;
	}
}
