package nl.qualaria.is.powertac.tariffmarket;

import org.powertac.common.Timeslot;
import org.powertac.samplebroker.PortfolioManagerService;

/**
 * Delegates tariff handling to the sample broker's activate2, passing the timeslot serial number.
 */
public class SampleTariffManager implements TariffManager {

	@Override
	public void activate(PortfolioManagerService pms, Timeslot timeslot) {
        // call the activate code in the sample broker
        pms.activate2(timeslot.getSerialNumber());
		
	}

}
