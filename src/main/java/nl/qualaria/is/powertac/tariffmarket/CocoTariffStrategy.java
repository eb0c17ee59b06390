/*
 * Sets a consumption price on each active timeslot from estimated cost, current market share and
 * the lowest competitor price seen. Competitor prices come from two sources that can only lower
 * minCompPrice: stored initial prices from CompetitorInitialPrices, and incoming consumption
 * TariffSpecifications from other brokers. Each active step publishes a fresh tariff at the
 * negated price and logs its inputs. The gap to the next active step grows from 1 to 12 to 24
 * timeslots as the serial number passes 365 and then 432.
 */
package nl.qualaria.is.powertac.tariffmarket;

import java.util.Map;

import nl.qualaria.is.powertac.GameInterface;
import nl.qualaria.is.powertac.ModularBrokerStrategy;
import nl.qualaria.is.powertac.logger.SaveLogger;
import nl.qualaria.is.powertac.wholesalemarket.WholesaleMarket;

import org.powertac.common.TariffSpecification;
import org.powertac.common.Timeslot;
import org.powertac.common.enumerations.PowerType;

public class CocoTariffStrategy implements TariffMarketStrategy {

	GameInterface gi;
	ModularBrokerStrategy strat;
	
	CompetitorInitialPrices cip;
	
	SaveLogger logger;
	
	int period1, period2, period3;
	double marginalProfit;
	double underpricingRatio;
	
	int nextActiveTimeslot;
	
	double currentPrice;
	
	double minCompPrice;
	
	public CocoTariffStrategy(GameInterface gi, ModularBrokerStrategy strat) {
		this.gi = gi;
		this.strat = strat;
		
		this.cip = new CompetitorInitialPrices(gi);
		
		period1 = 1;
		period2 = 12;
		period3 = 24;
		
		marginalProfit = 0.02;
		underpricingRatio = 0.95;
		
		// Both start at 0.5, so until competitor data arrives the reference price
		// min(minCompPrice, currentPrice) is 0.5.
		minCompPrice = 0.5;
		currentPrice = 0.5;
		
		this.logger = new SaveLogger(gi.getLogger().getLogPath() + "tariff-strategy.txt", true);
		
		gi.registerMessageHandler(this, TariffSpecification.class);
		
	}

	public void activate(Timeslot timeslot) {
		
		int ts = timeslot.getSerialNumber();

		// handle the computation of the lastInitialPrices
		this.cip.activate(ts);
		// cip.activate moves state from 0 to 1 on its first call, so stored prices are merged on
		// the very first activation and again on each call while state stays 1.
		if(this.cip.state == 1){
			processInitialPrices();
		}
		
		if(ts >= nextActiveTimeslot){
			
			
			// target market share
			double targetMs = this.gi.getCompetition().getBrokers().size() > 1 ? 1.0 / (this.gi.getCompetition().getBrokers().size()-1) : 1.0;
			
			// compute the minimum tariff price
			double estCostPrice = WholesaleMarket.estCostPrice(strat);
			if(estCostPrice < 0.01){
				estCostPrice = 0.01;
			}
			
			// convert to retail price
			double minPrice = estCostPrice - gi.getDistributionFee() + marginalProfit; 

			// compute current market share
			double ms = TariffMarket.consumptionMarketShare(this.gi);
			
			
			double p;
			if(ms <= targetMs){
				double rms =  ms/targetMs;
				double r = underpricingRatio * (1-rms) + rms; 
				// Below the target share, p moves toward minPrice. With minPrice 0.05, reference
				// 0.1, ms 0.25 and target 0.5, rms is 0.5, r is 0.975 and p is 0.09875; at zero
				// share r is 0.95.
				p = minPrice + r*(Math.min(minCompPrice,currentPrice) - minPrice);
			} else{
				// ms is clamped to at most 1, so when targetMs is 1 this branch is never reached
				// and 1-targetMs is never zero here. Above the target, p slides from the reference
				// toward currentPrice as the share rises.
				double rms = (ms-targetMs)/(1-targetMs);
				p = (1-rms)*Math.min(minCompPrice, currentPrice) + rms*currentPrice;
			}

			currentPrice = Math.max(minPrice, p);
			
			
			
			TariffSpecification tariff = gi.createConsumptionTariff(-currentPrice);
			gi.publishTariff(tariff);
			logger.println(ts + " " + currentPrice + " " + ms + " " + p + " " + minPrice + " " + minCompPrice + " " + targetMs);
			
			int period = ts <= 365 ? period1 : (ts < 432 ? period2 : period3); 
			
			nextActiveTimeslot = ts + period;
		}
		
		
	}
	
	
	
	
	
	
	

	public void processInitialPrices(){
		Map<String, Double> lastInitialPrices = this.cip.getLastInitialPrices();
		for(String broker : this.gi.getCompetition().getBrokers()){
			if(broker.equals(this.gi.getUsername())){
				continue;
			}
			Double value = lastInitialPrices.get(broker);
			if(value != null && value < minCompPrice){
				minCompPrice = value;
			}
		}
		
	}
	
	
	// MESSAGE HANDLERS
	
	
	public void handleMessage(TariffSpecification tariff) {
		if(tariff.getPowerType().equals(PowerType.CONSUMPTION) && !tariff.getBroker().getUsername().equals(gi.getUsername())){
			
			double value = TariffReduction.minTariffPrice(this.gi, tariff);
			if(value < this.minCompPrice){
				this.minCompPrice = value;
			}
			
		}
		
		
		String un = tariff.getBroker().getUsername();
		if(!un.equals(gi.getUsername())){
		}
		
	}

}
