/*
 * Bids once per delivery slot, when the current timeslot is exactly three before it: the negated
 * minQuantity divided by 1000, with no limit price. Any other call, or an invalid bid, yields an
 * empty list; end does nothing.
 */
package nl.qualaria.is.powertac.wholesalemarket;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import nl.qualaria.is.powertac.ModularBrokerStrategy;
import nl.qualaria.is.powertac.demandsupply.DemandSupplyFunction;

import org.powertac.common.Timeslot;

public class SimpleWholesaleStrategy extends AbstractWholesaleMarketStrategy
{
  public SimpleWholesaleStrategy(ModularBrokerStrategy strategy)
  {
    super(strategy);
  }

  @Override
  public List<Bid> bid(WholesaleTrader auction, DemandSupplyFunction demSupFunction, Timeslot currentTimeslot)
  {
    if(currentTimeslot.getSerialNumber()==auction.timeslot-3)
    {
      double q = demSupFunction.minQuantity();
      Bid bid = new Bid(-q/1000.0, null, auction.timeslot);
      if(bid.isValid()) return Arrays.asList(bid);
    }

    return Collections.emptyList();
  }

  @Override
  public void end(WholesaleTrader trader)
  {
  }
}
