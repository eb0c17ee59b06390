/*
 * Keeps one lazily created WholesaleTrader per timeslot index and routes work to it. activate gets
 * a demand-supply function for each enabled timeslot and gathers every trader's bids into one
 * list. It then calls end on the current slot's trader. Market messages are sent by their timeslot
 * index to the same traders, so bids and feedback for one slot share that trader's state.
 */
package nl.qualaria.is.powertac.wholesalemarket;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import nl.qualaria.is.powertac.demandsupply.DemandSupplyFunction;

import org.powertac.common.ClearedTrade;
import org.powertac.common.MarketPosition;
import org.powertac.common.MarketTransaction;
import org.powertac.common.Orderbook;
import org.powertac.common.Timeslot;

public abstract class AbstractWholesaleTraderService implements
        WholesaleMarketService {

    /**
     * Entries are only ever added here, so the map grows with each new timeslot index seen.
     */
    private final HashMap<Integer, WholesaleTrader> timeslotTraders = new HashMap<Integer, WholesaleTrader>();

    abstract public WholesaleTrader createTimeslotTrader(Integer timeslot);

    @Override
    public List<Bid> activate(Timeslot timeslot, List<Integer> enabledTimeslots,
            DemandSupplyFunctionInterface dm) {
        List<Bid> result = new ArrayList<Bid>();
        for (Integer enabled : enabledTimeslots) {
            tradeFor(timeslot, enabled, dm, result);
        }
        // The same lazy lookup is used, so a trader is created for the current slot if none
        // existed; the null check only matters if createTimeslotTrader returns null.
        WholesaleTrader trader = getTimeslotTrader(timeslot.getSerialNumber());
        if (trader != null) {
            trader.end();
        }
        return result;
    }

    public void tradeFor(Timeslot currentSlot, Integer timeslot,
            DemandSupplyFunctionInterface dsfi, List<Bid> orders) {
        DemandSupplyFunction demSupFunction = dsfi
                .demandSupplyFunction(timeslot);
        orders.addAll(bid(currentSlot, demSupFunction, timeslot));
    }

    /**
     * Synchronized so two concurrent callers cannot both miss the map and create separate traders
     * for one index.
     */
    private synchronized WholesaleTrader getTimeslotTrader(Integer timeslotIdx) {
        WholesaleTrader trader = timeslotTraders.get(timeslotIdx);
        if (trader == null) {
            trader = createTimeslotTrader(timeslotIdx);
            timeslotTraders.put(timeslotIdx, trader);
        }
        return trader;
    }

    private List<Bid> bid(Timeslot currentSlot,
            DemandSupplyFunction demSupFunction, Integer timeslot) {
        return getTimeslotTrader(timeslot).bid(demSupFunction, currentSlot);
    }

    public void handleMessage(MarketTransaction mtx) {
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
