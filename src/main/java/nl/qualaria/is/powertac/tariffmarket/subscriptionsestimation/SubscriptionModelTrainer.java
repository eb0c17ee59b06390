/*
 * Declares a subscription predictor alongside a store of tariff and customer-count measurements
 * that can be added, counted and cleared.
 */
package nl.qualaria.is.powertac.tariffmarket.subscriptionsestimation;

import org.powertac.common.TariffSpecification;

public interface SubscriptionModelTrainer {

    double numSubscriptions(TariffSpecification tariff);
    
    void resetMeasurements();
    
    void recordMeasurement(
        TariffSpecification tariff,
        double numCustomers);
    
    int numMeasurements();
}
