/*
 * Contract for turning a tariff specification into a text label.
 */
package nl.qualaria.is.powertac.logger;

import org.powertac.common.TariffSpecification;

public interface TariffLabeler {

	String label(TariffSpecification tariff);

}
