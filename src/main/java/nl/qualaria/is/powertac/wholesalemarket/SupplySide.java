/*
 * Pairs an optional hidden genco with a price-ordered set of gencos and renders the supply curve
 * as text, one entry per unit of quantity.
 */
package nl.qualaria.is.powertac.wholesalemarket;

import java.util.SortedSet;

public class SupplySide {
    private final HiddenGenco hiddenGenco;

    private final SortedSet<Genco> gencos;

    public SupplySide(HiddenGenco hiddenGenco, SortedSet<Genco> gencos) {
        super();
        this.hiddenGenco = hiddenGenco;
        this.gencos = gencos;
    }

    public HiddenGenco getHiddenGenco() {
        return hiddenGenco;
    }

    public SortedSet<Genco> getGencos() {
        return gencos;
    }

    @Override
    public String toString() {
        StringBuilder b = new StringBuilder();
        double q;
        double i = 0;
        // Each hidden unit prints as ??. A fractional q rounds the mark count up (q 2.5 gives
        // three), then i is set back to q exactly.
        if (hiddenGenco != null) {
            q = hiddenGenco.getQ();
            while (i < q) {
                b.append(" ??");
                i++;
            }
            i = q;
        }
        double end;
        for (Genco g : gencos) {
            end = i + g.getQ();
            // Prints each genco's integer price once per unit, stopping at position 100, so a
            // genco with a very large q cannot print thousands of entries.
            while (i < end && i < 100) {
                b.append(" " + g.getP().intValue());
                i++;
            }
            i = end;
        }
        return b.toString();
    }

}
