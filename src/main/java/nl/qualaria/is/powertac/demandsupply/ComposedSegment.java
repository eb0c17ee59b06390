/*
 * A piece of a combined curve whose quantity is shared by two segments: quantity1 gives segment1
 * the point whose marginal revenue matches this piece at q, and segment2 takes the rest.
 */
package nl.qualaria.is.powertac.demandsupply;

import java.util.Map;

public class ComposedSegment extends DemandSupplySegment {
    public DemandSupplySegment segment1;
    public DemandSupplySegment segment2;

    public ComposedSegment(double q1, double mr1, double q2, double mr2, DemandSupplySegment segment1, DemandSupplySegment segment2) {
        super(q1, mr1, q2, mr2);
        this.segment1 = segment1;
        this.segment2 = segment2;
    }

    public double quantity1(double q) {
        double mr = marginalRevenue(q);

        // An MR above segment1's start pins it at q1 and one below its end pins it at q2;
        // otherwise segment1's matching quantity is looked up.
        if (mr > segment1.mr1)
            return segment1.q1;
        else if (mr < segment1.mr2)
            return segment1.q2;

        return segment1.quantityForMR(mr);
    }

    public double quantity2(double q) {
        return q - quantity1(q);
    }

    @Override
    public Map<Long, Double> tariffPrices(double q) {
        double quantity1 = quantity1(q);
        double quantity2 = q - quantity1;
        
        var tariffPrices = segment1.tariffPrices(quantity1);
        // When both maps hold the same tariff id, segment2's price replaces segment1's.
        tariffPrices.putAll(segment2.tariffPrices(quantity2));
        return tariffPrices;
    }
}
