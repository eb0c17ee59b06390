package nl.qualaria.is.powertac.tariffmarket;

import java.util.Collection;

import org.powertac.common.CustomerInfo;
import org.powertac.common.TariffSpecification;
import org.powertac.samplebroker.PortfolioManagerService;

/**
 * Thin wrapper that passes tariff and subscription queries to the PortfolioManagerService given at
 * construction.
 */
public class CustInfo {
	
	private final PortfolioManagerService pms;
	
	public CustInfo(PortfolioManagerService pms)
	{
		this.pms = pms;
	}
	
    /**
     * @return collection of all tariffs from all the brokers in the model
     */
    public Collection<TariffSpecification> getBrokerTariffs()
    {
    	return pms.getTariffs();
    }
    
    /**
     * Determine which customers subscribe to a tariff
     * @param spec
     * @return the customers subscribed to one tariff
     */
    public Collection<CustomerInfo> getCustomers(TariffSpecification spec)
    {
    	return pms.getCustomers(spec);
    }
    
    /**
     * Subscription count for cust on spec, as reported by pms.
     */
    public int getNumSubscriptions(TariffSpecification spec, CustomerInfo cust)
    {
    	return pms.getNumSubscriptions(spec, cust);
    }
}
