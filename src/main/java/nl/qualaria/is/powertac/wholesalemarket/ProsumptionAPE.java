/*
 * Estimates an auction's clearing price as a per-auction ratio times the estimated total
 * prosumption of the delivery slot, scaled by 1/1000. recordAuction turns the realised price into
 * the same ratio and blends it into the stored one by exponential smoothing.
 */
package nl.qualaria.is.powertac.wholesalemarket;

import nl.qualaria.is.powertac.prosumptionestimation.ProsumptionEstimator;

import org.powertac.common.ClearedTrade;
import org.powertac.common.Orderbook;

public class ProsumptionAPE implements AuctionPriceEstimator
{
  double newObservationWeight;
  ProsumptionEstimator prosumptionEstimator;
  double[] auctionProsumptionRatios;

  public ProsumptionAPE(double newObservationWeight, ProsumptionEstimator prosumptionEstimator)
  {
    this.newObservationWeight = newObservationWeight;
    this.prosumptionEstimator = prosumptionEstimator;
    auctionProsumptionRatios = new double[24];
    // Auction 0 starts at ratio 1; all others start at 0, so they estimate 0 until first recorded.
    auctionProsumptionRatios[0] = 1;
  }
  
  @Override
  public Double estimateAuctionPrice(int timeslot, double mwh, int auction, Competition2014WholesaleTrader trader)
  {
    double estTotalProsumption = prosumptionEstimator.estimateTotalProsumption(trader.timeslot)/1000.0;
    return auctionProsumptionRatios[auction]*estTotalProsumption;
  }

  @Override
  public void recordAuction(Competition2014WholesaleTrader trader, int auction, Double estimation)
  {
    Double actual = computeAuctionPrice(trader, auction);
    // A null price leaves the ratio unchanged.
    if(actual!=null)
    {
      double estTotalProsumption = prosumptionEstimator.estimateTotalProsumption(trader.timeslot)/1000.0;
      double apRatio = actual/estTotalProsumption;
      // Weight 0.1, stored 1.0, observed 1.5 gives 0.9 + 0.15 = 1.05.
      auctionProsumptionRatios[auction] = (1-newObservationWeight)*auctionProsumptionRatios[auction]+newObservationWeight*apRatio;
    }
  }

  public Double computeAuctionPrice(Competition2014WholesaleTrader trader, int auction)
  {
    Orderbook orderbook = trader.orderbooks[auction];
    ClearedTrade clearedTrade = trader.clearedTrades[auction];
    // Same rule as the strategy's: price the unfilled remainder, buy side when the need was
    // positive.
    if(trader.neededMWh[auction]>0)
      return WholesaleMarket.getBuyPrice(orderbook, clearedTrade, trader.neededMWh[auction]-trader.brokersQuantities[auction]);
    else
      return WholesaleMarket.getSellPrice(orderbook, clearedTrade, trader.neededMWh[auction]-trader.brokersQuantities[auction]);
  }

  @Override
  public String toString()
  {
    return getClass().getSimpleName()+"("+newObservationWeight+")";
  }
}
