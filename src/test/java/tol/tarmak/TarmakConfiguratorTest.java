package tol.tarmak;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.WindowEvent;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.swing.AbstractButton;
import javax.swing.JLabel;
import javax.swing.JSlider;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import tol.utils.PropertyFileReader;

/**
 * One test a job of the settings window, in the test copy of the data folder (the working
 * directory), through the window's own components. Save, Cancel and closing end the JVM, so those
 * jobs run the window in a child JVM (main below) and check its exit and the file it leaves.
 */
class TarmakConfiguratorTest {

	static final Path FILE = Path.of("Tarmak.properties");
	static final String START = "windowed=false\nintro=true\nlanguage=english\nspeed=20\nmusic=true\nother=1\n";

	byte[] original;

	@BeforeEach
	void writeStart() throws Exception {
		original = Files.readAllBytes(FILE);
		Files.writeString(FILE, START);
	}

	@AfterEach
	void restore() throws Exception {
		Files.write(FILE, original);
	}

	@Test
	void opensShowingTheFileValues() throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			TarmakConfigurator frame = new TarmakConfigurator();
			frame.setVisible(true);
			assertFalse(button(frame, "Windowed Mode").isSelected());
			assertTrue(button(frame, "Show Intro").isSelected());
			assertTrue(button(frame, "Play Music").isSelected());
			assertTrue(button(frame, "English").isSelected());
			assertFalse(button(frame, "Français").isSelected());
			JSlider slider = all(frame, JSlider.class).get(0);
			assertEquals(20, slider.getValue());
			assertEquals("20", speedLabel(frame).getText());
			slider.setValue(7);
			assertEquals("7", speedLabel(frame).getText());
			frame.dispose();
		});
	}

	@Test
	void saveWritesTheFiveKeysAndExits() throws Exception {
		assertEquals(0, runWindow("save"));
		PropertyFileReader saved = new PropertyFileReader();
		saved.read(FILE.toString());
		// the keys and values TarmakMain.main reads: windowed, no intro, French texts
		assertEquals("true", saved.getProperty("windowed"));
		assertEquals("false", saved.getProperty("intro"));
		assertEquals("francais", saved.getProperty("language"));
		assertEquals("12", saved.getProperty("speed"));
		assertEquals("false", saved.getProperty("music"));
		assertEquals(List.of("windowed", "intro", "language", "speed", "music"), saved.getKeys());
	}

	@Test
	void cancelLeavesTheFile() throws Exception {
		assertEquals(0, runWindow("cancel"));
		assertArrayEquals(START.getBytes(), Files.readAllBytes(FILE));
	}

	@Test
	void closingLeavesTheFile() throws Exception {
		assertEquals(0, runWindow("close"));
		assertArrayEquals(START.getBytes(), Files.readAllBytes(FILE));
	}

	/** Runs main below in a child JVM in the same folder; returns its exit code. */
	static int runWindow(String end) throws Exception {
		Process p = new ProcessBuilder(ProcessHandle.current().info().command().get(), "-cp",
				System.getProperty("java.class.path"), TarmakConfiguratorTest.class.getName(), end)
				.inheritIO().start();
		if (!p.waitFor(60, TimeUnit.SECONDS)) {
			p.destroyForcibly();
			throw new AssertionError("the window did not end after " + end);
		}
		return p.exitValue();
	}

	/** Opens the window, changes every control, then ends it with Save, Cancel or closing. */
	public static void main(String[] args) throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			TarmakConfigurator frame = new TarmakConfigurator();
			frame.setVisible(true);
			button(frame, "Windowed Mode").doClick();
			button(frame, "Show Intro").doClick();
			button(frame, "Play Music").doClick();
			button(frame, "Français").doClick();
			all(frame, JSlider.class).get(0).setValue(12);
			if (args[0].equals("save"))
				button(frame, "Save").doClick();
			else if (args[0].equals("cancel"))
				button(frame, "Cancel").doClick();
			else
				frame.dispatchEvent(new WindowEvent(frame, WindowEvent.WINDOW_CLOSING));
		});
		Thread.sleep(20000);
		System.exit(3); // the window did not end the program
	}

	static <T extends Component> List<T> all(Container c, Class<T> type) {
		List<T> found = new ArrayList<>();
		for (Component child : c.getComponents()) {
			if (type.isInstance(child))
				found.add(type.cast(child));
			if (child instanceof Container)
				found.addAll(all((Container) child, type));
		}
		return found;
	}

	static AbstractButton button(Container c, String text) {
		return all(c, AbstractButton.class).stream().filter(b -> text.equals(b.getText())).findFirst().get();
	}

	/** The label that follows "Game Speed : " in its panel. */
	static JLabel speedLabel(Container c) {
		JLabel title = all(c, JLabel.class).stream().filter(l -> "Game Speed : ".equals(l.getText())).findFirst().get();
		Container row = title.getParent();
		for (int i = 0; i < row.getComponentCount(); i++)
			if (row.getComponent(i) == title)
				return (JLabel) row.getComponent(i + 1);
		throw new AssertionError();
	}
}
