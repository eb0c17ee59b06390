package nl.qualaria.is.powertac.wholesalemarket;

import org.powertac.common.ClearedTrade;
import org.powertac.common.Orderbook;

public class ClearingPriceAPE implements AuctionPriceEstimator{

    double newObservationWeight;
    
    double[] buyPrices = new double[24];
    double[] sellPrices = new double[24];
    
    public ClearingPriceAPE(double newObservationWeight){
        // initialize buy/sell prices
        for(int i=0; i<24; i++) {
            buyPrices[i] = -21;
            sellPrices[i] = 21;
        }

        this.newObservationWeight = newObservationWeight;
    }
    
    @Override
    public Double estimateAuctionPrice(int timeslot, double mwh, int auction, Competition2014WholesaleTrader trader){
        // A zero quantity is priced as a sell.
        return mwh > 0 ? buyPrices[auction]: sellPrices[auction];
    }

    @Override
    public void recordAuction(Competition2014WholesaleTrader trader, int auction, Double estimation){
        Orderbook orderbook = trader.orderbooks[auction];
        // Auctions with no stored orderbook leave both estimates unchanged.
        if(orderbook != null) {
            ClearedTrade clearedTrade = trader.clearedTrades[auction];
            
            Double buyPrice, sellPrice;

            // we needed to buy or sell;
            if(trader.neededMWh[auction] > 0.) {
                // we eventually needed to buy, but auction could not get enough quantity on the market,
                // therefore, updating price estimation using slopes around the quantity we needed
                buyPrice = WholesaleMarket.getBuyPrice(orderbook, clearedTrade, trader.neededMWh[auction] - trader.brokersQuantities[auction]);
                
                // but if we did not need to sell anything, this "price" is for selling at energy spot price.
                sellPrice = -WholesaleMarket.getBuyPrice(orderbook, clearedTrade, 0);
            }
            else {
                buyPrice = WholesaleMarket.getSellPrice(orderbook, clearedTrade, 0);
                if(buyPrice != null) buyPrice = -buyPrice;
                sellPrice = WholesaleMarket.getSellPrice(orderbook, clearedTrade, trader.neededMWh[auction] - trader.brokersQuantities[auction]);
            }

            // keep in mind price is in this.buyPrice/this.sellPrice, are only updated if there is a price to keep
            if(buyPrice != null) {
                // Exponential moving average. Example: weight 0.2, old -21, observed -30 gives
                // 0.8*-21 + 0.2*-30 = -22.8. A null price skips the update.
                buyPrices[auction] = (1-newObservationWeight)*buyPrices[auction] + newObservationWeight*buyPrice;
            }
            if(sellPrice != null) {
                sellPrices[auction] = (1-newObservationWeight)*sellPrices[auction] + newObservationWeight*sellPrice;
            }
        }
    }
    
    @Override
    public String toString() {
        return getClass().getSimpleName()+"("+newObservationWeight+")";
    }

}
