/*
 * Holds a price and a quantity as a plain mutable pair of public doubles.
 */
package nl.qualaria.is.powertac.prosumptionestimation;

public class PriceQuantity {
  public double price;
  public double quantity;

  public PriceQuantity(double price, double quantity) {
    this.price = price;
    this.quantity = quantity;
  }
}
