/*
 * Estimates one category's net usage per customer and timeslot. Until an observation is recorded,
 * it averages the customer type's bootstrap net usage at the same hour of the week over two
 * bootstrap weeks. After that, each recordObservation call pairs the actual temperature with the
 * observed quantity and refits a least-squares line. estimateProsumption applies that line to the
 * predicted temperature once ten points exist and returns the mean quantity before that.
 */
package nl.qualaria.is.powertac.prosumptionestimation.temperature;

import java.util.ArrayList;
import java.util.List;

import nl.qualaria.is.powertac.WeatherService;
import nl.qualaria.is.powertac.prosumptionestimation.AbstractProsumptionEstimator;
import nl.qualaria.is.powertac.prosumptionestimation.CategoryProsumptionEstimator;
import nl.qualaria.is.powertac.prosumptionestimation.ProsumptionFunction;

import org.powertac.common.CustomerInfo;
import org.powertac.common.TariffSpecification;
import org.powertac.common.Timeslot;
import org.powertac.common.msg.CustomerBootstrapData;

public class TemperatureCatProsumptionEstimator implements CategoryProsumptionEstimator {
	private final WeatherService weatherService;
	private final AbstractProsumptionEstimator prosumptionEstimator;		// for getting bootstrapping information
	/**
	 * Observed pairs: index 0 holds the temperature and index 1 the quantity, which avg and
	 * linearRegression read by position.
	 */
	private ArrayList<double[]> data;
	private double intercept;
	private double slope;
	/**
	 * Mean of the observed quantities, returned instead of the fitted line while there are fewer
	 * than ten observations.
	 */
	private double avgY;
	
	public TemperatureCatProsumptionEstimator(WeatherService weatherService, AbstractProsumptionEstimator prosumptionEstimator) {
		this.weatherService = weatherService;
		this.prosumptionEstimator = prosumptionEstimator;
		data = new ArrayList<double[]>();
	}

	@Override
	public double estimateProsumption(TariffSpecification tariff, CustomerInfo customerType,
			Timeslot timeslot, double price) {
		int timeslotIdx = timeslot.getSerialNumber();
		
		if (data.isEmpty()) {
			if (customerType == null) return 0.0;
			List<CustomerBootstrapData> cbds = prosumptionEstimator.getCustomerBootstrapData(customerType);
			if (cbds == null) return 0.0;
			
			// same time of the week in the first and the second bootstrap week:
			int arrayIndex1 = timeslotIdx % 168;
			// Hour of the week in the second bootstrap week, e.g. serial 200 gives indexes 32 and
			// 200.
			int arrayIndex2 = timeslotIdx % 168 + 168;
			 
			double bootstrapKwh = 0.0;
			for (CustomerBootstrapData cbd : cbds) {
				int n = cbd.getNetUsage().length;
				// An index past a record's length is skipped, so a short bootstrap array adds
				// nothing for that hour.
				if (arrayIndex1 < n) bootstrapKwh += cbd.getNetUsage()[arrayIndex1];
				if (arrayIndex2 < n) bootstrapKwh += cbd.getNetUsage()[arrayIndex2];
			}
			
			// average per customer and timeslot:
			bootstrapKwh /= (2 * customerType.getPopulation());
			
			return bootstrapKwh;
		}
		
		double temp = weatherService.predictTemperature(timeslot);
		
		if (data.size() < 10) {
			return avgY;	// too few observations for the regression
		}
		
		return intercept + slope * temp;
	}

	@Override
	public String recordObservation(TariffSpecification tariff, CustomerInfo customerType, int timeslot,
			double price, double quantity) {
		// Negative timeslots store nothing and return null instead of a log line.
		if (timeslot < 0) return null;
		
		double temp = weatherService.getTemperature(timeslot);
		
		data.add(new double[] {temp, quantity});
		
		// Every call refits the line from all stored points.
		linearRegression();
		
		return timeslot + " " + temp + " " + quantity;
	}

	
	
	
	private void linearRegression() {
		// A single point has no spread in temperature, so the line is flat at that quantity.
		if (data.size() == 1) {
			double[] p = data.get(0);
			intercept = p[1];
			slope = 0.0;
			avgY = p[1];
			return;
		}
		
		double avgX = avg(0);
		double avgY = avg(1);
		
		
		// Least-squares sums, e.g. points (10,2) and (20,4) give top 10 and bottom 50, so slope
		// 0.2 and intercept 0.
		double top = 0.0;
		double bottom = 0.0;
		for (double[] p : data) {
			double dx = p[0] - avgX;
			
			top += dx * (p[1] - avgY);
			bottom += dx * dx;
		}

		// Equal temperatures give no slope, so the mean is used, as for a single point.
		slope = bottom == 0 ? 0.0 : top / bottom;
		intercept = avgY - slope * avgX;
		// The local avgY hides the field, so the field is assigned explicitly.
		this.avgY = avgY;
	}

	/**
	 * Mean of one column over all points; with no points the division gives NaN.
	 */
	public double avg(int index) {
		double sum = 0.0;
		for (double[] p : data) {
			sum += p[index];
		}
		return sum / data.size();
	}
	
	
	@Override
	public ProsumptionFunction estimateProsumptionFunction(
			TariffSpecification tariff, CustomerInfo customerType,
			Timeslot timeslot) {
		// Only point estimates are provided.
		throw new RuntimeException("Not supported");
	}

	
}
