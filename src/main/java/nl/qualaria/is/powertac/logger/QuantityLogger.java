/*
 * Sums energy per timeslot from wholesale, tariff and balancing transactions and writes one row
 * each time activate is called. Wholesale quantities are stored under each transaction's own
 * timeslot index and stay in their maps after being written. The tariff and balancing sums cover
 * everything received since the previous activate and are then cleared by reset.
 */
package nl.qualaria.is.powertac.logger;

import java.util.HashMap;

import nl.qualaria.is.powertac.GameInterface;

import org.powertac.common.BalancingTransaction;
import org.powertac.common.MarketTransaction;
import org.powertac.common.TariffTransaction;

public class QuantityLogger extends AbstractLogger {

    /**
     * Wholesale kWh keyed by the transaction's timeslot index; reset leaves these maps untouched.
     */
    HashMap<Integer, Double> wholesaleConsumption =
            new HashMap<Integer, Double>();
    HashMap<Integer, Double> wholesaleProduction =
            new HashMap<Integer, Double>();

    double tariffProduction;
    double tariffConsumption;

    double balancingQuantity;

    public QuantityLogger(GameInterface gi, String logPath) {
        super(logPath + "quantity.txt");

        gi.registerMessageHandler(this, MarketTransaction.class);
        gi.registerMessageHandler(this, TariffTransaction.class);
        gi.registerMessageHandler(this, BalancingTransaction.class);

        reset();

        println("#timeslot wholesaleSold wholesaleBought tariffConsumption tariffProduction balancingQuantity");
    }

    public void activate(int timeslot) {
        // Only the entry for the given timeslot is read; a slot with no trades prints 0.0.
        double wholesaleConsumption = wholesaleQuantity(this.wholesaleConsumption, timeslot);
        double wholesaleProduction = wholesaleQuantity(this.wholesaleProduction, timeslot);

        println(timeslot + " " + wholesaleConsumption + " " + wholesaleProduction + " " +
                tariffConsumption + " " + tariffProduction + " " + balancingQuantity);

        reset();
    }

    private double wholesaleQuantity(HashMap<Integer, Double> cat, int timeslot) {
        Double q = cat.get(timeslot);
        return (q == null ? 0.0 : q);
    }

    private void put(HashMap<Integer, Double> cat, int timeslot, double q) {
        double oldQ = wholesaleQuantity(cat, timeslot);
        cat.put(timeslot, oldQ + q);
    }

    private void reset() {
        tariffProduction = 0.0;
        tariffConsumption = 0.0;

        balancingQuantity = 0.0;
    }

    public void handleMessage(MarketTransaction mtx) {
        // MWh are turned into kWh, so 0.5 MWh is logged as 500.0; the sign of the MWh picks the
        // map.
        double q = mtx.getMWh() * 1000;

        if (mtx.getMWh() < 0.0)
            put(wholesaleConsumption, mtx.getTimeslotIndex(), q);

        else
            put(wholesaleProduction, mtx.getTimeslotIndex(), q);
    }

    public void handleMessage(TariffTransaction ttx) {
        TariffTransaction.Type type = ttx.getTxType();

        if (type == TariffTransaction.Type.CONSUME) {
            // Only CONSUME and PRODUCE transactions add to a sum here.
            tariffConsumption += ttx.getKWh();
        } else if (type == TariffTransaction.Type.PRODUCE) {
            tariffProduction += ttx.getKWh();
        }
    }

    public void handleMessage(BalancingTransaction ttx) {
        // The sign is flipped, so a transaction of -200 kWh adds 200 to the balancing column.
        balancingQuantity -= ttx.getKWh();
    }
}
