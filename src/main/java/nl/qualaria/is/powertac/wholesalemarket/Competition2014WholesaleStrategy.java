/*
 * Trades each delivery slot over 24 successive auctions, indexed 0 for the earliest and 23 for the
 * last. On each bid call the Competition2014WholesaleTrader stores the MWh still needed, every
 * AuctionPriceEstimator predicts that auction's price, and one estimate sets a ladder of bids. On
 * the next call, or in end for auction 23, the previous auction's result is fed back to the
 * estimators and logged. After the last auction, auction 0 is compared with the mean of auctions
 * 1-22 to adjust the ladder width.
 */
package nl.qualaria.is.powertac.wholesalemarket;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import nl.qualaria.is.powertac.ModularBrokerStrategy;
import nl.qualaria.is.powertac.demandsupply.DemandSupplyFunction;
import nl.qualaria.is.powertac.logger.SaveLogger;

import org.powertac.common.ClearedTrade;
import org.powertac.common.MarketTransaction;
import org.powertac.common.Orderbook;
import org.powertac.common.Timeslot;

public class Competition2014WholesaleStrategy extends AbstractWholesaleMarketStrategy
{
  int numBids = 10;
  /**
   * Ladder spread, shared by all traders; recordAuction moves it in steps of 0.1 and never below
   * 0.
   */
  double maxPriceDiff = 4.0;
  double estBuyPrice = -21.0;
  double estSellPrice = 22.0;
  double[] estClearedQuantities = new double[23];
  SaveLogger bidsUpLogger;

  final String logDir;
  AuctionPriceEstimator[] auctionPriceEstimators;

  public Competition2014WholesaleStrategy(ModularBrokerStrategy strategy, AuctionPriceEstimator... auctionPriceEstimators)
  {
    super(strategy);
    this.auctionPriceEstimators = auctionPriceEstimators;

    logDir = "wholesale-strategy";
    strategy.gi.getLogger().createDirectories(logDir);
    // One log per auction index 0-23, with a column for the actual price and one per estimator.
    for(int i=0; i<24; i++)
    {
      SaveLogger logger = strategy.gi.getLogger().createLogger(new String[]{logDir, "estimated-auction-prices-"+i+".txt"});
      logger.print("#timeslot actual");
      for(int j=0; j<auctionPriceEstimators.length; j++)
      {
        logger.print(" "+auctionPriceEstimators[j].toString());
      }
      logger.println();
    }
    bidsUpLogger = strategy.gi.getLogger().createLogger(new String[]{logDir, "bids-up.txt"});
  }

  @Override
  public List<Bid> bid(WholesaleTrader trader, DemandSupplyFunction demSupFunction, Timeslot currentTimeslot)
  {
    Competition2014WholesaleTrader ct = (Competition2014WholesaleTrader)trader;
    
    // Delivery slot 100 bid at slot 80 gives auction 24-20 = 4.
    int auction = 24-(trader.timeslot - currentTimeslot.getSerialNumber());
    // The previous auction's outcome is recorded before this one is estimated.
    if(auction>0) recordAuction(ct, auction-1);
    
    // What is still missing after the held position; it is stored even when too small to bid on.
    double newQ = demSupFunction.neededFixedQuantity()/1000.0 - ct.currentQuantity;
    ct.neededMWh[auction] = newQ;
    int apeIdx = getAPEIdx(ct, auction);
    
    AuctionPriceEstimator[] apes = auctionPriceEstimators;
    // All estimators run, not just the chosen one, so recordAuction can score and log each.
    for(int i=0; i<apes.length; i++)
      ct.estClearingPrices[auction][i] = apes[i].estimateAuctionPrice(trader.timeslot, newQ, auction, ct);
    
    if(Math.abs(newQ)<WholesaleMarket.getBidMinMWh()) return Collections.emptyList();
    return createBids(ct, newQ, ct.estClearingPrices[auction][apeIdx]);
  }
  
  private List<Bid> createBids(AbstractWholesaleTrader trader, double mwh, Double price)
  {
    if(price==null)
    {
      Bid bid = trader.createBid(mwh, null);
      if(bid.isValid()) return Arrays.asList(bid);
      return Collections.emptyList();
    }
    
    List<Bid> bids = new ArrayList<Bid>();
    
    if(numBids==1)
    {
      Bid bid = trader.createBid(mwh, price);
      if(bid.isValid())
        bids.add(bid);
    }
    else
    {
      // 80% goes at price - maxPriceDiff and the rest is split over numBids-1 steps up to price:
      // 10 MWh at -30 with spread 4 gives 8 MWh at -34, then nine bids of about 0.22 MWh, 0.44
      // apart, the last at -30.
      double r = 0.2;
      double d = (numBids==1) ? 0 : maxPriceDiff/(numBids-1);
      Bid bid = trader.createBid((1-r)*mwh, price-maxPriceDiff);
      if(bid.isValid())
        bids.add(bid);
      for(int i=1; i<numBids; i++)
      {
        bid = trader.createBid(r*mwh/(numBids-1), price-maxPriceDiff + i*d);
        if(bid.isValid())
          bids.add(bid);
      }
    }
    return bids;
  }
  
  private int getAPEIdx(AbstractWholesaleTrader trader, int auction)
  {
    // Estimator 0 for the first auction and 1 afterwards, so at least two estimators are needed.
    return trader.firstAuction() ? 0 : 1;
  }

  @Override
  public WholesaleTrader createTimeslotTrader(Integer timeslot)
  {
    return new Competition2014WholesaleTrader(this, timeslot);
  }

  public void recordAuction(Competition2014WholesaleTrader trader, int auction)
  {
    // Without an orderbook nothing is recorded or logged.
    if(trader.orderbooks[auction]!=null)
    {
      for(int i=0; i<auctionPriceEstimators.length; i++)
      {
        auctionPriceEstimators[i].recordAuction(trader, auction, trader.estClearingPrices[auction][i]);
      }

      SaveLogger logger = strategy.gi.getLogger().createLogger(new String[]{logDir, "estimated-auction-prices-"+auction+".txt"});
      Double actual = computeAuctionPrice(trader, auction);
      logger.print(trader.timeslot+" "+actual);
      for(int j=0; j<auctionPriceEstimators.length; j++)
      {
        Double est = trader.estClearingPrices[auction][j];
        logger.print(" "+est);
      }
      logger.println();
    }
    // Runs once per trader after the last auction, only if auction 0 was a buy left unfilled.
    if(auction==23 && trader.neededMWh[0]>0 && trader.brokersQuantities[0]<trader.neededMWh[0] && trader.orderbooks[0]!=null)
    {
      double mwh = 0;
      double revenue = 0;
      // Auctions 1-22; auction 0 is the reference.
      for(int i=1; i<23; i++)
        for(MarketTransaction mtx : trader.transactions[i])
        {
          mwh += mtx.getMWh();
          revenue += Math.abs(mtx.getMWh())*mtx.getPrice();
        }
      double priceRest = revenue/Math.abs(mwh);
      double priceFirst = WholesaleMarket.getBuyPrice(trader.orderbooks[0], trader.clearedTrades[0], 0.0);
      // Widen the ladder when auction 0's buy price exceeds the later average, otherwise narrow
      // it.
      if(priceFirst>priceRest)
        maxPriceDiff += 0.1;
      else
        maxPriceDiff = Math.max(0, maxPriceDiff-0.1);
      
      bidsUpLogger.println(trader.timeslot+" "+maxPriceDiff+" "+priceFirst+" "+priceRest);
    }
  }
    
  public Double computeAuctionPrice(Competition2014WholesaleTrader trader, int auction)
  {
    Orderbook orderbook = trader.orderbooks[auction];
    ClearedTrade clearedTrade = trader.clearedTrades[auction];
    // Prices the part of the need the broker did not get: buy side for a positive need, sell side
    // otherwise.
    if(trader.neededMWh[auction]>0)
      return WholesaleMarket.getBuyPrice(orderbook, clearedTrade, trader.neededMWh[auction]-trader.brokersQuantities[auction]);
    else
      return WholesaleMarket.getSellPrice(orderbook, clearedTrade, trader.neededMWh[auction]-trader.brokersQuantities[auction]);
  }

  @Override
  public void end(WholesaleTrader trader)
  {
    // bid records only auction-1, so the last auction is recorded here.
    recordAuction((Competition2014WholesaleTrader)trader, 23);
  }
}
