/*
 * Trades one delivery slot by asking an UpdatedWholesaleManager how much to hold and at what
 * prices, placing bids on each call, and forwarding every order, transaction, cleared trade and
 * orderbook to the manager tagged with the current timeslot and a first-auction flag. Transactions
 * are totalled into quantity and cost, and end hands the totals and a text log to the manager.
 * Until bid is first called, currentTimeslot is 0.
 */
package nl.qualaria.is.powertac.wholesalemarket;

import java.util.ArrayList;
import java.util.List;

import nl.qualaria.is.powertac.GameInterface;
import nl.qualaria.is.powertac.demandsupply.DemandSupplyFunction;

import org.powertac.common.ClearedTrade;
import org.powertac.common.MarketPosition;
import org.powertac.common.MarketTransaction;
import org.powertac.common.Orderbook;
import org.powertac.common.Timeslot;

public class UpdatedCWIWolesaleTrader extends WholesaleTrader
{

  private UpdatedWholesaleManager manager;
  private final StringBuilder log; // multiline print for file
  private final StringBuilder orderlog; // multiline print for file
  /**
   * Signed sum of transaction MWh; pBalance sums price times absolute MWh.
   */
  private double qBalance; // mwh
  private double pBalance; // eur

  private double qObjective; // mwh

  private int currentTimeslot;

  private BuySellPrice buySellPrice;

  /**
   * null before the first bid call, true between the first and second, false after; isFirst is
   * true only in the middle state.
   */
  private Boolean first;

  private static final int NBIDS = 8;

  /** New line for this platform. */
  public static String newline = System.getProperty("line.separator");

  public UpdatedCWIWolesaleTrader(Integer timeslot,
                                  UpdatedWholesaleManager updatedWholesaleManager)
  {
    super(timeslot);
    manager = updatedWholesaleManager;
    qBalance = 0;
    pBalance = 0;

    orderlog = new StringBuilder("");
    log = new StringBuilder("==================================");
    log.append(newline);
    log.append("Log for trader " + timeslot);
    log.append(newline);
    first = null;
  }

  public List<Bid> bid(DemandSupplyFunction demSupFunction,
                       Timeslot currentTimeslot)
  {
    this.currentTimeslot = currentTimeslot.getSerialNumber(); // for
                                                              // convenience

    int ts = timeslot;
    int slotsLeft = ts - this.currentTimeslot;
    double newQ = demSupFunction.neededFixedQuantity() / 1000.0;

    // how much Q to end up with?
    double qTotal = manager.getQTotal(ts);

    // how much Q to trade this timeslot?
    double qThisSlot = manager.getQ(ts, qTotal, newQ, slotsLeft, qBalance);

    // Which prices for trades this slot?
    if(buySellPrice == null)
    {
      // Fetched once, from the first call's qThisSlot, and reused for every later auction of this
      // slot.
      buySellPrice = manager.getBuySellPrice(qThisSlot);
    }

    // qObjective only feeds the log.
    if(newQ != qObjective)
    {
      qObjective = newQ;
    }

    log.append(slotsLeft);
    log.append(" ");
    log.append(qObjective);
    log.append(" ");
    log.append(qBalance);
    log.append(newline);

      double tradeQ = qThisSlot - qBalance; // how much energy to trade now
                                            // (signed, positive for buy)
      List<Bid> result = new ArrayList<Bid>();

      if(tradeQ > 0) // buy energy
      {
        double buyPrice = buySellPrice.getBuy();
        
        // First call with more than 20 slots left: one bid at the plain negated buy price, without
        // scaling or extra bids.
        if(first==null && slotsLeft>20)
        {
          Bid bid = new Bid(tradeQ, -buyPrice, ts);
          if(bid.isValid())
            result.add(bid);          
        }
        else {
          
          // price factor grows as delivery approaches
          double f; 
          // f rises as delivery nears and jumps for 0-2 slots left: 23 gives about 1.04, 12 gives
          // 1.5, 3 gives 1.875, 2 gives about 2.92.
          if (slotsLeft<3) {
            f = 3.0 - ((double) slotsLeft/24.0);
          }
          else {
            f = 2.0 - ((double) slotsLeft/24.0);
          }
          double price = -f * buyPrice;
        
          Bid bid = new Bid(tradeQ, price, ts);
          
          if(bid.isValid())
            result.add(bid);
          
          // in competition mode, add minimum-size bids at stepped prices
          if(GameInterface.competition)
          {
            // Eight steps of 3.75% each move the price toward zero, ending at 70% of it: -30 ends
            // at -21. Each extra bid buys the minimum size.
            double deltaPrice = 0.3 * price / NBIDS;
            for(int i = 0; i < NBIDS; i++)
            {
              price -= deltaPrice;
              Bid additional = new Bid(WholesaleMarket.getBidMinMWh(), price, ts);
              if(additional.isValid())
                result.add(additional); 
            }
          }

        }  // end else (first)

      }
      else
      // sell energy
      {
        // A tradeQ of exactly 0 also lands here; whether such a bid is kept depends on isValid.
        double sellPrice = buySellPrice.getSell();
        Bid bid = new Bid(tradeQ, sellPrice, ts);
        if(bid.isValid())
          result.add(bid);
      }

      placedBids(result);
      // Set after placedBids, so orders from the first call are reported with isFirst false, while
      // messages arriving until the next call report true.
      if(first==null)
        first = true;
      else
        first = false;
      return result;
  }

  private boolean isFirst()
  {
    return first!=null && first;
  }
  
  private void placedBids(List<Bid> bids)
  {
    for(Bid bid : bids)
    {
      manager.orderPlaced(bid, currentTimeslot, isFirst());
      // Each order line starts with the number of slots ahead of delivery.
      orderlog.append(bid.getTimeslot() - currentTimeslot + " " + bid);
      orderlog.append(newline);
    }
  }

  @Override
  public void handleMessage(MarketTransaction mtx)
  {
    double price = mtx.getPrice();
    double mWh = mtx.getMWh();
    log.append("mtx: " + mWh + " @ " + price).append(newline);

    // accumulate traded quantity and cost
    qBalance += mWh; // mwh
    // Cost is price times absolute MWh, so it keeps the transaction price's sign.
    pBalance += price * Math.abs(mWh); // eur
    
    manager.marketTransaction(mtx, currentTimeslot, isFirst());
  }

  @Override
  public void handleMessage(MarketPosition mp)
  {
  }

  @Override
  public void handleMessage(ClearedTrade ct)
  {
    manager.clearedTrade(ct, currentTimeslot, isFirst());
  }

  @Override
  public void handleMessage(Orderbook ob)
  {
    manager.orderBook(ob, currentTimeslot, isFirst());
  }

  @Override
  public void end()
  {
    log.append("end").append(newline);
    log.append("qBalance: " + qBalance + " pBalance: " + pBalance);
    log.append(newline);
    // Average price per MWh; with nothing traded, 0/0 logs NaN.
    log.append(pBalance / qBalance + " eur/mwh qObj: " + qObjective);
    log.append(newline).append("==================================").append(newline);
    log.append(orderlog.toString());
    // Hands the final position and the whole log to the manager.
    manager.end(timeslot, qBalance, log.toString());
  }

}
