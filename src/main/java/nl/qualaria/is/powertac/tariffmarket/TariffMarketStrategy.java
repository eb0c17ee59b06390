/*
 * Single-method contract for tariff strategies, each driven through activate with a Timeslot.
 */
package nl.qualaria.is.powertac.tariffmarket;

import org.powertac.common.Timeslot;

public interface TariffMarketStrategy {

	public void activate(Timeslot timeslot);
	
}
