/*
 * Broker strategy for testing the Competition2014 wholesale module, which is given this strategy
 * and three ClearingPriceAPE instances built with 0.10, 0.20 and 0.30. Tariffs come from the
 * simple tariff module with the fixed value -0.05. Prosumption is estimated from weather and
 * evaluated, wholesale prices use the mean estimator, and total quantity estimation is set, so
 * activate runs that step too.
 */
package nl.qualaria.is.powertac;

import joptsimple.OptionParser;
import joptsimple.OptionSet;

import nl.qualaria.is.powertac.demandsupply.FixedPricingDSFF;
import nl.qualaria.is.powertac.prosumptionestimation.ProsumptionEstimationEvaluation;
import nl.qualaria.is.powertac.prosumptionestimation.weather.WeatherProsumptionEstimator;
import nl.qualaria.is.powertac.tariffmarket.SimpleTariffStrategy;
import nl.qualaria.is.powertac.totalquantityestimation.BootstrapTQE;
import nl.qualaria.is.powertac.totalquantityestimation.ClearedTradeTQE;
import nl.qualaria.is.powertac.totalquantityestimation.ProsumptionEstimationTQE;
import nl.qualaria.is.powertac.totalquantityestimation.SimpleBootstrapTQE;
import nl.qualaria.is.powertac.totalquantityestimation.TotalQuantityEstimation;
import nl.qualaria.is.powertac.wholesalemarket.ClearingPriceAPE;
import nl.qualaria.is.powertac.wholesalemarket.Competition2014WholesaleStrategy;
import nl.qualaria.is.powertac.wholesalemarket.estimation.MeanWholesalePriceEstimator;
import nl.qualaria.is.powertac.wholesalemarket.estimation.WholesalePriceEstimation;

public class WholesaleTestStrategy extends ModularBrokerStrategy {

    public void createParameters(OptionParser optionParser) {
    }

    @Override
    public void initModules(OptionSet options) {
        demandSupplyFunctionFactory = new FixedPricingDSFF();
        tariffMarketComponent = new SimpleTariffStrategy(gi, -0.05);
        
        /* estimators */
        pe = new WeatherProsumptionEstimator(gi);

        // Built after pe, since the evaluation is given that estimator.
        peEvaluation = new ProsumptionEstimationEvaluation(gi, pe);

        // Gets this strategy so it can read the estimators through the getters when it makes bids.
        wholesaleMarketComponent = new Competition2014WholesaleStrategy(this,
                new ClearingPriceAPE(0.10),
                new ClearingPriceAPE(0.20),
                new ClearingPriceAPE(0.30));
        wholesalePriceEstimation = new WholesalePriceEstimation(gi, new MeanWholesalePriceEstimator(gi));
        // The same estimator object goes to the getter field and to TotalQuantityEstimation, so
        // both share one instance.
        totalQuantityEstimator = new SimpleBootstrapTQE(gi);
        // ProsumptionEstimationTQE takes pe, so pe has to be assigned earlier in this method.
        totalQuantityEstimation = new TotalQuantityEstimation(gi, totalQuantityEstimator,
                /* components */
                new BootstrapTQE(gi),
                new ProsumptionEstimationTQE(pe),
                new ClearedTradeTQE(gi));

    }
}
