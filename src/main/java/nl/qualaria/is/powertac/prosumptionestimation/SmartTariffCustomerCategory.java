package nl.qualaria.is.powertac.prosumptionestimation;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;

import org.powertac.common.CustomerInfo;
import org.powertac.common.TariffSpecification;

/**
 * A representation of a smart tariff. All information related to this category in a prosumption estimator should be associated
 * with the tariff this has a reference to.
 * This also implies that it is important that the tariffs still exist on the case base when an old prosumption
 * estimator is used.
 */
public class SmartTariffCustomerCategory extends TariffCustomerCategory {
	public TariffSpecification tariffSpec;
	public CustomerInfo customerInfo;

	/**
	 * Constructor. The tariff is discarded if the customer is marked as price independent.
	 * @param tariffSpec
	 * @param customerInfo
	 * @param priceIndependentCustomers A list with customer names which have been designated as price independent customers.
	 */
	public SmartTariffCustomerCategory(TariffSpecification tariffSpec, CustomerInfo customerInfo, String[] priceIndependentCustomers) {
		// The array is copied into a set for lookup. A null array makes priceDependent false, so
		// the tariff is dropped for every non-null customer.
		super(priceDependent(customerInfo, priceIndependentCustomers == null ? null : new HashSet<String>(Arrays.asList(priceIndependentCustomers))) ? tariffSpec : null, customerInfo);
	}

	/**
	 * A null customer counts as price dependent. A null name collection counts as price
	 * independent for everyone else.
	 */
	static boolean priceDependent(CustomerInfo customer, Collection<String> priceIndependentCustomers) {
		if (customer == null) return true;
		String customerName = customer.getName();
		return priceIndependentCustomers != null && !priceIndependentCustomers.contains(customerName);
	}
}
