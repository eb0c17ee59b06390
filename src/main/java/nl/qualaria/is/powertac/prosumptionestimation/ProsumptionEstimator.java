/*
 * Contract shared by all prosumption estimators, built on Activatable so each can be updated once
 * per timeslot. It gives totals over the broker's tariffs or all customers, per-customer and
 * per-tariff estimates, and per-tariff prosumption functions keyed by tariff id.
 */
package nl.qualaria.is.powertac.prosumptionestimation;

import java.util.Map;

import org.powertac.common.CustomerInfo;
import org.powertac.common.TariffSpecification;
import org.powertac.samplebroker.interfaces.Activatable;

public interface ProsumptionEstimator extends Activatable
{
	double estimateProsumption(int timeslotIdx);

	double estimateTotalProsumption(int timeslotIdx);

	double estimateProsumption(CustomerInfo customer, int timeslotIdx);

	double estimateProsumption(TariffSpecification tariff,
			CustomerInfo customerType, int timeslotIdx, double price);

	Map<Long, ProsumptionFunction> estimateProsumptionFunctions(int timeslotIdx);
}
