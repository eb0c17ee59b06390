/*
 * Combines two segments into one curve over their summed quantity. It builds up to three composed
 * pieces: first the segment with the higher starting MR runs until its MR meets the other's, then
 * both advance together, and finally the segment with the lower ending MR runs to its end.
 */
package nl.qualaria.is.powertac.demandsupply;

import java.util.ArrayList;
import java.util.List;

public class SegmentPair {
    public DemandSupplySegment segment1, segment2;

    public SegmentPair(DemandSupplySegment segment1, DemandSupplySegment segment2) {
        this.segment1 = segment1;
        this.segment2 = segment2;
    }

    public double minQuantity() {
        return segment1.q1 + segment2.q1;
    }

    public double maxQuantity() {
        return segment1.q2 + segment2.q2;
    }

    public DemandSupplyFunction createDemandSupplyFunction() {
        List<DemandSupplySegment> newSegments = new ArrayList<>();
        
        double q1 = segment1.q1 + segment2.q1;
        double mr1 = Math.max(segment1.mr1, segment2.mr1);

        double q4 = segment1.q2 + segment2.q2;
        double mr4 = Math.min(segment1.mr2, segment2.mr2);

        DemandSupplySegment s1 = segment1.mr1 > segment2.mr1 ? segment1 : segment2;
        DemandSupplySegment s2 = segment1.mr1 > segment2.mr1 ? segment2 : segment1;

        // r2 is the share of s1's length used before the other segment joins; a flat s1 counts as
        // fully used, which avoids dividing by zero. E.g. A: q 0-10, MR 10-0 and B: q 0-4, MR 6-2
        // give q2 4 at MR 6, q3 12 at MR 2, q4 14.
        double mr2 = Math.max(s2.mr1, s1.mr2);
        double r2 = s1.mr1 == s1.mr2 ? 1 : (s1.mr1 - mr2) / (s1.mr1 - s1.mr2);
        double q2 = q1 + r2 * (s1.q2 - s1.q1);

        s1 = segment1.mr2 < segment2.mr2 ? segment1 : segment2;
        s2 = segment1.mr2 < segment2.mr2 ? segment2 : segment1;

        double mr3 = Math.min(s2.mr2, s1.mr1);
        double r3 = s1.mr1 == s1.mr2 ? 1 : (mr3 - s1.mr2) / (s1.mr1 - s1.mr2);
        double q3 = q4 - r3 * (s1.q2 - s1.q1);

        if (q1 != q2) {
            newSegments.add(new ComposedSegment(q1, mr1, q2, mr2, segment1, segment2));
        }

        if (q2 != q3) {
            newSegments.add(new ComposedSegment(q2, mr2, q3, mr3, segment1, segment2));
        }

        if (q3 != q4) {
            newSegments.add(new ComposedSegment(q3, mr3, q4, mr4, segment1, segment2));
        }

        // If all three pieces have zero length, a single point segment keeps the function
        // non-empty.
        if (newSegments.isEmpty()) {
            newSegments.add(new ComposedSegment(q1, mr1, q1, mr1, segment1, segment2));
        }
            
        return new DemandSupplyFunction(newSegments, segment1.totalRevenue0 + segment2.totalRevenue0, segment1, segment2);
    }

    @Override
    public boolean equals(Object obj) {
        // Equality is reference identity of both segments, so the order of the pair matters.
        SegmentPair other = (SegmentPair)obj;
        return this.segment1 == other.segment1 && this.segment2 == other.segment2;
    }
}
