/*
 * Listens for TariffTransaction messages and remembers the posted timeslot of the latest PUBLISH
 * transaction; estPublicationCost returns the stored field.
 */
package nl.qualaria.is.powertac.tariffmarket;

import nl.qualaria.is.powertac.GameInterface;

import org.powertac.common.TariffTransaction;

public class PublicationCostEstimator {
	
	double lambda;
	double estPublicationCost;
	
	int tsLastPublication;
	
	public PublicationCostEstimator(GameInterface gi, int halfLife){
		gi.registerMessageHandler(this, TariffTransaction.class);
		
		// The decay rate comes from the half-life; halfLife 24 gives about -0.0289 per timeslot.
		this.lambda = - Math.log(2) / halfLife;
	}
	
	public double estPublicationCost(){
		return estPublicationCost;
	}
	
	
	
	public void handleMessage(TariffTransaction ttx) {
		if(ttx.getTxType() == TariffTransaction.Type.PUBLISH){
			int timeslot = ttx.getPostedTimeslotIndex();
			int period = timeslot - tsLastPublication; // elapsed time since last publication
			
			tsLastPublication = timeslot;
		}
		
	}
	
	
	
}
