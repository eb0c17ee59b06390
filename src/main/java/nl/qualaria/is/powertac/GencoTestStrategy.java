/*
 * Configures ModularBrokerStrategy with a fixed set of modules and no command-line options.
 * initModules assigns the base class's module fields. A single WeatherProsumptionEstimator
 * instance is shared by the prosumption evaluation and by ProsumptionEstimationTQE, and the
 * total-quantity estimation combines SimpleBootstrapTQE with three further estimators.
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
import nl.qualaria.is.powertac.wholesalemarket.DoNothingWholesaleStrategy;
import nl.qualaria.is.powertac.wholesalemarket.estimation.MeanWholesalePriceEstimator;
import nl.qualaria.is.powertac.wholesalemarket.estimation.WholesalePriceEstimation;

public class GencoTestStrategy extends ModularBrokerStrategy
{

  /**
   * Registers no options, so initModules ignores its OptionSet.
   */
  @Override
  public void createParameters(OptionParser parser)
  {

  }

  // Initialize modules with the actual strategies to be used.
  @Override
  public void initModules(OptionSet options)
  {
    demandSupplyFunctionFactory = new FixedPricingDSFF();

    tariffMarketComponent = new SimpleTariffStrategy(gi, 0d);

    // Assigned before the next two modules, because peEvaluation and ProsumptionEstimationTQE both
    // receive this instance.
    pe = new WeatherProsumptionEstimator(gi);

    peEvaluation = new ProsumptionEstimationEvaluation(gi, pe);

    wholesaleMarketComponent = new DoNothingWholesaleStrategy(this);

    wholesalePriceEstimation = new WholesalePriceEstimation(gi, new MeanWholesalePriceEstimator(gi));

    totalQuantityEstimator = new SimpleBootstrapTQE(gi);
    // The estimator assigned just above is passed first, followed by three further estimators
    // built here.
    totalQuantityEstimation = new TotalQuantityEstimation(gi, totalQuantityEstimator,
            new BootstrapTQE(gi), new ProsumptionEstimationTQE(pe), new ClearedTradeTQE(gi));
  }

}
