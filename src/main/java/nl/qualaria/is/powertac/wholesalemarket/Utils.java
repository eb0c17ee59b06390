package nl.qualaria.is.powertac.wholesalemarket;

/**
 * Small numeric helpers for the wholesale market code.
 */
public class Utils {

    /**
     * Arithmetic mean of the values; an empty array gives NaN.
     */
    public static double mean(double[] values) {
        double sum = 0;
        for (double x : values)
            sum += x;
        return sum / values.length;
    }
}
