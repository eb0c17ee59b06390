/*
 * Declares one operation that turns a timeslot, an integer list and a demand-supply function into
 * a list of bids.
 */
package nl.qualaria.is.powertac.wholesalemarket;

import java.util.List;

import org.powertac.common.Timeslot;

public interface WholesaleMarketService {
	public List<Bid> activate(Timeslot timeslot, List<Integer> unorderedTs, DemandSupplyFunctionInterface buyQFunction);
	
}
