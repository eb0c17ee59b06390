/*
 * Publishes numTariffs consumption tariffs spaced delta apart on the first activation. It then
 * republishes one of those price levels every delay timeslots, cycling through the indexes in
 * order.
 */
package nl.qualaria.is.powertac.tariffmarket;

import nl.qualaria.is.powertac.GameInterface;

import org.powertac.common.Timeslot;

public class StaticMultiTariffStrategy implements TariffMarketStrategy {

	GameInterface broker;
	double partialPrice;
	
	int numTariffs;
	double delta;
	int delay;
	
	boolean published;
	int nextTs;
	int idx;
	
	public StaticMultiTariffStrategy(GameInterface broker, double partialPrice, int numTariffs, double delta, int delay) {
		this.broker = broker;
		this.partialPrice = partialPrice;
		
		this.numTariffs = numTariffs;
		this.delta = delta;
		this.delay = delay;
	}

	@Override
	public void activate(Timeslot timeslot) {
		int curTs = timeslot.getSerialNumber();
		
		if(!published){
			published = true;
			nextTs = curTs + delay;
			double distrFee = this.broker.getDistributionFee();
			for(int i=0 ; i < this.numTariffs ; i++){
				// With partialPrice p and delta d, tariff i costs fee + p + i*d, so three tariffs
				// span fee+p to fee+p+2d.
				double price = distrFee + partialPrice + i*delta;
				broker.publishTariff(broker.createConsumptionTariff(price));
			}
			idx = 0;
		} else if( curTs == nextTs){
			nextTs = curTs + delay;
			double distrFee = this.broker.getDistributionFee();
			double price = distrFee + partialPrice + idx*delta;
			broker.publishTariff(broker.createConsumptionTariff(price));
			idx++;
			if(idx == numTariffs){
				idx = 0;				
			}
		}
	}

}
