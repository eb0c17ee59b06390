package nl.qualaria.is.powertac.wholesalemarket;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import nl.qualaria.is.powertac.ModularBrokerStrategy;
import nl.qualaria.is.powertac.demandsupply.DemandSupplyFunction;

import org.powertac.common.ClearedTrade;
import org.powertac.common.MarketPosition;
import org.powertac.common.MarketTransaction;
import org.powertac.common.Orderbook;
import org.powertac.common.Timeslot;

/**
 * This class deals with trader's per-timeslot instances and market information dispatches.
 * It simply leaves it to a WholesaleTrader to act given state on during the timeslot.
 * 
 */
public abstract class AbstractWholesaleMarketStrategy implements WholesaleMarketStrategy {

    /** Parent PowerTAC broker strategy. */
    ModularBrokerStrategy strategy;
    
    /** Map of (timeslot index, XWolesaleTrader) insances. */
    private final HashMap<Integer, WholesaleTrader> timeslotTraders = new HashMap<Integer, WholesaleTrader>();

    /** Current Timeslot. */
    int currentTimeslot;
        
    /**
     * Handlers are registered before subclass fields are set. Messages go to the handleMessage
     * overloads below.
     */
    public AbstractWholesaleMarketStrategy(ModularBrokerStrategy strategy) {
        this.strategy = strategy;
        strategy.gi.registerMessageHandler(this, MarketTransaction.class);
        strategy.gi.registerMessageHandler(this, MarketPosition.class);
        strategy.gi.registerMessageHandler(this, ClearedTrade.class);
        strategy.gi.registerMessageHandler(this, Orderbook.class);
    }
    
    /**
     * When a trader receives cleared trades, orderbooks, etc. from the server
     * for a given timeslot, it asks the XWholesaleMarketStrategy for a XWholesaleTrader
     * that can react to them.  The XWholesaleMarketStrategy acts as a factory for XWholesaleTraders.
     * @param timeslot Timeslot that this trader can interact with.  
     * @return A XWholesaleTrader instance.
     */
    public WholesaleTrader createTimeslotTrader(Integer timeslot) {
        // Factory hook. Subclasses override it, and their bid and end methods cast to the type
        // returned here.
        return new AbstractWholesaleTrader(this, timeslot);
    }
    

    public abstract List<Bid> bid(WholesaleTrader trader, DemandSupplyFunction demSupFunction, Timeslot currentTimeslot);
    
    /**
     * Timeslot activation. The current timeslot is start trading on the enabled timeslots and end.
     * @param timeslot Currently activated timeslot.
     * @param enabledTimeslots Following future timeslots in which trading will take place.
     * @return List of orders to submit.
     */
    public List<Bid> activate(Timeslot timeslot, List<Integer> enabledTimeslots) {
        // Set before any trading, because traders derive their auction index from this value.
        currentTimeslot = timeslot.getSerialNumber();
        List<Bid> result = new ArrayList<Bid>();
        
        // trade on the future timeslot
        for (Integer enabled: enabledTimeslots) {
            // Bids for every enabled future timeslot are gathered before the current timeslot's
            // trader is ended.
            tradeFor(timeslot, enabled, result);
        }
        
        // This call creates a trader if none exists, so end also runs for a timeslot that was
        // never traded.
        WholesaleTrader trader = getTimeslotTrader(timeslot.getSerialNumber());
        if(trader != null) {
            // end the current timeslot
            end(trader);
        }
        
        return result;
    }
    
    
    /**
     * End of the timeslot.
     */
    public abstract void end(WholesaleTrader trader);

    
    /**
     * Trades on the given timeslot.
     * It updates the demand supply function of the given timeslot and ask for suggestions of trades.
     * @param currentSlot Current timeslot.
     * @param timeslot For which timeslot do we want to trade.
     * @param orders List of transactions to submit.
     */
    public void tradeFor(Timeslot currentSlot, Integer timeslot, List<Bid> orders) {
        // Each target timeslot is bid with its own demand/supply function.
        DemandSupplyFunction demSupFunction = strategy.demandSupplyFunction(timeslot);            
        orders.addAll(bid(currentSlot, demSupFunction, timeslot));
    }
    
    
    /**
     * Returns the timeslot trader for the timeslotIdx. 
     * @param timeslotIdx Timeslot in question.
     * @return timeslot trader instance for a given timeslot index
     */
    private synchronized WholesaleTrader getTimeslotTrader(Integer timeslotIdx) {
        WholesaleTrader timeslotTrader = timeslotTraders.get(timeslotIdx);
        if (timeslotTrader == null) {
            timeslotTrader = createTimeslotTrader(timeslotIdx);
            // Traders are never removed, so the map grows by one per timeslot seen.
            timeslotTraders.put(timeslotIdx, timeslotTrader);
        }
        return timeslotTrader;
    }

    private List<Bid> bid(Timeslot currentSlot, DemandSupplyFunction demSupFunction, Integer timeslot) {
        // Adapts the argument order to the abstract bid method.
        return bid(getTimeslotTrader(timeslot), demSupFunction, currentSlot);
    }
    
    public void handleMessage(MarketTransaction mtx) {
        // Every incoming message goes to the trader of its delivery timeslot, and that trader is
        // created on first sight.
        getTimeslotTrader(mtx.getTimeslotIndex()).handleMessage(mtx);
    }
    
    public void handleMessage(MarketPosition mp) {
        getTimeslotTrader(mp.getTimeslotIndex()).handleMessage(mp);
    }
    
    public void handleMessage(ClearedTrade ct) {
        getTimeslotTrader(ct.getTimeslotIndex()).handleMessage(ct);
    }
    
    public void handleMessage(Orderbook ob) {
        getTimeslotTrader(ob.getTimeslotIndex()).handleMessage(ob);
    }

}
