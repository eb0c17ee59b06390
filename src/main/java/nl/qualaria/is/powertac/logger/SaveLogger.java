package nl.qualaria.is.powertac.logger;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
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

    public void println(final String line) {
        print(line + System.lineSeparator());
    }

    /**
     * When on, appends the text to the log file on the logger's own thread, so texts keep their
     * order and the caller does not wait on disk; when off, writes nothing.
     */
    public void print(final String string) {
        if (!on) return;
        service.execute(new Runnable() {
            public void run() {
                try {
                    FileWriter out = new FileWriter(logFile, true);
                    out.write(string);
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public void println() {
        print(System.lineSeparator());
    }
}
