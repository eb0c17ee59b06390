package nl.qualaria.is.powertac.tariffmarket;

import java.util.ArrayList;
import java.util.Collection;

import nl.qualaria.is.powertac.GameInterface;
import nl.qualaria.is.powertac.logger.SaveLogger;

import org.powertac.common.CustomerInfo;
import org.powertac.common.Rate;
import org.powertac.common.TariffSpecification;

/**
 * Price bounds for a tariff, derived from its average rate over a week and each consumption
 * customer's bootstrap usage per timeslot.
 */
public class TariffReduction {
	
	/** 
	 * Computes the minimal price we can charge in a tarrif.
	 * 
	 * @param gi		the GameInterface
	 * @param tariff	the tariff to compute the minimum price of.
	 * @return	minimal price over all consumption customers
	 */
	public static double minTariffPrice(GameInterface gi, TariffSpecification tariff) {
		double avgTariffPrice = avgTariffPrice(tariff);	
		
		// Stays positive infinity when no customer has a consumption power type.
		double minTariffPrice = Double.POSITIVE_INFINITY;
		for (CustomerInfo customer: gi.getCustomers()) {
			if(customer.getPowerType().isConsumption()) {
				double prosumptionPerCustomer = 
						TariffMarket.bootstrapProsumptionPerCustomerTimeslot(gi, customer);
				
				// Price per kWh including the periodic payment spread over the customer's hourly consumption
				double tariffPrice = tariffPrice(tariff, prosumptionPerCustomer, avgTariffPrice);
					
				if(tariffPrice < minTariffPrice) {
					minTariffPrice = tariffPrice;
				}
			}
		}

		// TEST
		SaveLogger testl = gi.getLogger().createLogger("test-min-price-2.txt");
		testl.println(tariff.getId() + " " + tariff.getBroker().getUsername() + " " + avgTariffPrice + " " + minTariffPrice);
		
		return minTariffPrice;
	}
	
	public static double tariffPrice(TariffSpecification tariff, double prosumptionPerCustomer, double avgTariffPrice) {
		// Subtracts a 24th of the periodic payment from each hour's charge. Example: average price
		// -0.10, usage 2, periodic payment -2.4 gives 0.2 + 0.1 = 0.3, so 0.15 per unit. Zero
		// usage divides by zero.
		double avgRevenue = -avgTariffPrice * Math.abs(prosumptionPerCustomer) - tariff.getPeriodicPayment() / 24;
		return avgRevenue/Math.abs(prosumptionPerCustomer);
	}
	
	public static double avgTariffPrice(TariffSpecification tariff) {
		double sumPrice = 0;
		// Days 1 to 7 and hours 0 to 23, 168 slots in all.
		for (int i=1;i<=7;i++) {
			for (int j=0;j<24;j++) {
				Collection<Rate> rates = new ArrayList<Rate>();
				for (Rate rate: tariff.getRates()) {
					if (applies(rate, i, j)) rates.add(rate);
				}
				
				double sumValues = 0;
				for (Rate rate: rates) {
					sumValues += rate.getValue();
				}
				// Several matching rates are averaged. A slot with no rate adds nothing but still
				// counts in the divisor of 168.
				if (!rates.isEmpty()) sumPrice += sumValues / rates.size();
				else {
					System.out.println("Warning: rates.isEmpty() " + i + " " + j + " " + tariff.getId());
					for (Rate rate: tariff.getRates()) {
						System.out.println("  " + rate.getDailyBegin() + " " + rate.getDailyEnd() + " " + j);
					}
				}
			}
		}
		return sumPrice / 168;
	}
	
	
	/**
	 * True if the rate should be applied to the given day and time
	 */
	public static boolean applies (Rate rate, int dow, int tod)
	{
		// weekly rate
		int weeklyBegin = rate.getWeeklyBegin();
		int weeklyEnd = rate.getWeeklyEnd();

		// A weekly begin of -1 means the rate applies on every day.
		boolean appliesToDOW = weeklyBegin == -1;
		if (!appliesToDOW) {
			// Both ends are inclusive. Begin 6 and end 2 covers days 6, 7, 1 and 2.
			if (weeklyBegin <= weeklyEnd)
				appliesToDOW = dow >= weeklyBegin && dow <= weeklyEnd;
			else {
				// week boundary spanned
				appliesToDOW = dow >= weeklyBegin || dow <= weeklyEnd;
			}
		}

		// daily rate
		int dailyBegin = rate.getDailyBegin();
		boolean appliesToTOD = dailyBegin == -1;
		if (!appliesToTOD) {
			int dailyEnd = rate.getDailyEnd();
			// Both ends are inclusive. Begin 22 and end 6 covers hours 22, 23 and 0 to 6.
			if (dailyBegin <= dailyEnd)
				appliesToTOD = tod >= dailyBegin && tod <= dailyEnd;
			else {
				// midnight boundary spanned
				appliesToTOD = tod >= dailyBegin || tod <= dailyEnd;
			}
		}

		return appliesToDOW && appliesToTOD;
	}
}
