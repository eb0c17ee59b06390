package nl.qualaria.is.powertac.tariffmarket.subscriptionsestimation;

import org.powertac.common.TariffSpecification;

/** A model that predicts the number of subscriptions
 * given a specific tariff.
 */
public interface SubscriptionsModel {
    /**
     * Predicted number of subscriptions for the given tariff.
     */
    double numSubscriptions(TariffSpecification tariff);
}
