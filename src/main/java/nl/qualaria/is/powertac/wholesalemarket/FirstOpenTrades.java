package nl.qualaria.is.powertac.wholesalemarket;

import java.util.ArrayList;
import java.util.List;
import java.util.SortedSet;
import java.util.TreeSet;

import org.powertac.common.ClearedTrade;
import org.powertac.common.MarketTransaction;
import org.powertac.common.Orderbook;
import org.powertac.common.OrderbookOrder;

/**
 * Gathers one auction's orderbook and clearing and turns them into a supply side: the cleared
 * volume plus the remaining asks.
 */
class FirstOpenTrades
{
  private Orderbook ob;
  
  private ClearedTrade ct;
    
  private List<MarketTransaction> mts = new ArrayList<MarketTransaction>();

  void setOrderBook(Orderbook ob)
  {
    this.ob = ob;
  }

  void setClearedTrade(ClearedTrade ct)
  {
    this.ct = ct;
  }

  void addMarketTransaction(MarketTransaction mt)
  {
    mts.add(mt);
  }

  SupplySide process()
  {
    // Without an orderbook there is no supply side, and callers receive null.
    if(ob == null) return null;
    double cleared = 0;
    double price = 0;
    HiddenGenco hiddenGenco = null;
    // The cleared volume becomes a hidden supplier. Its price is the clearing price, capped at the
    // limit price of the first remaining ask.
    if(ct != null)
    {
      cleared = ct.getExecutionMWh();
      price = ct.getExecutionPrice();
      if(ob != null)
      {
       SortedSet<OrderbookOrder> asks = ob.getAsks();
       if(asks != null && !asks.isEmpty())
       {
         OrderbookOrder first = asks.first();
         price = Math.min(price, first.getLimitPrice());
       }
      }
      hiddenGenco = new HiddenGenco(price, cleared);
    }
    
    boolean supplyClear = false;
    SortedSet<OrderbookOrder> asks = ob.getAsks();
    SortedSet<Genco> gencos = new TreeSet<Genco>();
    if(asks != null)
    {
      for(OrderbookOrder o: asks)
      {
        if(supplyClear)
        {
          // this order does not clear the market, so we can know the price is at most as high as it
          Genco genco = new Genco(o.getLimitPrice(), -o.getMWh());
          gencos.add(genco);
        }
        else
        {
          // this order may or may not clear the market, so it's the price we need to estimate
          Genco genco = new Genco(o.getLimitPrice(), -o.getMWh());
          gencos.add(genco);
        }
        supplyClear = true;
      }
    }

    return new SupplySide(hiddenGenco, gencos);
  }
}
