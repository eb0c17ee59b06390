/*
 * Broker strategy built around the CWI2014 tariff module, which is given this strategy so it can
 * reach the other modules. It also sets up total quantity estimation, so activate runs that step
 * each timeslot. The other modules are fixed pricing, weather-based prosumption, simple wholesale
 * and mean-price wholesale estimation.
 */
package nl.qualaria.is.powertac;

import joptsimple.OptionParser;
import joptsimple.OptionSet;

import nl.qualaria.is.powertac.demandsupply.FixedPricingDSFF;
import nl.qualaria.is.powertac.prosumptionestimation.ProsumptionEstimationEvaluation;
import nl.qualaria.is.powertac.prosumptionestimation.weather.WeatherProsumptionEstimator;
import nl.qualaria.is.powertac.tariffmarket.CWI2014Strategy;
import nl.qualaria.is.powertac.totalquantityestimation.BootstrapTQE;
import nl.qualaria.is.powertac.totalquantityestimation.ClearedTradeTQE;
import nl.qualaria.is.powertac.totalquantityestimation.ProsumptionEstimationTQE;
import nl.qualaria.is.powertac.totalquantityestimation.SimpleBootstrapTQE;
import nl.qualaria.is.powertac.totalquantityestimation.TotalQuantityEstimation;
import nl.qualaria.is.powertac.wholesalemarket.SimpleWholesaleStrategy;
import nl.qualaria.is.powertac.wholesalemarket.estimation.MeanWholesalePriceEstimator;
import nl.qualaria.is.powertac.wholesalemarket.estimation.WholesalePriceEstimation;

public class TariffMarketTestStrategy extends ModularBrokerStrategy {

    public void createParameters(OptionParser optionParser) {
    }

    @Override
    public void initModules(OptionSet options) {
        demandSupplyFunctionFactory = new FixedPricingDSFF();
        // Constructed before pe and the wholesale estimators are assigned, so it can only use them
        // through the getters later, not in its own constructor.
        tariffMarketComponent = new CWI2014Strategy(gi, this);

        /* estimators */
        pe = new WeatherProsumptionEstimator(gi);

        // Relies on pe assigned just above.
        peEvaluation = new ProsumptionEstimationEvaluation(gi, pe);

        wholesaleMarketComponent = new SimpleWholesaleStrategy(this);
        wholesalePriceEstimation = new WholesalePriceEstimation(gi, new MeanWholesalePriceEstimator(gi));

        // The same estimator object goes to the getter field and to TotalQuantityEstimation, so
        // both share one instance.
        totalQuantityEstimator = new SimpleBootstrapTQE(gi);
        // ProsumptionEstimationTQE takes pe, so pe must be assigned earlier in this method or it
        // would receive null.
        totalQuantityEstimation = new TotalQuantityEstimation(gi, totalQuantityEstimator,
                /* components */
                new BootstrapTQE(gi),
                new ProsumptionEstimationTQE(pe),
                new ClearedTradeTQE(gi));

    }
}
