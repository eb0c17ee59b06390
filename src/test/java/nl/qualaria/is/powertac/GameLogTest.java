/*
 * Checks the game logs and SaveLogger. Each broker instance logs in a numbered folder under log,
 * one above the previous instance's, which holds a game.txt header and a wholesale-strategy
 * folder. A SaveLogger writes its lines in order when it is on and creates no file when it is off.
 * Loggers write on their own thread, so the file is read back through readLines.
 */
package nl.qualaria.is.powertac;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import nl.qualaria.is.powertac.logger.SaveLogger;

import org.junit.Test;

public class GameLogTest {

	/** Waits for a logger's own thread to write the expected number of lines. */
	public static List<String> readLines(File file, int expected) throws Exception {
		// Polls every 50 ms for up to 100 tries, about 5 seconds, until the file exists and holds
		// the expected number of lines. After that it reads whatever is there, so a slow writer
		// shows up as a failed assertion rather than a hang.
		for (int i = 0; i < 100 && (!file.exists() || Files.readAllLines(file.toPath()).size() < expected); i++)
			Thread.sleep(50);
		return Files.readAllLines(file.toPath());
	}

	@Test
	public void eachRunLogsTheGameInItsOwnFolder() throws Exception {
		GameHarness first = new GameHarness(new BrokerInstance());
		GameHarness second = new GameHarness(new BrokerInstance());
		String path = first.instance.cwiLogger.getLogPath();
		String nextPath = second.instance.cwiLogger.getLogPath();

		// The folder's name is its number, so the second harness must log in the next one: log/7
		// is followed by log/8.
		int n = Integer.parseInt(new File(path).getName());
		assertEquals(new File("log", "" + (n + 1)), new File(nextPath));
		List<String> lines = readLines(new File(path, "game.txt"), 3);
		assertEquals("ID = " + first.competition.getId(), lines.get(0));
		assertEquals("Name = harness", lines.get(1));
		// Expects exactly 40 lowercase hex digits after the label.
		assertTrue(lines.get(2), lines.get(2).matches("GitCommitID = [0-9a-f]{40}"));
		assertTrue(new File(path, "wholesale-strategy").isDirectory());
	}

	@Test
	public void saveLoggerWritesInOrderOnlyWhenOn() throws Exception {
		File dir = Files.createTempDirectory("savelogger").toFile();
		File on = new File(dir, "on.txt"), off = new File(dir, "off.txt");
		SaveLogger onLogger = new SaveLogger(on.getPath(), true);
		// Without the flag the logger is off, and the test expects it to write nothing.
		SaveLogger offLogger = new SaveLogger(off.getPath());
		for (SaveLogger logger : new SaveLogger[] {onLogger, offLogger}) {
			// print calls build up one line without a line end, so "#a" and " b" become "#a b" at
			// the empty println.
			logger.print("#a");
			logger.print(" b");
			logger.println();
			for (int i = 0; i < 50; i++)
				logger.println("" + i);
		}
		List<String> lines = readLines(on, 51);
		assertEquals("#a b", lines.get(0));
		for (int i = 0; i < 50; i++)
			assertEquals("" + i, lines.get(i + 1));
		// A logger that is off must not create its file at all.
		assertFalse(off.exists());
	}
}
