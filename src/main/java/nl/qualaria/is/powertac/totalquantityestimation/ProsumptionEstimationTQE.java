/*
 * Adapts a prosumption estimator to the total-quantity interface by passing each timeslot straight
 * to it and dividing the result by 1000; it keeps no state, so activate does nothing.
 */
package nl.qualaria.is.powertac.totalquantityestimation;

import nl.qualaria.is.powertac.prosumptionestimation.ProsumptionEstimator;

/**
 * Uses required prosumption estimations as estimation for cleared quantity.
 * 
 */
public class ProsumptionEstimationTQE implements TotalQuantityEstimator {

    ProsumptionEstimator prosumptionEstimator;
    
    public ProsumptionEstimationTQE(ProsumptionEstimator prosumptionEstimator) {
        this.prosumptionEstimator = prosumptionEstimator;
    }
    
    @Override
    public void activate(int timeslot) {
        // nothing to do
    }

    @Override
    public double estimateTotalMWh(int timeslot) {
        // For example, an estimated prosumption of 25000 gives 25.0.
        return prosumptionEstimator.estimateTotalProsumption(timeslot) / 1000.0;
    }

}
