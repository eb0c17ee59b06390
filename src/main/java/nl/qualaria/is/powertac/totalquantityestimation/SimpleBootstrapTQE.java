package nl.qualaria.is.powertac.totalquantityestimation;

import nl.qualaria.is.powertac.GameInterface;
import nl.qualaria.is.powertac.wholesalemarket.Utils;

import org.powertac.common.msg.MarketBootstrapData;

/**
 * Estimating total quantities using the mean of the bootstrap timeslots.
 */
public class SimpleBootstrapTQE implements TotalQuantityEstimator {

    GameInterface gi;
    /**
     * Null until bootstrap data has been read once; after that it stays fixed for the game.
     */
    Double mean;
    
    public SimpleBootstrapTQE(GameInterface gi) {
        this.gi = gi;
        mean = null;
    }
    
    @Override
    public void activate(int timeslot) {
        // nothing to do
    }

    @Override
    public double estimateTotalMWh(int timeslot) {
        // estimation is not refreshed, assuming constant demand during the game
        if(mean == null) {
            MarketBootstrapData mbd = gi.getMarketBootstrapData();
            // Fallback while bootstrap data is unavailable. Nothing is cached, so the next call
            // tries again.
            if(mbd == null)
                return 30.;
            mean = Utils.mean(mbd.getMwh());
        }
        
        return mean;
    }

}
