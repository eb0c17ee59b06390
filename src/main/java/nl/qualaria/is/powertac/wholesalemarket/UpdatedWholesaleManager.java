/*
 * Collects the first cleared trade, order book and market transactions seen for each delivery
 * timeslot and, when end is called, turns them into supply-side data for a SupplyEstimator. Record
 * methods store data only when first is true, through getFirstOpenTrade, which creates each slot's
 * record on demand under the object lock. A MarketBootstrapData message sets the default low and
 * high prices and maxQ, which feed the genco price lookups in getBuySellPrice. Log files are
 * appended on one background thread, so the writes run in the order end submitted them.
 */
package nl.qualaria.is.powertac.wholesalemarket;

import java.io.BufferedWriter;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import nl.qualaria.is.powertac.GameInterface;
import nl.qualaria.is.powertac.ModularBrokerStrategy;

import org.powertac.common.ClearedTrade;
import org.powertac.common.MarketTransaction;
import org.powertac.common.Orderbook;
import org.powertac.common.msg.MarketBootstrapData;

public class UpdatedWholesaleManager {
	
	private ModularBrokerStrategy strategy;
	private double maxQ = 200;
	/**
	 * Keyed by delivery timeslot index; each entry gathers that slot's first-seen market data
	 * until end processes it.
	 */
	private final Map<Integer,FirstOpenTrades> firstOpenTrades;
	private SupplyEstimator supplyEstimator;
	private GencoList gencos;
	private final MaxLengthList<Double> feedback;
	/**
	 * Timeslots for which getQ has already been called; only the first call per slot may return
	 * qTotal.
	 */
	private final HashSet<Integer> traders = new HashSet<Integer>();
	
	private String logPath;

	private ExecutorService service;

	private String logPath2;
	
	public UpdatedWholesaleManager(GameInterface broker, ModularBrokerStrategy strategy) {
		this.logPath = broker.getLogger().getLogPath() + "tradeLog.txt";
		this.logPath2 = broker.getLogger().getLogPath() + "gencoLog.txt";
		this.firstOpenTrades = new HashMap<Integer,FirstOpenTrades>();
		this.supplyEstimator = new SupplyEstimator(maxQ);
		this.gencos = GencoList.defaultList;
		this.feedback = new MaxLengthList<Double>(5);
		
		// A single thread runs the logging tasks one after another, so appends from successive end
		// calls never interleave and file I/O stays off the caller's thread.
		this.service = Executors.newSingleThreadExecutor();

		this.strategy = strategy;

		// Registers this object so the broker can deliver MarketBootstrapData to handleMessage.
		broker.registerMessageHandler(this, MarketBootstrapData.class);
	}

	/**
	 * Synchronized so two callers for the same new slot share one record instead of each putting
	 * its own into the map.
	 */
	private synchronized FirstOpenTrades getFirstOpenTrade(int forSlot) {
		FirstOpenTrades result = firstOpenTrades.get(forSlot);
		if(result == null) {
			result = new FirstOpenTrades();
			firstOpenTrades.put(forSlot, result);
		}
		return result;
	}
	
	void clearedTrade(ClearedTrade ct, int currentTimeslot, boolean first) {
		int timeslotIndex = ct.getTimeslotIndex();

		if(first) {
			FirstOpenTrades firstOpenTrade = getFirstOpenTrade(timeslotIndex);
			firstOpenTrade.setClearedTrade(ct);
		}
	}
	
	void orderBook(Orderbook ob, int currentTimeslot, boolean first) {
		int timeslotIndex = ob.getTimeslotIndex();

		if(first) {
			FirstOpenTrades firstOpenTrade = getFirstOpenTrade(timeslotIndex);
			firstOpenTrade.setOrderBook(ob);
		}
	}
	
	void orderPlaced(Bid bid, int currentTimeslot, boolean first) {
	}

	void marketTransaction(MarketTransaction mtx, int currentTimeslot, boolean first) {
		int timeslotIndex = mtx.getTimeslotIndex();

		if(first) {
			FirstOpenTrades firstOpenTrade = getFirstOpenTrade(timeslotIndex);
			firstOpenTrade.addMarketTransaction(mtx);
		}
	}
	
	/**
	 * Check-and-add is atomic, so exactly one caller per slot sees newTrader. For example, the
	 * first call for slot 370 with slotsLeft 20 returns qTotal; a later call for 370, or a first
	 * call with slotsLeft 12 or less, returns qObjective.
	 */
	double getQ(int forslot, double qTotal, double qObjective, int slotsLeft, double qBalance) {
		boolean newTrader; 
		synchronized (this) {
			newTrader = !traders.contains(forslot);
			if(newTrader) traders.add(forslot);
		}
		if(newTrader && slotsLeft > 12) {
			return qTotal;
		} else {
			return qObjective;
		}
	}
	
	private int count = 0;
	private double defaultHigh = 40;
	private double defaultLow = 20;

	/**
	 * From the 21st call on, gencos is replaced by the estimator's current list, and that list
	 * then stays in place. The buy price is the getBefore value raised by epsilon and the sell
	 * price is the getAfter value lowered by it.
	 */
	BuySellPrice getBuySellPrice(double quantity) {
		count++;
		if(count > 20) {
			gencos = supplyEstimator.getGencoList();
			double buy = gencos.getBefore(quantity, defaultLow) + getEpsilon();
			double sell = gencos.getAfter(quantity, defaultHigh) - getEpsilon();
			return new BuySellPrice(buy, sell);
		} else {
			double buy = gencos.getBefore(quantity, defaultLow) + getEpsilon();
			double sell = gencos.getAfter(quantity, defaultHigh) - getEpsilon();
			return new BuySellPrice(buy, sell);
		}
	}
	
	/**
	 * In competition the nudge is a fixed 0.001; otherwise it is random in [0, 1).
	 */
	private double getEpsilon() {
		if(GameInterface.competition) return 0.001;
		else return Math.random();
	}

	/**
	 * Bootstrap prices are negated before use. For example, prices -30 and -50 give p values 30
	 * and 50, so the mean is 40, defaultLow is 20 and defaultHigh is 50. A largest bootstrap mwh
	 * of 80 gives maxQ 800. An empty price array divides by 1 instead of 0.
	 */
	public void handleMessage(MarketBootstrapData mbd) {
		double[] mwh = mbd.getMwh();
		double max = Double.NEGATIVE_INFINITY;
		
		for (double d : mwh) 
			if(d > max) max = d;
			
		double[] marketPrice = mbd.getMarketPrice();
		
		double high = Double.NEGATIVE_INFINITY;
		double sum = 0;
		for (double d : marketPrice) { 
			double p = -d;
			sum += p;
			if(p > high) {
				high = p;
			}
		}
		double size = marketPrice.length == 0 ? 1 : marketPrice.length;
		double mean = sum / size;
		defaultLow = mean / 2.0;
		defaultHigh = high;
		System.out.println("default low " + defaultLow);
		System.out.println("default high " + defaultHigh);
		
		maxQ = max*10;
		supplyEstimator.setMaxQ(maxQ);
	}

	/**
	 * A null SupplySide adds nothing to the estimator. The logging task reads supplyEstimator only
	 * when it runs, so it may include data added by later end calls.
	 */
	public void end(final Integer timeslot, final double qBalance, final String log) {
		feedback.add(qBalance);
		
		FirstOpenTrades firstOpenTrade = getFirstOpenTrade(timeslot);
		SupplySide supplySide = firstOpenTrade.process();
		
		if(supplySide != null) {
			supplyEstimator.addData(supplySide);
		}
		service.execute(new Runnable() {
			@Override
			public void run() {
				try {
					PrintWriter logBW = new PrintWriter(new BufferedWriter(new FileWriter(logPath, true)));
					logBW.println(log);
					logBW.close();
					PrintWriter logBW2 = new PrintWriter(new BufferedWriter(new FileWriter(logPath2, true)));
					supplyEstimator.log(timeslot, logBW2);
					logBW2.close();
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		});
	}
	
	Double mean = null;

	public double getQTotal(int ts) {
		return strategy.getTotalQuantityEstimator().estimateTotalMWh(ts);
	}
	
}
