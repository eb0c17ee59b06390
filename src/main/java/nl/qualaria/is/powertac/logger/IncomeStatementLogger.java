/*
 * Sums the broker's charges by category from tariff, distribution, bank, market and balancing
 * transactions during a timeslot. Each activation writes one line in the header's column order and
 * then zeroes every sum. The constructor calls reset first so that the first timeslot starts from
 * zero.
 */
package nl.qualaria.is.powertac.logger;

import nl.qualaria.is.powertac.GameInterface;

import org.powertac.common.BalancingTransaction;
import org.powertac.common.BankTransaction;
import org.powertac.common.DistributionTransaction;
import org.powertac.common.MarketTransaction;
import org.powertac.common.TariffTransaction;

public class IncomeStatementLogger extends AbstractLogger
{
	double consumptionRevenue;
	double productionCost;
	double tariffMembership;
	double tariffRevenueCost;
	double distributionCost;
	double bankRevenueCost;
	double wholesaleRevenue;
	double wholesaleCost;
	double balancingRevenueCost;
	
	public IncomeStatementLogger(GameInterface gi, String logPath)
	{
		super(logPath + "incomestatement.txt");
		
		gi.registerMessageHandler(this, TariffTransaction.class);
		gi.registerMessageHandler(this, DistributionTransaction.class);
		gi.registerMessageHandler(this, BankTransaction.class);
		gi.registerMessageHandler(this, MarketTransaction.class);
		gi.registerMessageHandler(this, BalancingTransaction.class);
		
		reset();
		println("#timeslot wholesaleRevenue wholesaleCost consumptionRevenue productionCost tariffPeriodic tariffOther balancingRevenueCost distributionCost bankRevenueCost");
	}
	
	private void reset()
	{
	    consumptionRevenue = 0;
	    productionCost = 0;
	    tariffMembership = 0;
	    tariffRevenueCost = 0;
	    distributionCost = 0;
	    bankRevenueCost = 0;
	    wholesaleRevenue = 0;
	    wholesaleCost = 0;
	    balancingRevenueCost = 0;
	}

	@Override
	public void activate(int timeslot)
	{
		// tariffMembership and tariffRevenueCost fill the header's tariffPeriodic and tariffOther
		// columns.
		println(timeslot + " " + wholesaleRevenue + " " + wholesaleCost + " " + consumptionRevenue + " " + productionCost + " " + 
				tariffMembership + " " + tariffRevenueCost + " " + balancingRevenueCost + " " + distributionCost + " " + bankRevenueCost);
		reset();
	}

	public void handleMessage(TariffTransaction ttx)
	{
		if (ttx.getTxType()==TariffTransaction.Type.CONSUME)
		{
			consumptionRevenue += ttx.getCharge();
		}
		else if (ttx.getTxType()==TariffTransaction.Type.PRODUCE)
		{
			productionCost += ttx.getCharge();	
		}
		else if (ttx.getTxType()==TariffTransaction.Type.PERIODIC)
		{
			tariffMembership += ttx.getCharge();	
		}
		else
		{
			// Every tariff transaction type other than CONSUME, PRODUCE and PERIODIC lands here.
			tariffRevenueCost += ttx.getCharge();					
		}
	}

	public void handleMessage(DistributionTransaction dtx)
	{
		distributionCost += dtx.getCharge();
	}
	
	public void handleMessage(BankTransaction btx)
	{
		bankRevenueCost += btx.getAmount();
	}
	
	public void handleMessage(MarketTransaction mtx)
	{
		// The sign of the price picks the bucket: a price of -40 for 2 MWh adds -80 to
		// wholesaleCost, while a price of 30 for -1 MWh adds 30 to wholesaleRevenue; a zero price
		// adds nothing.
		if (mtx.getPrice()<0) {
			wholesaleCost += mtx.getPrice() * mtx.getMWh();
		} else {
			wholesaleRevenue -= mtx.getPrice() * mtx.getMWh();
		}
	}

	public void handleMessage(BalancingTransaction btx)
	{
		balancingRevenueCost += btx.getCharge();
	}
}
