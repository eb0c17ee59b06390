/*
 * Hands each activation to PortfolioManagerService.activate2 with the timeslot's serial number,
 * fitting it to the TariffMarketStrategy interface.
 */
package nl.qualaria.is.powertac.tariffmarket;

import org.powertac.common.Timeslot;
import org.powertac.samplebroker.PortfolioManagerService;

public class SampleTariffStrategy implements TariffMarketStrategy {

	PortfolioManagerService pms;
	 
	public SampleTariffStrategy(PortfolioManagerService pms) {
		this.pms = pms;
	}

	@Override
	public void activate(Timeslot timeslot) {
		pms.activate2(timeslot.getSerialNumber());
	}
	
}
