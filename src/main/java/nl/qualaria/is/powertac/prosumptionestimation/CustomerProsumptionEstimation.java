/*
 * Adapts the adaptive prosumption estimators to the generic Estimation framework for a single
 * customer. Of the given estimators, only AdaptiveProsumptionEstimator instances are passed on.
 * For the customer's tariffs, estimate resolves each category and queries its estimator, but both
 * estimate and actual return 0.
 */
package nl.qualaria.is.powertac.prosumptionestimation;

import java.util.ArrayList;
import java.util.List;

import nl.qualaria.is.powertac.Estimation;
import nl.qualaria.is.powertac.GameInterface;

import org.powertac.common.CustomerInfo;
import org.powertac.common.TariffSpecification;
import org.powertac.samplebroker.interfaces.Activatable;

public class CustomerProsumptionEstimation extends
		Estimation<Activatable>
{
	GameInterface gi;
	CustomerInfo customer;

	@SuppressWarnings("rawtypes")
	public CustomerProsumptionEstimation(GameInterface gi,
			CustomerInfo customer, ProsumptionEstimator[] estimators)
	{
		// The superclass receives the logger, an empty name and only the adaptive estimators.
		super(gi.getLogger(), "", getAdaptiveProsumptionEstimators(estimators));
		this.gi = gi;
		this.customer = customer;
	}

	private static AdaptiveProsumptionEstimator[] getAdaptiveProsumptionEstimators(
			ProsumptionEstimator[] estimators)
	{
		List<AdaptiveProsumptionEstimator> apes = new ArrayList<AdaptiveProsumptionEstimator>();
		for (ProsumptionEstimator pe : estimators)
		{
			if (pe instanceof AdaptiveProsumptionEstimator)
				apes.add((AdaptiveProsumptionEstimator) pe);
		}
		return apes
				.toArray(new AdaptiveProsumptionEstimator[] {});
	}

	@Override
	public void activate(int timeslot)
	{}

	@Override
	public double estimate(Activatable estimator, Object id)
	{
		// The id must be an Integer timeslot, or the cast throws.
		int timeslot = (Integer) id;
		AdaptiveProsumptionEstimator ape = (AdaptiveProsumptionEstimator) estimator;
		for (TariffSpecification tariff : gi.getTariffs(customer))
		{
			Object cat = ape.getCategory(tariff, customer, timeslot);
			// Going through getCategoryEstimator creates the category estimator if it does not
			// exist yet. The estimate at price 0 is computed and then discarded.
			CategoryProsumptionEstimator cpe = ape.getCategoryEstimator(cat);
			cpe.estimateProsumption(tariff, customer, timeslot, 0);
		}
		return 0;
	}

	@Override
	public double actual(Object id)
	{
		return 0;
	}
}
