/*
 * Writes one whitespace-separated row for each nonzero tariff consumption or production
 * transaction, joined with a subscriber count and the latest weather. SIGNUP and WITHDRAW
 * transactions change that count per tariff and customer name through add, and numCustomers reads
 * it back to split the energy per customer. Each WeatherReport replaces the stored one. Rows carry
 * the timeslot from the last activate call and the weather from the last report received.
 */
package nl.qualaria.is.powertac.logger;

import java.util.HashMap;

import nl.qualaria.is.powertac.GameInterface;

import org.powertac.common.CustomerInfo;
import org.powertac.common.TariffSpecification;
import org.powertac.common.TariffTransaction;
import org.powertac.common.WeatherReport;

public class ProsumptionLogger extends AbstractLogger {
    
    /**
     * Maps a tariff spec id to a customer name to the net number of subscribed customers; signups
     * add and withdrawals subtract, so 50 in and then 20 out leaves 30.
     */
    HashMap<Long,HashMap<String,Integer>> numSubscriptions;
    
    WeatherReport lastWeatherReport;
    
    int currentTimeslot;

    public ProsumptionLogger(GameInterface gi, String logPath) {
        super(logPath + "prosumption.txt");
        
        gi.registerMessageHandler(this, TariffTransaction.class);
        gi.registerMessageHandler(this, WeatherReport.class);
        
        numSubscriptions = new HashMap<Long,HashMap<String,Integer>>();
        
        println("#timeslot tariffID customer prosumption prosumptionPP numCustomers charge price temperature cloudCov windspeed windDirection");
    }

    public void activate(int timeslot) {
        // Rows written after activate(360) are labelled 361, one ahead of the given slot.
        currentTimeslot = timeslot + 1;
    }
    
    public void handleMessage(TariffTransaction ttx){
        TariffTransaction.Type txType = ttx.getTxType();
        
        if(txType == TariffTransaction.Type.CONSUME || txType == TariffTransaction.Type.PRODUCE){
            
            TariffSpecification spec = ttx.getTariffSpec();
            String tariffID = spec == null ? "null" : ""+spec.getId();
            
            CustomerInfo customerInfo = ttx.getCustomerInfo();
            // Spaces in names become underscores so each row keeps one token per column; a missing
            // customer prints as null.
            String customer = customerInfo == null ? "null" : customerInfo.getName().replace(' ', '_');
            
            double prosumption = ttx.getKWh();
            // Transactions with zero kWh write no row, so every logged row has a nonzero
            // prosumption.
            if(prosumption == 0)
                return;
            
            int numCustomers = numCustomers(spec, customerInfo);            
            // Energy per subscribed customer, e.g. 120 kWh over 40 customers gives 3.0; with no
            // recorded subscribers the column is 0.0 rather than a division by zero.
            double prosumptionPP = numCustomers == 0 ? 0.0 : prosumption/numCustomers;
            
            double charge = ttx.getCharge();
            // Price per kWh keeps the sign of the charge: a charge of -12.0 for -100 kWh gives
            // -0.12.
            double price = (prosumption == 0 ? 0.0 : (charge)/Math.abs(prosumption));
            
            double temperature = lastWeatherReport.getTemperature();
            double cloudCover = lastWeatherReport.getCloudCover();
            double windSpeed = lastWeatherReport.getWindSpeed();
            double windDirection = lastWeatherReport.getWindDirection(); 
            
            println(currentTimeslot + " " + tariffID + " " + customer + " " +
                    prosumption + " " + prosumptionPP + " " + numCustomers + " " +
                    charge + " " + price + " " +  
                    temperature + " " + cloudCover + " " + windSpeed + " " + windDirection
                    );
        }
        
        else if(txType == TariffTransaction.Type.SIGNUP){
            add(ttx.getTariffSpec(), ttx.getCustomerInfo(), ttx.getCustomerCount());
        }
        
        else if(txType == TariffTransaction.Type.WITHDRAW){
            add(ttx.getTariffSpec(), ttx.getCustomerInfo(), -ttx.getCustomerCount());
        }
    }
    
    public void handleMessage(WeatherReport wr) {
        lastWeatherReport = wr;
    }
    
    public void add(TariffSpecification spec, CustomerInfo customerInfo, int n){
        HashMap<String,Integer> numSubscriptionsTariff = numSubscriptions.get(spec.getId());
        if(numSubscriptionsTariff == null){
            numSubscriptionsTariff = new HashMap<String,Integer>();
            numSubscriptions.put(spec.getId(), numSubscriptionsTariff);
        }
        Integer oldN = numSubscriptionsTariff.get(customerInfo.getName());
        numSubscriptionsTariff.put(customerInfo.getName(), oldN == null ? n : oldN+n);
    }
    
    /**
     * Returns 0 when the tariff or the customer name has no recorded signup.
     */
    public int numCustomers(TariffSpecification spec, CustomerInfo customerInfo){
        HashMap<String,Integer> numSubscriptionsTariff = numSubscriptions.get(spec.getId());
        if(numSubscriptionsTariff == null)
            return 0;
        Integer n = numSubscriptionsTariff.get(customerInfo.getName());
        return n == null ? 0 : n;
    }
}
