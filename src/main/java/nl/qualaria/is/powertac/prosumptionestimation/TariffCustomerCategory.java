/*
 * Key that pairs a tariff specification with a customer type and compares them by the ids of both
 * parts, so equal pairs find the same entry in hash-based collections; a null part matches only
 * another null part.
 */
package nl.qualaria.is.powertac.prosumptionestimation;

import org.powertac.common.CustomerInfo;
import org.powertac.common.TariffSpecification;

public class TariffCustomerCategory {
	public TariffSpecification tariffSpec;
	public CustomerInfo customerInfo;
	
	public TariffCustomerCategory(TariffSpecification tariffSpec, CustomerInfo customerInfo) {
		this.tariffSpec = tariffSpec;
		this.customerInfo = customerInfo;
	}
	
	@Override
	public boolean equals(Object obj) {
		TariffCustomerCategory other = (TariffCustomerCategory) obj;
		return 
		(tariffSpec == null && other.tariffSpec == null 
				|| tariffSpec != null && other.tariffSpec != null && tariffSpec.getId() == other.tariffSpec.getId())
		&& 
		(customerInfo == null && other.customerInfo == null 
				|| customerInfo != null && other.customerInfo != null	
						&& customerInfo.getId() == other.customerInfo.getId());
	}

	@Override
	public int hashCode() {
		// Adds the two ids, with a null part counting as 0, and truncates to int, so tariff 3 with
		// customer 5 and tariff 5 with customer 3 both hash to 8 but are not equal.
		return (int) 
				((tariffSpec == null ? 0L : tariffSpec.getId()) +
				(customerInfo == null ? 0L : customerInfo.getId()));
	}
}
