/*
 * Never trades: bid returns an empty list for every trader and timeslot, and end does nothing, so
 * no order is ever placed and no state is kept.
 */
package nl.qualaria.is.powertac.wholesalemarket;

import java.util.Collections;
import java.util.List;

import nl.qualaria.is.powertac.ModularBrokerStrategy;
import nl.qualaria.is.powertac.demandsupply.DemandSupplyFunction;

import org.powertac.common.Timeslot;

public class DoNothingWholesaleStrategy extends AbstractWholesaleMarketStrategy
{
  public DoNothingWholesaleStrategy(ModularBrokerStrategy strategy)
  {
    super(strategy);
  }

  @Override
  public List<Bid> bid(WholesaleTrader auction, DemandSupplyFunction demSupFunction, Timeslot currentTimeslot)
  {
    return Collections.emptyList();
  }

  @Override
  public void end(WholesaleTrader trader)
  {
  }
}
