/*
 * Minimal broker strategy that takes no options and sets up fixed pricing, a simple tariff module,
 * weather-based prosumption estimation with its evaluation, a simple wholesale module and
 * mean-price wholesale estimation.
 */
package nl.qualaria.is.powertac;

import joptsimple.OptionParser;
import joptsimple.OptionSet;

import nl.qualaria.is.powertac.demandsupply.FixedPricingDSFF;
import nl.qualaria.is.powertac.prosumptionestimation.ProsumptionEstimationEvaluation;
import nl.qualaria.is.powertac.prosumptionestimation.weather.WeatherProsumptionEstimator;
import nl.qualaria.is.powertac.tariffmarket.SimpleTariffStrategy;
import nl.qualaria.is.powertac.wholesalemarket.SimpleWholesaleStrategy;
import nl.qualaria.is.powertac.wholesalemarket.estimation.MeanWholesalePriceEstimator;
import nl.qualaria.is.powertac.wholesalemarket.estimation.WholesalePriceEstimation;

public class SimpleStrategy extends ModularBrokerStrategy {
    
    public void createParameters(OptionParser optionParser) {
    }

    @Override
    public void initModules(OptionSet options) {
        demandSupplyFunctionFactory = new FixedPricingDSFF();
        // The tariff module is given the fixed value -0.3.
        tariffMarketComponent = new SimpleTariffStrategy(gi, -0.3);
        
        /* estimators */
        pe = new WeatherProsumptionEstimator(gi);

        // Built after pe, since the evaluation is given that estimator.
        peEvaluation = new ProsumptionEstimationEvaluation(gi, pe);
        
        // Receives this strategy so it can read the other modules through the getters.
        wholesaleMarketComponent = new SimpleWholesaleStrategy(this);
        wholesalePriceEstimation = new WholesalePriceEstimation(gi, new MeanWholesalePriceEstimator(gi));
        
    }
}
