package nl.qualaria.is.powertac.wholesalemarket;

import java.util.ArrayList;
import java.util.Collection;

import org.powertac.common.ClearedTrade;
import org.powertac.common.MarketPosition;
import org.powertac.common.MarketTransaction;
import org.powertac.common.Orderbook;

/**
 * Holds timeslot specific data from server messages (orderbook, cleared trades, etc).
 * Acts on that timeslot when the timeslot is currently active, but did not activated yet.
 * Timeslot traders are typically created by XWholesaleMarketStrategies.
 * 
 */
public class AbstractWholesaleTrader extends WholesaleTrader {
    
    /** Parent XWholesaleMarketStrategy. */
    AbstractWholesaleMarketStrategy ws;

    /** Stored transactions per auction index. */
    Collection<MarketTransaction> transactions[];
    /** Quantities traded by the broker per auction index. */
    double[] brokersQuantities;

    /** Cleared trades at the start of the auction per timeslot index. */
    ClearedTrade[] clearedTrades;
    
    /** Orderbooks at the beginning of the auction per timeslot index. */
    Orderbook[] orderbooks;
    
    
    /**
     * Signed sum of the MWh in every transaction received for this timeslot.
     */
    double currentQuantity;
    boolean firstAuction;
    
    
    public AbstractWholesaleTrader(AbstractWholesaleMarketStrategy ws, Integer timeslot) {
        super(timeslot);
        
        this.ws = ws;

        // 24 first auctions
        transactions = new ArrayList[24];
        for(int i=0; i<transactions.length; i++)
            transactions[i] = new ArrayList<MarketTransaction>();
        brokersQuantities = new double[24];
        clearedTrades = new ClearedTrade[24];
        orderbooks = new Orderbook[24];
        firstAuction = true;
        
        currentQuantity = 0;
    }
    
    /**
     * Returns true until any orderbook for this timeslot has been stored.
     */
    boolean firstAuction() {
        // first auction happened for this timeslot only if orderbook is received
        // orderbook is the first event to arrive from the server / auctionhandler
        for(int i=0; i<orderbooks.length; i++) {
            if(orderbooks[i]!=null)
                return false;
        }
        return true;
    }
    
    public void handleMessage(MarketTransaction mtx) {
        currentQuantity += mtx.getMWh();
        // auction index of this transaction
        int index = (24-mtx.getTimeslotIndex())+ws.currentTimeslot;
        brokersQuantities[index] += mtx.getMWh();

        // get transaction list for the auction index
        Collection<MarketTransaction> transactionList = transactions[index];
        if(transactionList == null) {
            transactionList = new ArrayList<MarketTransaction>();
            transactions[index] = transactionList;
        }        

        // register the transaction in the list of its auction
        transactionList.add(mtx);
    }

    public void handleMessage(MarketPosition mp) {
        // nothing to do
    }

    public void handleMessage(ClearedTrade ct) {
        clearedTrades[(24-ct.getTimeslotIndex())+ws.currentTimeslot] = ct;        
    }

    public void handleMessage(Orderbook ob) {
        // A later orderbook for the same auction index replaces the earlier one.
        orderbooks[(24-ob.getTimeslotIndex())+ws.currentTimeslot] = ob;        
    }

    protected Bid createBid(double mwh, Double price) {
        // The bid always goes to this trader's own delivery timeslot.
        return new Bid(mwh, price, timeslot);
    }
    
    public void end() {
        // nothing to do
    }
    
}
