/*
 * Combines several demand/supply functions into one by folding them pairwise from left to right.
 * Each pairwise merge walks upward in total quantity, starting from the sum of both first
 * segments' lower bounds. At each step it takes the current segment pair and checks every other
 * pair whose summed quantity range overlaps it. It finds the lowest quantity at which one of them
 * reaches a higher total revenue, copies the current pair's stretch up to there, and moves on to
 * that pair. The walk stops when no pair takes over.
 */
package nl.qualaria.is.powertac.demandsupply;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class DSAggregation
{
	/**
	 * Folds the list, so [a, b, c] becomes merge(merge(a, b), c); a one-element list returns that
	 * same function object unchanged.
	 */
	public static DemandSupplyFunction aggregateDemandSupplyFunctions(List<DemandSupplyFunction> tariffDemandSupplyFunctions)
	{
		if (tariffDemandSupplyFunctions.isEmpty())
			throw new RuntimeException("No tariff demand/supply functions");
		
		DemandSupplyFunction aggr = null;
		for (DemandSupplyFunction dsf:tariffDemandSupplyFunctions)
		{
			if (aggr==null)
				aggr = dsf;
			else
				aggr = aggregateDemandSupplyFunctions(aggr, dsf);
		}
		
		return aggr;
	}

	private static DemandSupplyFunction aggregateDemandSupplyFunctions(DemandSupplyFunction dsf1, DemandSupplyFunction dsf2)
	{
		ArrayList<DemandSupplySegment> segments = new ArrayList<DemandSupplySegment>();
		
		DemandSupplySegment fs2 = dsf2.segments.get(0);
		DemandSupplySegment fs1 = dsf1.segments.get(0);
			
		SegmentPair currentPair = new SegmentPair(fs1,fs2);
		// The walk starts at the smallest combined quantity; in main that is 2 + 4 = 6.
		double currentQ = fs1.q1+fs2.q1;
		
		// Follow the segment pair with the highest total revenue, switching at the first intersection
		while (currentPair!=null)
		{		
			double maxCurrentQ = currentPair.maxQuantity();
			DemandSupplyFunction cpDSF = currentPair.createDemandSupplyFunction();
			Collection<SegmentPair> overlappingPairs = overlappingPairs(currentQ, maxCurrentQ, dsf1, dsf2); 
			
			// A candidate must switch at or before the end of the current pair; with several
			// candidates the lowest switch quantity wins.
			double qFirstTRI = maxCurrentQ;
			SegmentPair opFirstTRI = null;
			for (SegmentPair op:overlappingPairs)
			{
				if (!op.equals(currentPair))
				{
					DemandSupplyFunction opDSF = op.createDemandSupplyFunction();
					
					// An infinite result means this pair never overtakes the current one within
					// the range, so it is ignored.
					double qInt = qTotalRevIntersection(cpDSF,opDSF,currentQ);
					if (!Double.isInfinite(qInt))
					{
						double trInt = opDSF.totalRevenue(qInt);
						opDSF.marginalRevenue(qInt);
						
						// On a tie in quantity, including a switch exactly at maxCurrentQ, the
						// candidate replaces the earlier choice only if its total revenue there is
						// at least the current pair's.
						if (qInt<qFirstTRI || (qInt==qFirstTRI && (trInt>=cpDSF.totalRevenue(qInt))))
						{
							qFirstTRI = qInt;
							opFirstTRI = op;
						}
					}
				}
			}
			
			// With no successor the rest of the current pair is copied, and the null successor
			// ends the loop.
			double newCurrentQ = opFirstTRI==null?maxCurrentQ:qFirstTRI;
			DemandSupplyFunction newSegments = cpDSF.subFunction(currentQ, newCurrentQ);
			
			for (DemandSupplySegment dss:newSegments.segments)
				segments.add(dss);
			
			currentPair = opFirstTRI;
			currentQ = newCurrentQ;
		}
		
		// The starting total revenue is the sum of both functions' revenues at their lower bounds.
		double revenue0 = dsf1.segments.get(0).totalRevenue0 + dsf2.segments.get(0).totalRevenue0; 
		return new DemandSupplyFunction(segments,revenue0);
	}

	/**
	 * Returns the lowest quantity from minQ at which p2's total revenue rises above p1's, or an
	 * infinite value if it never does.
	 */
	private static double qTotalRevIntersection(DemandSupplyFunction p1, DemandSupplyFunction p2, double minQ)
	{
		double p2minQ = p2.minQuantity();
		// If p2 starts above minQ and is already ahead at its start, the switch happens right
		// there.
		if (p2minQ>minQ && p2.totalRevenue(p2minQ)>p1.totalRevenue(p2minQ))
			return p2minQ;
		
		double q1 = Math.max(minQ, p2.minQuantity());
		double q2 = Math.min(p1.maxQuantity(), p2.maxQuantity());
		DemandSupplyFunction sf1 = p1.subFunction(q1, q2);
		DemandSupplyFunction sf2 = p2.subFunction(q1, q2);
		// Builds p1 minus p2 on the shared range; the first quantity where this difference turns
		// negative is where p2 overtakes.
		DemandSupplyFunction tp1 = sf1.add(sf2.multiply(-1));
		double qfn = tp1.quantityFirstNegative();
		// When p2 never overtakes but reaches further than p1, the walk switches at p1's end so it
		// can carry on along p2.
		if (Double.isInfinite(qfn) && p2.maxQuantity()>p1.maxQuantity())
			return p1.maxQuantity();
		else
			return qfn;
	}

	private static Set<SegmentPair> overlappingPairsFast(double q1, double q2, DemandSupplyFunction dsf1, DemandSupplyFunction dsf2)
	{
		double q2min = dsf2.minQuantity();
		double q2max = dsf2.minQuantity(); 
		
		HashSet<SegmentPair> pairs = new HashSet<SegmentPair>();
		for (DemandSupplySegment dss1:dsf1.segments)
		{
			if (dss1.q2+q2max>=q1 && dss1.q1+q2min<=q2)
			{
				double p1 = q1-dss1.q2;
				int i1 = dsf2.getSegmentIndex(p1);
				double p2 = q2-dss1.q1;
				int i2 = dsf2.getSegmentIndex(p2);

				for (int i=i1;i<i2+1;i++)
				{
					pairs.add(new SegmentPair(dss1,dsf2.segments.get(i)));
				}
			}
		}
		
		return pairs;
	}	

	/**
	 * Tries all n×m segment combinations and keeps each pair whose summed range [dss1.q1+dss2.q1,
	 * dss1.q2+dss2.q2] touches [q1, q2], endpoints included; for example, segments 2–4 and 4–8 sum
	 * to 6–12, which overlaps 6–10.
	 */
	private static Set<SegmentPair> overlappingPairs(double q1, double q2, DemandSupplyFunction dsf1, DemandSupplyFunction dsf2)
	{
		HashSet<SegmentPair> pairs = new HashSet<SegmentPair>();
		for (DemandSupplySegment dss1:dsf1.segments)
		{
			for (DemandSupplySegment dss2:dsf2.segments)
			{
				double s1 = dss1.q1+dss2.q1;
				double s2 = dss1.q2+dss2.q2;
				if (s2>=q1 && s1<=q2)
				{
					pairs.add(new SegmentPair(dss1,dss2));
				}
			}
		}
		
		return pairs;
	}
	
	/**
	 * Merges a two-segment function with a one-segment function and prints the starting revenue
	 * and each resulting segment.
	 */
	public static void main(String[] args)
	{
		DemandSupplyFunction dsf1 = new DemandSupplyFunction(Arrays.asList(new DemandSupplySegment(2,6,4,2), new DemandSupplySegment(4,2,8,0)),0);
		DemandSupplyFunction dsf2 = new DemandSupplyFunction(Arrays.asList(new DemandSupplySegment(4,8,8,4)),0);
		
		DemandSupplyFunction aggr = aggregateDemandSupplyFunctions(Arrays.asList(dsf1,dsf2));
	
		System.out.println("totalRevenue0 = " + aggr.totalRevenue0());
		for (DemandSupplySegment dss:aggr.segments)
		{
			System.out.println(dss);		
		}
	}
}
