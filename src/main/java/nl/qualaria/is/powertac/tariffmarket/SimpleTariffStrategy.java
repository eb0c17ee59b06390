/*
 * Publishes a single consumption tariff on the first activation, priced at the distribution fee
 * plus partialPrice. Later calls do nothing, because tariff is then non-null.
 */
package nl.qualaria.is.powertac.tariffmarket;

import nl.qualaria.is.powertac.GameInterface;

import org.powertac.common.TariffSpecification;
import org.powertac.common.Timeslot;

public class SimpleTariffStrategy implements TariffMarketStrategy {

	
	GameInterface broker;
	double partialPrice;
	
	TariffSpecification tariff;
	 
	public SimpleTariffStrategy(GameInterface broker, double partialPrice) {
		this.broker = broker;
		this.partialPrice = partialPrice;
	}

	@Override
	public void activate(Timeslot timeslot) {

		if(tariff == null){
			double distrFee = this.broker.getDistributionFee();
			double price = distrFee + partialPrice;
			tariff = broker.createConsumptionTariff(price);
			this.broker.publishTariff(tariff);
		}
	}

}
