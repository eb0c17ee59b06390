/*
 * Holds one linear piece of a marginal revenue curve, running from (q1, mr1) to (q2, mr2), with
 * totalRevenue0 as the total revenue at q1. Total revenue is the area under that line added to
 * totalRevenue0. Callers can read marginal or total revenue at a quantity, or find where total
 * revenue first drops below zero.
 */
package nl.qualaria.is.powertac.demandsupply;

import java.util.Map;

public class DemandSupplySegment
{
	public double q1;
	public double mr1;
	public double q2;
	public double mr2;
	public double totalRevenue0;

	public DemandSupplyFunction demandSupplyFunction;

	public DemandSupplySegment(double q1, double mr1, double q2, double mr2)
	{
		this.q1 = q1;
		this.mr1 = mr1;
		this.q2 = q2;
		this.mr2 = mr2;
	}

	/**
	 * Uses linear interpolation, so segment (2,2,10,-6) at quantity 6 gives rq = 0.5 and mr = 2 +
	 * 0.5·(-8) = -2; quantities outside [q1, q2] throw.
	 */
	public double marginalRevenue(double quantity)
	{
		if (q1<=quantity && quantity<=q2)
		{
			double rq = (quantity-q1)/(q2-q1);
			return mr1 + rq*(mr2-mr1);
		}
		throw new RuntimeException("Quantity outside domain");
	}
	
	public double totalRevenue(double quantity)
	{
		if (q1<=quantity && quantity<=q2)
		{
			double dq = quantity - q1;
			// Trapezoid area: for segment (2,2,10,-6) with totalRevenue0 = 6, quantity 10 gives 6
			// + 8·(2 - 6)/2 = -10.
			return totalRevenue0 + dq*((mr1+marginalRevenue(quantity))/2);
		}
		throw new RuntimeException("Quantity outside domain");		
	}
	
	public double quantityFirstNegative()
	{
		// Revenue is already negative at the segment start.
		if (totalRevenue0<0)
			return q1;
		
		double slopeMr = (mr2-mr1)/(q2-q1);
		
		// Total revenue as a quadratic a*q^2 + b*q + c
		double a = slopeMr/2;
		double b = mr1 - slopeMr*q1;
		double c = totalRevenue0 - a*q1*q1 - b*q1;
		
		double d = b*b-4*a*c;
		if (a==0)
		{
			// Flat marginal revenue: total revenue is the line b*q + c, which is zero at -c/b.
			double q = -c/b;
			if (q1<=q && q<q2 && marginalRevenue(q)<0)
				return q;
		}
		else if (d>=0)
		{
			double dSq = Math.sqrt(d);
			double q = (-b-dSq)/(2*a);
			// A root counts only inside [q1, q2) and only where marginal revenue is negative,
			// meaning total revenue is falling through zero; for the segment in main, a = -0.5, b
			// = 4, c = 0, and the root is 8 with mr(8) = -4.
			if (q1<=q && q<q2 && marginalRevenue(q)<0)
				return q;
			else 
			{
				q = (-b+dSq)/(2*a);
				if (q1<=q && q<q2 && marginalRevenue(q)<0)
					return q;
			}
		}
	
		return Double.POSITIVE_INFINITY;
	}
	
	/**
	 * Inverts marginalRevenue for a falling line; for (2,2,10,-6), mr = -2 gives 2 + 8·(-4)/(-8) =
	 * 6.
	 */
	public double quantityForMR(double mr)
	{
		if (mr2<=mr && mr<=mr1)
			return q1+(q2-q1)*(mr-mr1)/(mr2-mr1);
		else
			throw new RuntimeException("Marginal revenue out of bounds: mr = " + mr + "; mr2 = " + mr2 + "; mr1 = " + mr1);
	}
	
	public Map<Long,Double> tariffPrices(double q)
	{
		// Needs the demandSupplyFunction field to be assigned first, because the constructor
		// leaves it null.
		return demandSupplyFunction.tariffPrices(q);
	}
	
	@Override
	public String toString()
	{
		return "<" + q1 + ", " + mr1 + "> - <" + q2 + ", " + mr2 + ">";
	}
	
	public static void main(String[] args)
	{
		DemandSupplySegment dss = new DemandSupplySegment(2,2,10,-6);
		dss.totalRevenue0 = 6;
		double q0 = dss.quantityFirstNegative();
		System.out.println(q0 + " " + dss.totalRevenue(q0));
	}
}
