/*
 * Base broker strategy that keeps a set of pluggable market and estimation modules and drives them
 * once per timeslot. init stores the game interface and then calls the subclass's initModules,
 * which fills the protected module fields. Each activate call works out which future timeslots are
 * open for bidding, then runs prosumption evaluation, the tariff market module, the wholesale
 * module, wholesale price estimation and, if present, total quantity estimation, in that order.
 * Modules that receive this strategy reach the other modules through its public getters, so every
 * getter depends on initModules having set its field.
 */
package nl.qualaria.is.powertac;

import java.util.ArrayList;
import java.util.List;

import joptsimple.OptionSet;

import nl.qualaria.is.powertac.demandsupply.DemandSupplyFunction;
import nl.qualaria.is.powertac.demandsupply.DemandSupplyFunctionFactory;
import nl.qualaria.is.powertac.prosumptionestimation.ProsumptionEstimationEvaluation;
import nl.qualaria.is.powertac.prosumptionestimation.ProsumptionEstimator;
import nl.qualaria.is.powertac.tariffmarket.TariffMarketStrategy;
import nl.qualaria.is.powertac.totalquantityestimation.TotalQuantityEstimation;
import nl.qualaria.is.powertac.totalquantityestimation.TotalQuantityEstimator;
import nl.qualaria.is.powertac.wholesalemarket.Bid;
import nl.qualaria.is.powertac.wholesalemarket.WholesaleMarketStrategy;
import nl.qualaria.is.powertac.wholesalemarket.estimation.WholesalePriceEstimation;
import nl.qualaria.is.powertac.wholesalemarket.estimation.WholesalePriceEstimator;

import org.powertac.common.Competition;
import org.powertac.common.Timeslot;

public abstract class ModularBrokerStrategy implements BrokerStrategy {

    /**
     * Assigned in init; it is null until then, so nothing may use it before init runs.
     */
    public GameInterface gi;

    /* These modules can be set through initModules(). */
    protected TariffMarketStrategy tariffMarketComponent;

    protected WholesaleMarketStrategy wholesaleMarketComponent;

    protected DemandSupplyFunctionFactory demandSupplyFunctionFactory;

    protected ProsumptionEstimationEvaluation peEvaluation;

    protected ProsumptionEstimator pe;

    protected WholesalePriceEstimation wholesalePriceEstimation;

    /**
     * Only some subclasses set these two; getTotalQuantityEstimator returns null when they are not
     * set.
     */
    protected TotalQuantityEstimator totalQuantityEstimator;
    protected TotalQuantityEstimation totalQuantityEstimation;
    
    /**
     * Wall-clock milliseconds recorded at the start of the latest activate call.
     */
    long previousTime;

    /**
     * Must assign peEvaluation, tariffMarketComponent, wholesaleMarketComponent and
     * wholesalePriceEstimation, because activate calls them without null checks; gi is already set
     * when this runs.
     */
    abstract void initModules(OptionSet options);

    @Override
    public void activate(Timeslot timeslot, Timeslot nextSlot) {
        int timeslotIndex = timeslot.getSerialNumber();

        previousTime = System.currentTimeMillis();

        /* Get the times at which we make new bids in numbered timeslots. */
        List<Integer> enabledTimeslots = new ArrayList<Integer>();
        Competition curCompetition = gi.getCompetition();
        if (curCompetition != null) {
            int ahead = curCompetition.getDeactivateTimeslotsAhead();
            int open = curCompetition.getTimeslotsOpen();

            // The window starts ahead slots past the current one and spans open slots, e.g. index
            // 100, ahead 1, open 24 gives 101..124.
            int end = timeslotIndex + ahead + open;
            for (int i = timeslotIndex + ahead; i < end; i++) {
                enabledTimeslots.add(i);
            }

        } else {
            /* No Competition available: fall back to the next 24 timeslots. */
            for (int i = timeslotIndex + 1; i < timeslotIndex + 25; i++) {
                enabledTimeslots.add(i);
            }
        }

        /* Used for updating the performance evaluation and making new estimation. */
        peEvaluation.activate(timeslot, nextSlot);

        /* Tariff market bids */
        tariffMarketComponent.activate(timeslot);

        /* Wholesale market bids */
        List<Bid> bids = wholesaleMarketComponent.activate(timeslot, enabledTimeslots);
        // Bids that fail isValid are only printed and never sent to the game.
        for (Bid x : bids)
            if (x.isValid())
                gi.bid(x);
            else
                System.out.println("bid not valid "+x.getTimeslot()+" "+x.getQuantity()+" "+x.getPrice());

        /* Update evaluation of the WholesalePriceEstimator and make new estimations. */
        wholesalePriceEstimation.activate(timeslotIndex);

        /* Same for the total quantity estimators, where the strategy set them. */
        if (totalQuantityEstimation != null)
            totalQuantityEstimation.activate(timeslotIndex);
    }

    @Override
    public void init(GameInterface broker, OptionSet options) {
        gi = broker;
        // gi must be assigned first, since subclasses pass it into module constructors.
        initModules(options);
    }

    /**
     * @return demandsSupplyFuncitonFactory, which can be used to create
     * a DemandSupplyFunction for a given timeSlot index
     */
    public DemandSupplyFunctionFactory getDemandSupplyFunctionFactory() {
        return demandSupplyFunctionFactory;
    }

    /**
     * @return the used ProsumptionEstimator
     */
    public ProsumptionEstimator getProsumptionEstimator() {
        return pe;
    }

    public DemandSupplyFunction demandSupplyFunction(Integer timeslot) {
        // Combines the factory with the prosumption estimator, both set by initModules.
        return getDemandSupplyFunctionFactory().demandSupplyFunction(timeslot, getProsumptionEstimator());
    }

    public WholesalePriceEstimator getWholesalePriceEstimator() {
        return wholesalePriceEstimation.getActivateEstimator();
    }

    public double estimateWholesaleUnitPrice(double mwh) {
        // Turns the estimator's total price for mwh into a per-unit price by dividing by its
        // absolute size, e.g. 50 for -10 MWh gives 5; with mwh 0 the double division gives NaN or
        // infinity.
        return wholesalePriceEstimation.getActivateEstimator().estimatePrice(mwh,0) / Math.abs(mwh);
    }

    public TotalQuantityEstimator getTotalQuantityEstimator() {
        return totalQuantityEstimator;
    }
}
