/*
 * Predicts how many of one customer's population pick a tariff, using a logistic share of the
 * tariff's first rate value. The z and b fields are fixed at construction and fit the curve.
 */
package nl.qualaria.is.powertac.tariffmarket.subscriptionsestimation;

import org.powertac.common.CustomerInfo;
import org.powertac.common.TariffSpecification;

/** Exponential model for number of subscriptions for this customer.
 */
public class ExponentialSubscriptionsModel
    implements SubscriptionsModel
{
    double z;
    double b;
    CustomerInfo customer;
    
    public ExponentialSubscriptionsModel(CustomerInfo customer,
        double z, double b)
    {
        this.customer = customer;
        this.z = z;
        this.b = b;
    }
    
    @Override
    public double numSubscriptions(TariffSpecification tariff) {
        // Only the first rate's value enters the model, so other rates do not change the result.
        double p = tariff.getRates().get(0).getValue();
        double e = Math.exp(b * p);
        // The share e/(z+e) lies in (0,1) when z>0; for example, z=1 and b=0 give 0.5, so a
        // population of 100 yields 50.
        return customer.getPopulation() * e / (z + e);
    }
}
