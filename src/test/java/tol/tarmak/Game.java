package tol.tarmak;

import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * A GameDriver child JVM, started in the test's working directory (the build's copy of data/),
 * and the keys a player presses.
 */
class Game implements AutoCloseable {
	static final int RETURN = 13, ESCAPE = 27, SPACE = 32, UP = 273, DOWN = 274, RIGHT = 275, LEFT = 276, F12 = 293;

	final Process process;
	final PrintWriter in;
	final BufferedReader out;

	Game(String... args) throws Exception {
		String cp = location(GameDriver.class) + File.pathSeparator + location(TarmakMain.class);
		List<String> command = new ArrayList<>(Arrays.asList(
				System.getProperty("java.home") + "/bin/java", "-cp", cp, "tol.tarmak.GameDriver"));
		command.addAll(Arrays.asList(args));
		process = new ProcessBuilder(command).redirectErrorStream(true).start();
		in = new PrintWriter(process.getOutputStream(), true);
		out = new BufferedReader(new InputStreamReader(process.getInputStream()));
	}

	static String location(Class<?> c) throws Exception {
		return new File(c.getProtectionDomain().getCodeSource().getLocation().toURI()).getPath();
	}

	/** Sends one command and returns its answer; the game's own output is skipped. */
	String send(String command) throws Exception {
		in.println(command);
		String line;
		while ((line = out.readLine()) != null) {
			if (line.startsWith("> ")) {
				return line.substring(2);
			}
		}
		fail("the game ended before answering " + command);
		return null;
	}

	String get(String field) throws Exception {
		String answer = send("get " + field);
		return answer.substring(answer.indexOf('=') + 1);
	}

	int getInt(String field) throws Exception {
		return Integer.parseInt(get(field));
	}

	/** The player's sprite position in the zone, in pixels. */
	int worldX() throws Exception {
		return getInt("currentZonePos") * 20 + getInt("currentDepl") + getInt("x");
	}

	int worldY() throws Exception {
		return getInt("currentVerticalZonePos") * 20 + getInt("currentVerticalDepl") + getInt("y");
	}

	String where() throws Exception {
		return send("where");
	}

	void tap(int sym) throws Exception {
		send("down " + sym);
		Thread.sleep(60);
		send("up " + sym);
		Thread.sleep(150);
	}

	void hold(int sym, long ms) throws Exception {
		send("down " + sym);
		Thread.sleep(ms);
		send("up " + sym);
		Thread.sleep(100);
	}

	void waitUntil(String what, BooleanSupplierWithException condition, long ms) throws Exception {
		long end = System.currentTimeMillis() + ms;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				fail("timed out waiting for " + what + " (game in " + where() + ")");
			}
			Thread.sleep(20);
		}
	}

	/** Holds the key down until the condition holds. */
	void holdUntil(int sym, String what, BooleanSupplierWithException condition) throws Exception {
		send("down " + sym);
		waitUntil(what, condition, 10000);
		send("up " + sym);
		Thread.sleep(100);
	}

	void waitIn(String method, long ms) throws Exception {
		waitUntil(method, () -> where().contains(method + "<"), ms);
	}

	/** Waits for the slot screen, the first loop of run, which paces itself with limitSpeed. */
	void waitSlotScreen() throws Exception {
		waitUntil("the slot screen", () -> where().startsWith("limitSpeed<run<"), 20000);
	}

	/** Waits for the slot screen and moves its cursor down to slot n. */
	void selectSlot(int n) throws Exception {
		waitSlotScreen();
		while (getInt("multiChoiceSelected") < n) {
			tap(DOWN);
		}
	}

	/** From the slot screen: the empty slot under the cursor, NORMAL, the intro and the tutorial pages. */
	void newGame() throws Exception {
		waitSlotScreen();
		tap(RETURN);
		waitIn("multichoice", 5000);
		tap(RETURN);
		waitIn("tutorial", 10000);
		waitUntil("the start zone", () -> {
			String where = where();
			if (where.contains("tutorial<")) {
				tap(RETURN);
			}
			return !where.contains("tutorial<") && !where.contains("loadLevel<");
		}, 10000);
	}

	/** Waits for the program to end by itself and returns its exit code. */
	int exitCode(long ms) throws Exception {
		assertTrue(process.waitFor(ms, TimeUnit.MILLISECONDS), "the game did not end");
		return process.exitValue();
	}

	@Override
	public void close() {
		process.destroyForcibly();
	}

	interface BooleanSupplierWithException {
		boolean getAsBoolean() throws Exception;
	}
}
