package nl.qualaria.is.powertac.wholesalemarket;

import org.powertac.common.ClearedTrade;
import org.powertac.common.Orderbook;

public class ClearingQuantityAPE implements AuctionPriceEstimator{

    double newObservationWeight;
    
    // estimated cleared quantities, ignoring the quantity that we re-auction
    double[] estClearedQuantities;
    
    public ClearingQuantityAPE(double newObservationWeight){
        this.newObservationWeight = newObservationWeight;
        // Indexed by auction, 0..23, and starts at 0 for every auction.
        estClearedQuantities = new double[24];
    }
    
    @Override
    public Double estimateAuctionPrice(int timeslot, double mwh, int auction, Competition2014WholesaleTrader trader){
        int firstAuctionIndex = getFirstAuctionIndex(trader);
        // Zero when no orderbook is stored yet (index 24), or when this auction is the first with
        // one.
        int auctionRecord = firstAuctionIndex == 24 ? 0 : auction - firstAuctionIndex;
        
        if(auctionRecord == 0){
            // no earlier auction of this timeslot observed yet: returning default first auction prices
            return mwh > 0 ? -21. : 21.;
        }
        
        // From here on, the previous auction's orderbook and cleared trade are read at auction-1.
        return mwh > 0 ? getBuyPrice(auction, mwh, trader): getSellPrice(auction, mwh, trader);
    }
    
    Double getSellPrice(int auction, double mwh, Competition2014WholesaleTrader trader){
        // sum the estimated cleared quantities of this and the remaining auctions
        double estQ = 0.;
        
        // Example: with estimates 5 and 3 for auctions 22 and 23, selling 2 MWh prices the
        // quantity -8 - 2 = -10.
        for(int i=auction; i<24; i++) {
            estQ += estClearedQuantities[i];
        }

        // market state of the previous auction
        Orderbook lastOrderbook = trader.orderbooks[auction-1];
        ClearedTrade lastClearedTrade = trader.clearedTrades[auction-1];

        // price per MWh at which wholesale would clear its order
        return WholesaleMarket.getPrice(lastOrderbook, lastClearedTrade,  -estQ + mwh);
    }
    
    Double getBuyPrice(int auction, double mwh, Competition2014WholesaleTrader trader){

        // estimated cleared quantity of this auction
        double estQ = estClearedQuantities[auction];

        // market state of the previous auction
        Orderbook lastOrderbook = trader.orderbooks[auction-1];
        ClearedTrade lastClearedTrade = trader.clearedTrades[auction-1];

        // price per MWh for a buy order of {mwh} MWh aiming estQ + mwh quantity
        return WholesaleMarket.getPrice(lastOrderbook, lastClearedTrade, estQ + mwh);
    }

    @Override
    public void recordAuction(Competition2014WholesaleTrader trader, int auction, Double estimation){
        // cleared quantity of this auction, leaving out the broker's own traded quantity
        double clearedQuantity = (trader.clearedTrades[auction] == null ? 0 : trader.clearedTrades[auction].getExecutionMWh() - Math.abs(trader.brokersQuantities[auction]));

        // exponential moving average of the cleared quantity per auction index
        estClearedQuantities[auction] = (1-newObservationWeight)*estClearedQuantities[auction] + newObservationWeight*clearedQuantity;
    }
    
    private int getFirstAuctionIndex(Competition2014WholesaleTrader trader){
        for(int i=0; i<24; i++) {
            if(trader.orderbooks[i]!=null)
                return i;
        }
        // 24 means no orderbook has been stored for any auction.
        return 24;
    }
    
    @Override
    public String toString() {
        return getClass().getSimpleName()+"("+newObservationWeight+")";
    }

}
