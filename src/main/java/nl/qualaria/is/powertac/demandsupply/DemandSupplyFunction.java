/*
 * Represents marginal revenue over quantity as an ordered list of contiguous segments, each given
 * its starting cumulative revenue by every constructor. Point lookups find the segment by binary
 * search and delegate to it. Functions can be clipped, scaled and summed into new ones, and
 * tariffPrices turns a quantity back into per-tariff prices through a linked prosumption function
 * or the segment pair that built the curve.
 */
package nl.qualaria.is.powertac.demandsupply;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import nl.qualaria.is.powertac.prosumptionestimation.ProsumptionFunction;

public class DemandSupplyFunction {

    public List<DemandSupplySegment> segments;

    public ProsumptionFunction prosumptionFunction;
    public long tariffId;
    public DemandSupplySegment segment1;
    public DemandSupplySegment segment2;

    /**
     * One zero-length segment at -expectedQuantity with zero MR, whose starting revenue is
     * expectedRevenue; quantityFixed reports true for this shape.
     */
    public DemandSupplyFunction(double expectedQuantity, double expectedRevenue) {
        segments = new ArrayList<>();
        segments.add(new DemandSupplySegment(-expectedQuantity, 0, -expectedQuantity, 0));
        computeDerivedProperties(expectedRevenue);
    }
    
    public DemandSupplyFunction(List<DemandSupplySegment> segments, double revenue0) {
        this.segments = segments;
        computeDerivedProperties(revenue0);
    }

    public DemandSupplyFunction(List<DemandSupplySegment> segments, double revenue0, ProsumptionFunction prosumptionFunction, Long tariffId) {
        this(segments, revenue0);
        this.prosumptionFunction = prosumptionFunction;
        this.tariffId = tariffId;
    }

    public DemandSupplyFunction(List<DemandSupplySegment> segments, double revenue0, DemandSupplySegment segment1, DemandSupplySegment segment2) {
        this(segments, revenue0); 
        this.segment1 = segment1;
        this.segment2 = segment2;
    }
    
    /**
     * Each segment adds its trapezoid area to the running revenue; e.g. from revenue0 5, a segment
     * over q 0 to 10 with MR 4 to 2 adds 10 * 3 = 30, so the next one starts at 35.
     */
    private void computeDerivedProperties(double revenue0) {
        double revenue = revenue0;
        for (var dss : segments) {
            dss.demandSupplyFunction = this;
            dss.totalRevenue0 = revenue;
            revenue += (dss.q2 - dss.q1) * ((dss.mr2 + dss.mr1) / 2.0);
        }
    }
    public double minQuantity() {
        return segments.get(0).q1;
    }
    
    public double maxQuantity() {
        return segments.get(segments.size() - 1).q2;
    }

    public double marginalRevenue(double quantity) {
        return getSegment(quantity).marginalRevenue(quantity);
    }

    public double totalRevenue(double quantity) {
        var seg = getSegment(quantity);
        return seg.totalRevenue(quantity);
    }

    public DemandSupplySegment getSegment(double quantity) {
        return segments.get(getSegmentIndex(quantity));
    }

    public int getSegmentIndex(double quantity) {
        return getSegmentIndex(quantity, 0, segments.size());
    }    
    
    /**
     * Binary search over the index range [idx1, idx2), assuming segments sorted by quantity. Both
     * segment ends are inclusive, so a shared boundary can match either neighbour, and a quantity
     * outside [minQuantity, maxQuantity] empties the range and throws. E.g. [0,1],[1,2],[2,3] with
     * 2.5: index 1 misses, then [2,3) returns 2.
     */
    private int getSegmentIndex(double quantity, int idx1, int idx2) {
        if (idx1 >= idx2) {
            throw new RuntimeException("quantity = " + quantity + "; segments = " + segments);
        }
        int idx = (idx1 + idx2) / 2;
        var segment = segments.get(idx);
        if (segment.q1 <= quantity && quantity <= segment.q2) {
            return idx;
        }
        if (quantity < segment.q1) {
            return getSegmentIndex(quantity, idx1, idx);
        } else {
            return getSegmentIndex(quantity, idx + 1, idx2);
        }
    }
    
    /**
     * Each touched segment is cut to its overlap with [q1, q2] and its end MRs are re-evaluated,
     * and revenue restarts at totalRevenue(q1). Every segment in range must be a ComposedSegment.
     */
    public DemandSupplyFunction subFunction(double q1, double q2) {
        List<DemandSupplySegment> segments = new ArrayList<>();
        int i1 = getSegmentIndex(q1);
        int i2 = getSegmentIndex(q2);
        for (int i = i1; i < i2+1; i++) {
            ComposedSegment oldSegment = (ComposedSegment) this.segments.get(i);
            double p1 = Math.max(q1, oldSegment.q1);
            double p2 = Math.min(q2, oldSegment.q2);
            segments.add(new ComposedSegment(p1, oldSegment.marginalRevenue(p1), p2, oldSegment.marginalRevenue(p2), oldSegment.segment1, oldSegment.segment2));
        }

        if (prosumptionFunction == null) {
            return new DemandSupplyFunction(segments, totalRevenue(q1), segment1, segment2);
        }
        return new DemandSupplyFunction(segments, totalRevenue(q1), prosumptionFunction, tariffId);
    }

    /**
     * The result holds plain segments and no tariff link or segment pair.
     */
    public DemandSupplyFunction multiply(double c) {
        List<DemandSupplySegment> segments = new ArrayList<>();

        for (var oldSegment : this.segments) {
            segments.add(new DemandSupplySegment(oldSegment.q1, c * oldSegment.mr1, oldSegment.q2, c * oldSegment.mr2));
        }

        return new DemandSupplyFunction(segments, c * this.segments.get(0).totalRevenue0);
    }

  /**
   * Walks both lists like sorted intervals: it emits the overlap of the current pair with summed
   * end MRs, then advances whichever ends first, or both on a tie. Both functions must span the
   * same range. E.g. [0,2],[2,5] plus [0,3],[3,5] gives [0,2],[2,3],[3,5].
   */
  public DemandSupplyFunction add(DemandSupplyFunction other) {
        Iterator<DemandSupplySegment> it1 = this.segments.iterator();
        Iterator<DemandSupplySegment> it2 = other.segments.iterator();
        DemandSupplySegment c1 = it1.next();
        DemandSupplySegment c2 = it2.next();
        List<DemandSupplySegment> newSegments = new ArrayList<>();
        while (c1 != null) {
            double q1 = Math.max(c1.q1, c2.q1);
            double q2 = Math.min(c1.q2, c2.q2);

            newSegments.add(new DemandSupplySegment(q1, c1.marginalRevenue(q1) + c2.marginalRevenue(q1), q2,
                                                    c1.marginalRevenue(q2) + c2.marginalRevenue(q2)));
            boolean n1 = c1.q2 <= c2.q2;
            boolean n2 = c2.q2 <= c1.q2;

            if (n1) {
                c1 = it1.hasNext() ? it1.next() : null;
            }
            if (n2)
                c2 = it2.hasNext() ? it2.next() : null;
        }

        return new DemandSupplyFunction(newSegments, this.totalRevenue0() + other.totalRevenue0());
    }

    public double totalRevenue0() {
        return segments.get(0).totalRevenue0;
    }

        /**
         * Scans in quantity order and returns the first finite value a segment gives; positive
         * infinity means none did.
         */
        public double quantityFirstNegative() {
        for (int i = 0; i < segments.size(); i++) {
            var dss = segments.get(i);
            var fzq = dss.quantityFirstNegative();
            if (!Double.isInfinite(fzq))
                return fzq;
        }
        return Double.POSITIVE_INFINITY;
    }

    /**
     * True only for a single zero-length segment.
     */
    public boolean quantityFixed() {
        if (segments.size() == 1) {
            var it = segments.iterator();
            if (it.hasNext()) {
                var dss = it.next();
                return dss.q1 == dss.q2;
            }
            throw new RuntimeException("Impossible");
        }
        return false;
    }

    /**
     * Negating q1 undoes the sign flip of the expected-quantity constructor: built with 5, q1 is
     * -5 and this returns 5.
     */
    public double neededFixedQuantity() {
        if (segments.size() != 1) 
            throw new RuntimeException("The expected prosumption is not fixed.");

        var it = segments.iterator();
        if (it.hasNext()) {
            var dss = it.next();
            return -dss.q1;
        }
        throw new RuntimeException("Impossible");
    }

    public HashMap<Long, Double> tariffPrices(double q) {
        HashMap<Long, Double> tariffPrices = new HashMap<>();
        if (prosumptionFunction != null) {
            tariffPrices.put(tariffId, prosumptionFunction.price(q));
        } else {
            // Without a prosumption function, the composed segment at q splits q between its two
            // parts, and each part prices its own tariffs.
            ComposedSegment s = (ComposedSegment)getSegment(q);
            tariffPrices.putAll(s.tariffPrices(q));
        }

        return tariffPrices;
    }
}
