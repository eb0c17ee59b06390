/*
 * Declares an estimator that predicts subscriptions to a tariff per customer and exposes its
 * measuring state. That state covers starting, timeslot activation, readiness, the current tariff
 * and the customers covered.
 */
package nl.qualaria.is.powertac.tariffmarket.subscriptionsestimation;

import java.util.Collection;

import org.powertac.common.CustomerInfo;
import org.powertac.common.TariffSpecification;
import org.powertac.common.Timeslot;

public interface SubscriptionsEstimator {

    /**
     * Predicts the number of customers that will select a given tariff.
     */
    public abstract double numSubscriptions(TariffSpecification tariff,
            CustomerInfo customer);

    public abstract void startMeasuring();
    
    /**
     * Receives both the current timeslot and the one after it.
     */
    void activate(Timeslot timeslot, Timeslot nextSlot);

    boolean ready();
    
    TariffSpecification currentTariff();

    Collection<CustomerInfo> getCustomers();

    boolean measuring();
}
