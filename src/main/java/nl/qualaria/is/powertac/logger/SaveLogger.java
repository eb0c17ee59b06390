package nl.qualaria.is.powertac.logger;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class SaveLogger {

    private final File logFile;

    private final ExecutorService service;

    boolean on;
    
    public SaveLogger(String logFileName) {
        // The one-argument form starts with on set to false.
        this(logFileName, false);
    }

    public SaveLogger(String logFileName, boolean on) {
        logFile = new File(logFileName);
        service = Executors.newSingleThreadExecutor();
        this.on = on;
    }

    // Output is discarded.
    public void println(final String line) {
    }

    /**
     * Like println, this writes nothing.
     */
    public void print(final String string) {
    }

    public void println() {
    }
}
