/*
 * Drives one shared Editor window through its menus, buttons and table clicks, then checks the
 * zone model, the form fields and the files it leaves behind. Every Swing call runs on the event
 * thread through onEdt. A menu action that opens modal dialogs goes through answering, which
 * starts the action with invokeLater and then, from the test thread, finds each showing JDialog
 * and fills it in. Because every test shares ed, most tests first reset the grid with newZone or
 * an Open, and a test that switches the mode tab sets it back to tab 0.
 */
package tol.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.MenuElement;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The Editor's jobs through its own menu items, buttons and grid clicks, on one window, in the
 * test copy of the data folder (the working directory). The test answers each dialog as a user
 * would: a text for an input dialog, a path for a file chooser, OK for a message.
 */
@SuppressWarnings("deprecation")
class EditorTest {
	/**
	 * The one Editor every test drives, created in openEditor and disposed in closeEditor, so the
	 * zone, mode tab and picked tile left by one test are seen by the next unless that test resets
	 * them.
	 */
	static Editor ed;

	@BeforeAll
	static void openEditor() throws Exception {
		// Built and shown inside onEdt, so the window is created on the event thread like every
		// later Swing call.
		ed = onEdt(() -> {
			Editor e = new Editor();
			e.setVisible(true);
			return e;
		});
	}

	@AfterAll
	static void closeEditor() throws Exception {
		onEdt(() -> {
			ed.dispose();
			return null;
		});
	}

	@Test
	void opensWithTilePalettes() throws Exception {
		onEdt(() -> {
			assertTrue(ed.isShowing());
			// Each palette row holds four tiles, so each row count is the tile maximum divided by
			// 4.
			assertEquals(ZoneSprites.MAX_BLOCK / 4, ed.blockTable.getRowCount());
			assertEquals(ZoneSprites.MAX_GROUND / 4, ed.groundTable.getRowCount());
			assertTrue(ed.ennemisTable.getRowCount() > 0);
			// The renderer's icon for palette cell (0,1) is compared by equality with the one
			// ZoneSprites returns, so the palette must draw the sprite object itself, not a copy.
			JLabel tile = (JLabel) ed.blockTable.prepareRenderer(ed.blockTable.getCellRenderer(0, 1), 0, 1);
			assertEquals(ZoneSprites.getHandle().getEditorImage(1, 2), tile.getIcon());
			return null;
		});
	}

	@Test
	void newMakesAnEmptyZoneOfTheGivenSize() throws Exception {
		// Opening a file first gives currentFile a path, so the later check that it is "" shows
		// New clears it. New takes three answers here: "seven", then 7 and 5. The grid ends 7 wide
		// and 5 high, so the non-numeric first answer never becomes a size.
		answering(() -> menu("Open ...").doClick(), new File("zones/newuptown.xml").getAbsolutePath());
		answering(() -> menu("New ...").doClick(), "seven", "7", "5");
		onEdt(() -> {
			assertEquals(7, ed.model.getColumnCount());
			assertEquals(5, ed.model.getRowCount());
			// Row 4, column 6 is the last cell of a 7x5 grid; New leaves every cell null.
			assertNull(ed.model.getValueAt(4, 6));
			assertEquals("", ed.currentFile);
			return null;
		});
	}

	@Test
	void openLoadsAZoneAndShowsItsCells() throws Exception {
		String path = new File("zones/newuptown.xml").getAbsolutePath();
		// Shrinking to 2x2 first means the sizes checked below can only come from the opened file.
		newZone(2, 2);
		answering(() -> menu("Open ...").doClick(), path);
		onEdt(() -> {
			// newuptown.xml is 20 columns wide and 24 rows high: zoneWidth gives the columns, the
			// table's row count gives the rows.
			assertEquals(20, ed.zoneWidth);
			assertEquals(24, ed.mainTable.getRowCount());
			assertEquals(1, cell(0, 0).getBlockId());
			assertTrue(cell(2, 2).isStart());
			JLabel shown = (JLabel) ed.mainTable.prepareRenderer(ed.mainTable.getCellRenderer(0, 0), 0, 0);
			assertEquals(ZoneSprites.getHandle().getEditorImage(1, 2), shown.getIcon());
			return null;
		});
	}

	@Test
	void paintClearAndFillChangeTheCells() throws Exception {
		newZone(4, 3);
		onEdt(() -> {
			// A second Editor gets the same fill and click, and since no tile is picked (0,0)
			// stays null. It is disposed at once, so ed is again the only window that answering
			// can find dialogs in.
			Editor fresh = new Editor(); // nothing picked yet
			fresh.fillBtn.doClick();
			click(fresh.mainTable, 0, 0, InputEvent.BUTTON1_MASK);
			assertNull(fresh.model.getValueAt(0, 0));
			fresh.dispose();
			ed.clearBtn.doClick();
			ed.fillBtn.doClick();
			click(ed.mainTable, 0, 0, InputEvent.BUTTON1_MASK); // filling empty cells with nothing
			assertNull(cell(0, 0));
			// Block 2 is painted on (1,1), then ground 1 on (0,0) and on (1,1). The asserts show
			// that a ground put under a block keeps the block and cell type 2, while a cell
			// holding only ground gets type 1.
			click(ed.blockTable, 0, 2, InputEvent.BUTTON1_MASK); // block 2: walkable, foreground
			click(ed.mainTable, 1, 1, InputEvent.BUTTON1_MASK);
			click(ed.groundTable, 0, 1, InputEvent.BUTTON1_MASK); // ground 1: slowed
			click(ed.mainTable, 0, 0, InputEvent.BUTTON1_MASK);
			click(ed.mainTable, 1, 1, InputEvent.BUTTON1_MASK);
			assertEquals(2, cell(1, 1).getBlockId());
			assertEquals(1, cell(1, 1).getId());
			assertEquals(2, cell(1, 1).getType());
			assertTrue(cell(1, 1).isWalkableBlock() && cell(1, 1).isForeground() && cell(1, 1).isSlowed());
			assertEquals(1, cell(0, 0).getType());
			assertTrue(cell(0, 0).isSlowed());

			// In clear mode a left click only drops the ground, leaving id -1 on a cell that still
			// exists. A right click also removes the block, leaving blockId -1 and a walkable
			// cell.
			ed.clearBtn.doClick();
			click(ed.mainTable, 0, 0, InputEvent.BUTTON1_MASK);
			assertEquals(-1, cell(0, 0).getId());
			click(ed.mainTable, 1, 1, InputEvent.BUTTON3_MASK); // right click: ground and block go
			assertEquals(-1, cell(1, 1).getBlockId());
			assertTrue(cell(1, 1).isWalkableBlock());

			// A fill of ground 3 from (2,3) reaches all 12 cells of the 4x3 grid, including (1,1),
			// which still holds a block. fillZoneMode is off afterwards, so each fill needs its
			// own button press.
			click(ed.groundTable, 0, 3, InputEvent.BUTTON1_MASK);
			ed.fillBtn.doClick();
			click(ed.mainTable, 2, 3, InputEvent.BUTTON1_MASK);
			// y runs over the 3 rows and x over the 4 columns; the message names the failing cell
			// as "y,x".
			for (int y = 0; y < 3; y++) {
				for (int x = 0; x < 4; x++) {
					assertEquals(3, cell(y, x).getId(), y + "," + x);
				}
			}
			assertFalse(ed.fillZoneMode);

			// Block 2 goes back on (0,0) and a second fill runs with ground 0. Afterwards (0,0)
			// keeps type 2 and (2,3) keeps type 1, so the fill changes only the ground id, not the
			// cell type.
			click(ed.blockTable, 0, 2, InputEvent.BUTTON1_MASK);
			click(ed.mainTable, 0, 0, InputEvent.BUTTON1_MASK);
			click(ed.groundTable, 0, 0, InputEvent.BUTTON1_MASK);
			ed.fillBtn.doClick();
			click(ed.mainTable, 2, 3, InputEvent.BUTTON1_MASK); // ground 3 becomes 0, under the block too
			assertEquals(0, cell(0, 0).getId());
			assertEquals(2, cell(0, 0).getType());
			assertEquals(0, cell(2, 3).getId());
			assertEquals(1, cell(2, 3).getType());
			return null;
		});
	}

	@Test
	void cellPropertiesAreSetAndShown() throws Exception {
		newZone(4, 3);
		onEdt(() -> {
			// The fill paints ground on all 12 cells, so each cell that properties mode edits
			// below already exists.
			click(ed.groundTable, 0, 0, InputEvent.BUTTON1_MASK);
			ed.fillBtn.doClick();
			click(ed.mainTable, 0, 0, InputEvent.BUTTON1_MASK);
			// Tab 1 is properties mode: a grid click there selects the cell whose fields are
			// edited, instead of painting it.
			ed.modePane.setSelectedIndex(1);
			assertEquals(Editor.PROPERTIES_MODE, ed.getMode());

			click(ed.mainTable, 1, 1, InputEvent.BUTTON1_MASK);
			// Linking the cell to a zone and entry makes isExit true next to the start flag. The
			// entry "new" button gives 1, the first entry id of this zone. The object "global"
			// button gives an id at or above FIRST_GLOBAL_ID.
			ed.editIsStartChk.setSelected(true);
			ed.editLinkToAnotherScreenCbx.setSelectedItem("CuththroatSquare");
			ed.editLinkToAnotherScreenIdEdt.setText("2");
			ed.npcEdt.setText("5");
			ed.ennemiSpawnTimerEdt.setText(""); // blank number fields count as 0
			ed.worldObjectIdEdt.setText("");
			ed.ennemiGroupEdt.setText("");
			ed.ennemiGroupLinkedEdt.setText("");
			ed.entryIdEdt.newButton.doClick();
			ed.objectIdEdt.globalButton.doClick();
			ed.applyButton.doClick();

			click(ed.mainTable, 2, 3, InputEvent.BUTTON1_MASK);
			// The second cell gets local object id 1 from the "new" button. The two combo choices
			// are stored as the numbers 2 and 6, and the grid later shows them as "M:2:6".
			ed.objectIdEdt.newButton.doClick();
			ed.multiOptionTypeCbx.setSelectedItem("PILL");
			ed.multiOptionSubTypeCbx.setSelectedItem("BUFF LIFE");
			ed.applyButton.doClick();

			TarmakZoneCell c = cell(1, 1);
			assertTrue(c.isStart() && c.isExit());
			assertEquals("CuththroatSquare", c.getExitZone());
			assertEquals(2, c.getExitZoneEntryId());
			assertEquals(5, c.getNpcId());
			assertEquals(1, c.getEntryID());
			assertTrue(c.getObjectId() >= GlobalIdTester.FIRST_GLOBAL_ID);
			assertEquals(1, cell(2, 3).getObjectId());
			assertEquals(2, cell(2, 3).getMultiOptionType());
			assertEquals(6, cell(2, 3).getMultiOptionSubType());

			// Clicking a cell again in properties mode loads its stored values back into the
			// fields, which is what these asserts read.
			click(ed.mainTable, 1, 1, InputEvent.BUTTON1_MASK);
			assertEquals("5", ed.npcEdt.getText());
			assertEquals("1", ed.entryIdEdt.getText());
			assertEquals("CuththroatSquare", ed.editLinkToAnotherScreenCbx.getSelectedItem());
			assertTrue(ed.editIsStartChk.isSelected());
			click(ed.mainTable, 2, 3, InputEvent.BUTTON1_MASK);
			assertEquals("BUFF LIFE", ed.multiOptionSubTypeCbx.getSelectedItem());
			assertEquals("M:2:6", ((JLabel) ed.mainTable.prepareRenderer(ed.mainTable.getCellRenderer(2, 3), 2, 3)).getText());
			// Back to tab 0, so the next test's grid clicks paint again.
			ed.modePane.setSelectedIndex(0);
			return null;
		});
	}

	@Test
	void rowsAndColumnsAreAddedAndRemoved() throws Exception {
		newZone(4, 3);
		// The painted cell at (0,0) is kept, and its place after each resize shows where the rows
		// and columns went.
		TarmakZoneCell marked = onEdt(() -> {
			click(ed.groundTable, 0, 2, InputEvent.BUTTON1_MASK);
			click(ed.mainTable, 0, 0, InputEvent.BUTTON1_MASK);
			return cell(0, 0);
		});
		// The width grows by 2 on the left and 3 on the right, giving 4+2+3 = 9. The height grows
		// by 1 on top and 4 at the bottom, giving 3+1+4 = 8. The marked cell moves from (0,0) to
		// row 1, column 2.
		answering(() -> menu("Add Column Left").doClick(), "2");
		answering(() -> menu("Add Column Top").doClick(), "1");
		answering(() -> menu("Add Column Right").doClick(), "3");
		answering(() -> menu("Add Column Bottom").doClick(), "4");
		onEdt(() -> {
			assertEquals(9, ed.zoneWidth);
			assertEquals(8, ed.model.getRowCount());
			assertEquals(marked, cell(1, 2));
			return null;
		});
		// Removing 2 on the left and 1 on top puts the marked cell back at (0,0). Removing 5 at
		// the bottom leaves 8-1-5 = 2 rows, and removing 6 on the right leaves 9-2-6 = 1 column.
		answering(() -> menu("Remove Column Left").doClick(), "2");
		answering(() -> menu("Remove Column Top").doClick(), "1");
		answering(() -> menu("Remove Column Bottom").doClick(), "5");
		answering(() -> menu("Remove Column Right").doClick(), "6");
		onEdt(() -> {
			assertEquals(1, ed.model.getColumnCount());
			assertEquals(2, ed.zoneHeight);
			assertEquals(marked, cell(0, 0));
			return null;
		});
	}

	@Test
	void placesAMob() throws Exception {
		newZone(4, 3);
		onEdt(() -> {
			// Only (1,2) gets ground, so it is the only cell that exists when the mob is placed.
			click(ed.groundTable, 0, 0, InputEvent.BUTTON1_MASK);
			click(ed.mainTable, 1, 2, InputEvent.BUTTON1_MASK);
			// Tab 2 is mob mode, where a palette click picks the MobType held in that palette cell
			// and a grid click places its id.
			ed.modePane.setSelectedIndex(2);
			click(ed.ennemisTable, 0, 1, InputEvent.BUTTON1_MASK);
			MobType mob = (MobType) ed.ennemisTable.getValueAt(0, 1);
			click(ed.mainTable, 1, 2, InputEvent.BUTTON1_MASK);
			assertEquals(mob.getId(), cell(1, 2).getMobId());
			click(ed.mainTable, 0, 0, InputEvent.BUTTON1_MASK); // an unpainted cell takes no mob
			assertNull(cell(0, 0));
			ed.modePane.setSelectedIndex(0);
			return null;
		});
	}

	@Test
	void saveWritesTheZoneAndAReopenReadsBackTheSameCells() throws Exception {
		// A temp file receives the saved zone and is deleted before the test's last step.
		Path saved = Files.createTempFile("zone", ".xml");
		String path = new File("zones/CuththroatSquare.xml").getAbsolutePath();
		answering(() -> menu("Open ...").doClick(), path);
		List<String> before = onEdt(() -> {
			// Several kinds of data are changed before saving: the outdoor flag, an NPC, a text
			// with a quote, an ampersand and angle brackets (which XML must escape and restore), a
			// pickup type, and an emptied cell (4,4).
			ed.outdoorChk.setSelected(false);
			ed.modePane.setSelectedIndex(1);
			click(ed.mainTable, 3, 3, InputEvent.BUTTON1_MASK);
			ed.npcEdt.setText("7");
			ed.activateTextEdt.setText("Say \"hi\" & <go>");
			ed.multiOptionTypeCbx.setSelectedItem("WEAPON");
			ed.multiOptionSubTypeCbx.setSelectedIndex(1);
			ed.applyButton.doClick();
			ed.modePane.setSelectedIndex(0);
			ed.model.setValueAt(null, 4, 4);
			return cells();
		});
		// Save as takes two answers, the file path and then null to press OK on the message. Its
		// only message must be "Map Saved !".
		assertEquals(List.of("Map Saved !"), answering(() -> menu("Save as ...").doClick(), saved.toString(), null));
		newZone(2, 2);
		answering(() -> menu("Open ...").doClick(), saved.toString());
		onEdt(() -> {
			assertEquals(before, cells());
			assertFalse(ed.outdoorChk.isSelected());
			assertEquals(7, cell(3, 3).getNpcId());
			assertEquals("Say \"hi\" & <go>", cell(3, 3).getActivateText());
			assertEquals(1, cell(3, 3).getMultiOptionType());
			return null;
		});
		// After reopening, currentFile is the saved path, so Save opens no file chooser, only the
		// message.
		assertEquals(List.of("Map Saved !"), answering(() -> menu("Save").doClick(), (String) null));
		assertEquals(before, onEdt(() -> cells()));
		Files.delete(saved);
		// A path inside a directory that does not exist. Save as still shows a dialog for each of
		// the two answers, but none of the messages is "Map Saved !".
		String nowhere = saved.resolveSibling("no-such-dir").resolve("zone.xml").toString();
		assertFalse(answering(() -> menu("Save as ...").doClick(), nowhere, null).contains("Map Saved !"));
	}

	@Test
	void recentFilesInEditorConfReopenAFile() throws Exception {
		String path = new File("zones/WestSideMultiplayer.xml").getAbsolutePath();
		answering(() -> menu("Open ...").doClick(), path);
		// Opening a file records a line of the form name=absolute path in conf/editor.conf.
		assertTrue(Files.readAllLines(Paths.get("conf/editor.conf")).contains("WestSideMultiplayer.xml=" + path));
		newZone(2, 2);
		onEdt(() -> {
			// Both editors must show the recent item. ed got it when the file was opened, and
			// second, built after the open, reads it from conf/editor.conf.
			Editor second = new Editor(); // its File menu comes from conf/editor.conf
			for (Editor e : new Editor[] { ed, second }) {
				JMenuItem recent = null;
				for (Component c : e.file.getMenuComponents()) {
					if (c instanceof JMenuItem && ((JMenuItem) c).getText().equals("WestSideMultiplayer.xml")) {
						recent = (JMenuItem) c;
					}
				}
				recent.doClick();
				assertEquals(path, e.currentFile);
				assertEquals(20, e.zoneWidth);
			}
			second.dispose();
			return null;
		});
	}

	@Test
	void reloadAllRereadsTheRegistryAndTiles() throws Exception {
		Path registry = Paths.get("conf/zones.xml");
		Path zone = Paths.get("zones/editorTestGlobalIds.xml");
		Path sheet = Paths.get("textures/block1.gif");
		String shipped = Files.readString(registry);
		byte[] shippedSheet = Files.readAllBytes(sheet);
		// The next global object id before the test. The last line checks that restoring the data
		// gives this value back.
		int before = ed.getNewGlobalObjectId();
		try {
			// The block sheet is overwritten with one flat colour. newColour is read back from the
			// written GIF rather than taken from the constant, because GIF stores colours through
			// a palette.
			java.awt.image.BufferedImage shippedImage = javax.imageio.ImageIO.read(sheet.toFile());
			java.awt.image.BufferedImage recoloured = new java.awt.image.BufferedImage(shippedImage.getWidth(), shippedImage.getHeight(), java.awt.image.BufferedImage.TYPE_INT_RGB);
			java.awt.Graphics g = recoloured.getGraphics();
			g.setColor(new java.awt.Color(0x2040a0));
			g.fillRect(0, 0, recoloured.getWidth(), recoloured.getHeight());
			javax.imageio.ImageIO.write(recoloured, "gif", sheet.toFile());
			int newColour = javax.imageio.ImageIO.read(sheet.toFile()).getRGB(0, 0);
			// A 1x2 zone whose cells use the object ids before+40 and before+41, the second one
			// inside actionId. After Reload All, the global button must hand out before+42, one
			// past the largest of them.
			Files.writeString(zone, "<zone width=\"1\" height=\"2\"><column>"
					+ "<zonecell id=\"0\" type=\"1\" objectId=\"" + (before + 40) + "\"/>"
					+ "<zonecell id=\"0\" type=\"2\" actionId=\"3," + (before + 41) + "\" actionObject=\"0\"/>"
					+ "</column></zone>");
			// The test zone is registered by inserting its entry before the registry's closing
			// tag.
			Files.writeString(registry, shipped.replace("</zones>", "<zone name=\"EditorTest\" file=\"editorTestGlobalIds.xml\"/></zones>"));
			answering(() -> menu("Reload All").doClick());
			onEdt(() -> {
				// Index 0 of the link list is the blank "no link" entry, so a found name has an
				// index above 0.
				assertTrue(((javax.swing.DefaultComboBoxModel<String>) ed.editLinkToAnotherScreenCbx.getModel()).getIndexOf("EditorTest") > 0);
				assertNotNull(ZoneSprites.getHandle().getEditorImage(5, 1));
				// The reloaded tile is drawn onto a 40x40 image, and its centre pixel must have
				// the new sheet colour.
				java.awt.image.BufferedImage tile = new java.awt.image.BufferedImage(40, 40, java.awt.image.BufferedImage.TYPE_INT_RGB);
				tile.getGraphics().drawImage(ZoneSprites.getHandle().getEditorImage(5, 2).getImage(), 0, 0, null);
				assertEquals(newColour, tile.getRGB(20, 20));
				ed.objectIdEdt.globalButton.doClick();
				assertEquals((before + 42) + "", ed.objectIdEdt.getText());
				return null;
			});
		} finally {
			// Puts back the shipped registry and sheet and deletes the test zone, then reloads, so
			// later tests and the shared window see the shipped data again.
			Files.writeString(registry, shipped);
			Files.write(sheet, shippedSheet);
			Files.deleteIfExists(zone);
			answering(() -> menu("Reload All").doClick());
		}
		assertEquals(before, ed.getNewGlobalObjectId());
	}

	// ---- helpers

	static TarmakZoneCell cell(int row, int column) {
		// The model is indexed by row, then column, and holds null for a cell that was never
		// painted.
		return (TarmakZoneCell) ed.model.getValueAt(row, column);
	}

	/** Every cell as the zone file writes it, an empty cell as the blank cell Save writes. */
	static List<String> cells() {
		// Columns are the outer loop and rows the inner one, in the same column-by-column order as
		// the zone file's column elements.
		List<String> out = new ArrayList<String>();
		// An emptied cell is written by Save as a blank cell of type 2, so comparing with this
		// blank lets an emptied cell match what is read back.
		TarmakZoneCell blank = new TarmakZoneCell();
		blank.setType(2);
		for (int x = 0; x < ed.zoneWidth; x++) {
			for (int y = 0; y < ed.zoneHeight; y++) {
				out.add(cell(y, x) == null ? blank.toString() : cell(y, x).toString());
			}
		}
		return out;
	}

	static void newZone(int width, int height) throws Exception {
		onEdt(() -> {
			// Mode tab 0 is selected first, so the grid clicks that follow paint.
			ed.modePane.setSelectedIndex(0);
			return null;
		});
		// New asks two questions, the width first and then the height.
		answering(() -> menu("New ...").doClick(), "" + width, "" + height);
	}

	/** Selects a cell as a click does, then sends the click to the table's listeners. */
	static void click(JTable table, int row, int column, int buttonMask) {
		// The selection is changed first, so listeners that read the selected row and column see
		// the clicked cell. The event lands 5 pixels inside the cell's rectangle, and its button
		// follows the mask.
		table.changeSelection(row, column, false, false);
		Rectangle r = table.getCellRect(row, column, true);
		table.dispatchEvent(new MouseEvent(table, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), buttonMask,
				r.x + 5, r.y + 5, 1, false, buttonMask == InputEvent.BUTTON3_MASK ? MouseEvent.BUTTON3 : MouseEvent.BUTTON1));
	}

	static JMenuItem menu(String text) {
		return find(ed.getJMenuBar(), text);
	}

	/**
	 * A depth-first search in menu order that returns the first item with exactly this text, or
	 * null if there is none.
	 */
	static JMenuItem find(MenuElement parent, String text) {
		for (MenuElement e : parent.getSubElements()) {
			if (e instanceof JMenuItem && text.equals(((JMenuItem) e).getText())) {
				return (JMenuItem) e;
			}
			JMenuItem found = find(e, text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/**
	 * Runs a handler on the event thread and answers the modal dialogs it opens, in order: a path
	 * for a file chooser, a text for an input dialog, null for OK. Returns the messages shown.
	 */
	static List<Object> answering(Runnable handler, String... answers) throws Exception {
		// Collects the message of every option pane answered, in the order the panes appeared.
		List<Object> messages = new ArrayList<Object>();
		CountDownLatch done = new CountDownLatch(1);
		// invokeLater rather than invokeAndWait, because the handler blocks inside its modal
		// dialogs. The test thread has to stay free to answer them.
		SwingUtilities.invokeLater(() -> {
			try {
				handler.run();
			} finally {
				done.countDown();
			}
		});
		for (String answer : answers) {
			JDialog dialog = null;
			// Polls every 20 ms for up to 10 seconds for any showing JDialog. If several are
			// showing, the last one in getWindows is taken.
			for (long end = System.currentTimeMillis() + 10000; dialog == null && System.currentTimeMillis() < end; Thread.sleep(20)) {
				for (Window w : Window.getWindows()) {
					if (w instanceof JDialog && w.isShowing()) {
						dialog = (JDialog) w;
					}
				}
			}
			assertNotNull(dialog, "no dialog for the answer " + answer);
			JDialog d = dialog;
			onEdt(() -> {
				// A file chooser gets the answer as a path. Any other dialog is taken to be an
				// option pane: its message is recorded, a non-null answer becomes its input, and
				// OK is pressed.
				JFileChooser chooser = inside(d, JFileChooser.class);
				if (chooser != null) {
					chooser.setSelectedFile(new File(answer));
					chooser.approveSelection();
				} else {
					JOptionPane pane = inside(d, JOptionPane.class);
					messages.add(pane.getMessage());
					if (answer != null) {
						pane.setInputValue(answer);
					}
					pane.setValue(JOptionPane.OK_OPTION);
				}
				return null;
			});
			// Waits for the dialog to close, so the next answer's search does not find the same
			// dialog again.
			while (d.isShowing()) {
				Thread.sleep(20);
			}
		}
		// Once every answer has been given, the handler must return within 10 seconds. With no
		// answers this is the only wait.
		assertTrue(done.await(10, TimeUnit.SECONDS), "the handler did not return");
		return messages;
	}

	/**
	 * A depth-first search of the component tree that returns the first component of the given
	 * type, or null.
	 */
	static <T> T inside(Container c, Class<T> type) {
		for (Component child : c.getComponents()) {
			if (type.isInstance(child)) {
				return type.cast(child);
			}
			if (child instanceof Container) {
				T found = inside((Container) child, type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/**
	 * Runs the job with invokeAndWait and returns its result. Anything the job throws is caught on
	 * the event thread and rethrown here. Errors, including JUnit assertion failures, are rethrown
	 * as they are, so the test fails with the original message.
	 */
	static <T> T onEdt(Callable<T> job) throws Exception {
		AtomicReference<T> result = new AtomicReference<T>();
		AtomicReference<Throwable> failure = new AtomicReference<Throwable>();
		SwingUtilities.invokeAndWait(() -> {
			try {
				result.set(job.call());
			} catch (Throwable t) {
				failure.set(t);
			}
		});
		if (failure.get() instanceof Error) {
			throw (Error) failure.get();
		}
		if (failure.get() != null) {
			throw (Exception) failure.get();
		}
		return result.get();
	}
}
