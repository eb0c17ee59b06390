package nl.qualaria.is.powertac.tariffmarket;

import java.util.Comparator;
import java.util.PriorityQueue;

import nl.qualaria.is.powertac.GameInterface;

import org.powertac.common.TariffSpecification;

public class TariffManager {

	GameInterface gi;
	
	int maxNumReplacements;
	
	PriorityQueue<TariffSpecification> tariffs;
	
	public TariffManager(GameInterface gi, int maxNumReplacements) {
		this.gi = gi;
		this.tariffs = createTariffQueue();
		this.maxNumReplacements = maxNumReplacements;
	}

	private PriorityQueue<TariffSpecification> createTariffQueue() {
		return new PriorityQueue<TariffSpecification>(11, new Comparator<TariffSpecification>() {
			@Override
			public int compare(TariffSpecification o1,
					TariffSpecification o2) {
				double p1 = getPrice(o1);
				double p2 = getPrice(o2);
				return (int) Math.signum(p1-p2);
			}
		});
	}
	
	/**
	 * Negated so that consumption prices compare as positive magnitudes; the queue head is the
	 * lowest.
	 */
	private double getPrice(TariffSpecification tariff){
		return -tariff.getRates().get(0).getValue();
	}
	
	public void publish(double price){
		TariffSpecification tariff = gi.createConsumptionTariff(-price);
		
		// The new tariff supersedes queued tariffs priced below it, cheapest first, up to
		// maxNumReplacements. Superseded ones leave the queue. A new tariff has no supersedes list
		// until its first id is added.
		while(!tariffs.isEmpty() && getPrice(tariffs.peek()) < price
				&& (tariff.getSupersedes() == null ? 0 : tariff.getSupersedes().size()) < maxNumReplacements){
			tariff.addSupersedes(tariffs.poll().getId());
		}
		
		gi.publishTariff(tariff);
		tariffs.add(tariff);
	}

}
