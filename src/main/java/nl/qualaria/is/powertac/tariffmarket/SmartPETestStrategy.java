/*
 * Starts with a consumption tariff at -0.3. Every 24 timeslots it supersedes that tariff with one
 * whose rate is 0.01 higher, capped at -0.01.
 */
package nl.qualaria.is.powertac.tariffmarket;

import nl.qualaria.is.powertac.GameInterface;

import org.powertac.common.TariffSpecification;
import org.powertac.common.Timeslot;

public class SmartPETestStrategy implements TariffMarketStrategy {

	GameInterface gi;
	
	double initPrice;
	double dp;
	double minPrice;
	
	int nextTs;
	
	TariffSpecification currentTariff;
	double currentPrice;
	
	public SmartPETestStrategy(GameInterface gi) {
		this.gi = gi;
		
		this.initPrice = -0.3;
		this.minPrice = -0.01;
		this.dp = 0.01;
	}

	@Override
	public void activate(Timeslot timeslot) {
		int ts = timeslot.getSerialNumber();
		
		if(currentTariff == null){
			currentPrice = initPrice;
			currentTariff = this.gi.createConsumptionTariff(currentPrice);
			
			this.gi.publishTariff(currentTariff);
			
			nextTs = ts + 24;

		}else if(ts >= nextTs){
			// From -0.3 the cap is reached after 29 steps. After that, each step still supersedes
			// the tariff with a new one at -0.01.
			currentPrice = Math.min(currentPrice + dp, minPrice);
			
			TariffSpecification newTariff = this.gi.createConsumptionTariff(currentPrice);
			this.gi.supersedeTariff(newTariff, currentTariff);
			
			currentTariff = newTariff;
			
			nextTs = ts + 24;
		}
		
		
	}

}
