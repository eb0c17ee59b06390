/*
 * Plain holder of a quantity q and a price ceiling pmax; SupplySide keeps one beside the listed
 * gencos.
 */
package nl.qualaria.is.powertac.wholesalemarket;

public class HiddenGenco {
    private double q;
    private double pmax;

    public HiddenGenco(double pmax, double q) {
        this.q = q;
        this.pmax = pmax;
    }

    public double getQ() {
        return q;
    }

    public double getPmax() {
        return pmax;
    }
}
