package nl.qualaria.is.powertac.wholesalemarket;

/**
 * Holds a list of auction price estimators and the name of their log file.
 * 
 */
public class AuctionPriceEstimation {
    
    AuctionPriceEstimator[] auctionPriceEstimators;
    /**
     * Built by appending the file name directly to logPath.
     */
    String logFile;
    
    public AuctionPriceEstimation(String logPath, AuctionPriceEstimator...auctionPriceEstimators) {
        logFile = logPath+"auctionpriceestimation.txt";
        this.auctionPriceEstimators = auctionPriceEstimators;
    }
    
    public void activate(int timeslot) {
        // nothing to do
    }
}
