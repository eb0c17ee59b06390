/*
 * Runs several total-quantity estimators side by side and logs, for each timeslot, the MWh
 * actually traded next to each estimator's forecast for it. Each activate call first lets every
 * estimator update. It then writes the line for the current timeslot, using forecasts stored one
 * call earlier, and finally stores fresh forecasts for the next timeslot. Traded volume is summed
 * from ClearedTrade messages, and log lines are appended on one background thread, so they are
 * written in call order.
 */
package nl.qualaria.is.powertac.totalquantityestimation;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import nl.qualaria.is.powertac.GameInterface;

import org.powertac.common.ClearedTrade;

/**
 * Responsible for running and manipulating a list of total
 * quantity estimators.
 */
public class TotalQuantityEstimation {

    GameInterface gi;
    TotalQuantityEstimator[] estimators;
    /**
     * Forecasts keyed by the timeslot they target, holding one value per estimator in constructor
     * order.
     */
    HashMap<Integer, double[]> estimatedMWh;
    HashMap<Integer, Double> tradedMWh;    
    File logFile;
    private ExecutorService service;

    public TotalQuantityEstimation(GameInterface gi, TotalQuantityEstimator... estimators) {
        this.gi = gi;
        this.estimators = estimators;
        tradedMWh = new HashMap<Integer, Double>();
        estimatedMWh = new HashMap<Integer, double[]>();
        gi.registerMessageHandler(this, ClearedTrade.class);

        // No separator is added, so the log path must already end with one.
        logFile = new File(gi.getLogger().getLogPath() + "tqe.txt");
        service = Executors.newSingleThreadExecutor();
    }

    public void activate(int timeslot) {

        // notify estimators of the new timeslot
        for(int i=0; i<estimators.length; i++) {
            estimators[i].activate(timeslot);
        }
        
        // write out estimations for timeslot j=timeslot
        double tradedMWh = getTradedMWh(timeslot);
        String output = timeslot+" "+tradedMWh;
        // Null on the first activation, or when the previous timeslot was never activated; the
        // line then holds only the timeslot and the traded MWh.
        double[] estimatedMWh = this.estimatedMWh.get(timeslot);
        if(estimatedMWh != null) {
            for(int i=0; i<estimatedMWh.length; i++) {
                output += " "+estimatedMWh[i];
            }
        }
        println(output);

        // calculate new estimations for all available estimators for one-hour ahead        
        int tsEst = timeslot+1;
        double[] estimations = new double[estimators.length];
        for(int i=0; i<estimators.length; i++) {
            estimations[i] = estimators[i].estimateTotalMWh(tsEst);
        }        
        this.estimatedMWh.put(tsEst, estimations);
    }

    public void handleMessage(ClearedTrade trade) {
        int timeslot = trade.getTimeslotIndex();
        Double MWh = tradedMWh.get(timeslot);
        // Several cleared trades for one timeslot add up: 10 MWh and then 5 MWh store 15.
        tradedMWh.put(timeslot, MWh==null ? trade.getExecutionMWh() : MWh+trade.getExecutionMWh());
    }

    private double getTradedMWh(int timeslot) {
        Double tradedMWh = this.tradedMWh.get(timeslot);
        if(tradedMWh == null)
            return 0.;
        return tradedMWh;
    }

    protected void println(String line) {
        // The single-thread executor runs tasks in submission order, and each task reopens the
        // file in append mode.
        service.execute(new Runnable() {
            public void run() {
                PrintWriter out;
                try {
                    out = new PrintWriter(new BufferedWriter(new FileWriter(logFile, true)));
                    out.println(line);
                    out.close();                    
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });
    }

}
