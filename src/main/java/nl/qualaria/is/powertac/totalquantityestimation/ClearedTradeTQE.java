package nl.qualaria.is.powertac.totalquantityestimation;

import java.util.HashMap;

import nl.qualaria.is.powertac.GameInterface;

import org.powertac.common.ClearedTrade;

/**
 * Estimating the total MWh bought and sold using cleared trades
 * revealed at the start of an auction.
 * For a timeslot with earlier observations, it returns the average of the earlier observations.
 * For a timeslot with no observations, it uses an emergencyEstimator.
 * @param tradedMWh:            total amount of traded MWh for each timeslot
 * @param sumObservations:      sum of earlier observations of the traded MWh for each of the 168 timeslot indices
 * @param numObservations:      number of earlier observations for each of the 168 timeslot indices
 * @param emergencyEstimator:   emergency estimator used for first observations
 * 
 */
public class ClearedTradeTQE implements TotalQuantityEstimator {

    /**
     * Per-timeslot traded totals, accumulated from ClearedTrade messages.
     */
    GameInterface gi;
    HashMap<Integer, Double> tradedMWh;    
    /**
     * Both arrays have one entry per hour of the week, 168 in total.
     */
    double[] sumObservations;
    int[] numObservations;
    TotalQuantityEstimator emergencyEstimator; 

    public ClearedTradeTQE(GameInterface gi) {
        this.gi = gi;
        tradedMWh = new HashMap<Integer, Double>();
        sumObservations = new double[24*7];
        numObservations = new int[24*7];
        // Used for an hour of the week that has no observation yet.
        emergencyEstimator = new BootstrapTQE(gi);
        // Routes ClearedTrade messages to handleMessage below.
        gi.registerMessageHandler(this, ClearedTrade.class);
    }

    @Override
    public void activate(int timeslot) {
        // A timeslot with no cleared trade still counts as one observation, with 0 MWh.
        double tradedMWh = getTradedMWh(timeslot);
        
        // calculate the estimation for this timeslot
        int idx = getIndex(timeslot);
        sumObservations[idx] += tradedMWh;
        numObservations[idx] += 1;
        
    }

    @Override
    public double estimateTotalMWh(int timeslot) {
        int idx = getIndex(timeslot);
        // The bucket is empty until the first activate call for this hour of the week.
        if(numObservations[idx] == 0)
            return emergencyEstimator.estimateTotalMWh(timeslot);
            
        // Plain mean of every past observation for this hour. Example: 10 and 14 give 12.
        return sumObservations[idx]/numObservations[idx];
    }
    
    public void handleMessage(ClearedTrade trade) {
        int timeslot = trade.getTimeslotIndex();
        Double MWh = tradedMWh.get(timeslot);
        // A timeslot can clear more than once, so its volumes are summed, not replaced.
        tradedMWh.put(timeslot, MWh==null ? trade.getExecutionMWh() : MWh+trade.getExecutionMWh());
    }
    
    private double getTradedMWh(int timeslot) {
        Double tradedMWh = this.tradedMWh.get(timeslot);
        if(tradedMWh == null)
            return 0.;
        return tradedMWh;
    }
    
    private int getIndex(int timeslot) {
        // Non-negative timeslots map to 0..167. Timeslots 5 and 173 share a bucket.
        return timeslot%(24*7);
    }
    
}
