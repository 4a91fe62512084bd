/*
 * Exercises five tol.utils tools through their main methods. TextureManager, TextInfoExtractor and
 * TarmakDebugger start as child processes through run(), so relative paths such as conf/, zones/
 * and textures/ resolve inside the temp folder that write() and zone() fill first.
 * TextureImporterProgressBar and MapRecodeUtil run in this JVM: the test finds their windows among
 * the open AWT frames and windows and drives them on the event dispatch thread. For MapRecodeUtil,
 * System.out is captured so that its printed lines can be checked.
 */
package tol.utils;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;
import javax.swing.JFileChooser;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The five small tools of tol.utils, each through its own main. The command-line ones run as a
 * separate java process in a folder the test fills, as their README command does in data/.
 */
public class ToolsTest
{
	/**
	 * JUnit gives each test a fresh directory, so the files of one test never reach another.
	 */
	@TempDir
	Path dir;

	void write(String path, String text) throws Exception
	{
		Files.createDirectories(dir.resolve(path).getParent());
		Files.writeString(dir.resolve(path), text);
	}

	String read(String path) throws Exception
	{
		return Files.readString(dir.resolve(path));
	}

	/** Runs the main of the class with cwd = dir and returns what it printed. */
	String run(String main, String... args) throws Exception
	{
		// The child uses the same java binary and class path as the test, so it sees the same
		// compiled classes.
		List<String> cmd = new ArrayList<>(List.of(System.getProperty("java.home") + "/bin/java", "-cp",
				System.getProperty("java.class.path"), main));
		cmd.addAll(Arrays.asList(args));
		File out = dir.resolve("out.txt").toFile();
		// Stdout and stderr go together into out.txt, so a failure message shows everything the
		// tool printed.
		Process p = new ProcessBuilder(cmd).directory(dir.toFile()).redirectErrorStream(true).redirectOutput(out).start();
		try
		{
			assertTrue(p.waitFor(120, TimeUnit.SECONDS), main + " still running");
		}
		finally
		{
			// This runs in finally, so a tool that hangs past the 120 second limit is still
			// killed.
			p.destroyForcibly();
		}
		String text = Files.readString(out.toPath());
		// A nonzero exit status fails the test, with the tool's output as the message.
		assertEquals(0, p.exitValue(), text);
		return text;
	}

	/** Registers one zone, Z in zones/z.xml, with one column of these cells; returns its text. */
	String zone(String cells) throws Exception
	{
		write("conf/zones.xml", "<zones><zone name=\"Z\" file=\"z.xml\"/></zones>");
		// The zone is 1 wide and 2 high with a single column, so the given cells are its whole
		// content.
		write("zones/z.xml", "<zone width=\"1\" height=\"2\"><column>" + cells + "</column></zone>");
		return read("zones/z.xml");
	}

	static Color color(int sheet, int tile)
	{
		// Each sheet and tile gets a distinct colour. For example, sheet 2, tile 1 gives (80, 110,
		// 100), and sheet 1, tile 0 gives (40, 200, 100).
		return new Color(40 * sheet, 200 - 90 * tile, 100);
	}

	@Test
	void textureManagerCutsTheThreeSheetsIntoNumberedTiles() throws Exception
	{
		Files.createDirectories(dir.resolve("textures/block1"));
		write("textures/block1/0.gif", "an earlier tile");
		for (int s = 1; s <= 3; s++)
		{
			// Each sheet holds two 20x20 tiles side by side, and tile t covers x from 20t to
			// 20t+19.
			BufferedImage sheet = new BufferedImage(40, 20, BufferedImage.TYPE_INT_RGB);
			for (int t = 0; t < 2; t++)
				for (int x = 0; x < 20; x++)
					for (int y = 0; y < 20; y++)
						sheet.setRGB(20 * t + x, y, color(s, t).getRGB());
			ImageIO.write(sheet, "gif", dir.resolve("sheet" + s + ".gif").toFile());
		}
		run("tol.utils.TextureManager", "BLOCK", "sheet1.gif", "sheet2.gif", "sheet3.gif");
		for (int s = 1; s <= 3; s++)
		{
			// numbering goes on from the one entry already in block1, for all three sets
			assertEquals(s == 1, Files.exists(dir.resolve("textures/block" + s + "/0.gif")));
			for (int t = 0; t < 2; t++)
			{
				// Tile t of sheet s is expected as file t+1 in textures/block{s}.
				BufferedImage tile = ImageIO.read(dir.resolve("textures/block" + s + "/" + (t + 1) + ".gif").toFile());
				assertEquals(20, tile.getWidth());
				assertEquals(20, tile.getHeight());
				// The centre pixel identifies which sheet and tile was written.
				assertEquals(color(s, t).getRGB(), tile.getRGB(10, 10), "block" + s + " tile " + (t + 1));
			}
		}
	}

	@Test
	void progressBarMainShowsTheWindowAndEndsWhenClosed() throws Exception
	{
		// The test expects main to return while the window is showing, because the search runs
		// right after it on this thread.
		TextureImporterProgressBar.main(new String[0]);
		TextureImporterProgressBar bar = null;
		for (Frame f : Frame.getFrames())
			if (f instanceof TextureImporterProgressBar && f.isShowing())
				bar = (TextureImporterProgressBar) f;
		assertNotNull(bar, "no progress window");
		assertEquals("Importing...", bar.getTitle());
		assertEquals(400, bar.getWidth());
		assertNotNull(find(bar, JProgressBar.class));
		TextureImporterProgressBar shown = bar;
		// invokeAndWait returns only after the closing event has been handled on the dispatch
		// thread, so the check that follows sees its result.
		SwingUtilities.invokeAndWait(() -> shown.dispatchEvent(new WindowEvent(shown, WindowEvent.WINDOW_CLOSING)));
		assertFalse(bar.isDisplayable(), "closing leaves the window alive");
	}

	/**
	 * Does a depth-first search and returns the first component of the type, or null when there is
	 * none.
	 */
	static <T> T find(Component c, Class<T> type)
	{
		if (type.isInstance(c))
			return type.cast(c);
		if (c instanceof Container)
			for (Component child : ((Container) c).getComponents())
				if (find(child, type) != null)
					return find(child, type);
		return null;
	}

	/** Runs MapRecodeUtil.main, then approves the given files in its chooser, or cancels it when null. */
	static String chooseFiles(File[] files) throws Exception
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		PrintStream console = System.out;
		// The autoflush stream keeps captured lines from staying buffered, and the finally block
		// restores the console even when an assertion fails.
		System.setOut(new PrintStream(out, true));
		try
		{
			// Main runs on its own thread, so the test can still reach the chooser if main blocks
			// while the chooser is open.
			Thread main = new Thread(() -> MapRecodeUtil.main(new String[0]));
			main.start();
			JFileChooser chooser = null;
			// Polls every 50 ms, up to 200 times, which is about ten seconds.
			for (int i = 0; i < 200 && chooser == null; i++)
			{
				Thread.sleep(50);
				for (Window w : Window.getWindows())
					if (w.isShowing() && find(w, JFileChooser.class) != null)
						chooser = find(w, JFileChooser.class);
			}
			assertNotNull(chooser, "no file chooser shown");
			JFileChooser fc = chooser;
			// Swing components are changed only on the event dispatch thread.
			SwingUtilities.invokeAndWait(() -> {
				if (files == null)
					fc.cancelSelection();
				else
				{
					fc.setSelectedFiles(files);
					fc.approveSelection();
				}
			});
			main.join(10000);
			assertFalse(main.isAlive(), "main still running");
		}
		finally
		{
			System.setOut(console);
		}
		return out.toString();
	}

	@Test
	void mapRecodeUtilPrintsTheChosenFilesAndNothingWhenCancelled() throws Exception
	{
		File a = Files.createFile(dir.resolve("a.xml")).toFile();
		File b = Files.createFile(dir.resolve("b.xml")).toFile();
		String approved = chooseFiles(new File[] { a, b });
		// One "File found : " line with its trailing newline is expected for each approved file.
		assertTrue(approved.contains("File found : " + a + "\n"), approved);
		assertTrue(approved.contains("File found : " + b + "\n"), approved);
		assertFalse(chooseFiles(null).contains("File found"));
	}

	@Test
	void textInfoExtractorMovesTheInlineTextIntoAKey() throws Exception
	{
		// the text, escaped as the Editor writes it, also stands before in another attribute
		String cells = "<zonecell id=\"0\" type=\"2\" blockId=\"1\" activateText=\"Tom &amp; Jerry\" infoObject=\"Tom &amp; Jerry\"/>"
				+ "<zonecell id=\"0\" type=\"2\" blockId=\"1\" infoObject=\"INFO_OBJECT7\"/>";
		String zone = zone(cells);
		String out = run("tol.utils.TextInfoExtractor");
		// The source zone file must stay byte for byte unchanged, because the tool writes its
		// result to a .tmp file beside it.
		assertEquals(zone, read("zones/z.xml"));
		// Only the escaped inline infoObject becomes INFO_OBJECT0. The identical activateText
		// value and the existing INFO_OBJECT7 stay as they were.
		assertEquals(zone.replace("infoObject=\"Tom &amp; Jerry", "infoObject=\"INFO_OBJECT0"), read("zones/z.xml.tmp"));
		// The extracted text is written unescaped, as key=value.
		assertEquals("INFO_OBJECT0=Tom & Jerry\n", read("textExtraction.txt"));
	}

	@Test
	void tarmakDebuggerListsTheCharactersOutsideTheFontAndTheIdsFrom400() throws Exception
	{
		write("conf/texts.txt", "K1=Hello world|second line\nK2=Mail me @ home\n");
		write("conf/texts_french.txt", "K1=Bonjour @ tous\n");
		zone("<zonecell id=\"0\" type=\"2\" blockId=\"1\" actionId=\"4001\" objectId=\"123\"/>");
		String out = run("tol.utils.TarmakDebugger");
		assertTrue(out.contains("Uncharted char '@' in conf/texts.txt K2\n"), out);
		// Splitting yields one more piece than there are matches, so this asserts exactly one
		// "Uncharted" line. The '|' in K1 and the '@' in texts_french.txt are therefore not
		// reported.
		assertEquals(1, out.split("Uncharted").length - 1, out);
		assertTrue(out.contains("Found actionId:4001\n"), out);
		// The actionId 4001 is listed, while objectId 123 is not mentioned at all.
		assertFalse(out.contains("objectId"), out);
	}
}
