/*
 * Holds only a reference to the CWI2014Strategy passed to its constructor.
 */
package nl.qualaria.is.powertac.tariffmarket;

public class SubStrategy {
	CWI2014Strategy tariffStrat;
	
	public SubStrategy(CWI2014Strategy tariffStrat){
		this.tariffStrat = tariffStrat;
	}
}
