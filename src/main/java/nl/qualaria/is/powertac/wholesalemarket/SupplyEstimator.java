package nl.qualaria.is.powertac.wholesalemarket;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.SortedSet;
import java.util.TreeSet;

/**
 * Models supply as one bucket per whole MWh, each holding the last 20 price observations; a
 * bucket's median is the price at that quantity. Its methods are synchronized, since
 * UpdatedWholesaleManager logs it on its own thread while bids add to it and read it.
 */
class SupplyEstimator
{
  private int maxIndex;
  // one list of recent price estimates per quantity step

  private List<MaxLengthList<Double>> estimates;

  private static final int length = 20;

  private boolean defaultGencos = false;

  SupplyEstimator(double maxQ)
  {
    // Truncates: a maxQ of 7.9 gives 7 buckets covering 0 to 6 MWh.
    maxIndex = qtoi(maxQ);
    estimates = new ArrayList<MaxLengthList<Double>>(maxIndex);
    for(int i = 0; i < maxIndex; i++)
      estimates.add(new MaxLengthList<Double>(length));
  }

  /**
   * 
   * @return The predicted genco distribution combined from predicted price and quantity of supply.
   */
  synchronized GencoList getGencoList()
  {
    // Once default prices have been detected, this never recomputes.
    if(defaultGencos) return GencoList.defaultList;
    TreeSet<Genco> gencos = new TreeSet<Genco>();
    HashMap<Double, Integer> counts = new HashMap<Double, Integer>();
    ArrayList<Double> prices = new ArrayList<Double>();
    SortedSet<Double> priceBoundary = new TreeSet<Double>();
    int matches = 0;
    for(int i = 0; i < maxIndex; i++)
    {
      double price = getPrice(i);
      prices.add(price);
      Integer count = counts.get(price);
      if(count == null)
      {
        counts.put(price, 1);
      }
      else
      {
        counts.put(price, count+1);
        // count holds the previous tally, so a price becomes a boundary from its fifth bucket on.
        // matches counts occurrences, not distinct prices: one default price filling 7 buckets
        // reaches 3 at its seventh.
        if(count > 3)
        {
          if(GencoList.defaultPrices.contains(price))
          {
            matches++;
            if(matches > 2)
            {
              defaultGencos = true;
              System.out.println("using default genco settings");
              return GencoList.defaultList;
            }
          }
          priceBoundary.add(price);
        }
      }
    }

    // For each boundary, index moves to the first sorted bucket priced above it. The quantity
    // since the last boundary becomes that supplier's size: five buckets at 10 give a supplier
    // (10, 5 MWh).
    Collections.sort(prices);
    int index = 0;
    double lastQ = 0.0;
    for(Double p : priceBoundary)
    {
      for(; index < maxIndex; index++)
      {
        if(prices.get(index) > p) break;
      }
      double qNow = itoq(index);
      double gencoQ = qNow-lastQ;
      lastQ = qNow;
      gencos.add(new Genco(p, gencoQ));
    }
    
    return new GencoList(gencos);
  }
  
  private double itoq(int index)
  {
    return index*1.0;
  }

  synchronized void addData(SupplySide supply)
  {
    HiddenGenco hiddenGenco = supply.getHiddenGenco();
    int i=0;
    double q = itoq(i);
    double qSum = 0.0;
    if(hiddenGenco!=null)
    {
      double qGenco = hiddenGenco.getQ();
      double pmax = hiddenGenco.getPmax();
      qSum += qGenco;
      // The hidden supplier is filled first, then the others in set order. Bucket i gets the price
      // of the supplier whose running total first exceeds i. A hidden quantity of 2.5 fills
      // buckets 0, 1 and 2.
      for(; q<qSum && i<maxIndex; i++,q=itoq(i))
        estimates.get(qtoi(q)).add(pmax);
    }
    for(Genco g : supply.getGencos())
    {
      qSum += g.getQ();
      for(; q<qSum && i<maxIndex; i++,q=itoq(i))
        estimates.get(qtoi(q)).add(g.getP());
    }
  }

  private static int qtoi(double qmax)
  {
    return (int)qmax;
  }

  /**
   * 
   * @param quantity
   *          supplied quantity whose price is estimated
   * @return median price estimate for the quantity step
   */
  synchronized double getPrice(double quantity)
  {
    int index = qtoi(quantity);
    // Quantities past the range use the last bucket.
    if(index>=maxIndex) return getPrice(maxIndex-1);
    return pickmedian(estimates.get(index));
  }

  /**
   * 
   * @param list
   *          Supply price estimates in a bucket
   * @return median value, for now from a single bucket
   */
  private double pickmedian(ArrayList<Double> list)
  {
    // An empty bucket reports a price of 0.
    if(list.isEmpty()) return 0d;
    Collections.sort(list);
    // For even sizes this picks the upper middle: with 4 entries, index 2.
    int mid = list.size()/2;
    return list.get(mid);
  }

  /**
   * Only grows the list. Buckets beyond a smaller maxQ are kept but no longer read.
   */
  synchronized void setMaxQ(double maxQ)
  {
    int oldSize = estimates.size();
    int qtoi = qtoi(maxQ);
    for(int i = oldSize; i < qtoi; i++)
      estimates.add(new MaxLengthList<Double>(length));
    maxIndex = qtoi;
  }

  synchronized void log(int slot, PrintWriter writer)
  {
    writer.print(slot);
    int qtoi = qtoi(maxIndex);
    for(int i = 0; i < qtoi; i++)
      writer.print(" "+getPrice(i));
    writer.println();
  }

}
