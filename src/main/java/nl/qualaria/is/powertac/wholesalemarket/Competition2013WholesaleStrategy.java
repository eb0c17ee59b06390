/*
 * Specialises the abstract wholesale strategy so that each timeslot trader it creates is an
 * UpdatedCWIWolesaleTrader sharing one UpdatedWholesaleManager. Bidding and end-of-timeslot
 * handling are forwarded to that trader type.
 */
package nl.qualaria.is.powertac.wholesalemarket;

import java.util.List;

import nl.qualaria.is.powertac.ModularBrokerStrategy;
import nl.qualaria.is.powertac.demandsupply.DemandSupplyFunction;

import org.powertac.common.Timeslot;

/**
 * Acts as a manager for the XWholesaleTraders, dispatching
 * market messages and orders to submit.
 * It instantiate an XUpdatedWholesaleManager used for trading.
 * 
 */
public class Competition2013WholesaleStrategy extends AbstractWholesaleMarketStrategy {
    
    /** Parent UpdatedWholesaleManager. */
    final UpdatedWholesaleManager updatedWholesaleManager;
    
    public Competition2013WholesaleStrategy(ModularBrokerStrategy strategy) {
        super(strategy);
        // One manager is built here and shared by every trader this strategy creates.
        updatedWholesaleManager =  new UpdatedWholesaleManager(strategy.gi, strategy);
    }
    
    public WholesaleTrader createTimeslotTrader(Integer timeslot){
        return new UpdatedCWIWolesaleTrader(timeslot, updatedWholesaleManager);
    }
    
    @Override
    public List<Bid> bid(WholesaleTrader trader, DemandSupplyFunction demSupFunction, Timeslot currentTimeslot) {
        // The cast holds because the base class takes every trader it passes here from
        // createTimeslotTrader.
        UpdatedCWIWolesaleTrader ut = (UpdatedCWIWolesaleTrader)trader;
        return ut.bid(demSupFunction, currentTimeslot);
    }

    @Override
    public void end(WholesaleTrader trader){
        ((UpdatedCWIWolesaleTrader)trader).end();
    }
}
