package nl.qualaria.is.powertac.wholesalemarket;

/**
 * The buy and sell limit prices a trader uses for one delivery timeslot.
 */
public class BuySellPrice {

    private final double buy;
    private final double sell;

    public BuySellPrice(double buy, double sell) {
        this.buy = buy;
        this.sell = sell;
    }

    public double getBuy() {
        return buy;
    }

    public double getSell() {
        return sell;
    }
}
