/*
 * Labels a tariff by the absolute value of its first rate, so it needs a non-null tariff with at
 * least one rate.
 */
package nl.qualaria.is.powertac.logger;

import org.powertac.common.TariffSpecification;

public class SimplePriceTariffLabeler implements TariffLabeler {

	@Override
	public String label(TariffSpecification tariff) {
		return "" + Math.abs(tariff.getRates().get(0).getValue());
	}

}
