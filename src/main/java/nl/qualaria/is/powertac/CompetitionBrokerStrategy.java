/*
 * Builds the concrete modules of a modular broker strategy: fixed-pricing demand-supply functions,
 * a tariff strategy, a weekday weather prosumption estimator checked against two other estimators,
 * a wholesale strategy with three clearing-price estimators, and groups of wholesale price and
 * total quantity estimators. initModules only assigns fields inherited from ModularBrokerStrategy,
 * and no command-line parameters are registered.
 */
package nl.qualaria.is.powertac;

import joptsimple.OptionParser;
import joptsimple.OptionSet;

import nl.qualaria.is.powertac.demandsupply.FixedPricingDSFF;
import nl.qualaria.is.powertac.prosumptionestimation.ProsumptionEstimationEvaluation;
import nl.qualaria.is.powertac.prosumptionestimation.ProsumptionEstimator;
import nl.qualaria.is.powertac.prosumptionestimation.SampleProsumptionEstimator;
import nl.qualaria.is.powertac.prosumptionestimation.weather.WeatherProsumptionEstimator;
import nl.qualaria.is.powertac.prosumptionestimation.weather.WeekdaySmartWeatherProsumptionEstimator;
import nl.qualaria.is.powertac.tariffmarket.CocoTariffStrategy;
import nl.qualaria.is.powertac.totalquantityestimation.BootstrapTQE;
import nl.qualaria.is.powertac.totalquantityestimation.ClearedTradeTQE;
import nl.qualaria.is.powertac.totalquantityestimation.ProsumptionEstimationTQE;
import nl.qualaria.is.powertac.totalquantityestimation.SimpleBootstrapTQE;
import nl.qualaria.is.powertac.totalquantityestimation.TotalQuantityEstimation;
import nl.qualaria.is.powertac.wholesalemarket.ClearingPriceAPE;
import nl.qualaria.is.powertac.wholesalemarket.Competition2014WholesaleStrategy;
import nl.qualaria.is.powertac.wholesalemarket.estimation.LinearWholesalePriceEstimator;
import nl.qualaria.is.powertac.wholesalemarket.estimation.MeanWholesalePriceEstimator;
import nl.qualaria.is.powertac.wholesalemarket.estimation.RecentMeanWholesalePriceEstimator;
import nl.qualaria.is.powertac.wholesalemarket.estimation.WholesalePriceEstimation;

/**
 * 
 * Broker strategy used for the Competition 2014.
 *
 */

public class CompetitionBrokerStrategy extends ModularBrokerStrategy {
	/**
	 * No options are added here, so initModules never reads its options argument.
	 */
	@Override
	public void createParameters(OptionParser parser) {
	
	}
	
	@Override
	public void initModules(OptionSet options) {
		demandSupplyFunctionFactory = new FixedPricingDSFF();
		
		tariffMarketComponent = new CocoTariffStrategy(gi, this);
		
		ProsumptionEstimator smartWeatherProsumptionEstimator = new WeekdaySmartWeatherProsumptionEstimator(gi, null);
		ProsumptionEstimator sampleProsumptionEstimator = new SampleProsumptionEstimator(gi);
		ProsumptionEstimator weatherProsumptionEstimator = new WeatherProsumptionEstimator(gi);
		
		// Only this estimator becomes the active prosumption estimator; the sample and weather
		// estimators are used here only in peEvaluation.
		pe = smartWeatherProsumptionEstimator;
		
		peEvaluation = new ProsumptionEstimationEvaluation(gi, pe, weatherProsumptionEstimator, sampleProsumptionEstimator);
		
		// The wholesale strategy gets three ClearingPriceAPE objects, built with 0.10, 0.20 and
		// 0.30 in that order.
		wholesaleMarketComponent = new Competition2014WholesaleStrategy(this, 
																	new ClearingPriceAPE(0.10),
																	new ClearingPriceAPE(0.20),
																	new ClearingPriceAPE(0.30));
		
		wholesalePriceEstimation = new WholesalePriceEstimation(
				gi,
				new RecentMeanWholesalePriceEstimator(gi, 0.10),
				new RecentMeanWholesalePriceEstimator(gi, 0.05),
				new MeanWholesalePriceEstimator(gi), 
				new LinearWholesalePriceEstimator(gi, 336));
		
		totalQuantityEstimator = new SimpleBootstrapTQE(gi);
		
		// The SimpleBootstrapTQE stored in totalQuantityEstimator is the same object passed first
		// here, so both fields share one instance. ProsumptionEstimationTQE wraps pe, so it
		// follows the weekday weather estimator chosen above.
		totalQuantityEstimation = new TotalQuantityEstimation(gi, totalQuantityEstimator, new BootstrapTQE(gi),
				new ProsumptionEstimationTQE(pe), new ClearedTradeTQE(gi));
		
	}
}
