package nl.qualaria.is.powertac.totalquantityestimation;

/**
 * Implementers estimate the total traded volume (MWh) in the market.
 */
public interface TotalQuantityEstimator {
    
    /**
     * Notifies the estimator of the new timeslot.
     */
    public void activate(int timeslot);

    /**
     * @param timeslot index
     * @return 
     *          estimated total MWh traded for this timeslot
     */
    public double estimateTotalMWh(int timeslot);

}
