/*
 * Immutable order for one delivery timeslot, holding a quantity in MWh and a price that may be
 * null.
 */
package nl.qualaria.is.powertac.wholesalemarket;

/**
 * Represents a trade for getting registered in the AuctionHandleragent.
 */
public class Bid {

    private final double quantity;
    private final Double price;
    private final int timeslot;

    public Bid(double quantity, Double price, int timeslot) {
        this.quantity = quantity;
        this.price = price;
        this.timeslot = timeslot;
    }

    public double getQuantity() {
        return quantity;
    }

    public int getTimeslot() {
        return timeslot;
    }

    public Double getPrice() {
        return price;
    }

    /**
     * Rejects NaN values and quantities whose size is below 0.01 MWh, so 0.005 and -0.005 are
     * invalid while -0.02 passes; a null price is accepted.
     */
    public boolean isValid() {
        return !Double.isNaN(quantity) &&
                (price == null || (!Double.isNaN(price))) && Math.abs(quantity) >= 0.01;
    }


    @Override
    public String toString() {
        return timeslot+" "+quantity+"MWh " + price;
    }
}
