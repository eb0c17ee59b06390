/*
 * Supplies the demand-supply function used when bidding for a given timeslot index.
 */
package nl.qualaria.is.powertac.wholesalemarket;

import nl.qualaria.is.powertac.demandsupply.DemandSupplyFunction;

public interface DemandSupplyFunctionInterface {
  public DemandSupplyFunction demandSupplyFunction(Integer timeslot);
}
