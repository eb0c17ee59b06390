/*
 * Produces the bids to place for the open timeslots at the current timeslot.
 */
package nl.qualaria.is.powertac.wholesalemarket;

import java.util.List;

import org.powertac.common.Timeslot;

public interface WholesaleMarketStrategy {
	
	List<Bid> activate(Timeslot currentTimeslot, List<Integer> openTimeslots);
	
}
