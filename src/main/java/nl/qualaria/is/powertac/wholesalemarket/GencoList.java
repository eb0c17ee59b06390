/*
 * Holds a price-ordered set of gencos and looks up offer prices around a cumulative quantity. A
 * default list of seven gencos, and the set of their prices, is built when the class loads.
 */
package nl.qualaria.is.powertac.wholesalemarket;

import java.util.HashSet;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

public class GencoList {

    private final SortedSet<Genco> gencos;
    /**
     * Must be declared before defaultPrices and the static block that reads it, since static
     * initialisers run in order.
     */
    public static final GencoList defaultList = getDefault();
    public static final Set<Double> defaultPrices = new HashSet<Double>();
    static {
        for (Genco g : defaultList.gencos) {
            defaultPrices.add(g.getP());
        }
    };

    private static GencoList getDefault() {
        TreeSet<Genco> gencos = new TreeSet<Genco>();
        gencos.add(new Genco(19., 8.));
        gencos.add(new Genco(21., 12.));
        gencos.add(new Genco(23., 12.));
        gencos.add(new Genco(27., 18.));
        gencos.add(new Genco(35., 40.));
        gencos.add(new Genco(38.5, 30.));
        gencos.add(new Genco(75., 2.0E4));
        return new GencoList(gencos);
    }

    public GencoList(SortedSet<Genco> gencos) {
        this.gencos = gencos;
    }

    SortedSet<Genco> getGencos() {
        return gencos;
    }

    /**
     * Sums q in price order and returns the price of the genco before the one whose total first
     * reaches q. With the default list and q 15, totals go 8 then 20, so 19 is returned; q 5 is
     * reached at the first genco, giving defaultLow.
     */
    double getBefore(double q, double defaultLow) {
        double qSum = 0;
        Genco previous = null;
        for (Genco g: gencos) {
            qSum += g.getQ();
            if (qSum >= q) {
                if (previous == null) {
                    return defaultLow;
                }
                return previous.getP();
            }
            previous = g;
        }
        return defaultLow;
    }

    /**
     * Returns the price of the genco whose running total first reaches q, or defaultHigh if the
     * total never does.
     */
    double getAfter(double q, double defaultHigh) {
        double qSum = 0;
        for (Genco g: gencos) {
            qSum += g.getQ();
            if (qSum >= q) {
                return g.getP();
            }
        }
        return defaultHigh;
    }
}
