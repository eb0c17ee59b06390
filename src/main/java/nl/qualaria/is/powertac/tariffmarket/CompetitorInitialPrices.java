/*
 * Records each competitor's lowest consumption tariff price shortly after the start and keeps it
 * across runs in a text file chosen by competition size. activate steps a state machine. State 0
 * loads the stored map and sets a deadline initPeriod timeslots later. State 1 collects incoming
 * consumption tariffs by broker name until that deadline, then writes each broker's minimum into
 * the map and saves it. State 2 ignores further tariffs and further calls.
 */
package nl.qualaria.is.powertac.tariffmarket;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.FileSystems;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import nl.qualaria.is.powertac.GameInterface;

import org.powertac.common.TariffSpecification;
import org.powertac.common.enumerations.PowerType;
import org.powertac.samplebroker.interfaces.Activatable;

public class CompetitorInitialPrices implements Activatable {

	GameInterface gi;
	
	int initPeriod;
	int state;
	
	
	Map<String,Collection<TariffSpecification>> tariffs;
	Map<String, Double> lastInitialPrices;
	
	int nextTimeslot;
	
	public CompetitorInitialPrices(GameInterface gi, int initPeriod) {
		this.gi = gi;
		this.tariffs = new HashMap<String,Collection<TariffSpecification>>();
		
		gi.registerMessageHandler(this, TariffSpecification.class);
		
		this.state = 0;
		
		this.initPeriod = initPeriod;
	}
	
	public CompetitorInitialPrices(GameInterface gi) {
		this(gi,1);
	}
	
	@Override
	public void activate(int timeslot) {
		if(state == 0){
			// The loaded map is kept so that entries for brokers absent from this game survive
			// when the file is rewritten.
			lastInitialPrices = getLastInitialPrices();
			state++;
			nextTimeslot = timeslot + initPeriod;
		}else if (state == 1 && timeslot >= nextTimeslot){
			updateLastInitialPrices(lastInitialPrices);
			state++;
		}
	}
	
	public Map<String, Double> getLastInitialPrices() {
		Map<String, Double> lastMapInitialPrices = new HashMap<String, Double>();
		File lipFile = getLastInitialPricesFile();
		try {
			if(lipFile.exists()){
				BufferedReader br = new BufferedReader(new FileReader(lipFile));
				
				String line = br.readLine();
				// Each line is a name and a price split on a single space. Names are stored with
				// spaces removed, so each line yields exactly those two fields. A missing file
				// yields an empty map.
				while(line != null){
					String values[] = line.split(" ");
					String brokerName = values[0];
					double lastInitialPrice = Double.parseDouble(values[1]);
					lastMapInitialPrices.put(brokerName, lastInitialPrice);
					line = br.readLine();
				}
				
				br.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return lastMapInitialPrices;
	}
	
	
	public void updateLastInitialPrices(Map<String, Double> lastInitialPrices){
		Collection<String> brokers = gi.getCompetition().getBrokers();
		
		
		for(String broker : brokers){
			// A broker with no collected tariffs keeps positive infinity, which is written as
			// Infinity and read back by Double.parseDouble.
			double minPrice = Double.POSITIVE_INFINITY;
			for(TariffSpecification tariff : getTariffs(broker)){
				double p = TariffReduction.minTariffPrice(this.gi, tariff);
				if(p < minPrice){
					minPrice = p;
				}
			}
			lastInitialPrices.put(broker.replaceAll(" ", ""), minPrice);
		}
		
		saveLastInitialPrices(lastInitialPrices);
	}
	
	private void saveLastInitialPrices(Map<String, Double> lastInitialPrices){
		File lipFile = getLastInitialPricesFile();
		try {
			PrintStream ps = new PrintStream(lipFile);
			for(Map.Entry<String, Double> e : lastInitialPrices.entrySet()){
				ps.println(e.getKey() + " " + e.getValue());
			}
			ps.close();
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
		}
	}
	
	public File getLastInitialPricesFile(){
		String sep = FileSystems.getDefault().getSeparator();
		// The count leaves out one entry of the broker list, so games of different sizes use
		// separate files; three listed brokers give last-initial-prices-2.txt.
		int numBrokers = this.gi.getCompetition().getBrokers().size()-1;
		return new File(this.gi.getDataPath() + sep + "last-initial-prices-" + numBrokers + ".txt");
	}
	
	
	
	
	// MESSAGES
	private Collection<TariffSpecification> getTariffs(String broker){
		Collection<TariffSpecification> tariffs = this.tariffs.get(broker);
		return tariffs == null ? Collections.EMPTY_LIST : tariffs;
	}
	
	public void handleMessage(TariffSpecification tariff) {
		// Tariffs are collected only until the deadline has passed and the state has moved to 2.
		if(state <= 1 && tariff.getPowerType().equals(PowerType.CONSUMPTION)){
			String brokerName = tariff.getBroker().getUsername();
			Collection<TariffSpecification> tariffs = this.tariffs.get(brokerName);
			if(tariffs == null){
				tariffs = new ArrayList<TariffSpecification>();
				this.tariffs.put(brokerName, tariffs);
			}
			tariffs.add(tariff);
		}
	}

}
