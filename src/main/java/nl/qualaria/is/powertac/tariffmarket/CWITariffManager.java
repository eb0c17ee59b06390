package nl.qualaria.is.powertac.tariffmarket;

import cwi.CWIBroker;

import java.util.ArrayList;
import java.util.HashMap;

import nl.qualaria.is.powertac.tariffmarket.subscriptionsestimation.CustomerData;
import nl.qualaria.is.powertac.tariffmarket.subscriptionsestimation.SubscriptionsEstimator;

import org.powertac.common.CustomerInfo;
import org.powertac.common.HourlyCharge;
import org.powertac.common.Rate;
import org.powertac.common.TariffSpecification;
import org.powertac.common.Timeslot;
import org.powertac.common.enumerations.PowerType;
import org.powertac.samplebroker.PortfolioManagerService;

/**
 * Runs the consumption tariff search when there are more than three brokers and hands smaller
 * games to CWITariffManager2Players.
 */
public class CWITariffManager implements TariffManager {
    
    CWIBroker broker;

    SubscriptionsEstimator consumptionSubscriptionEstimator;
    
    // how far the initial tariff is set from the competitor's price, per kWh
    double initialTariffsCompetitorDifference;
    
    // difference to the competitor's price for the first test tariff
    double testTariffsCompetitorDifference;
    
    // price step when the tariff is too cheap or too expensive
    double testAltTariffDifference;
    
    /**
     * Price step between the first and second test tariff; six of these steps below the current
     * price bound the optimal-price search.
     */
    double testTestTariffDifference;
    
    CWITariffManager2Players tm2;
    
    
    // how long to wait before publishing the initial tariff
    int initialDelay;
    
    // how long to wait after the initial tariff before publishing the first test tariff
    int firstMeasurementDelay;
    
    // how long to keep tariffs fixed during measurements
    int measurementDuration;
    
    // how long to keep tariffs fixed during local search 
    int localSearchStepSize;


    
    boolean findingDecentTariff;
    
    public CWITariffManager(CWIBroker broker) {
        this.broker = broker;
        initialTariffsCompetitorDifference = 0.005;
        testTariffsCompetitorDifference = 0.0;
        testAltTariffDifference = 0.01;
        testTestTariffDifference = 0.01;
        initialDelay = 3;
        firstMeasurementDelay = 24;
        measurementDuration = 24;
        localSearchStepSize = 24;
        phase = 0;
        tm2 = new CWITariffManager2Players(this);
    }
    
    @Override
    public void activate(PortfolioManagerService pms, Timeslot timeslot) {
        // With three or fewer brokers, tm2 handles all tariffs and phase is never advanced here.
        if (broker.getCompetition().getBrokers().size() <= 3) {
            tm2.activate(pms, timeslot);
        }
        else {
            activate2(pms, timeslot);
        }
    }

    // Also written by the optimisation thread of phase 4.
    volatile int phase;
    volatile int tsNextPhase;
    
    HashMap<Long,CustomerData> customerData;
    CustomerInfo primaryCustomer; // used for demand elasticity measurements
    volatile TariffSpecification tariff; // our current tariff

    /**
     * 
     * Phases:
     * 0: Publish solar and wind production tariffs, create the customer data and go to phase -1.
     * 
     * -1: At tsNextPhase publish the initial consumption tariff and go to phase 1.
     * 
     * 1: At tsNextPhase publish the first test tariff and go to phase 2.
     * 
     * 2: If the tariff is too expensive or too cheap, adjust the price and stay in phase 2.
     *    Otherwise record a measurement, publish the second test tariff and go to phase 3.
     * 
     * 3: If the tariff is too expensive or too cheap, adjust the price and go to phase 5.
     *    Otherwise go to phase 4 and, in a separate thread, record a measurement, compute the
     *    optimal tariff, publish it and go to phase 5.
     * 
     * 5: If the tariff is too expensive or too cheap, adjust the price.
     * 
     * A tariff is too expensive when less than 1% of the primary customer's population
     * subscribes, and too cheap when more than 99% subscribes.
    */
    
    public void activate2(PortfolioManagerService pms, Timeslot timeslot) {
        int tsIndex = timeslot.getSerialNumber();
        
        // phase 0: publish production tariffs and schedule the initial consumption tariff
        if (phase == 0) {
            createCustomerData();
            // Publish production tariff
            double productionTariffPrice = Math.max(0.001, 0.023 - broker.getDistributionFee() - 0.015);
            broker.publishTariff(broker.createSolarProductionTariff(productionTariffPrice));
            broker.publishTariff(broker.createWindProductionTariff(productionTariffPrice));

    		// activate runs every timeslot, so leaving phase 0 makes this branch run only once;
    		// the initial consumption tariff waits initialDelay timeslots.
    		phase = -1;
            tsNextPhase = tsIndex + initialDelay;
        }
        // phase -1: publish the initial consumption tariff
        else if (phase == -1 && tsIndex >= tsNextPhase) {
            TariffSpecification t = createInitialTarif();
            broker.publishTariff(t);
            tariff = t;

            phase = 1;
            tsNextPhase = tsIndex + firstMeasurementDelay;
        }
        // phase 1: publish the first test tariff, based on the competition
        else if (phase == 1 && tsIndex >= tsNextPhase) {
            publishNextTariff(createFirstTestTariff(), phase+1, tsIndex + measurementDuration);
        }
   
        // Should a tariff become too expensive (no clients),
        //   publish a lower price.
        // If tariff price is too cheap (all clients), publish a higher price.
        else if (phase == 2 && tsIndex >= tsNextPhase) {
            if (tariffTooExpensive()) {
                publishNextTariff(createCheaperTariff(),phase,tsIndex + localSearchStepSize);
            }
            // phase 2 jumps by localSearchStepSize hours.
            else if (tariffTooCheap()) {
                publishNextTariff(createMoreExpensiveTariff(),phase, tsIndex + localSearchStepSize);
            }
            else {
                recordMeasurement();                
                publishNextTariff(createSecondTestTariff(),phase+1, tsIndex + measurementDuration);
            }
        }
        else if (phase == 3 && tsIndex >= tsNextPhase) {
            if (tariffTooExpensive()) {
                publishNextTariff(createCheaperTariff(),5, tsIndex + localSearchStepSize);
            }
            else if (tariffTooCheap()) {
                publishNextTariff(createMoreExpensiveTariff(),5, tsIndex + localSearchStepSize);
            }
            else {
                // Phase 4 matches no branch, so activate publishes nothing while the thread
                // computes. It is set here, before the thread starts, so that no later activation
                // starts another one.
                phase = 4;
                // start another thread for the time consuming createOptimalTariff() call
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        recordMeasurement();                
                        TariffSpecification optimalTariff = createOptimalTariff();
                        // Todo: estimate wholesale price pattern (lookahead)

                        for (CustomerData cd : customerData.values()) {
                        }                        
                        // The next phase ends measurementDuration after the timeslot that started
                        // the thread, not after the computation finishes.
                        publishNextTariff(optimalTariff,5, tsIndex + measurementDuration);
                    }
                }).start();
            }
        }
        
        else if (phase == 5 && tsIndex >= tsNextPhase){
            if (tariffTooExpensive()) {
                publishNextTariff(createCheaperTariff(),phase, tsIndex + localSearchStepSize);
            }
            else if (tariffTooCheap()) {
                publishNextTariff(createMoreExpensiveTariff(),phase, tsIndex + localSearchStepSize);
            }
        }
        
                if (phase == 5) {
                    for (CustomerData cd : customerData.values()) {
                    }
                }


    }

    private TariffSpecification createInitialTarif() {
        double minPrice = minPrice();
        double price;
        if (Double.isInfinite(minPrice)) {
            price = -0.035 + broker.getDistributionFee();
        }
        else {
            // Undercuts the competitor by initialTariffsCompetitorDifference unless that would be
            // cheaper than -0.028 plus the fee. Example: competitor -0.05 and fee 0.01 give
            // min(-0.045, -0.018) = -0.045.
            price = Math.min(minPrice + initialTariffsCompetitorDifference, -0.028 + broker.getDistributionFee());
        }
        return broker.createConsumptionTariff(price);
    }

    /**
     * The first call publishes; later calls supersede the tariff from the previous call, so tariff
     * may be reassigned only after supersedeTariff has used the old one.
     */
    private void publishNextTariff(TariffSpecification newTariff, int nextPhase, int tsPhaseEnds) {
        if (tariff == null) {
            broker.publishTariff(newTariff);            
        }
        else {
            broker.supersedeTariff(newTariff,tariff);
        }
        tariff = newTariff;
        phase = nextPhase;
        tsNextPhase = tsPhaseEnds;        
    }

    /**
     * Only CentervilleHomes and BrooksideHomes are tracked. primaryCustomer stays null unless a
     * customer named CentervilleHomes exists, and the subscription checks read it.
     */
    private void createCustomerData() {
        ArrayList<CustomerInfo> customers = new ArrayList<CustomerInfo>();
        for (CustomerInfo customer : broker.getCompetition().getCustomers()) {
            String name = customer.getName();
            if (name.equals("CentervilleHomes") || name.equals("BrooksideHomes")) {
                customers.add(customer);
                if (name.equals("CentervilleHomes")) primaryCustomer = customer;
            }
        }
        customerData = new HashMap<Long,CustomerData>();
        for (CustomerInfo customer : customers) {
            customerData.put(customer.getId(), new CustomerData(broker, customer));
        }
    }
    
    private void recordMeasurement() {
        for (CustomerData cd : customerData.values()) cd.recordMeasurement(tariff);                    
    }
    

    /**
     * Reads only the first rate, as the price-step methods below do, so tariffs built here are
     * treated as single-rate.
     */
    private double getPrice(TariffSpecification tariff) {
        return tariff.getRates().get(0).getValue();
    }
    
    private boolean tariffTooCheap() {
        int n = broker.getNumSubscriptions(tariff, primaryCustomer);
        // For a population of 1000, more than 990 subscriptions count as too cheap.
        return n > 0.99 * primaryCustomer.getPopulation();                
    }

    private boolean tariffTooExpensive() {
        int n = broker.getNumSubscriptions(tariff, primaryCustomer);
        // For a population of 1000, fewer than 10 subscriptions count as too expensive.
        return n < 0.01 * primaryCustomer.getPopulation();        
     }


    /**
     * Consumption prices are negative, so subtracting a step makes the tariff more expensive for
     * customers.
     */
    private TariffSpecification createMoreExpensiveTariff() {
        double price = tariff.getRates().get(0).getValue();
        price -= testAltTariffDifference;
        return broker.createConsumptionTariff(price);
    }

    /**
     * Adding a step moves the negative price toward zero, which is cheaper for customers.
     */
    private TariffSpecification createCheaperTariff() {
        double price = tariff.getRates().get(0).getValue();
        price += testAltTariffDifference;
        return broker.createConsumptionTariff(price);
    }

    /**
     * One testTestTariffDifference step more expensive than the tariff measured in phase 2.
     */
    private TariffSpecification createSecondTestTariff() {
        double price = tariff.getRates().get(0).getValue();
        price -= testTestTariffDifference;
        return broker.createConsumptionTariff(price);
    }

    private TariffSpecification createOptimalTariff() {
    	return broker.createConsumptionTariff(optimalPrice(getMaxPrice()));
    }
    
    /**
     * Lower bound for the optimal-price search: six steps below the current price, so -0.05
     * becomes -0.11.
     */
    private double getMaxPrice() {
    	double price = tariff.getRates().get(0).getValue();
        price -= (double)6 * testTestTariffDifference;
        return price;
    }

    private TariffSpecification createFirstTestTariff() {
        double minPrice = minPrice();
        double price;
        if (Double.isInfinite(minPrice)) {
            price = tariff.getRates().get(0).getValue();
        }
        else {
            price = minPrice + testTariffsCompetitorDifference;
        }
        return broker.createConsumptionTariff(price);
    }

    /**
     * @return the highest rate value over all other brokers' consumption tariffs
     * (if not all Rates are fixed, we have to estimate the value from history).
     * If there is no tariff of another broker, return negative infinity.
     */
    public double minPrice()
    {
        double minPrice = Double.NEGATIVE_INFINITY;
        
        for (TariffSpecification tariff : broker.getTariffs(PowerType.CONSUMPTION)) {
            if (!tariff.getBroker().getUsername().equals(broker.getUsername())) {
                double price = minPrice(tariff);
                if (price > minPrice) {
                    minPrice = price;
                }
            }
        }
        
        return minPrice;
    }
    
    /**
     * @return the highest rate value of the tariff, given that for dynamic Rates, 
     * we estimate a possible value. If all Rates are fixed, this is the highest
     * fixed value. For a dynamic Rate, we take the highest value in its history,
     * else the expectedMean, else the minValue.
     */
    public double minPrice(TariffSpecification tariff)
    {
        double minPrice = Double.NEGATIVE_INFINITY;
        
        for (Rate rate : tariff.getRates()) {
            double price;
            if (rate.isFixed()) {
                price = rate.getValue();
            }
            else {
                price = getDynamicValue(rate);
            }
            if (price > minPrice) {
                minPrice = price;
            }
        }     
        
        return minPrice;
    }
    
    /**
     * Falls back from the highest charge in the rate history to expectedMean, then to minValue.
     * The result stays negative infinity only if all three are infinite.
     */
    private double getDynamicValue(Rate rate)
    {
        double value = Double.NEGATIVE_INFINITY;
        for (HourlyCharge hc : rate.getRateHistory()) {
            if (hc.getValue() > value) value = hc.getValue();
        }
        if (Double.isInfinite(value)) value = rate.getExpectedMean();
        if (Double.isInfinite(value)) value = rate.getMinValue();
        return value;
    }

    
    /**
     * Scans prices from -0.03 downward in 0.001 steps while above maxPrice. A maxPrice of -0.11
     * gives about 80 candidates. If maxPrice is -0.03 or higher the loop never runs and -0.065 is
     * returned. Ties keep the earlier, cheaper price.
     */
    private double optimalPrice(double maxPrice) {
        double optimalPrice = -0.065;
        double optimalProfit = Double.NEGATIVE_INFINITY;

        for (double price = -0.03; price > maxPrice; price -= 0.001) {
            double profit = expectedProfit(price);
            if (profit > optimalProfit) {
                optimalProfit = profit;
                optimalPrice = price;
            }
        }
        
        return optimalPrice;
    }

    private double expectedProfit(double price) {
        double ep = 0.0;
        // Sums over the 168 hours of a week.
        for (int i = 0; i < 24*7; ++i) {
            ep += expectedProfit(price, i);
        }
        return ep;
    }
    
    private double expectedProfit(double price, int timeOfWeek) {
        double restQuantity = restQuantity(timeOfWeek);
        double wholesalePrice = wholesalePrice(timeOfWeek);
        double consumptionQuantity = consumptionQuantity(price, timeOfWeek);
        double revenue = consumptionQuantity * (price - broker.getDistributionFee());
        // restQuantity always returns 0, so costs cover only the estimated consumption.
        double costs = (consumptionQuantity + restQuantity) * wholesalePrice;
        return revenue - costs;
    }

    private double consumptionQuantity(double price, int timeOfWeek) {
        double q = 0.0;
        for (CustomerData cd : customerData.values()) {
            // Estimated subscribers times per-member usage. The optimal-price search repeats this,
            // building a new tariff specification for every hour and candidate price.
            q += cd.numSubscriptions(broker.createConsumptionTariff(price)) * consumptionPP(cd.getCustomer(),timeOfWeek);
        }
        return q;
    }


    /**
     * Average bootstrap usage per population member for this hour of the week.
     */
    private double consumptionPP(CustomerInfo customer, int timeOfWeek) {
        // using bootstrap data should be fine here
    	return broker.getAvgBootstrapUsage(customer, timeOfWeek) / customer.getPopulation();
    }


    private double wholesalePrice(int timeOfWeek) {
    	// Divides by 1000 so the wholesale price is compared with per-kWh tariff prices.
    	return broker.getAvgMarketPrice(timeOfWeek) / 1000;
    }
    
	private double restQuantity(int tod) {
		// todo: substract our production from rest
        return 0.0;
	}
    
}
