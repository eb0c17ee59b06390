/*
 * Contract for the per-category estimator that AdaptiveProsumptionEstimator creates for each
 * category key. It estimates a value or a function, and records one averaged observation per
 * activation.
 */
package nl.qualaria.is.powertac.prosumptionestimation;

import org.powertac.common.CustomerInfo;
import org.powertac.common.TariffSpecification;

public interface CategoryProsumptionEstimator
{
	double estimateProsumption(TariffSpecification tariff,
			CustomerInfo customerType, int timeslotIdx, double price);

	ProsumptionFunction estimateProsumptionFunction(TariffSpecification tariff,
			CustomerInfo customerType, int timeslotIdx);

	/**
	 * The returned string is what AdaptiveProsumptionEstimator passes to its log step. tariff and
	 * customerType may be null when a batch mixed several of them.
	 */
	String recordObservation(TariffSpecification tariff,
			CustomerInfo customerType, int timeslotIdx, double price, double kwhPP);
}
