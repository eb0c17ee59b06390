/*
 * Per-slot state: MWh needed at each of 24 auctions, plus estClearingPrices[auction][estimator]
 * filled by bid.
 */
package nl.qualaria.is.powertac.wholesalemarket;

public class Competition2014WholesaleTrader extends AbstractWholesaleTrader
{
  double[] neededMWh = new double[24];
  Double[][] estClearingPrices;

  public Competition2014WholesaleTrader(Competition2014WholesaleStrategy ws, Integer timeslot)
  {
    super(ws, timeslot);
    this.estClearingPrices = new Double[24][ws.auctionPriceEstimators.length];
  }
}
