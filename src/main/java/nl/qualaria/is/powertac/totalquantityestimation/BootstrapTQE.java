package nl.qualaria.is.powertac.totalquantityestimation;

import nl.qualaria.is.powertac.GameInterface;

import org.powertac.common.msg.MarketBootstrapData;

/**
 * Total quantity estimator using MarketBootstrapData.
 * Note: this method relies on a fixed demand pattern for the game.
 * 
 */
public class BootstrapTQE implements TotalQuantityEstimator {

    /**
     * Source of the bootstrap data; it is read on each estimate, not copied here.
     */
    GameInterface gi;
    
    public BootstrapTQE(GameInterface gi) {
        this.gi = gi;
    }
    
    @Override
    public void activate(int timeslot) {
        // nothing to do
    }

    @Override
    public double estimateTotalMWh(int timeslot) {
        // assuming a weekly pattern, timeslot % 168 is the hour of the week;
        // the bootstrap data may hold up to two timeslots with that index
        int idx1 = timeslot % 168;
        int idx2 = timeslot % 168 + 168;
        double avgMWh = 0;
        int n = 0;
        
        MarketBootstrapData mbd = gi.getMarketBootstrapData();
        // Fallback while bootstrap data is unavailable, as in SimpleBootstrapTQE.
        if(mbd == null)
            return 30.;
        
        // get the average mwh value from
        // both the timeslots 
        double[] mwh = mbd.getMwh();
        if(idx1 < mwh.length) {
            avgMWh += mwh[idx1];
            n++;
        }
        if(idx2 < mwh.length) {
            avgMWh += mwh[idx2];
            n++;
        }
        
        // With one sample the sum is already the value. With none, 0 is returned, for example when
        // the array is empty.
        if(n>1) {
            avgMWh /= n;
        }
        
        return avgMWh;
    }

}
