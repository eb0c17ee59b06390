package nl.qualaria.is.powertac.tariffmarket;

import cwi.CWIBroker;

import org.powertac.common.TariffSpecification;
import org.powertac.common.Timeslot;
import org.powertac.samplebroker.PortfolioManagerService;

/**
 * Follow-the-competitor strategy used when there are at most three brokers.
 */
public class CWITariffManager2Players {

    CWITariffManager tm;
    CWIBroker broker;
    
    TariffSpecification tariff;
    double currentPrice;
    double currentCompPrice; // comp price as of the last adjustment
    int numReactions;
    int tsReact;

    // Offset to the competition price when undercutting
    double compPriceDiff;
    
    // Ignore minor price changes below minReactionPriceDiff 
    double minReactionPriceDiff;

    // Upper bound for our consumption price when following the competition
    double minPrice;

    // Upper bound for our consumption price while undercutting the competition
    double minMatchPrice;

    // How many hours to keep prices fixed?
    int delay;
    
    
    CWITariffManager2Players(CWITariffManager tm)
    {
        this.tm = tm;
        broker = tm.broker;
        compPriceDiff = 0.0075;
        minReactionPriceDiff = 0.005;
        delay = 24;
    }
    
    public void activate(PortfolioManagerService pms, Timeslot timeslot) {
        // tariff is null only on the first call, which publishes the production tariffs and the
        // initial consumption tariff.
        if (tariff == null) {
            // Publish production tariff
            double distrFee = broker.getDistributionFee();
            double productionTariffPrice = Math.max(0.001, 0.023 - broker.getDistributionFee() - 0.015);
            broker.publishTariff(broker.createSolarProductionTariff(productionTariffPrice));
            broker.publishTariff(broker.createWindProductionTariff(productionTariffPrice));

            tariff = createInitialTariff();
            broker.publishTariff(tariff);
            // A fee of 0.01 gives -0.028 here and a minMatchPrice of -0.038.
            minPrice = - 0.023 + distrFee - 0.015;
            minMatchPrice = minPrice - 0.01; 
            tsReact = timeslot.getSerialNumber() + 12; // get bootstrap data, first
        }
        else if (timeslot.getSerialNumber() >= tsReact) {
            double competitionPrice = tm.minPrice();
            // With no competitor tariff, a competitionPrice of 0.0 leads to newPrice = minPrice.
            if (Double.isInfinite(competitionPrice)) competitionPrice = 0.0 ;
            // currentCompPrice starts at 0.0, so the first reaction needs a competitor price more
            // than 0.005 away from zero.
            if (Math.abs(competitionPrice - currentCompPrice) > minReactionPriceDiff) {
                // Compute reaction price
                double newPrice = -0.06;
                // Undercutting happens only in the first two reactions; after that the price
                // matches the competitor, capped at minPrice.
                if (numReactions < 2 && competitionPrice < minMatchPrice)
                {
                    // Undercut the competitor, but not beyond minMatchPrice.
                    newPrice = Math.min(competitionPrice + compPriceDiff, minMatchPrice);
                }
                else {
                    newPrice = Math.min(competitionPrice, minPrice);
                }
                // If the price is unchanged, tsReact is not advanced and the check repeats next
                // timeslot.
                if (newPrice != currentPrice) {
                    TariffSpecification newTariff = broker.createConsumptionTariff(newPrice);
                    broker.supersedeTariff(newTariff,tariff);
                    tariff = newTariff;
                    currentCompPrice = competitionPrice;
                    currentPrice = newPrice;
                    ++numReactions;
                    tsReact = timeslot.getSerialNumber() + delay;
                }
            }
        }
    }


    private TariffSpecification createInitialTariff() {
        double price = -0.1 + broker.getDistributionFee();
        return broker.createConsumptionTariff(price);
    }

}
