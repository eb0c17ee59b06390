/*
 * Holds one genco's offer price p and an estimated quantity q, ordered by price with null prices
 * first.
 */
package nl.qualaria.is.powertac.wholesalemarket;

class Genco implements Comparable<Genco> {
    private double q;
    private Double p;
    private int confidence;

    Genco(Double p, double q) {
        this.p = p;
        this.q = q;
        this.confidence = 1;
    }

    double getQ() {
        return q;
    }

    Double getP() {
        return p;
    }

    /**
     * Confidence starts at 1 and each updateQ adds one, so this turns true only after five
     * updates.
     */
    boolean isConfident() {
        return confidence > 5;
    }

    @Override
    public String toString() {
        return "Genco [q=" + q + ", p=" + p + ", confidence=" + confidence
                + "]";
    }

    public void updateQ(double newQ) {
        // Running mean: with confidence 1, q 8 and newQ 10, q becomes (8 + 10) / 2 = 9 and
        // confidence 2.
        q = (confidence * q + newQ) / (++confidence);
    }

    @Override
    public int compareTo(Genco o) {
        if (p == null && o.p == null) {
            return 0;
        }
        if (p == null) {
            return -1;
        }
        if (o.p == null) {
            return 1;
        }
        return p.compareTo(o.p);
    }
}
