/*
 * Broker strategy that tests a static multi-tariff setup, with the number of initial tariffs and
 * the period read from command-line options. createParameters registers both integer options on
 * the parser, and initModules reads them, falling back to 1 tariff and a period of 10000 when an
 * option is absent. The other modules are the same fixed pricing, weather-based prosumption and
 * simple wholesale set used elsewhere.
 */
package nl.qualaria.is.powertac;

import joptsimple.ArgumentAcceptingOptionSpec;
import joptsimple.OptionParser;
import joptsimple.OptionSet;

import nl.qualaria.is.powertac.demandsupply.FixedPricingDSFF;
import nl.qualaria.is.powertac.prosumptionestimation.ProsumptionEstimationEvaluation;
import nl.qualaria.is.powertac.prosumptionestimation.weather.WeatherProsumptionEstimator;
import nl.qualaria.is.powertac.tariffmarket.StaticMultiTariffStrategy;
import nl.qualaria.is.powertac.wholesalemarket.SimpleWholesaleStrategy;
import nl.qualaria.is.powertac.wholesalemarket.estimation.MeanWholesalePriceEstimator;
import nl.qualaria.is.powertac.wholesalemarket.estimation.WholesalePriceEstimation;

public class MultipleTariffsTestStrategy extends ModularBrokerStrategy {

    /**
     * Both option specs are created only in createParameters, so it must run on the same parser
     * before initModules reads them.
     */
    private ArgumentAcceptingOptionSpec<Integer> optionPeriod;

    private ArgumentAcceptingOptionSpec<Integer> optionNumInitTariffs;

    public void createParameters(OptionParser optionParser) {
        optionNumInitTariffs = optionParser.accepts("num-init-tariffs").withRequiredArg().ofType(Integer.class);
        optionPeriod = optionParser.accepts("period").withRequiredArg().ofType(Integer.class);
    }

    @Override
    public void initModules(OptionSet options) {
        /* Set default modules */
        demandSupplyFunctionFactory = new FixedPricingDSFF();

        int numInitTariffs = 1;
        int period = 10000;

        if (options.has(optionNumInitTariffs)) {
            numInitTariffs = (options.valueOf(optionNumInitTariffs)).intValue();
        }
        if (options.has(optionPeriod)) {
            period = (options.valueOf(optionPeriod)).intValue();
        }

        // The tariff module gets the fixed values -0.07 and 0.0 together with the two
        // option-driven values.
        tariffMarketComponent = new StaticMultiTariffStrategy(gi, -0.07, numInitTariffs, 0.0, period);

        pe = new WeatherProsumptionEstimator(gi);

        peEvaluation = new ProsumptionEstimationEvaluation(gi, pe);

        /* OPTIONAL modules */
        wholesaleMarketComponent = new SimpleWholesaleStrategy(this);
        // No total quantity estimation is set, so activate skips that step for this strategy.
        wholesalePriceEstimation = new WholesalePriceEstimation(gi, new MeanWholesalePriceEstimator(gi));

    }
}
