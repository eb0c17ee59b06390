/*
 * Runs a two-phase consumption tariff plan against competitors. The first activate publishes solar
 * and wind production tariffs and an initial consumption tariff, and sets price floors from the
 * distribution fee. From twelve timeslots later, each activate compares tm.minPrice() with the
 * competition price recorded at the last reaction. On a large enough move it supersedes the
 * current tariff with one near the competitor's price, then waits delay timeslots before checking
 * again.
 */
package nl.qualaria.is.powertac.tariffmarket;

import nl.qualaria.is.powertac.GameInterface;

import org.powertac.common.TariffSpecification;
import org.powertac.common.Timeslot;

public class CWITariffStrategy2Players {
	
	
	
	CWITariffStrategy tm;
	GameInterface broker;
	TariffSpecification tariff;
	
	double currentPrice;
	double currentCompPrice;
	int numReactions;
	
	int tsReact;
	
	double compPriceDiff;
	double minReactionPriceDiff;
	double minPrice;
	double minMatchPrice;
	int delay;
	
	CWITariffStrategy2Players(CWITariffStrategy tm){
		this.tm = tm;
		this.broker = tm.broker;
		this.compPriceDiff = 0.0075;
		this.minReactionPriceDiff = 0.005;
		this.delay = 24;
	}
	
	public void activate(Timeslot timeslot){
		if(tariff == null){
			
			double distrFee = this.broker.getDistributionFee();
			
			// The production price is 0.008 minus the fee, floored at 0.001; fee 0.005 gives
			// 0.003, and fee 0.01 gives 0.001.
			double productionTariffPrice = Math.max(0.001, 0.023-broker.getDistributionFee()-0.015);
			broker.publishTariff(broker.createSolarProductionTariff(productionTariffPrice));
			broker.publishTariff(broker.createWindProductionTariff(productionTariffPrice));
			
			tariff = createInitialTariff();
			this.broker.publishTariff(tariff);
			
			
			// With fee 0.02, minPrice is -0.018 and minMatchPrice is -0.028. Both cap the new rate
			// from above, since Math.min keeps whichever value is more negative.
			this.minPrice = -0.023 + distrFee - 0.015;
			this.minMatchPrice = minPrice - 0.01;
			
			System.out.println("2 players strategy");
			System.out.println("minPrice=" + minPrice + ",minMatchPrice" + minMatchPrice + ",distrFee=" + distrFee + ",initPrice=" + tariff.getRates().get(0).getValue());
			this.tsReact = timeslot.getSerialNumber() + 12;
		}else if(timeslot.getSerialNumber() >= this.tsReact){
			double competitionPrice = this.tm.minPrice();
			// An infinite competition price is replaced by 0 so that the difference test and the
			// later arithmetic stay finite.
			if(Double.isInfinite(competitionPrice)) competitionPrice = 0; 
			System.out.println("Consider reaction. competitionPrice=" + competitionPrice);
			if(Math.abs(competitionPrice-currentCompPrice) > this.minReactionPriceDiff){
				System.out.println("Competition price changed sufficiently for a reaction.");
				double newPrice = -0.06;
				// For the first two reactions, a competition price below minMatchPrice is followed
				// at 0.0075 above it, capped at minMatchPrice; competitor -0.05 with minMatchPrice
				// -0.028 gives -0.0425. Otherwise the rate matches the competitor, capped at
				// minPrice.
				if(this.numReactions < 2 && competitionPrice < minMatchPrice){
					newPrice = Math.min(competitionPrice + this.compPriceDiff, this.minMatchPrice);

					System.out.println("Consider slightly cheaper tariff: numReactions=" + numReactions + ",competitionPrice=" + competitionPrice + ",newPrice=" + newPrice);
					
				}else{
					newPrice = Math.min(competitionPrice, this.minPrice);
					System.out.println("Consider similar tariff: numReactions=" + numReactions + ",competitionPrice=" + competitionPrice + ",newPrice=" + newPrice);
				}
				
				
				
				// Returning here leaves currentCompPrice and tsReact unchanged, so the same
				// comparison repeats on every following timeslot.
				if(newPrice == currentPrice){
					System.out.println("No new tariff: newPrice == currentPrice");
					return;
				}

				System.out.println("New tariff: newPrice != currentPrice,currentPrice = " + currentCompPrice);
				TariffSpecification newTariff = broker.createConsumptionTariff(newPrice);
				broker.supersedeTariff(newTariff, tariff);
				tariff = newTariff;
				
				currentCompPrice = competitionPrice;
				currentPrice = newPrice;
				this.numReactions++;
				this.tsReact = timeslot.getSerialNumber() + this.delay;
			}
		}
	}
	
	private TariffSpecification createInitialTariff() {
	    double price = -0.1 + this.broker.getDistributionFee();
	    return broker.createConsumptionTariff(price);
	 }
		
}
