package nl.qualaria.is.powertac.prosumptionestimation;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

/**
 * Piecewise-linear map from price to quantity. Separation points must be sorted by ascending
 * price. The inverse lookup also expects quantities that do not increase with the index.
 */
public class ProsumptionFunction {
	public List<PriceQuantity> separationPoints;

	public ProsumptionFunction(List<PriceQuantity> separationPoints) {
		this.separationPoints = separationPoints;
	}
	
	/**
	 * Throws RuntimeException for a price outside [minX(), maxX()]. Example: between (2,3) and
	 * (4,1), price 3 gives 3 + (1-3)*(3-2)/(4-2) = 2.
	 */
	public double quantity(double price) {
		int idx = getSegmentIndex(price);
		PriceQuantity sp1 = separationPoints.get(idx);
		PriceQuantity sp2 = separationPoints.get(idx + 1);
		return sp1.quantity + (sp2.quantity - sp1.quantity) * (price - sp1.price) / (sp2.price - sp1.price); // linear interpolation
	}
	
	public double price(double quantity) {
		int idx = getSegmentIndexInverse(quantity);
		PriceQuantity sp1 = separationPoints.get(idx);
		PriceQuantity sp2 = separationPoints.get(idx + 1);
		// A flat segment has no single inverse, so it takes the price of its higher-index end and
		// avoids dividing by zero.
		if (sp1.quantity == sp2.quantity) {
			return sp2.price;
		} else {
			return sp1.price + (sp2.price - sp1.price) * (quantity - sp1.quantity) / (sp2.quantity - sp1.quantity); // linear interpolation
		}
	}

	public int getSegmentIndexInverse(double quantity) {
		return getSegmentIndexInverse(quantity, 0, separationPoints.size() - 1);
	};
	
	private int getSegmentIndexInverse(double quantity, int idx1, int idx2) {
		// TODO: tail-recursion-to-loop conversion
		if (idx1 >= idx2)
			throw new RuntimeException("x = " + quantity + "; separationPoints = " + separationPoints);
		
		// Because idx1 < idx2, idx stays below idx2, so idx + 1 is a valid index.
		int idx = (idx1 + idx2) / 2; // rounded down
		PriceQuantity sp1 = separationPoints.get(idx);
		PriceQuantity sp2 = separationPoints.get(idx + 1);
		
		// quantities are assumed to decrease with the index
		if (sp2.quantity <= quantity && quantity <= sp1.quantity) {
			return idx;
		} else if (quantity > sp1.quantity) {
			return getSegmentIndexInverse(quantity, idx1, idx);
		} else {
			return getSegmentIndexInverse(quantity, idx + 1, idx2);
		}
	}

	public int getSegmentIndex(double price) {
		return getSegmentIndex(price, 0, separationPoints.size() - 1);
	}
	
	private int getSegmentIndex(double price, int idx1, int idx2) {
		// TODO: tail-recursion-to-loop conversion
		if (idx1 >= idx2)
			throw new RuntimeException("x = " + price + "; separationPoints = " + separationPoints);
		
		// Because idx1 < idx2, idx stays below idx2, so idx + 1 is a valid index.
		int idx = (idx1 + idx2) / 2; // rounded down
		PriceQuantity sp1 = separationPoints.get(idx);
		PriceQuantity sp2 = separationPoints.get(idx + 1);
		
		// A price exactly on a shared point fits two segments; whichever is probed first wins.
		// Both give the same interpolated value.
		if (sp1.price <= price && price <= sp2.price) {
			return idx;
		} else if (price < sp1.price) {
			return getSegmentIndex(price, idx1, idx);
		} else {
			return getSegmentIndex(price, idx + 1, idx2);
		}
	}
	
	/**
	 * NaN signals an empty function.
	 */
	public double minX() {
		return separationPoints.isEmpty() ? Double.NaN : separationPoints.get(0).price;
	}
	
	public double maxX() {
		return separationPoints.isEmpty() ? Double.NaN : separationPoints.get(separationPoints.size() - 1).price;
	}
	
	public ProsumptionFunction multiplyByConstant(double c) {
		ArrayList<PriceQuantity> newSeparationPoints = new ArrayList<PriceQuantity>();
		for (PriceQuantity sp: separationPoints) {
			newSeparationPoints.add(new PriceQuantity(sp.price, c * sp.quantity));
		}
		return new ProsumptionFunction(newSeparationPoints);
	}
	
	// Adds the given prosumption functions together.
	// Make sure that the domains of the prosumption functions all end at the same price.
	public static ProsumptionFunction sum(Collection<ProsumptionFunction> prosumptionFunctions) {
		// get the domain
		double x2 = 0;
		// Every operand must have the same maxX, since the merge below depends on them all ending
		// at the same last price. An operand may start at a higher price than the others.
		boolean first = true;
		for (ProsumptionFunction pf : prosumptionFunctions) {
			if (first) {
				x2 = pf.maxX();
				first = false;
			} else if (pf.maxX() == x2) {
			} else {
				throw new RuntimeException("The domains of the operands are not the same.");
			}
		}

		// initialise variables
		ProsumptionFunction[] pfs = prosumptionFunctions.toArray(new ProsumptionFunction[prosumptionFunctions.size()]);
		Iterator<PriceQuantity>[] iterators = new Iterator[pfs.length];
		PriceQuantity[] currentSeparationPoints = new PriceQuantity[pfs.length]; // the current separation point of each prosumption function. Note that these separation points will be sorted by price.
		boolean separationPointsLeft = false;
		for (int i = 0; i < pfs.length; i++) {
			iterators[i] = pfs[i].separationPoints.iterator();
			if (iterators[i].hasNext()) {
				separationPointsLeft = true;
				currentSeparationPoints[i] = iterators[i].next();
			}
		}
		
		ArrayList<PriceQuantity> newSeparationPoints = new ArrayList<PriceQuantity>();
		
		PriceQuantity currentSeparationPoint;
		// Merge step: take the lowest pending price over all operands and emit one point there.
		// Operands with a point at that price contribute its quantity and advance. The others
		// contribute their interpolated value.
		while (separationPointsLeft) {
			// initialise variables for current iteration
			double minX = Double.POSITIVE_INFINITY;
			for (int i = 0; i < pfs.length; i++) {
				currentSeparationPoint = currentSeparationPoints[i];
				double x = currentSeparationPoint.price;
				if (x < minX) minX = x;
			}
			separationPointsLeft = false;
			
			// determine sum over quantities at this x
			double y = 0;
			for (int i = 0; i < pfs.length; i++) {
				currentSeparationPoint = currentSeparationPoints[i];
				if (currentSeparationPoint.price == minX) {
					y += currentSeparationPoint.quantity;
					currentSeparationPoints[i] = iterators[i].hasNext() ? iterators[i].next() : null;
					if (currentSeparationPoints[i] != null) {
						separationPointsLeft = true;
					}
				} else {
					// Skips operands whose domain starts above this price, since quantity() would
					// throw there.
					if (pfs[i].minX() <= minX) {
						y += pfs[i].quantity(minX);
					}
					// An operand still holding an unconsumed point keeps the loop going.
					separationPointsLeft = true;
				}
			}
			
			newSeparationPoints.add(new PriceQuantity(minX, y));
		}
		
		return new ProsumptionFunction(newSeparationPoints);
	}
	
	public static void main(String[] args) {
		// test code for sum function
		ProsumptionFunction pf1 = new ProsumptionFunction(Arrays.asList(new PriceQuantity[]{
				new PriceQuantity(1, 3),
				new PriceQuantity(2, 3),
				new PriceQuantity(4, 1),
		}));
		ProsumptionFunction pf2 = new ProsumptionFunction(Arrays.asList(new PriceQuantity[]{
				new PriceQuantity(2, 1),
				new PriceQuantity(3, 1),
				new PriceQuantity(4, 3),
		}));
		
		System.out.println(sum(Arrays.asList(new ProsumptionFunction[]{pf1, pf2})).separationPoints);
		
		System.out.println(pf1.quantity(2));
	}
}
