/*
 * Publishes consumption tariffs at minPrice, one every period timeslots, tracked in a queue
 * ordered by first rate value with the lowest value at the head. When the head's rate exceeds
 * minPrice, the new tariff supersedes that head and removes it from the queue. Otherwise the new
 * tariff is published alongside the rest, so the queue never shrinks.
 */
package nl.qualaria.is.powertac.tariffmarket;

import java.util.Comparator;
import java.util.PriorityQueue;

import nl.qualaria.is.powertac.GameInterface;

import org.powertac.common.TariffSpecification;
import org.powertac.common.Timeslot;

public class MultiTariffStrategy implements TariffMarketStrategy {

	GameInterface gameInterface;
	
	/**
	 * Stays 0 until setMinPrice is called.
	 */
	double minPrice;
	int period;
	PriorityQueue<TariffSpecification> tariffs;
	

	int nextActiveTimeslot;
	 
	public MultiTariffStrategy(GameInterface gameInterface, int period) {
		this.gameInterface = gameInterface;
		this.period = period;
		
		this.tariffs = new PriorityQueue<TariffSpecification>(11,
				new Comparator<TariffSpecification>() {
					@Override
					public int compare(TariffSpecification o1, TariffSpecification o2) {
						double p1 = getPrice(o1);
						double p2 = getPrice(o2);
						// signum maps the difference to -1, 0 or 1, so small differences are not
						// truncated to 0 by the int cast.
						return (int)Math.signum(p1-p2);
					}
				});
	}

	public void setMinPrice(double minPrice) {
		this.minPrice = minPrice;
	}
	
	public void activate(Timeslot timeslot) {
		int ts = timeslot.getSerialNumber();
		
		if(tariffs.isEmpty() || ts >= nextActiveTimeslot){
			
			TariffSpecification newTariff = this.gameInterface.createConsumptionTariff(minPrice);
			if(!tariffs.isEmpty() && getPrice(tariffs.peek()) > minPrice){
				this.gameInterface.supersedeTariff(newTariff, tariffs.poll());
			} else{
				this.gameInterface.publishTariff(newTariff);
			}
			tariffs.add(newTariff);
			
			nextActiveTimeslot = ts + period;

		}
	}
	
	private double getPrice(TariffSpecification tariff){
		return tariff.getRates().get(0).getValue();
	}

}
