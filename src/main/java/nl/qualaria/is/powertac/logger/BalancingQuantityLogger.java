/*
 * Sums consumed kWh from CONSUME tariff transactions and balancing kWh within each timeslot. On
 * activation it squares their ratio into a running total and resets both sums.
 */
package nl.qualaria.is.powertac.logger;

import nl.qualaria.is.powertac.GameInterface;

import org.powertac.common.BalancingTransaction;
import org.powertac.common.TariffTransaction;
import org.powertac.samplebroker.interfaces.Activatable;

public class BalancingQuantityLogger implements Activatable
{
	double consumptionQuantity;
	double balancingQuantity;
	
	double sumSqBalancingRate = 0;
	
	int numSamples;
	
	String name;
	
	public BalancingQuantityLogger(GameInterface gi)
	{
		gi.registerMessageHandler(this,TariffTransaction.class);
		gi.registerMessageHandler(this,BalancingTransaction.class);
		name = gi.getUsername();
	}

	public void handleMessage(TariffTransaction ttx)
	{
		if (ttx.getTxType()==TariffTransaction.Type.CONSUME)
			consumptionQuantity += ttx.getKWh();
	}

	public void handleMessage(BalancingTransaction bt)
	{
		balancingQuantity += bt.getKWh();
	}
	
	@Override
	public void activate(int timeslot)
	{
		double balancingRate = 0;
		// A timeslot with zero consumption adds no sample, which avoids dividing by zero; 5
		// balancing kWh over 50 consumed kWh gives a rate of 0.1 and adds 0.01.
		if (consumptionQuantity != 0) {
			balancingRate = balancingQuantity / consumptionQuantity;
			sumSqBalancingRate += balancingRate*balancingRate;
			numSamples++;
		}

		consumptionQuantity = 0;
		balancingQuantity = 0;
	}
}
