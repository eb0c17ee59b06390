/*
 * Labels a tariff by its power type name, or "_" when the tariff is null.
 */
package nl.qualaria.is.powertac.logger;

import org.powertac.common.TariffSpecification;

public class PowerTypeTariffLabeler implements TariffLabeler {

	@Override
	public String label(TariffSpecification tariff) {
		return tariff != null ? tariff.getPowerType().toString() : "_";
	}

}
