/*
 * Answers only the single-timeslot prosumption query, by returning the usage that the broker's
 * portfolio manager service collected for that timeslot. Every other estimator query throws a
 * RuntimeException saying "Not supported", and activate does nothing, so no call has to come
 * before an estimate.
 */
package nl.qualaria.is.powertac.prosumptionestimation;

import java.util.Map;

import nl.qualaria.is.powertac.GameInterface;

import org.powertac.common.CustomerInfo;
import org.powertac.common.TariffSpecification;

public class SampleProsumptionEstimator implements ProsumptionEstimator {
	GameInterface cwiBroker;

	public SampleProsumptionEstimator(GameInterface cwiBroker) {
		this.cwiBroker = cwiBroker;
	}
	
	@Override
	public void activate(int timeslot) {
	}

	@Override
	public double estimateProsumption(int timeslot) {
		// The result is exactly what collectUsage gives for this timeslot, with no extra
		// estimation or scaling applied here.
		return cwiBroker.getPortfolioManagerService().collectUsage(timeslot);
	}

	@Override
	public Map<Long, ProsumptionFunction> estimateProsumptionFunctions(int timeslot) {
		throw new RuntimeException("Not supported");
	}

	@Override
	public double estimateTotalProsumption(int timeslotIdx) {
		throw new RuntimeException("Not supported");
	}

	@Override
	public double estimateProsumption(CustomerInfo customerType, int timeslotIdx) {
		throw new RuntimeException("Not supported");
	}

	@Override
	public double estimateProsumption(TariffSpecification tariff,
			CustomerInfo customerType, int timeslotIdx, double price) {
		throw new RuntimeException("Not supported");
	}
	
	@Override
	public String toString() {
		return "SampleProsumptionEstimator";
	}
}
