/*
 * Tracks how many customers are subscribed to each published tariff. On every activate call it
 * writes one row per tariff and per known customer, with the current count and its running
 * average. PUBLISH transactions set up the per-tariff maps, SIGNUP and WITHDRAW change the counts,
 * and a Competition message supplies the customer list the rows iterate over. Message handling is
 * synchronized on the logger, and activate copies the outer map under the same lock before reading
 * it.
 */
package nl.qualaria.is.powertac.logger;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import nl.qualaria.is.powertac.GameInterface;

import org.powertac.common.Competition;
import org.powertac.common.CustomerInfo;
import org.powertac.common.TariffSpecification;
import org.powertac.common.TariffTransaction;

public class TariffSubscriptionLogger extends AbstractLogger {

    Collection<CustomerInfo> customers = new ArrayList<CustomerInfo>();
    
    /**
     * Number of activate calls so far; divisor of the average column.
     */
    int numObservations;
    
    HashMap<Long, TariffSpecification> tariffs;
    HashMap<Long, HashMap<Long,Integer>> subscriptions = new HashMap<Long, HashMap<Long,Integer>>();
    
    /**
     * Per tariff and customer id, the sum of the counts seen at each activate; divided by
     * numObservations it gives the average.
     */
    HashMap<Long, HashMap<Long,Integer>> sumNumSubscriptions = new HashMap<Long, HashMap<Long,Integer>>();
        
    TariffLabeler tariffLabeler;

    public TariffSubscriptionLogger(GameInterface gi, String logPath, TariffLabeler tariffLabeler) {
        super(logPath + "tariffsubscriptions.txt");
        
        this.tariffs = new HashMap<Long, TariffSpecification>();
        this.tariffLabeler = tariffLabeler;

        gi.registerMessageHandler(this, TariffTransaction.class);
        gi.registerMessageHandler(this, Competition.class);
    }

    public void activate(int timeslot) {
        // The counter grows before the sums are printed, so the average already includes this
        // call: counts 10, 20, 30 over three calls give 60/3 = 20.0. A tariff published after two
        // calls with 30 subscribers on the third shows 30/3 = 10.0.
        numObservations++;
                
        HashMap<Long, HashMap<Long,Integer>> subscriptions;
        
        synchronized(this) {
            subscriptions = new HashMap<Long, HashMap<Long,Integer>>(this.subscriptions);
        }
        
        for(Map.Entry<Long, HashMap<Long,Integer>> e1 : subscriptions.entrySet())
            for(Map.Entry<Long,Integer> e2 : e1.getValue().entrySet()){
                HashMap<Long, Integer> hm = sumNumSubscriptions.get(e1.getKey());
                Integer oldSum = hm.get(e2.getKey());
                if(oldSum == null)
                    oldSum = 0;
                hm.put(e2.getKey(), oldSum + e2.getValue());
            }
        
        for(Map.Entry<Long, HashMap<Long,Integer>> e1 : subscriptions.entrySet()){
            Long specId = e1.getKey();
            String label = tariffLabeler.label(tariffs.get(specId));

            HashMap<Long,Integer> specSubscriptions = subscriptions.get(specId);
            HashMap<Long,Integer> specSumNumSubscriptions = sumNumSubscriptions.get(specId);

            // Every known customer gets a row for every tariff, with 0 for customers never
            // subscribed to it.
            for(CustomerInfo cust : customers){

                int n = 0;
                int sumN = 0;
                if(specSubscriptions != null){
                    Integer nn = specSubscriptions.get(cust.getId()); 
                    Integer sumNN = specSumNumSubscriptions.get(cust.getId());

                    if(nn != null)
                        n = nn;
                    if(sumNN != null)
                        sumN = sumNN;
                }

                println(timeslot + " " + label + " " + specId + " " + cust.getId() + " " +
                        cust.getName().replaceAll(" ", "_") + " " + cust.getPowerType() + " " + n + " " + ((double)sumN)/numObservations);
            }   
        }
    }

    synchronized public void handleMessage(TariffTransaction ttx){
        if(ttx.getTxType() == TariffTransaction.Type.PUBLISH){
            tariffs.put(ttx.getTariffSpec().getId(), ttx.getTariffSpec());
            subscriptions.put(ttx.getTariffSpec().getId(), new HashMap<Long,Integer>());
            sumNumSubscriptions.put(ttx.getTariffSpec().getId(), new HashMap<Long,Integer>());
        }

        else if(ttx.getTxType() == TariffTransaction.Type.SIGNUP || ttx.getTxType() == TariffTransaction.Type.WITHDRAW){
            
            // Looks up the map PUBLISH created for this tariff, so a tariff's PUBLISH has to
            // arrive before its signups.
            Integer n = subscriptions.get(ttx.getTariffSpec().getId()).get(ttx.getCustomerInfo().getId());
            if(n == null)
                n = 0;
            // SIGNUP adds and WITHDRAW subtracts the customer count, so 5 subscribers followed by
            // a withdrawal of 2 leaves 3.
            int d = ttx.getTxType() == TariffTransaction.Type.SIGNUP ? ttx.getCustomerCount() : -ttx.getCustomerCount();
            int newN = n+d;
            subscriptions.get(ttx.getTariffSpec().getId()).put(ttx.getCustomerInfo().getId(), newN);
        }
    }

    public void handleMessage(Competition c) {
        customers.addAll(c.getCustomers());
    }    
}
