/*
 * Swing editor for tile maps stored as a grid of TarmakZoneCell objects. Each square of the main
 * JTable holds one cell object, and the table is painted by TarmakEditorCellRenderer. Palettes of
 * blocks, grounds and mob types sit on the right. A tab chooses what a click on the grid does:
 * Draw paints the selected palette tile or clears the cell, Edit loads the cell into a property
 * form that Apply writes back, and Ennemis sets or removes a mob id. Maps are read and written as
 * XML in column-major order (zone, then column, then zonecell), and zoneWidth and zoneHeight must
 * match the table model after every new, open, import or resize. Draw, fill and the palette clicks
 * share the selection fields selectionIconId, selectionBlock, selectionClear and selectedMobId,
 * and recently opened files are kept in conf/editor.conf.
 */
package tol.utils;

import com.sun.java.swing.plaf.windows.WindowsLookAndFeel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;

import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;
import javax.swing.border.EtchedBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.table.DefaultTableModel;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * The single window owns both the map model and every form control. TarmakEditorCellRenderer and
 * EditorIdField both receive this frame when they are built, and getMode, getDrawMode and the
 * getNew*Id methods are the public members it offers them.
 */
public class Editor extends JFrame implements IdGiver, EditorInterface {
	
	public static final long	serialVersionUID = 666;
	
	/**
	 * Icon kinds passed as the second argument of ZoneSprites.getEditorImage. Block palette picks
	 * and clearSelection ask for OVER_ICON, and ground palette picks ask for SELECTION_ICON.
	 */
	public static final int SELECTION_ICON = 1;
	public static final int OVER_ICON = 2;
	
	/**
	 * Grid click modes. The modePane change listener maps tab index 0, 1 and 2 to these values,
	 * and both setCurrentZoneCell and setCurrentZoneCellWithKey branch on them.
	 */
	public static final int DRAW_MODE = 1;
	public static final int PROPERTIES_MODE = 2;
	public static final int ENNEMIS_MODE = 3;
	
	/**
	 * Values for drawMode, set by the three radio buttons. This class only stores the value and
	 * repaints; getDrawMode exposes it.
	 */
	public static final int DRAW_BLOCK = 1;
	public static final int DRAW_GROUND = 2;
	public static final int DRAW_BOTH = 3;
	
	/**
	 * First argument of manageColumn: grow or shrink the grid.
	 */
	public static final int ADD_MODE = 1;
	public static final int REMOVE_MODE = 2;
	
	/**
	 * Map size in cells: zoneHeight is the row count and zoneWidth the column count. save, fill
	 * bounds and the getNew*Id scans loop over these instead of asking the model, so they must be
	 * updated every time the model is replaced. The 20 by 32 start values are overwritten by the
	 * 16 by 10 zone the constructor creates.
	 */
	int zoneHeight = 20;
	int zoneWidth = 32;
	
	/**
	 * The map grid and its model. The model is replaced wholesale by createNewZone, openFile and
	 * manageColumn, so code that keeps a reference across those calls must read it again from this
	 * field or from mainTable.getModel().
	 */
	JTable	mainTable = new JTable();
	DefaultTableModel	model = new DefaultTableModel();
	JScrollPane		tableScroll = new JScrollPane();
	JScrollPane		blockScroll = new JScrollPane();
	JScrollPane		groundScroll = new JScrollPane();
	JScrollPane		ennScroll = new JScrollPane();
	JTable	groundTable = new JTable();
	JTable	blockTable = new JTable();
	JTable ennemisTable = new JTable();
	/**
	 * Palette models. loadImageTables fills them before they are attached to their tables.
	 */
	DefaultTableModel	groundModel = new DefaultTableModel();
	DefaultTableModel	blockModel = new DefaultTableModel();
	DefaultTableModel ennModel = new DefaultTableModel();
	/**
	 * Holds editRightPanel. setMode puts it in the east slot only in Edit mode.
	 */
	JScrollPane		rightScroll = new JScrollPane();
	
	/**
	 * Tile id that draw and fill write. It is a block id when selectionBlock is true and a ground
	 * id otherwise, and -1 means no tile. A mob pick sets it to 0, and an Edit-mode click sets it
	 * to the inspected cell's tile.
	 */
	int selectionIconId = -1;
	ImageIcon	selectionIcon = new ImageIcon("images/empty.gif");
	JLabel		selectionIconLabel = new JLabel(selectionIcon);
	/**
	 * True when the last palette pick was a block, so drawing writes blockId. It becomes false
	 * after a ground pick, after Clear Selection, and after a mob pick.
	 */
	boolean		selectionBlock = true;
	
	/**
	 * Empty until a file is opened or saved, and again after New; save() then asks for a path.
	 */
	String		currentFile = "";
	/**
	 * Last cell that applyChanges marked as the start point, remembered so the flag can be taken
	 * off it when another cell is made the start. Only applyChanges sets it, so a start cell that
	 * came from an opened file is not tracked here.
	 */
	TarmakZoneCell oldStartPoint = null;
	
	
	/**
	 * Tabs Draw, Edit and Ennemis at indices 0, 1 and 2. Switching tabs calls setMode.
	 */
	JTabbedPane modePane = new JTabbedPane();
	JCheckBox		editIsStartChk = new JCheckBox();
	JComboBox<String>		editLinkToAnotherScreenCbx = new JComboBox<String>();
	JTextField		editLinkToAnotherScreenIdEdt = new JTextField();
	JComboBox<String>		looksCbx = new JComboBox<String>();
	JCheckBox		walkableChk = new JCheckBox();
	/**
	 * Id fields built with this frame as their IdGiver and an id kind. applyChanges parses their
	 * text as int, and empty text counts as 0.
	 */
	EditorIdField	entryIdEdt = new EditorIdField(this, EditorIdField.ENTRY_ID);
	
	EditorIdField	objectIdEdt = new EditorIdField(this, EditorIdField.OBJECT_ID);
	EditorIdField cameraIdEdt = new EditorIdField(this, EditorIdField.CAMERA_ID);
	/**
	 * Each action row pairs an object name in the wider centre field with an id in the east field.
	 * Both are stored on the cell as strings.
	 */
	JTextField actionIdEdt = new JTextField();
	JTextField actionObjectEdt = new JTextField();
	
	JTextField actionShowIdEdt = new JTextField();
	JTextField actionShowObjectEdt = new JTextField();
	
	JCheckBox slowedChk = new JCheckBox();
	
	/**
	 * Direction combos filled in the constructor. applyChanges maps the combo index to a direction
	 * code, and the Edit branch of setCurrentZoneCell maps the code back to an index.
	 */
	JComboBox<String> rollingCarpetCbx = new JComboBox<String>(); 
	JTextField rollingCarpetSpeedEdit = new JTextField();
	
	JComboBox<String> ennemiRollingCarpetCbx = new JComboBox<String>(); 
	JTextField ennemiRollingCarpetSpeedEdit = new JTextField();
	
	JTextField actionChangeIdEdt = new JTextField();
	JTextField actionChangeIdObjectEdt = new JTextField();
	JTextField actionChangeIdNewIdEdt = new JTextField();
	
	JTextField actionForegroundWalkableIdEdt = new JTextField();
	JTextField actionForegroundWalkableObjectEdt = new JTextField();
	
	/**
	 * Drop text and spawn id are stored as strings. The spawn timer is parsed as int, with empty
	 * text as 0.
	 */
	JTextField ennemiDropEdt = new JTextField();
	JTextField ennemiSpawnIdEdt = new JTextField();
	JTextField ennemiSpawnTimerEdt = new JTextField();
	
	JTextField infoObject = new JTextField();
	
	JCheckBox foregroundChk = new JCheckBox();
	JCheckBox disabledChk = new JCheckBox();
	JCheckBox shootOverChk = new JCheckBox();
	JCheckBox shootActivationChk = new JCheckBox();
	JCheckBox entourableChk = new JCheckBox();
	JCheckBox showAtStartChk = new JCheckBox();
	JButton		applyButton = new JButton("Apply");
	
	JTabbedPane	rightPanel;
	JPanel			editRightPanel;
	JPanel ennRightPanel;
	JPanel			southEastPanel;
	JPanel			southPanel;

	
	/**
	 * Id of the mob type last picked in the Ennemis palette. While it is empty, a left click in
	 * Ennemis mode sets nothing.
	 */
	String			selectedMobId = "";
	JTextField		npcEdt = new JTextField();
	JTextField		sellerEdt = new JTextField();
	
	JRadioButton		groundOnlyRadio = new JRadioButton("Grounds Only");
	JRadioButton		blockOnlyRadio = new JRadioButton("Blocks Only");
	JRadioButton		bothRadio = new JRadioButton("Both");
	ButtonGroup			bg = new ButtonGroup();
	
	/**
	 * Starts as DRAW_MODE to match tab 0, which is selected when the window opens.
	 */
	int					mode = DRAW_MODE;
	int					drawMode = DRAW_BOTH;
	
	JButton				clearBtn = new JButton("Clear Selection");
	JButton	fillBtn = new JButton("Fill");
	/**
	 * Copies the seven multi toggles beside it onto the selected cell through fwCell.
	 */
	JButton	fwBtn = new JButton("Apply Selection");
	
	JRadioButton multiButtonForeground = new JRadioButton("Foreground");
	JRadioButton multiButtonDisabled = new JRadioButton("Disabled");
	JRadioButton multiButtonShootOver = new JRadioButton("Shoot Over");
	JRadioButton multiButtonEntourabled = new JRadioButton("Entourable");
	JRadioButton multiButtonShowAtStart = new JRadioButton("Show at Start");
	JRadioButton multiButtonWalkable = new JRadioButton("Walkable");
	JRadioButton multiButtonSlowed = new JRadioButton("Slowed");
	/**
	 * True at startup and after Clear Selection. A draw then resets every property of the cell
	 * instead of painting a tile. Block and ground palette picks set it to false; a mob pick
	 * leaves it as it was.
	 */
	boolean selectionClear = true;
	boolean freehandDraw = false;
	
	/**
	 * Zone-wide settings rather than per-cell ones. save writes them as attributes of the zone
	 * element, and openFile reads them back, using false or empty text when an attribute is
	 * absent.
	 */
	JCheckBox outdoorChk = new JCheckBox();
	JCheckBox matrixChk = new JCheckBox();
	JTextField droppedQuestItemsEdt = new JTextField();
	
	/**
	 * World object id (centre) and texture id (east), both parsed as int by applyChanges.
	 */
	JTextField		worldObjectIdEdt = new JTextField();
	JTextField		worldObjectUsedIdEdt = new JTextField();
	
	JTextField activateTextEdt = new JTextField();
	JTextField noActivateTextEdt = new JTextField();
	
	JTextField ennemiGroupLinkedEdt = new JTextField();
	JTextField ennemiGroupEdt = new JTextField();
	
	JComboBox<String> soundIdCbx = new JComboBox<String>();
	
	/**
	 * getNewGlobalObjectId delegates to it. The local id scans skip object ids at or above
	 * GlobalIdTester.FIRST_GLOBAL_ID.
	 */
	GlobalIdTester git = new GlobalIdTester();
	
	/**
	 * Type list " ", WEAPON, PILL, SHOES, ARMOR, stored by applyChanges as codes 0, 1, 2, 3 and 4
	 * (the blank entry gives 0). The sub-type combo is declared without a type because it holds
	 * weapon objects for WEAPON and strings for PILL.
	 */
	JComboBox<String> multiOptionTypeCbx = new JComboBox<String>();
	JComboBox multiOptionSubTypeCbx = new JComboBox();
	
	/**
	 * Typing a block id here jumps the block palette to that block through searchOnBlockTable.
	 */
	JTextField blockTableSearchEdt = new JTextField();
	
	
	/**
	 * Builds the whole window. It loads editor sprites and sounds, lays out the grid, the palettes
	 * and the property form, wires every listener and menu item, and then creates an empty 16 by
	 * 10 zone. Listeners call methods of this class, so the mode, selection and file fields above
	 * are the state they all share.
	 */
	public Editor() {
		
		try {
			// Sprite loading errors are only printed, so the window still opens with whatever
			// images ZoneSprites managed to load.
			ZoneSprites.getHandle().loadEditor();
		} catch (Exception e) {
			e.printStackTrace();
		}
	    try{
	        // If the look and feel is not supported, the exception is swallowed and Swing keeps
	        // its current look.
	        UIManager.setLookAndFeel(new WindowsLookAndFeel());
	    }catch(javax.swing.UnsupportedLookAndFeelException ex){}
		// Runs before the File menu is built, so the loop over maxPrevious further down can add
		// one menu item per remembered file.
		loadPreviousFiles();
		
		setTitle("Tarmak Editor - New File");
		setSize(1024, 768);
		getContentPane().setLayout(new BorderLayout(5,5));
		
		getContentPane().add(tableScroll, BorderLayout.CENTER);
		
		JPanel blockTablePnl = new JPanel(new BorderLayout(0,0));
		blockTablePnl.add(blockScroll, BorderLayout.CENTER);
		blockTableSearchEdt.setColumns(8);
		blockTablePnl.add(blockTableSearchEdt, BorderLayout.NORTH);
		
		// The search runs on every key release, so the palette jumps as soon as the typed text
		// parses as a block id.
		blockTableSearchEdt.addKeyListener(new KeyListener() {
			
			@Override
			public void keyTyped(KeyEvent e) {
				
			}
			
			@Override
			public void keyReleased(KeyEvent e) {
				searchOnBlockTable();
			}
			
			@Override
			public void keyPressed(KeyEvent e) {
				
			}
		});
		
		
		
		blockScroll.setViewportView(blockTable);
		groundScroll.setViewportView(groundTable);
		ennScroll.setViewportView(ennemisTable);
		// Blocks and Grounds tabs. This panel is the east component in Draw mode.
		rightPanel = new JTabbedPane(SwingConstants.TOP);
		rightPanel.add("Blocks", blockTablePnl);
		rightPanel.add("Grounds", groundScroll);
		rightPanel.setPreferredSize(new Dimension(200,200));
		getContentPane().add(rightPanel, BorderLayout.EAST);
		// Not added to the content pane here. setMode adds it to the east slot when the Ennemis
		// tab is chosen.
		ennRightPanel = new JPanel(new BorderLayout());
		ennRightPanel.add(ennScroll, BorderLayout.CENTER);
		ennRightPanel.setPreferredSize(new Dimension(200,200));
		
		// The property form stacks its rows vertically and scrolls inside rightScroll, which
		// setMode shows only in Edit mode.
		editRightPanel = new JPanel(new VerticalFlowLayout(VerticalFlowLayout.CENTER, 5, 5));
		rightScroll.setViewportView(editRightPanel);
		
		southPanel = new JPanel(new BorderLayout());
		JPanel southWestPanel = new JPanel(new BorderLayout());
		southEastPanel = new JPanel(new GridLayout(2, 8, 5, 5));
		getContentPane().add(southPanel, BorderLayout.SOUTH);
		
		
		
		// A five by two grid holding the nine flag checkboxes. Entourable and Show at Start start
		// ticked, the same values a cleared cell gets through setEntourable(true) and
		// setBlockShow(true).
		JPanel checkboxPnl = new JPanel(new GridLayout(5,2));
		checkboxPnl.add(editIsStartChk);
		editIsStartChk.setText("Start Point");
		
		
		checkboxPnl.add(walkableChk);
		walkableChk.setText("Walkable");
		
		
		checkboxPnl.add(foregroundChk);
		foregroundChk.setText("Foreground");
		
		
		checkboxPnl.add(slowedChk);
		slowedChk.setText("Slowed");
		
		
		checkboxPnl.add(disabledChk);
		disabledChk.setText("Disabled");
		
		
		checkboxPnl.add(shootOverChk);
		shootOverChk.setText("Shoot Over");
		
		checkboxPnl.add(shootActivationChk);
		shootActivationChk.setText("Activable by shoot");
		
		checkboxPnl.add(entourableChk);
		entourableChk.setText("Entourable");
		entourableChk.setSelected(true);
		
		checkboxPnl.add(showAtStartChk);
		showAtStartChk.setText("Show at Start");
		showAtStartChk.setSelected(true);
		
		editRightPanel.add(checkboxPnl);
		
		JPanel idPanel = new JPanel(new BorderLayout(5,5));
		JLabel	entryIdLabel = new JLabel("Entry ID");
		// Height 1 is only a preferred size: BorderLayout stretches a WEST label to the row height
		// and keeps its preferred width, so width 100 lines up the labels of every row.
		entryIdLabel.setPreferredSize(new Dimension(100,1));
		idPanel.add(entryIdLabel, BorderLayout.WEST);
		idPanel.add(entryIdEdt, BorderLayout.CENTER);
		
		editRightPanel.add(idPanel);
		
		
		
		JPanel npcPanel = new JPanel(new BorderLayout(5,5));
		JLabel npcLabel = new JLabel("NPC ID");
		npcLabel.setPreferredSize(new Dimension(100,1));
		npcPanel.add(npcLabel, BorderLayout.WEST);
		npcPanel.add(npcEdt, BorderLayout.CENTER);
		npcEdt.setColumns(3);
		editRightPanel.add(npcPanel);
		
		
		
		JPanel sellerPanel = new JPanel(new BorderLayout(5,5));
		JLabel sellerLabel = new JLabel("Seller ID");
		sellerLabel.setPreferredSize(new Dimension(100,1));
		sellerPanel.add(sellerLabel, BorderLayout.WEST);
		sellerPanel.add(sellerEdt, BorderLayout.CENTER);
		sellerEdt.setColumns(3);
		editRightPanel.add(sellerPanel);
		
		
		
		
		
		JPanel infoPanel = new JPanel(new BorderLayout(5,5));
		JLabel infoLabel = new JLabel("Info");
		infoLabel.setPreferredSize(new Dimension(100,1));
		infoPanel.add(infoLabel, BorderLayout.WEST);
		infoPanel.add(infoObject, BorderLayout.CENTER);
		infoObject.setColumns(15);
		editRightPanel.add(infoPanel);
		
		// Link row: the target zone name goes in the combo and the entry id in that zone goes in
		// the east field.
		JPanel linkPnl = new JPanel(new BorderLayout());
		JLabel linkLabel = new JLabel("Link");
		linkLabel.setPreferredSize(new Dimension(100,1));
		linkPnl.add(linkLabel, BorderLayout.WEST);
		linkPnl.add(editLinkToAnotherScreenCbx, BorderLayout.CENTER);
		linkPnl.add(editLinkToAnotherScreenIdEdt, BorderLayout.EAST);
		editLinkToAnotherScreenIdEdt.setColumns(3);
		editRightPanel.add(linkPnl);
		// The same model is rebuilt in reloadAll. applyChanges reads any index above 0 as an exit,
		// so whatever getZonesNames lists first means no link.
		editLinkToAnotherScreenCbx.setModel(new DefaultComboBoxModel<String>(GameZoneHandler.getHandle().getZonesNames()));
		
		JPanel link2Pnl = new JPanel(new BorderLayout());
		JLabel link2Label = new JLabel("Switch Look");
		link2Label.setPreferredSize(new Dimension(100,1));
		link2Pnl.add(link2Label, BorderLayout.WEST);
		link2Pnl.add(looksCbx, BorderLayout.CENTER);
		
		editRightPanel.add(link2Pnl);
		
		JPanel link3Pnl = new JPanel(new BorderLayout());
		JLabel link3Label = new JLabel("Ennemi Group Linked");
		link3Label.setPreferredSize(new Dimension(100,1));
		link3Pnl.add(link3Label, BorderLayout.WEST);
		link3Pnl.add(ennemiGroupLinkedEdt, BorderLayout.CENTER);
		
		ennemiGroupLinkedEdt.setColumns(4);
		
		editRightPanel.add(link3Pnl);
		
		// The selected index of this combo is stored as the cell's look switch, and the Edit
		// branch restores it by index.
		looksCbx.setModel(new DefaultComboBoxModel<String>(PlayerLookManager.getHandle().getLooks()));
		
		
		JLabel objectLabel = new JLabel("Object ID");
		objectLabel.setPreferredSize(new Dimension(100,1));
		JPanel objectPanel = new JPanel(new BorderLayout(5,5));
		objectPanel.add(objectLabel, BorderLayout.WEST);
		objectPanel.add(objectIdEdt, BorderLayout.CENTER);
		editRightPanel.add(objectPanel);
		
		
		
		
		JLabel actionLabel = new JLabel("Toggle On/Off");
		actionLabel.setPreferredSize(new Dimension(100,1));
		JPanel actionPnl = new JPanel(new BorderLayout());
		actionPnl.add(actionLabel, BorderLayout.WEST);
		actionPnl.add(actionObjectEdt, BorderLayout.CENTER);
		actionPnl.add(actionIdEdt, BorderLayout.EAST);
		actionObjectEdt.setColumns(10);
		actionIdEdt.setColumns(6);
		editRightPanel.add(actionPnl);
		
		JLabel actionShowLabel = new JLabel("Toggle Show/Hide");
		actionShowLabel.setPreferredSize(new Dimension(100,1));
		JPanel actionShowPnl = new JPanel(new BorderLayout());
		actionShowPnl.add(actionShowLabel, BorderLayout.WEST);
		actionShowPnl.add(actionShowObjectEdt, BorderLayout.CENTER);
		actionShowPnl.add(actionShowIdEdt, BorderLayout.EAST);
		actionShowObjectEdt.setColumns(10);
		actionShowIdEdt.setColumns(6);
		editRightPanel.add(actionShowPnl);
		
		JLabel actionChangeIDLabel = new JLabel("Action Change ID");
		actionChangeIDLabel.setPreferredSize(new Dimension(100,1));
		JPanel actionChangeIdPnl = new JPanel(new BorderLayout());
		actionChangeIdPnl.add(actionChangeIDLabel, BorderLayout.WEST);
		actionChangeIdPnl.add(actionChangeIdObjectEdt, BorderLayout.CENTER);
		actionChangeIdPnl.add(actionChangeIdEdt, BorderLayout.EAST);
		JPanel byIdPnl = new JPanel(new BorderLayout());
		JLabel actionChangeIDByIdLabel = new JLabel("By ID", SwingConstants.RIGHT);
		byIdPnl.add(actionChangeIDByIdLabel, BorderLayout.CENTER);
		byIdPnl.add(actionChangeIdNewIdEdt, BorderLayout.EAST);
		actionChangeIdPnl.add(byIdPnl, BorderLayout.SOUTH);

		actionChangeIdObjectEdt.setColumns(10);
		actionChangeIdEdt.setColumns(6);
		actionChangeIdNewIdEdt.setColumns(3);
		editRightPanel.add(actionChangeIdPnl);
		
		
		JLabel actionSetForegroundWalkableLabel = new JLabel("Action Set FW");
		actionSetForegroundWalkableLabel.setPreferredSize(new Dimension(100,1));
		JPanel actionSetForegroundWalkablePnl = new JPanel(new BorderLayout());
		actionSetForegroundWalkablePnl.add(actionSetForegroundWalkableLabel, BorderLayout.WEST);
		actionSetForegroundWalkablePnl.add(actionForegroundWalkableObjectEdt, BorderLayout.CENTER);
		actionSetForegroundWalkablePnl.add(actionForegroundWalkableIdEdt, BorderLayout.EAST);
		actionForegroundWalkableObjectEdt.setColumns(10);
		actionForegroundWalkableIdEdt.setColumns(6);
		editRightPanel.add(actionSetForegroundWalkablePnl);
		
		// Index order matters: applyChanges stores index 1 (UP) as 2, index 2 (RIGHT) as 3, index
		// 3 (DOWN) as 1, index 4 (LEFT) as 4, and -NONE- as 0.
		Vector<String> rollingOptions = new Vector<String>();
		rollingOptions.add("-NONE-");
		rollingOptions.add("UP");
		rollingOptions.add("RIGHT");
		rollingOptions.add("DOWN");
		rollingOptions.add("LEFT");
		rollingCarpetCbx.setModel(new DefaultComboBoxModel<String>(rollingOptions));
		
		// Same list as the carpet combo plus DESTROY at index 5, which is stored as code 5.
		Vector<String> ennRollingOptions = new Vector<String>();
		ennRollingOptions.add("-NONE-");
		ennRollingOptions.add("UP");
		ennRollingOptions.add("RIGHT");
		ennRollingOptions.add("DOWN");
		ennRollingOptions.add("LEFT");
		ennRollingOptions.add("DESTROY");
		ennemiRollingCarpetCbx.setModel(new DefaultComboBoxModel<String>(ennRollingOptions));
		
		
		JLabel rollingCarpetLabel = new JLabel("Rolling Carpet");
		rollingCarpetLabel.setPreferredSize(new Dimension(100,1));
		JPanel rollingPnl = new JPanel(new BorderLayout());
		rollingPnl.add(rollingCarpetLabel, BorderLayout.WEST);
		rollingPnl.add(rollingCarpetCbx, BorderLayout.CENTER);
		rollingPnl.add(rollingCarpetSpeedEdit, BorderLayout.EAST);
		rollingCarpetSpeedEdit.setColumns(3);
		editRightPanel.add(rollingPnl);
		
		JLabel ennemiRollingCarpetLabel = new JLabel("Ennemi Railway");
		ennemiRollingCarpetLabel.setPreferredSize(new Dimension(100,1));
		JPanel ennemiRollingPnl = new JPanel(new BorderLayout());
		ennemiRollingPnl.add(ennemiRollingCarpetLabel, BorderLayout.WEST);
		ennemiRollingPnl.add(ennemiRollingCarpetCbx, BorderLayout.CENTER);
		ennemiRollingPnl.add(ennemiRollingCarpetSpeedEdit, BorderLayout.EAST);
		ennemiRollingCarpetSpeedEdit.setColumns(3);
		editRightPanel.add(ennemiRollingPnl);
		
		JLabel ennemiDropLabel = new JLabel("Ennemi drop");
		ennemiDropLabel.setPreferredSize(new Dimension(100,1));
		JPanel ennemiDropPnl = new JPanel(new BorderLayout());
		ennemiDropPnl.add(ennemiDropLabel, BorderLayout.WEST);
		ennemiDropPnl.add(ennemiDropEdt, BorderLayout.CENTER);
		
		ennemiDropEdt.setColumns(15);
		
		editRightPanel.add(ennemiDropPnl);
		
		JLabel ennemiSpawnLabel = new JLabel("Spawn(ID/Timer)");
		ennemiSpawnLabel.setPreferredSize(new Dimension(100,1));
		JPanel ennemiSpawnPnl = new JPanel(new BorderLayout());
		ennemiSpawnPnl.add(ennemiSpawnLabel, BorderLayout.WEST);
		ennemiSpawnPnl.add(ennemiSpawnIdEdt, BorderLayout.CENTER);
		ennemiSpawnPnl.add(ennemiSpawnTimerEdt, BorderLayout.EAST);
		
		ennemiSpawnIdEdt.setColumns(10);
		ennemiSpawnTimerEdt.setColumns(3);
		editRightPanel.add(ennemiSpawnPnl);
		
		JLabel worldObjLabel = new JLabel("WO(ID/Tex.)");
		worldObjLabel.setPreferredSize(new Dimension(100,1));
		JPanel worldObjectPnl = new JPanel(new BorderLayout());
		worldObjectPnl.add(worldObjLabel, BorderLayout.WEST);
		worldObjectPnl.add(worldObjectIdEdt, BorderLayout.CENTER);
		worldObjectPnl.add(worldObjectUsedIdEdt, BorderLayout.EAST);
		
		worldObjectIdEdt.setColumns(3);
		worldObjectUsedIdEdt.setColumns(4);
		editRightPanel.add(worldObjectPnl);
		
		
		JLabel cameraLabel = new JLabel("Camera Timer");
		cameraLabel.setPreferredSize(new Dimension(100,1));
		JPanel cameraPanel = new JPanel(new BorderLayout(5,5));
		cameraPanel.add(cameraLabel, BorderLayout.WEST);
		cameraPanel.add(cameraIdEdt, BorderLayout.CENTER);
		editRightPanel.add(cameraPanel);
		
		
		JLabel textsLabel = new JLabel("Activate Txt");
		textsLabel.setPreferredSize(new Dimension(100,1));
		JPanel textsPanel = new JPanel(new BorderLayout(5,5));
		textsPanel.add(textsLabel, BorderLayout.WEST);
		textsPanel.add(activateTextEdt, BorderLayout.CENTER);
		activateTextEdt.setColumns(15);
		editRightPanel.add(textsPanel);
		
		JLabel texts2Label = new JLabel("No Activate Txt");
		texts2Label.setPreferredSize(new Dimension(100,1));
		JPanel texts2Panel = new JPanel(new BorderLayout(5,5));
		texts2Panel.add(texts2Label, BorderLayout.WEST);
		texts2Panel.add(noActivateTextEdt, BorderLayout.CENTER);
		noActivateTextEdt.setColumns(15);
		editRightPanel.add(texts2Panel);
		
		
		JLabel ennemiGroupLabel = new JLabel("Ennemi Group Id");
		ennemiGroupLabel.setPreferredSize(new Dimension(100,1));
		JPanel ennemiGroupPanel = new JPanel(new BorderLayout(5,5));
		ennemiGroupPanel.add(ennemiGroupLabel, BorderLayout.WEST);
		ennemiGroupPanel.add(ennemiGroupEdt, BorderLayout.CENTER);
		ennemiGroupEdt.setColumns(4);
		editRightPanel.add(ennemiGroupPanel);
		
		JLabel soundIdLabel = new JLabel("Sound Id");
		soundIdLabel.setPreferredSize(new Dimension(100,1));
		JPanel SoundIdPanel = new JPanel(new BorderLayout(5,5));
		SoundIdPanel.add(soundIdLabel, BorderLayout.WEST);
		SoundIdPanel.add(soundIdCbx, BorderLayout.CENTER);
		editRightPanel.add(SoundIdPanel);
		
		// The sound manager is initialised before its external sound list is copied into the
		// combo.
		SoundManager.getHandle().init(false);
		soundIdCbx.setModel(new DefaultComboBoxModel<String>(SoundManager.getHandle().getExternalSoundList()));
		// Choosing a sound plays it as a preview. setSelectedItem in the Edit branch of
		// setCurrentZoneCell also fires action events, so inspecting a cell can play its sound.
		soundIdCbx.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent e) {
				// Skips the preview when nothing is selected or when the key is empty text.
				if ((soundIdCbx.getSelectedIndex() != -1) && !((String )soundIdCbx.getSelectedItem()).equals("")) {
					SoundManager.getHandle().playExternalSound((String)soundIdCbx.getSelectedItem());
				}
				
			}
		});
		
		JLabel multionOptionLbl = new JLabel("Multi");
		multionOptionLbl.setPreferredSize(new Dimension(100,1));
		JPanel multiOptionPnl = new JPanel(new BorderLayout(5,5));
		multiOptionPnl.add(multionOptionLbl, BorderLayout.WEST);
		multiOptionPnl.add(multiOptionTypeCbx, BorderLayout.CENTER);
		multiOptionPnl.add(multiOptionSubTypeCbx, BorderLayout.SOUTH);
		
		Vector mutiOptionTypeList = new Vector();
		mutiOptionTypeList.addElement(" ");
		mutiOptionTypeList.addElement("WEAPON");
		mutiOptionTypeList.addElement("PILL");
		mutiOptionTypeList.addElement("SHOES");
		mutiOptionTypeList.addElement("ARMOR");
		multiOptionTypeCbx.setModel(new DefaultComboBoxModel<String>(mutiOptionTypeList));
		
		// Changing the type rebuilds the sub-type list. The Edit branch also calls
		// updateMultiOptionSubTypeCbx directly before it picks a sub-type.
		multiOptionTypeCbx.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent e) {
				updateMultiOptionSubTypeCbx();
			}
		});
		
		editRightPanel.add(multiOptionPnl);
		
		
		
		
		
		
		editRightPanel.add(applyButton);
		
		
		
		
		
		
		southEastPanel.setVisible(false);
		
		southWestPanel.setBorder(new EtchedBorder());
		
		selectionIconLabel.setPreferredSize(new Dimension(40, 40));
		
		getContentPane().add(modePane, BorderLayout.NORTH);
		
		
		JPanel drawPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		JPanel editPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		JPanel ennemisPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		modePane.addTab("Draw", drawPanel);
		modePane.addTab("Edit", editPanel);
		modePane.addTab("Ennemis", ennemisPanel);
		// Maps the selected tab index to a mode. Any other index leaves the mode unchanged.
		modePane.addChangeListener(new ChangeListener() {
			
		
			public void stateChanged(ChangeEvent e) {
				JTabbedPane jtp = (JTabbedPane)e.getSource();
				if (jtp.getSelectedIndex() == 0) {
					setMode(DRAW_MODE);
				} else if (jtp.getSelectedIndex() == 1) {
					setMode(PROPERTIES_MODE);
				} else if (jtp.getSelectedIndex() == 2) {
					setMode(ENNEMIS_MODE);
				}
			}
		});
		
		bg.add(groundOnlyRadio);
		bg.add(blockOnlyRadio);
		bg.add(bothRadio);
		
		drawPanel.add(groundOnlyRadio);
		drawPanel.add(blockOnlyRadio);
		drawPanel.add(bothRadio);
		
		drawPanel.add(clearBtn);
		clearBtn.addActionListener(new ActionListener() {
			
			public void actionPerformed(ActionEvent e) {
				clearSelection();
			}
		});
		
		drawPanel.add(fillBtn);
		// Fill only arms fill mode and sets a crosshair cursor. The next grid click in Draw mode
		// performs the flood, whichever mouse button is used.
		fillBtn.addActionListener(new ActionListener() {
			
			public void actionPerformed(ActionEvent e) {
				prepareFillZone();
			}
		});
		
		
		
		
		editPanel.add(multiButtonForeground);
		editPanel.add(multiButtonWalkable);
		editPanel.add(multiButtonSlowed);
		editPanel.add(multiButtonDisabled);
		editPanel.add(multiButtonShootOver);
		editPanel.add(multiButtonEntourabled);
		editPanel.add(multiButtonShowAtStart);
		
		editPanel.add(fwBtn);
		
		// Applies the toggles to one cell only, the one at getSelectedRow and getSelectedColumn.
		// When several cells are selected, that is the first selected row and column.
		fwBtn.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent e) {
				fwCell();
			}
		});
		
		drawPanel.add(outdoorChk);
		outdoorChk.setText("Outdoor");
		drawPanel.add(matrixChk);
		matrixChk.setText("Matrix?");
		
		drawPanel.add(droppedQuestItemsEdt);
		droppedQuestItemsEdt.setColumns(30);
		
		drawPanel.add(selectionIconLabel);
		// Matches drawMode, which starts as DRAW_BOTH.
		bothRadio.setSelected(true);
		groundOnlyRadio.addActionListener(new ActionListener() {
			
		
			public void actionPerformed(ActionEvent e) {
				setDrawMode(DRAW_GROUND);
			}
		});
		blockOnlyRadio.addActionListener(new ActionListener() {
			
			
			public void actionPerformed(ActionEvent e) {
				setDrawMode(DRAW_BLOCK);
			}
		});
		
		bothRadio.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				setDrawMode(DRAW_BOTH);
			}
		});
		addWindowListener(new WindowListener() {
			
			@Override
			public void windowOpened(WindowEvent e) {
			}
			
			@Override
			public void windowIconified(WindowEvent e) {
				
			}
			
			@Override
			public void windowDeiconified(WindowEvent e) {
				
			}
			
			@Override
			public void windowDeactivated(WindowEvent e) {
				
			}
			
			@Override
			public void windowClosing(WindowEvent e) {
				// Closing the window ends the JVM straight away, without asking to save.
				System.exit(0);
			}
			
			@Override
			public void windowClosed(WindowEvent e) {
				
			}
			
			@Override
			public void windowActivated(WindowEvent e) {
				
			}
		});
		
		// Fixed sizes skip the size prompts, which appear only for a dimension of -1.
		createNewZone(16, 10);
		
		mainTable.getColumnModel().setColumnMargin(1);
		// One renderer class paints the map and all three palettes, each instance built with this
		// frame.
		mainTable.setDefaultRenderer(Object.class, new TarmakEditorCellRenderer(this));
		groundTable.setDefaultRenderer(Object.class, new TarmakEditorCellRenderer(this));
		blockTable.setDefaultRenderer(Object.class, new TarmakEditorCellRenderer(this));
		ennemisTable.setDefaultRenderer(Object.class, new TarmakEditorCellRenderer(this));
		// Fills the palette models before they are attached to their tables just below.
		loadImageTables();
		blockTable.setModel(blockModel);
		groundTable.setModel(groundModel);
		ennemisTable.setModel(ennModel);
		// A row height of 40 matches the 40-pixel column width createNewZone and openFile give the
		// map and the 40 by 40 scaling of the selection icon.
		blockTable.setRowHeight(40);
		blockTable.setRowMargin(1);
		groundTable.setRowHeight(40);
		groundTable.setRowMargin(1);
		ennemisTable.setRowHeight(40);
		ennemisTable.setRowMargin(1);
		tableScroll.setViewportView(mainTable);
		tableScroll.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		tableScroll.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
		blockScroll.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
		blockScroll.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
		groundScroll.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
		groundScroll.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
		ennScroll.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
		ennScroll.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
		// By the time mouseClicked fires, the press has already moved the table selection, so
		// setCurrentSelection reads the cell that was clicked.
		blockTable.addMouseListener(new MouseListener() {

			public void mouseClicked(MouseEvent e) {
				setCurrentSelection(TarmakZoneCell.BLOCK, SELECTION_ICON);
			}

			public void mousePressed(MouseEvent e) {

			}

			public void mouseReleased(MouseEvent e) {

			}

			public void mouseEntered(MouseEvent e) {

			}

			public void mouseExited(MouseEvent e) {

			}

		});

		groundTable.addMouseListener(new MouseListener() {

			public void mouseClicked(MouseEvent e) {
				setCurrentSelection(TarmakZoneCell.GROUND, SELECTION_ICON);
			}

			public void mousePressed(MouseEvent e) {

			}

			public void mouseReleased(MouseEvent e) {

			}

			public void mouseEntered(MouseEvent e) {

			}

			public void mouseExited(MouseEvent e) {

			}

		});
		
		ennemisTable.addMouseListener(new MouseListener() {

			public void mouseClicked(MouseEvent e) {
				// 100 selects the mob branch of setCurrentSelection.
				setCurrentSelection(100, SELECTION_ICON);
			}

			public void mousePressed(MouseEvent e) {

			}

			public void mouseReleased(MouseEvent e) {

			}

			public void mouseEntered(MouseEvent e) {

			}

			public void mouseExited(MouseEvent e) {

			}

		});
		mainTable.addMouseListener(new MouseListener() {

			public void mouseClicked(MouseEvent e) {
				// The handler reads the table's selection, not the event position, to find the
				// cell. The event is used only for its button modifiers.
				setCurrentZoneCell(e);
			}

			public void mousePressed(MouseEvent e) {

			}

			public void mouseReleased(MouseEvent e) {

			}

			public void mouseEntered(MouseEvent e) {

			}

			public void mouseExited(MouseEvent e) {

			}
		});
		
		// keyPressed runs before the table's key bindings move the selection and keyReleased runs
		// after, so in Draw mode an arrow key paints both the cell it leaves and the cell it
		// reaches. Any other key, even a lone modifier, paints the selected cell too.
		mainTable.addKeyListener(new KeyListener() {
			
			@Override
			public void keyTyped(KeyEvent e) {

			}
			
			@Override
			public void keyReleased(KeyEvent e) {
				setCurrentZoneCellWithKey();
			}
			
			@Override
			public void keyPressed(KeyEvent e) {
				setCurrentZoneCellWithKey();
			}
		});
		
		
		mainTable.setShowGrid(false);
		JMenuBar menu = new JMenuBar();
		JMenu tools = new JMenu("Tools");
		JMenu toolsAdd = new JMenu("Add...");
		JMenu toolsRemove = new JMenu("Remove...");

		JMenuItem newItem = new JMenuItem("New ...");
		JMenuItem open = new JMenuItem("Open ...");
		JMenuItem save = new JMenuItem("Save");
		JMenuItem saveAs = new JMenuItem("Save as ...");
		JMenuItem quit = new JMenuItem("Quit");
		JMenuItem remap = new JMenuItem("Remap files");

		JMenuItem reloadMenu = new JMenuItem("Reload All");

		JMenuItem addColRightMenu = new JMenuItem("Add Column Right");
		JMenuItem addColLeftMenu = new JMenuItem("Add Column Left");
		JMenuItem addColTopMenu = new JMenuItem("Add Column Top");
		JMenuItem addColBottomMenu = new JMenuItem("Add Column Bottom");
		
		JMenuItem removeColRightMenu = new JMenuItem("Remove Column Right");
		JMenuItem removeColLeftMenu = new JMenuItem("Remove Column Left");
		JMenuItem removeColTopMenu = new JMenuItem("Remove Column Top");
		JMenuItem removeColBottomMenu = new JMenuItem("Remove Column Bottom");
		
		JMenuItem importItem = new JMenuItem("Import");

		// file is a field declared further down. Field initialisers run before the constructor
		// body, so it already exists here.
		menu.add(file);
		menu.add(tools);
		tools.add(toolsAdd);
		tools.add(toolsRemove);
		
		tools.add(importItem);
		tools.add(reloadMenu);

		toolsAdd.add(addColRightMenu);
		toolsAdd.add(addColLeftMenu);
		toolsAdd.add(addColTopMenu);
		toolsAdd.add(addColBottomMenu);
		
		toolsRemove.add(removeColRightMenu);
		toolsRemove.add(removeColLeftMenu);
		toolsRemove.add(removeColTopMenu);
		toolsRemove.add(removeColBottomMenu);

		file.add(newItem);
		file.add(open);
		file.add(save);
		file.add(saveAs);
		file.add(remap);
		file.add(quit);
		file.addSeparator();

		// One item per remembered file. ParameterActionListener carries the path into its param
		// field, so each item opens its own file.
		for (int i = 0; i < maxPrevious; i++) {
			final String prevFileName = previousFilesName[i];
			final String prevFile = previousFiles[i];

			JMenuItem previousMenuItem = new JMenuItem(prevFileName);
		
			file.add(previousMenuItem);
			previousMenuItem.addActionListener(new ParameterActionListener(prevFile) {
				public void actionPerformed(ActionEvent e) {
					openFile(param);
				}
			});
		}

		setJMenuBar(menu);

		newItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// -1 for both dimensions makes createNewZone prompt for the width and the height.
				createNewZone(-1, -1);
			}
		});

		quit.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				System.exit(0);
			}
		});

		save.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				save();
			}
		});

		remap.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				remapZones();
			}
		});

		saveAs.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				saveAs();
			}
		});

		open.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				open();
			}
		});

		reloadMenu.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				reloadAll();
			}
		});

		applyButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				applyChanges();
			}
		});
		
		// Direction codes for manageColumn as wired here: 3 is right, 4 left, 2 top and 1 bottom.
		addColRightMenu.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				manageColumn(ADD_MODE, 3);
			}
		});
		
		addColLeftMenu.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				manageColumn(ADD_MODE, 4);
			}
		});
		
		addColTopMenu.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				manageColumn(ADD_MODE, 2);
			}
		});
		
		addColBottomMenu.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				manageColumn(ADD_MODE, 1);
			}
		});
		
		removeColRightMenu.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				manageColumn(REMOVE_MODE, 3);
			}
		});
		removeColLeftMenu.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				manageColumn(REMOVE_MODE, 4);
			}
		});
		removeColTopMenu.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				manageColumn(REMOVE_MODE, 2);
			}
		});
		removeColBottomMenu.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				manageColumn(REMOVE_MODE, 1);
			}
		});
		
		importItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				importZone();
			}
		});
		
		EditorDefaultValuesManager.getHandle();
		
		
		// ennRightPanel and rightScroll are not yet in the content pane, and the tab panels may
		// not be reached through it, so each gets its own call.
		recurseSetBackgroundUnified(getContentPane());
		recurseSetBackgroundUnified(menu);
		recurseSetBackgroundUnified(editPanel);
		recurseSetBackgroundUnified(drawPanel);
		recurseSetBackgroundUnified(ennemisPanel);
		recurseSetBackgroundUnified(ennRightPanel);
		recurseSetBackgroundUnified(rightPanel);
		recurseSetBackgroundUnified(rightScroll);
		
		
		
		blockTable.setColumnSelectionAllowed(true);
		blockTable.setRowSelectionAllowed(true);
		blockTable.setBackground(Color.MAGENTA);
		
		
	}

	
	
	String selectedLevelToLoad = "";
	
	/**
	 * Kept as a field so open() can add recent-file items after construction.
	 */
	JMenu file = new JMenu("File");
	
	/**
	 * Depth-first walk that sets light grey on the component and every child of every Container
	 * below it.
	 */
	private void recurseSetBackgroundUnified(Component compo) {
		compo.setBackground(Color.lightGray);
		
		if (compo instanceof Container) {
			Container cont = (Container)compo;
			
			for (int i = 0; i < cont.getComponentCount(); i++) {
				recurseSetBackgroundUnified(cont.getComponent(i));
			}
		}
		
	}

	
	/**
	 * Tiles and zones are reloaded, then the link combo is rebuilt from the zone names.
	 */
	public void reloadAll() {
		ZoneSprites.getHandle().reload();
		try {
			ZoneSprites.getHandle().loadEditor();
		} catch (Exception e) {
			e.printStackTrace();
		}
		repaint();
		GameZoneHandler.getHandle().reload();
		// The palette tables are not rebuilt here; loadImageTables runs only in the constructor.
		editLinkToAnotherScreenCbx.setModel(new DefaultComboBoxModel<String>(GameZoneHandler.getHandle().getZonesNames()));
	}
	
	/**
	 * Copies every Edit form control into the cell at the table's selected row and column, the
	 * reverse of the Edit branch of setCurrentZoneCell. Empty numeric fields count as 0. Any other
	 * non-number makes Integer.parseInt throw a NumberFormatException that nothing here catches,
	 * so setters after the failing field leave their old values on the cell.
	 */
	void applyChanges() {

		int row = mainTable.getSelectedRow();
		int column = mainTable.getSelectedColumn();

		if (row >= 0 && column >= 0) {
			TarmakZoneCell cell = (TarmakZoneCell) mainTable.getModel().getValueAt(row, column);

			if (cell != null) {
				// Ticking the start box clears the flag on the start cell remembered in
				// oldStartPoint and remembers this cell instead. Unticking it leaves oldStartPoint
				// unchanged.
				cell.setStart(editIsStartChk.isSelected());
				if (cell.isStart()) {
					if (oldStartPoint != null) {
						oldStartPoint.setStart(false);
						mainTable.updateUI();
					}
					
					oldStartPoint = cell;
				}

				cell.setWalkableBlock(walkableChk.isSelected());
				// For example, empty text gives 0 and "12" gives 12, but " 12" throws because
				// parseInt does not trim spaces.
				cell.setEntryID(Integer.parseInt(entryIdEdt.getText().equals("") ? "0" : entryIdEdt.getText()));
				cell.setNpcId(Integer.parseInt(npcEdt.getText().equals("") ? "0" : npcEdt.getText()));
				cell.setSelledId(Integer.parseInt(sellerEdt.getText().equals("") ? "0" : sellerEdt.getText()));
				cell.setObjectId((Integer.parseInt(objectIdEdt.getText().equals("") ? "0" : objectIdEdt.getText())));
				cell.setActionId(actionIdEdt.getText());
				cell.setActionObjectName(actionObjectEdt.getText().equals("") ? "" : actionObjectEdt.getText());
				
				cell.setActionShowId(actionShowIdEdt.getText());
				cell.setActionShowObjectName(actionShowObjectEdt.getText().equals("") ? "" : actionShowObjectEdt.getText());
				
				cell.setForeground(foregroundChk.isSelected());
				cell.setDisabled(disabledChk.isSelected());
				cell.setSlowed(slowedChk.isSelected());
				cell.setShootOver(shootOverChk.isSelected());
				cell.setShootActivable(shootActivationChk.isSelected());
				cell.setEntourable(entourableChk.isSelected());
				cell.setBlockShow(showAtStartChk.isSelected());
				// Combo index to direction code: 1 gives 2, 2 gives 3, 3 gives 1, 4 gives 4, and 0
				// or no selection gives 0.
				if (rollingCarpetCbx.getSelectedIndex() == 1) {
					cell.setRollingCarpetDirection(2);
				} else if (rollingCarpetCbx.getSelectedIndex() == 2) {
					cell.setRollingCarpetDirection(3);
				} else if (rollingCarpetCbx.getSelectedIndex() == 3) {
					cell.setRollingCarpetDirection(1);
				} else if (rollingCarpetCbx.getSelectedIndex() == 4) {
					cell.setRollingCarpetDirection(4);
				} else {
					cell.setRollingCarpetDirection(0);
				}
				
				cell.setRollingCarpetSpeed(Integer.parseInt(rollingCarpetSpeedEdit.getText().equals("") ? "0" : rollingCarpetSpeedEdit.getText()));
				
				// Same mapping as the player carpet, plus index 5 (DESTROY) stored as 5.
				if (ennemiRollingCarpetCbx.getSelectedIndex() == 1) {
					cell.setEnnemiRollingCarpetDirection(2);
				} else if (ennemiRollingCarpetCbx.getSelectedIndex() == 2) {
					cell.setEnnemiRollingCarpetDirection(3);
				} else if (ennemiRollingCarpetCbx.getSelectedIndex() == 3) {
					cell.setEnnemiRollingCarpetDirection(1);
				} else if (ennemiRollingCarpetCbx.getSelectedIndex() == 4) {
					cell.setEnnemiRollingCarpetDirection(4);
				} else if (ennemiRollingCarpetCbx.getSelectedIndex() == 5) {
					cell.setEnnemiRollingCarpetDirection(5);
				} else {
					cell.setEnnemiRollingCarpetDirection(0);
				}
				
				cell.setEnnemiRollingCarpetSpeed(Integer.parseInt(ennemiRollingCarpetSpeedEdit.getText().equals("") ? "0" : ennemiRollingCarpetSpeedEdit.getText()));
				
				cell.setActionChangeIdId(actionChangeIdEdt.getText());
				cell.setActionChangeIdName(actionChangeIdObjectEdt.getText().equals("") ? "" : actionChangeIdObjectEdt.getText());
				cell.setActionChangeIdNewId(actionChangeIdNewIdEdt.getText());
				cell.setActionSetForegroundWalkableId(actionForegroundWalkableIdEdt.getText());
				cell.setActionSetForegroundWalkableName(actionForegroundWalkableObjectEdt.getText().equals("") ? "" : actionForegroundWalkableObjectEdt.getText());
				cell.setEnnemiDrop(ennemiDropEdt.getText());
				cell.setEnnemiSpawnId(ennemiSpawnIdEdt.getText());
				cell.setEnnemiSpawnTimer(Integer.parseInt(ennemiSpawnTimerEdt.getText().equals("") ? "0" : ennemiSpawnTimerEdt.getText()));
				
				cell.setWorldObjectId(Integer.parseInt(worldObjectIdEdt.getText().equals("") ? "0" : worldObjectIdEdt.getText()));
				cell.setWorldObjectUsedId(Integer.parseInt(worldObjectUsedIdEdt.getText().equals("") ? "0" : worldObjectUsedIdEdt.getText()));
				
				cell.setInfoObject(infoObject.getText());
				
				cell.setCameraId(Integer.parseInt(cameraIdEdt.getText().equals("") ? "0" : cameraIdEdt.getText()));
				
				cell.setActivateText(activateTextEdt.getText());
				cell.setNoActivateText(noActivateTextEdt.getText());
				
				cell.setEnnemiGroupId(Integer.parseInt(ennemiGroupEdt.getText().equals("") ? "0" : ennemiGroupEdt.getText()));
				// With nothing selected in the sound combo, getSelectedItem gives null and that is
				// what the cell receives.
				cell.setSoundKey((String) soundIdCbx.getSelectedItem());
				
				// Type codes: WEAPON 1, PILL 2, SHOES 3, ARMOR 4, anything else 0. SHOES and ARMOR
				// set only the type and leave the cell's previous sub-type code.
				if (multiOptionTypeCbx.getSelectedItem().equals("WEAPON")) {
					cell.setMultiOptionType(1);
					// For WEAPON the sub-type combo holds weapon objects, so the selected one is
					// cast and its id is stored.
					cell.setMultiOptionSubType(((Weapon)multiOptionSubTypeCbx.getSelectedItem()).getId());
				} else if (multiOptionTypeCbx.getSelectedItem().equals("PILL")) {
					cell.setMultiOptionType(2);
					
					// Pill names map to codes LIFE 1, AMMO GUN 2, AMMO SMG 3, AMMO SHOTGUN 4, AMMO
					// LAZER 5, BUFF LIFE 6, BUFF CRIT 7, BUFF SPEED 8. Note that BUFF CRIT comes
					// before BUFF LIFE in the list but has the higher code.
					if (((String)multiOptionSubTypeCbx.getSelectedItem()).equals("LIFE")) {
						cell.setMultiOptionSubType(1);
					}
					
					if (((String)multiOptionSubTypeCbx.getSelectedItem()).equals("AMMO GUN")) {
						cell.setMultiOptionSubType(2);
					}
					
					if (((String)multiOptionSubTypeCbx.getSelectedItem()).equals("AMMO SMG")) {
						cell.setMultiOptionSubType(3);
					}
					
					if (((String)multiOptionSubTypeCbx.getSelectedItem()).equals("AMMO SHOTGUN")) {
						cell.setMultiOptionSubType(4);
					}
					
					if (((String)multiOptionSubTypeCbx.getSelectedItem()).equals("AMMO LAZER")) {
						cell.setMultiOptionSubType(5);
					}
					
					if (((String)multiOptionSubTypeCbx.getSelectedItem()).equals("BUFF CRIT")) {
						cell.setMultiOptionSubType(7);
					}
					
					if (((String)multiOptionSubTypeCbx.getSelectedItem()).equals("BUFF LIFE")) {
						cell.setMultiOptionSubType(6);
					}
					
					if (((String)multiOptionSubTypeCbx.getSelectedItem()).equals("BUFF SPEED")) {
						cell.setMultiOptionSubType(8);
					}
					
				} else if (multiOptionTypeCbx.getSelectedItem().equals("SHOES")) {
					cell.setMultiOptionType(3);
				} else if (multiOptionTypeCbx.getSelectedItem().equals("ARMOR")) {
					cell.setMultiOptionType(4);
				} else {
					cell.setMultiOptionType(0);
					cell.setMultiOptionSubType(0);
				}
				
				// Index 0 means no link. In that case only the exit flag is cleared; exit zone,
				// entry id, look switch and linked group keep their old values on the cell.
				if (editLinkToAnotherScreenCbx.getSelectedIndex() > 0) {
					cell.setExit(true);
					cell.setExitZone((String)editLinkToAnotherScreenCbx.getSelectedItem());
					cell.setExitZoneEntryId(Integer.parseInt(editLinkToAnotherScreenIdEdt.getText().equals("") ? "0" : editLinkToAnotherScreenIdEdt.getText()));
					cell.setLookSwitch(looksCbx.getSelectedIndex());
					cell.setEnnemiGroupLinkedId(Integer.parseInt(ennemiGroupLinkedEdt.getText().equals("") ? "0" : ennemiGroupLinkedEdt.getText()));
				} else {
					cell.setExit(false);
				}

			}
		}

		// Repaints the grid even when there was no selection and nothing changed.
		mainTable.updateUI();
	}

	/**
	 * Keyboard version of the Draw-mode click: applies the current palette selection, or the
	 * clear, to the selected cell. Unlike the click there is no fill handling and no right-button
	 * erase. A new cell is built even with no selection but is stored only when the row and column
	 * are valid.
	 */
	void setCurrentZoneCellWithKey() {
		if (mode == DRAW_MODE) {

			int row = mainTable.getSelectedRow();
			int column = mainTable.getSelectedColumn();
			
			TarmakZoneCell cell = null;
			if (row >= 0 && column >= 0) {
				// The instanceof test makes an empty slot, or a slot holding anything that is not
				// a cell, start from a fresh TarmakZoneCell.
				if (mainTable.getModel().getValueAt(row, column) instanceof TarmakZoneCell) {
					cell = (TarmakZoneCell) mainTable.getModel().getValueAt(row, column);	
				}
			}
			if (cell == null) {
				cell = new TarmakZoneCell();
			}
			
			
			// Clearing resets both tile ids to -1 and the type to BLOCK, both carpet speeds to 1,
			// Entourable and show-at-start to true, and every other property to 0, false or empty
			// text. These are the same values the mouse path uses.
			if (selectionClear) {
				cell.setId(-1);
				cell.setBlockId(-1);
				cell.setType(TarmakZoneCell.BLOCK);
				cell.setActionId("");
				cell.setStart(false);
				cell.setWalkableBlock(false);
				cell.setEntryID(0);
				cell.setNpcId(0);
				cell.setSelledId(0);
				cell.setObjectId(0);
				cell.setActionId("");
				cell.setActionObjectName("");
				cell.setActionShowId("");
				cell.setActionShowObjectName("");
				cell.setForeground(false);
				cell.setDisabled(false);
				cell.setSlowed(false);
				cell.setShootOver(false);
				cell.setRollingCarpetDirection(0);
				cell.setRollingCarpetSpeed(1);
				cell.setEnnemiRollingCarpetDirection(0);
				cell.setEnnemiRollingCarpetSpeed(1);
				cell.setExit(false);
				cell.setShootActivable(false);
				cell.setActionChangeIdId("");
				cell.setActionChangeIdName("");
				cell.setActionChangeIdNewId("");
				cell.setActionSetForegroundWalkableId("");
				cell.setActionSetForegroundWalkableName("");
				cell.setEnnemiDrop("");
				cell.setEnnemiSpawnId("");
				cell.setEnnemiSpawnTimer(0);	
				cell.setWorldObjectId(0);
				cell.setWorldObjectUsedId(0);
				cell.setLookSwitch(0);
				cell.setInfoObject("");
				cell.setCameraId(0);
				cell.setEntourable(true);
				cell.setBlockShow(true);
				cell.setActivateText("");
				cell.setNoActivateText("");
				
				cell.setEnnemiGroupId(0);
				cell.setEnnemiGroupLinkedId(0);
				cell.setSoundKey("");
				
				cell.setMultiOptionType(0);
				cell.setMultiOptionSubType(0);
			} else {
				// Painting a block keeps the ground id, so a cell can carry both. Defaults are
				// looked up by the id as text, for example block 42 as "42", and only walkable,
				// foreground and shoot-over are copied, and only when an entry exists.
				if (selectionBlock) {
					cell.setBlockId(selectionIconId);
					cell.setType(TarmakZoneCell.BLOCK);
					TarmakZoneCell defaultValues = EditorDefaultValuesManager.getHandle().getDefaultBlockValues(selectionIconId+"");
					if (defaultValues != null) {
						cell.setWalkableBlock(defaultValues.isWalkableBlock());
						cell.setForeground(defaultValues.isForeground());
						cell.setShootOver(defaultValues.isShootOver());
					}
				} else {
					// The type becomes GROUND only when the cell has no block (blockId -1).
					// Otherwise it stays BLOCK, so the block stays on top.
					cell.setId(selectionIconId);
					if (cell.getBlockId() == -1) {
						cell.setType(TarmakZoneCell.GROUND);
					}
					TarmakZoneCell defaultValues = EditorDefaultValuesManager.getHandle().getDefaultGroundValues(selectionIconId+"");
					if (defaultValues != null) {
						cell.setSlowed(defaultValues.isSlowed());
						cell.setRollingCarpetDirection(defaultValues.getRollingCarpetDirection());
						cell.setRollingCarpetSpeed(defaultValues.getRollingCarpetSpeed());
					}
				}
			}
			// Every drawn cell is stored as not movable, whatever it held before.
			cell.setMovable(false);

			if (row >= 0 && column >= 0) {
				mainTable.getModel().setValueAt(cell, row, column);
			}	
			
		}
	}
	
	/**
	 * Rebuilds the sub-type list for the chosen type: weapon objects for WEAPON, the eight pill
	 * names for PILL, and an empty list otherwise. applyChanges and the Edit branch match the pill
	 * names as text, so the spellings must stay in step.
	 */
	void updateMultiOptionSubTypeCbx() {
		if (multiOptionTypeCbx.getSelectedItem().equals("WEAPON")) {
			System.out.println("Updating weapons list");
			multiOptionSubTypeCbx.setModel(new DefaultComboBoxModel<Object>(new Vector<Object>(WeaponManager.getHandle().getWeaponsList())));
			
		} else if (multiOptionTypeCbx.getSelectedItem().equals("PILL")) {
			Vector subTypes = new Vector();
			
			subTypes.addElement("LIFE");
			subTypes.addElement("AMMO GUN");
			subTypes.addElement("AMMO SMG");
			subTypes.addElement("AMMO SHOTGUN");
			subTypes.addElement("AMMO LAZER");
			
			subTypes.addElement("BUFF CRIT");
			subTypes.addElement("BUFF LIFE");
			subTypes.addElement("BUFF SPEED");
			multiOptionSubTypeCbx.setModel(new DefaultComboBoxModel<Object>(subTypes));
			
			System.out.println("Updating pills list");
		} else if (multiOptionTypeCbx.getSelectedItem().equals("SHOES")) { 
			System.out.println("Updating shoes list");
			multiOptionSubTypeCbx.removeAllItems();
		} else {
			multiOptionSubTypeCbx.removeAllItems();
		}
	}
	
	/**
	 * Grid click handler that branches on mode. Draw paints or fills, Edit loads the cell into the
	 * form, and Ennemis sets or clears the mob id.
	 */
	void setCurrentZoneCell(MouseEvent e) {
		if (mode == DRAW_MODE) {
			int row = mainTable.getSelectedRow();
			int column = mainTable.getSelectedColumn();
			
			TarmakZoneCell cell = null;
			// Returns early when nothing is selected, so no cell is created.
			if (row < 0 || column < 0) {
				return;
			}
			
			if (mainTable.getModel().getValueAt(row, column) != null) {
				cell = (TarmakZoneCell) mainTable.getModel().getValueAt(row, column);
			}
			if (cell == null) {
				cell = new TarmakZoneCell();
			}
			
			// An armed fill uses up this click whatever button was pressed. It resets the cursor
			// and floods from the clicked cell; the cell built above is not stored.
			if (fillZoneMode) { 
				fillZoneMode = false;
				mainTable.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
				fillZone(row, column);
			
			} else {
				// getModifiers is compared for exact equality, so a click made while Shift, Ctrl
				// or Alt is held matches neither branch. Such a click only sets movable to false
				// and stores the cell.
				if (e.getModifiers() == InputEvent.BUTTON1_MASK) {
					if (selectionClear) {
						cell.setId(-1);
						cell.setBlockId(-1);
						cell.setType(TarmakZoneCell.BLOCK);
						cell.setActionId("");
						cell.setStart(false);
						cell.setWalkableBlock(false);
						cell.setEntryID(0);
						cell.setNpcId(0);
						cell.setSelledId(0);
						cell.setObjectId(0);
						cell.setActionId("");
						cell.setActionObjectName("");
						cell.setActionShowId("");
						cell.setActionShowObjectName("");
						cell.setForeground(false);
						cell.setDisabled(false);
						cell.setSlowed(false);
						cell.setShootOver(false);
						cell.setRollingCarpetDirection(0);
						cell.setRollingCarpetSpeed(1);
						cell.setEnnemiRollingCarpetDirection(0);
						cell.setEnnemiRollingCarpetSpeed(1);
						cell.setExit(false);
						cell.setShootActivable(false);
						cell.setActionChangeIdId("");
						cell.setActionChangeIdName("");
						cell.setActionChangeIdNewId("");
						cell.setActionSetForegroundWalkableId("");
						cell.setActionSetForegroundWalkableName("");
						cell.setEnnemiDrop("");
						cell.setEnnemiSpawnId("");
						cell.setEnnemiSpawnTimer(0);	
						cell.setWorldObjectId(0);
						cell.setWorldObjectUsedId(0);
						cell.setLookSwitch(0);
						cell.setInfoObject("");
						cell.setCameraId(0);
						cell.setEntourable(true);
						cell.setBlockShow(true);
						cell.setActivateText("");
						cell.setNoActivateText("");
						cell.setEnnemiGroupId(0);
						cell.setEnnemiGroupLinkedId(0);
						cell.setSoundKey("");
						cell.setMultiOptionType(0);
						cell.setMultiOptionSubType(0);
					} else {
						if (selectionBlock) {
							cell.setBlockId(selectionIconId);
							cell.setType(TarmakZoneCell.BLOCK);
							TarmakZoneCell defaultValues = EditorDefaultValuesManager.getHandle().getDefaultBlockValues(selectionIconId+"");
							if (defaultValues != null) {
								cell.setWalkableBlock(defaultValues.isWalkableBlock());
								cell.setForeground(defaultValues.isForeground());
								cell.setShootOver(defaultValues.isShootOver());
							}
						} else {
							cell.setId(selectionIconId);
							if (cell.getBlockId() == -1) {
								cell.setType(TarmakZoneCell.GROUND);
							}
							
							
							TarmakZoneCell defaultValues = EditorDefaultValuesManager.getHandle().getDefaultGroundValues(selectionIconId+"");
							if (defaultValues != null) {
								cell.setSlowed(defaultValues.isSlowed());
								cell.setRollingCarpetDirection(defaultValues.getRollingCarpetDirection());
								cell.setRollingCarpetSpeed(defaultValues.getRollingCarpetSpeed());
							}
						}
					}
				} else if (e.getModifiers() == InputEvent.BUTTON3_MASK) {
					// A right click removes both tiles and sets the type to BLOCK but keeps every
					// other property, unlike the clear path.
					cell.setId(-1);
					cell.setBlockId(-1);
					cell.setType(TarmakZoneCell.BLOCK);
					System.out.println("Ici");
				}
				cell.setMovable(false);
	
				// Storing the same object again still matters: a fresh cell has to be put in the
				// slot, and DefaultTableModel fires a change so the grid repaints.
				mainTable.getModel().setValueAt(cell, row, column);
			}
			
		} else if (mode == PROPERTIES_MODE) {
		
			
			// Loads the selected cell into every Edit control and makes its tile the current
			// selection icon. It is the inverse of applyChanges.
			int row = mainTable.getSelectedRow();
			int column = mainTable.getSelectedColumn();
			int imageId;
			int imageBlockId;
			int imageType;
			if (row >= 0 && column >= 0) {
				TarmakZoneCell cell = (TarmakZoneCell) mainTable.getModel().getValueAt(row, column);

				if (cell != null) {
					imageId = cell.getId();
					imageBlockId = cell.getBlockId();
					imageType = cell.getType();
					editIsStartChk.setSelected(cell.isStart());
					walkableChk.setSelected(cell.isWalkableBlock());
					foregroundChk.setSelected(cell.isForeground());
					disabledChk.setSelected(cell.isDisabled());
					// setSelectedItem changes the choice only when the exit zone name is in the
					// combo's list.
					editLinkToAnotherScreenCbx.setSelectedItem(cell.getExitZone());
					editLinkToAnotherScreenIdEdt.setText(cell.getExitZoneEntryId()+"");
					entryIdEdt.setText(cell.getEntryID() + "");
					npcEdt.setText(cell.getNpcId() + "");
					sellerEdt.setText(cell.getSelledId()+ "");
					objectIdEdt.setText(cell.getObjectId() + "");
					actionIdEdt.setText(cell.getActionId() + "");
					actionObjectEdt.setText(cell.getActionObjectName());
					
					actionShowIdEdt.setText(cell.getActionShowId() + "");
					actionShowObjectEdt.setText(cell.getActionShowObjectName());
					
					shootActivationChk.setSelected(cell.isShootActivable());
					slowedChk.setSelected(cell.isSlowed());
					shootOverChk.setSelected(cell.isShootOver());
					
					// Reverse of the mapping in applyChanges: code 2 shows UP, 3 RIGHT, 1 DOWN, 4
					// LEFT, and any other code shows -NONE-.
					if (cell.getRollingCarpetDirection() == 2) {
						rollingCarpetCbx.setSelectedIndex(1);
					} else if (cell.getRollingCarpetDirection() == 3) {
						rollingCarpetCbx.setSelectedIndex(2);
					} else if (cell.getRollingCarpetDirection() == 1) {
						rollingCarpetCbx.setSelectedIndex(3);
					} else if (cell.getRollingCarpetDirection() == 4) {
						rollingCarpetCbx.setSelectedIndex(4);
					} else {
						rollingCarpetCbx.setSelectedIndex(0);
					}
					
					rollingCarpetSpeedEdit.setText(cell.getRollingCarpetSpeed() +"");
					
					if (cell.getEnnemiRollingCarpetDirection() == 2) {
						ennemiRollingCarpetCbx.setSelectedIndex(1);
					} else if (cell.getEnnemiRollingCarpetDirection() == 3) {
						ennemiRollingCarpetCbx.setSelectedIndex(2);
					} else if (cell.getEnnemiRollingCarpetDirection() == 1) {
						ennemiRollingCarpetCbx.setSelectedIndex(3);
					} else if (cell.getEnnemiRollingCarpetDirection() == 4) {
						ennemiRollingCarpetCbx.setSelectedIndex(4);
					} else if (cell.getEnnemiRollingCarpetDirection() == 5) {
						ennemiRollingCarpetCbx.setSelectedIndex(5);
					} else {
						ennemiRollingCarpetCbx.setSelectedIndex(0);
					}
					
					ennemiRollingCarpetSpeedEdit.setText(cell.getEnnemiRollingCarpetSpeed() +"");
					
					actionChangeIdEdt.setText(cell.getActionChangeIdId());
					actionChangeIdObjectEdt.setText(cell.getActionChangeIdName());
					actionChangeIdNewIdEdt.setText(cell.getActionChangeIdNewId());
					
					actionForegroundWalkableIdEdt.setText(cell.getActionSetForegroundWalkableId());
					actionForegroundWalkableObjectEdt.setText(cell.getActionSetForegroundWalkableName());
					
					ennemiDropEdt.setText(cell.getEnnemiDrop());
					ennemiSpawnIdEdt.setText(cell.getEnnemiSpawnId());
					ennemiSpawnTimerEdt.setText(cell.getEnnemiSpawnTimer() + "");
					
					worldObjectIdEdt.setText(cell.getWorldObjectId() + "");
					worldObjectUsedIdEdt.setText(cell.getWorldObjectUsedId() + "");
					
					// The look switch is used directly as an index, so a stored value outside the
					// list's range makes setSelectedIndex throw.
					looksCbx.setSelectedIndex(cell.getLookSwitch());
					
					infoObject.setText(cell.getInfoObject());
					
					cameraIdEdt.setText(cell.getCameraId() + "");
					entourableChk.setSelected(cell.isEntourable);
					
					showAtStartChk.setSelected(cell.isBlockShow());
					
					activateTextEdt.setText(cell.getActivateText());
					noActivateTextEdt.setText(cell.getNoActivateText());
					
					ennemiGroupEdt.setText(cell.getEnnemiGroupId() +"");
					ennemiGroupLinkedEdt.setText(cell.getEnnemiGroupLinkedId() +"");
					
					// Selecting the sound here fires the combo's action listener, which previews
					// it.
					soundIdCbx.setSelectedItem(cell.getSoundKey());
					
					// updateMultiOptionSubTypeCbx runs first so the sub-type list matches the type
					// before a sub-type is chosen. For WEAPON the combo is set to the weapon
					// object WeaponManager returns for the stored id.
					if (cell.getMultiOptionType() == 1) {
						multiOptionTypeCbx.setSelectedItem("WEAPON");
						updateMultiOptionSubTypeCbx();
						multiOptionSubTypeCbx.setSelectedItem(WeaponManager.getHandle().getWeapon(cell.getMultiOptionSubType()));
					} else if (cell.getMultiOptionType() == 2) {
						multiOptionTypeCbx.setSelectedItem("PILL");
						updateMultiOptionSubTypeCbx();
						
						// A code outside 1 to 8 leaves the combo on its first entry, LIFE, which a
						// freshly built model selects.
						switch(cell.getMultiOptionSubType()) {
						case 1:
							multiOptionSubTypeCbx.setSelectedItem("LIFE");
							break;
						case 2:
							multiOptionSubTypeCbx.setSelectedItem("AMMO GUN");
							break;
						case 3:
							multiOptionSubTypeCbx.setSelectedItem("AMMO SMG");
							break;
						case 4:
							multiOptionSubTypeCbx.setSelectedItem("AMMO SHOTGUN");
							break;
						case 5:
							multiOptionSubTypeCbx.setSelectedItem("AMMO LAZER");
							break;
						case 6: 
							multiOptionSubTypeCbx.setSelectedItem("BUFF LIFE");
							break;
						case 7: 
							multiOptionSubTypeCbx.setSelectedItem("BUFF CRIT");
							break;
						case 8: 
							multiOptionSubTypeCbx.setSelectedItem("BUFF SPEED");
							break;
						}
					} else if (cell.getMultiOptionType() == 3) {
						multiOptionTypeCbx.setSelectedItem("SHOES");
					} else if (cell.getMultiOptionType() == 4) {
						multiOptionTypeCbx.setSelectedItem("ARMOR");
					} else {
						multiOptionTypeCbx.setSelectedItem(" ");
					}
					
				} else {
					// An empty slot selects tile -1 with type BLOCK.
					imageId = -1;
					imageBlockId = -1;
					imageType = TarmakZoneCell.BLOCK;
				}
				// A ground cell shows its ground image and any other cell its block image, and
				// selectionIconId follows the same choice. selectionBlock and selectionClear are
				// left alone, so drawing afterwards paints this id with the kind of the last
				// palette pick.
				if (imageType == TarmakZoneCell.GROUND) {
					selectionIcon = ZoneSprites.getHandle().getEditorImage(imageId, imageType);
				} else {
					selectionIcon = ZoneSprites.getHandle().getEditorImage(imageBlockId, imageType);
				}
				selectionIconId = imageType == TarmakZoneCell.GROUND ? imageId : imageBlockId;
				selectionIconLabel.setIcon(selectionIcon);
				selectionIconLabel.setPreferredSize(new Dimension(40, 40));
			}
			
			
		} else if (mode == ENNEMIS_MODE) {
			// A left click puts the picked mob on an existing cell and a right click clears it.
			// Empty slots are skipped in both cases, so mobs go only on cells that were drawn,
			// imported or loaded.
			int row = mainTable.getSelectedRow();
			int column = mainTable.getSelectedColumn();
			if (row >= 0 && column >= 0) {
				TarmakZoneCell cell = (TarmakZoneCell) mainTable.getModel().getValueAt(row, column);

				if (e.getModifiers() == InputEvent.BUTTON1_MASK) {
					if (cell != null && !selectedMobId.equals("")) {
						// The mob type is looked up by the stored id and its own id is written to
						// the cell.
						MobType mob = MobTypeManager.getHandle().getMobType(selectedMobId);
						cell.setMobId(mob.getId());
					}
				} else if (e.getModifiers() == InputEvent.BUTTON3_MASK) {
					if (cell != null) {
						cell.setMobId("");
					}
				}
				mainTable.repaint();
			}
		}
	}

	/**
	 * Asks for a file, loads it, and adds it to the recent list, which holds at most ten entries
	 * and is saved to conf/editor.conf. A menu item for the new entry is then appended to the File
	 * menu.
	 */
	void open() {
		JFileChooser jfc = new JFileChooser();
		if (jfc.showDialog(this, "Open ...") == jfc.APPROVE_OPTION) {
			currentFile = jfc.getSelectedFile().getPath();
			openFile(currentFile);

			String menuItemName = "";
			// With the list full, entries 1 to 9 move down to 0 to 8 and the new file takes slot
			// 9, so the oldest entry is dropped.
			if (maxPrevious >= 10) {
				for (int i = 0; i < 9; i++) {
					previousFilesName[i] = previousFilesName[i + 1];
					previousFiles[i] = previousFiles[i + 1];
				}
				
				previousFiles[9] = currentFile;
				// A path starting with "/" is cut after its last "/", any other after its last
				// backslash. For example "/maps/a.xml" gives "a.xml" and "C:\maps\a.xml" gives
				// "a.xml". A relative path like "maps/a.xml" has no backslash, so lastIndexOf
				// returns -1 and the whole path is kept.
				if (currentFile.startsWith("/")) {
					previousFilesName[9] = currentFile.substring(currentFile.lastIndexOf("/") + 1);
				} else {
					previousFilesName[9] = currentFile.substring(currentFile.lastIndexOf("\\") + 1);
				}
				menuItemName = previousFilesName[9];
			} else {
				if (currentFile.startsWith("/")) {
					previousFilesName[maxPrevious] = currentFile.substring(currentFile.lastIndexOf("/") + 1);
				} else {
					previousFilesName[maxPrevious] = currentFile.substring(currentFile.lastIndexOf("\\") + 1);
				}
				menuItemName = previousFilesName[maxPrevious];
				previousFiles[maxPrevious++] = currentFile;
			}
			savePreviousFiles();
			JMenuItem previousMenuItem = new JMenuItem(menuItemName);
			file.add(previousMenuItem);
			previousMenuItem.addActionListener(new ParameterActionListener(currentFile) {
				public void actionPerformed(ActionEvent e) {
					openFile(param);
				}
			});
		}
	}

	/**
	 * Parallel arrays: previousFilesName[i] is the menu label and conf key, and previousFiles[i]
	 * is the full path. maxPrevious counts the slots in use.
	 */
	String[] previousFiles = new String[10];
	String[] previousFilesName = new String[10];
	int maxPrevious = 0;

	/**
	 * Each key of conf/editor.conf becomes a label and its value a path, in the order getKeys
	 * returns them. More than ten keys overrun the ten-slot arrays with an
	 * ArrayIndexOutOfBoundsException, which the constructor does not catch.
	 */
	void loadPreviousFiles() {
		if (new File("conf/editor.conf").exists()) {
			PropertyFileReader editorFileReader = new PropertyFileReader();
			editorFileReader.read("conf/editor.conf");

			ArrayList editorKeys = editorFileReader.getKeys();
			for (int i = 0; i < editorKeys.size(); i++) {
				String key = (String) editorKeys.get(i);
				String value = editorFileReader.getPropertyString(key);

				previousFilesName[maxPrevious] = key;
				previousFiles[maxPrevious++] = value;
			}
		}
	}

	/**
	 * Writes one name=path line per entry, the form loadPreviousFiles reads back. The whole file
	 * is rewritten each time.
	 */
	void savePreviousFiles() {
		StringBuffer sb = new StringBuffer("");

		for (int i = 0; i < maxPrevious; i++) {
			sb.append(previousFilesName[i]);
			sb.append("=");
			sb.append(previousFiles[i]);
			sb.append("\n");
		}

		try (FileWriter writer = new FileWriter("conf/editor.conf")) {
			writer.write(sb.toString());
			writer.flush();
			writer.close();
		} catch (IOException ioe) {
			ioe.printStackTrace();
			JOptionPane.showMessageDialog(this, ioe.getMessage());
		}
	}

	/**
	 * Parses the XML at the given path and rebuilds the map. The zone element's width and height
	 * size a new model, then each column element fills one model column from the top with cells
	 * built by updateWithNode. Errors are only printed; the title and currentFile are set first,
	 * so a failed open leaves the old grid showing under the new file name.
	 */
	void openFile(String file) {
		currentFile = file;
		setTitle("Tarmak Editor - " + currentFile);

		try {
			FileInputStream fis = new FileInputStream(currentFile);
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			// These three features stop the parser from reading external entity files or an
			// external DTD.
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			Document doc = factory.newDocumentBuilder().parse(fis);
			NodeList rootChilds = doc.getChildNodes();

			for (int i = 0; i < rootChilds.getLength(); i++) {
				Node node = rootChilds.item(i);

				// Only a top-level element named zone, in any letter case, is read; other
				// top-level nodes are skipped.
				if (node.getNodeName().equalsIgnoreCase("zone")) {
					// width and height are required. If either is missing, getNamedItem returns
					// null and the load stops with a NullPointerException that the catch below
					// prints.
					zoneWidth = Integer.parseInt(node.getAttributes().getNamedItem("width").getNodeValue());
					zoneHeight = Integer.parseInt(node.getAttributes().getNamedItem("height").getNodeValue());
					if (node.getAttributes().getNamedItem("outdoor") != null) {
						outdoorChk.setSelected(node.getAttributes().getNamedItem("outdoor").getNodeValue().equals("true"));
					} else {
						outdoorChk.setSelected(false);
					}
					if (node.getAttributes().getNamedItem("matrix") != null) {
						matrixChk.setSelected(node.getAttributes().getNamedItem("matrix").getNodeValue().equals("true"));
					} else {
						matrixChk.setSelected(false);
					}
										
					if (node.getAttributes().getNamedItem("droppedQuestItems") != null) {
						droppedQuestItemsEdt.setText(node.getAttributes().getNamedItem("droppedQuestItems").getNodeValue());
					} else {
						droppedQuestItemsEdt.setText("");
					}

					int widthCounter = 0;
					int heightCounter = 0;

					model = new DefaultTableModel();
					mainTable.setModel(model);
					model.setColumnCount(zoneWidth);
					model.setNumRows(zoneHeight);
					mainTable.setRowHeight(40);
					mainTable.setRowMargin(1);
					mainTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);

					// Setting minimum, preferred and maximum width to 40 pins each column at 40
					// pixels while auto-resize is off.
					for (int j = 0; j < mainTable.getColumnCount(); j++) {
						mainTable.getColumn(mainTable.getColumnName(j)).setMinWidth(40);
						mainTable.getColumn(mainTable.getColumnName(j)).setPreferredWidth(40);
						mainTable.getColumn(mainTable.getColumnName(j)).setMaxWidth(40);
					}

					widthCounter = 0;
					NodeList elementChilds = node.getChildNodes();

					for (int k = 0; k < elementChilds.getLength(); k++) {
						Node columnNode = elementChilds.item(k);

						// widthCounter counts column elements and heightCounter counts zonecell
						// elements within one column, so the whitespace text nodes between
						// elements do not advance either. Extra columns or cells beyond the
						// declared size make setValueAt throw, which stops the rest of the load.
						if (columnNode.getNodeName().equals("column")) {
							heightCounter = 0;
							NodeList colChilds = columnNode.getChildNodes();
							
							for (int j = 0; j < colChilds.getLength(); j++) {
								Node cellNode = colChilds.item(j);
								
								if (cellNode.getNodeName().equals("zonecell")) {
									TarmakZoneCell cell = new TarmakZoneCell();
									cell.updateWithNode(cellNode, new HashMap<String,String>());
									
									model.setValueAt(cell, heightCounter, widthCounter);
									heightCounter++;
								}
							}
							
							widthCounter++;
						}
					}

				}
			}
			
			fis.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Writes the grid column by column, the layout openFile reads: one column element per x, each
	 * holding zoneHeight cell strings from TarmakZoneCell.toString, with y going from the top. An
	 * empty slot is written as a fresh cell with id -1, not movable, and type BLOCK.
	 */
	void save() {
		if (currentFile.equals("")) {
			// saveAs() saves on its own once a file is chosen
			saveAs();
			return;
		}

		setTitle("Tarmak Editor - " + currentFile);
		// Booleans print as true or false, which openFile compares with "true". The dropped quest
		// items text goes through TarmakZoneCell.escape because it sits inside an attribute.
		StringBuffer saveFile = new StringBuffer("<zone width=\"" + zoneWidth + "\" height=\"" + zoneHeight + "\" outdoor=\"" + outdoorChk.isSelected() + "\" matrix=\"" + matrixChk.isSelected() + "\" droppedQuestItems=\"" + TarmakZoneCell.escape(droppedQuestItemsEdt.getText()) +  "\" >\n");
		for (int i = 0; i < zoneWidth; i++) {
			saveFile.append("\t<column>\n");
			for (int j = 0; j < zoneHeight; j++) {
				Object elem = mainTable.getModel().getValueAt(j, i);
				TarmakZoneCell cell;
				if (elem == null) {
					cell = new TarmakZoneCell();
					cell.setId(-1);
					cell.setMovable(false);
					cell.setType(TarmakZoneCell.BLOCK);
				} else {
					cell = (TarmakZoneCell) elem;
				}

				saveFile.append(cell.toString());
				saveFile.append("\n");
			}
			saveFile.append("\t</column>\n");
		}

		saveFile.append("</zone>\n");
		// The file is overwritten whole. Success and errors are both reported in a dialog.
		try (FileWriter fw = new FileWriter(new File(currentFile))) {
			fw.write(saveFile.toString());
			fw.flush();
			fw.close();
			JOptionPane.showMessageDialog(this, "Map Saved !");
		} catch (Exception e) {
			e.printStackTrace();
			JOptionPane.showMessageDialog(this, e.getMessage());
		}
	}

	/**
	 * A cancelled chooser leaves currentFile unchanged and saves nothing. An approved one sets
	 * currentFile before calling save, so save does not prompt a second time.
	 */
	void saveAs() {
		JFileChooser jfc = new JFileChooser();

		if (jfc.showDialog(this, "Save as ...") == jfc.APPROVE_OPTION) {
			currentFile = jfc.getSelectedFile().getPath();
			save();
		}
	}

	/**
	 * Puts drawing into erase mode: the next draw resets the whole cell. The icon is the over
	 * image for id -1, scaled to 40 by 40.
	 */
	void clearSelection() {
		selectionIcon = ZoneSprites.getHandle().getEditorImage(-1, OVER_ICON);
		selectionIconId = -1;

		ImageIcon tmp = new ImageIcon();
		tmp.setImage(selectionIcon.getImage().getScaledInstance(40, 40, Image.SCALE_DEFAULT));
		selectionIconLabel.setIcon(tmp);
		selectionIconLabel.setPreferredSize(new Dimension(40, 40));
		selectionClear = true;
		selectionBlock = false;
	}

	/**
	 * Copies each multi toggle into the matching cell property and ticks the matching form
	 * checkbox, so the Edit form stays in step with the cell.
	 */
	void fwCell() {
		int row = mainTable.getSelectedRow();
		int column = mainTable.getSelectedColumn();
		if (row >= 0 && column >= 0) {
			Object selectedBlock = mainTable.getModel().getValueAt(row, column);
			if (selectedBlock != null) {
				TarmakZoneCell cell = (TarmakZoneCell) selectedBlock;
				cell.setForeground(multiButtonForeground.isSelected());
				foregroundChk.setSelected(multiButtonForeground.isSelected());
				
				cell.setWalkableBlock(multiButtonWalkable.isSelected());
				walkableChk.setSelected(multiButtonWalkable.isSelected());
				
				cell.setSlowed(multiButtonSlowed.isSelected());
				slowedChk.setSelected(multiButtonSlowed.isSelected());
				
				cell.setDisabled(multiButtonDisabled.isSelected());
				disabledChk.setSelected(multiButtonDisabled.isSelected());
				
				cell.setShootOver(multiButtonShootOver.isSelected());
				shootOverChk.setSelected(multiButtonShootOver.isSelected());
				
				cell.setEntourable(multiButtonEntourabled.isSelected());
				entourableChk.setSelected(multiButtonEntourabled.isSelected());
				
				cell.setBlockShow(multiButtonShowAtStart.isSelected());
				showAtStartChk.setSelected(multiButtonShowAtStart.isSelected());
			}
		}
	}

	/**
	 * Makes the clicked palette cell the draw selection. Blocks take their blockId and grounds
	 * their id. The palette's own selection is read, so a click with nothing selected changes
	 * nothing.
	 */
	void setCurrentSelection(int type, int updateIcon) {
		if (type == TarmakZoneCell.BLOCK) {
			int row = blockTable.getSelectedRow();
			int column = blockTable.getSelectedColumn();

			if (row >= 0 && column >= 0) {
				Object selectedBlock = blockTable.getModel().getValueAt(row, column);
				if (selectedBlock != null) {
					TarmakZoneCell cell = (TarmakZoneCell) selectedBlock;
					// Block picks show the OVER_ICON image and ground picks the SELECTION_ICON
					// image, both scaled into a new 40 by 40 icon.
					selectionIcon = ZoneSprites.getHandle().getEditorImage(cell.getBlockId(), OVER_ICON);
					
					selectionIconId = cell.getBlockId();

					ImageIcon tmp = new ImageIcon();
					tmp.setImage(selectionIcon.getImage().getScaledInstance(40, 40, Image.SCALE_DEFAULT));
					selectionIconLabel.setIcon(tmp);
					selectionIconLabel.setPreferredSize(new Dimension(40, 40));
					selectionBlock = true;
					selectionClear = false;
					
				}
			}
		} else if (type == TarmakZoneCell.GROUND) {
			int row = groundTable.getSelectedRow();
			int column = groundTable.getSelectedColumn();

			if (row >= 0 && column >= 0) {
				Object selectedBlock = groundTable.getModel().getValueAt(row, column);
				if (selectedBlock != null) {
					TarmakZoneCell cell = (TarmakZoneCell) selectedBlock;
					selectionIcon = ZoneSprites.getHandle().getEditorImage(cell.getId(), SELECTION_ICON);
					selectionIconId = cell.getId();

					ImageIcon tmp = new ImageIcon();
					tmp.setImage(selectionIcon.getImage().getScaledInstance(40, 40, Image.SCALE_DEFAULT));
					selectionIconLabel.setIcon(tmp);
					selectionIconLabel.setPreferredSize(new Dimension(40, 40));
					selectionBlock = false;
					selectionClear = false;
				}
			}
		} else if (type == 100) { // Selection mob
			int row = ennemisTable.getSelectedRow();
			int column = ennemisTable.getSelectedColumn();

			if (row >= 0 && column >= 0) {
				Object selectedBlock = ennemisTable.getModel().getValueAt(row, column);
				if (selectedBlock != null) {
					// A mob pick sets selectedMobId for Ennemis mode and leaves selectionClear
					// unchanged.
					MobType mobType = (MobType) selectedBlock;
					selectionIcon = MobTypeManager.getHandle().getMobIcon(mobType.getId());
					selectionIconId = 0;

					selectedMobId = mobType.getId();
					selectionIcon.setImage(selectionIcon.getImage().getScaledInstance(40, 40, Image.SCALE_DEFAULT));
					selectionIconLabel.setIcon(selectionIcon);
					
					selectionIconLabel.setPreferredSize(new Dimension(40, 40));
					selectionBlock = false;
				}
			}
		}
	}

	/**
	 * Each dimension given as -1 is asked for until the text parses as an integer. A cancelled
	 * dialog returns null, parseInt throws, and the loop asks again, so only a number ends the
	 * prompt, and typing -1 asks again.
	 */
	void createNewZone(int width, int height) {
		while (width == -1) {
			String widthString = JOptionPane.showInputDialog(this, "Enter width :");
			try {
				width = Integer.parseInt(widthString);
			} catch (Exception e) {

			}
		}

		while (height == -1) {
			String heightString = JOptionPane.showInputDialog(this, "Enter height :");
			try {
				height = Integer.parseInt(heightString);
			} catch (Exception e) {

			}
		}

		// The new model drops every cell of the old map.
		model = new DefaultTableModel();
		mainTable.setModel(model);
		model.setColumnCount(width);
		model.setNumRows(height);
		mainTable.setRowHeight(40);
		mainTable.setRowMargin(1);
		mainTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		for (int i = 0; i < mainTable.getColumnCount(); i++) {
			mainTable.getColumn(mainTable.getColumnName(i)).setMinWidth(40);
			mainTable.getColumn(mainTable.getColumnName(i)).setPreferredWidth(40);
			mainTable.getColumn(mainTable.getColumnName(i)).setMaxWidth(40);
		}

		zoneHeight = height;
		zoneWidth = width;
		// Clearing the path makes the next Save open the chooser.
		currentFile = "";
		setTitle("Tarmak Editor - New File");
		mainTable.updateUI();
	}

	/**
	 * Lays out the ground and block sprite lists four per row in list order, and the mob types two
	 * per row. For example, ten grounds give rows 0 to 3, 4 to 7 and 8 to 9, because setDataVector
	 * cuts every row to the four columns.
	 */
	void loadImageTables() {
		Vector datas = new Vector();
		Vector column = new Vector();

		column.add("");
		column.add("");
		column.add("");
		column.add("");
		
		ArrayList groundList = ZoneSprites.getHandle().getGroundList();
		for (int i = 0; i < groundList.size(); i += 4) {
			Vector row = new Vector();
			row.add(groundList.get(i));
			if (i + 1 < groundList.size()) {
				row.add(groundList.get(i + 1));
			}
			if (i + 2 < groundList.size()) {
				row.add(groundList.get(i + 2));
			}
			if (i + 3 < groundList.size()) {
				row.add(groundList.get(i + 3));
			}
			if (i + 4 < groundList.size()) {
				row.add(groundList.get(i + 4));
			}
			datas.add(row);
		}

		groundModel.setDataVector(datas, column);

		Vector blockDatas = new Vector();
		Vector blockColumn = new Vector();
		blockColumn.add("");
		blockColumn.add("");
		blockColumn.add("");
		blockColumn.add("");

		ArrayList blockList = ZoneSprites.getHandle().getBlockList();
		
		for (int i = 0; i < blockList.size(); i += 4) {
			Vector row = new Vector();
			row.add(blockList.get(i));
			if (i + 1 < blockList.size()) {
				row.add(blockList.get(i + 1));
			}
			if (i + 2 < blockList.size()) {
				row.add(blockList.get(i + 2));
			}
			if (i + 3 < blockList.size()) {
				row.add(blockList.get(i + 3));
			}
			if (i + 4 < blockList.size()) {
				row.add(blockList.get(i + 4));
			}
			blockDatas.add(row);
		}

		blockModel.setDataVector(blockDatas, blockColumn);
		
		Vector ennDatas = new Vector();
		Vector ennColumn = new Vector();
		ennColumn.add("");
		ennColumn.add("");

		// The mob list is fetched from the manager on each loop test and each access.
		for (int i = 0; i < MobTypeManager.getHandle().getMobTypeList().size(); i += 2) {
			Vector row = new Vector();
			row.add(MobTypeManager.getHandle().getMobTypeList().get(i));
			if (i + 1 < MobTypeManager.getHandle().getMobTypeList().size()) {
				row.add(MobTypeManager.getHandle().getMobTypeList().get(i + 1));
			}
			ennDatas.add(row);
		}
		
		ennModel.setDataVector(ennDatas, ennColumn);
	}

	public static void main(String[] args) {
		try {
			Editor edit = new Editor();
			edit.show();
		} catch (Exception e) {
			e.printStackTrace();
			System.exit(0);
		}
	}

	/**
	 * Changes the east slot of the window. BorderLayout keeps one component per region, so each
	 * add replaces the previous east component in the layout, and the visibility flags hide the
	 * panels that are no longer laid out.
	 */
	public void setMode(int mode) {
		this.mode = mode;
		if (mode == DRAW_MODE) {
			ennRightPanel.setVisible(false);
			rightPanel.setVisible(true);
			rightScroll.setVisible(false);
			getContentPane().add(rightPanel, BorderLayout.EAST);
			southEastPanel.setVisible(false);
		} else if (mode == PROPERTIES_MODE) {
			ennRightPanel.setVisible(false);
			rightPanel.setVisible(false);
			rightScroll.setVisible(true);
			getContentPane().add(rightScroll, BorderLayout.EAST);
		} else if (mode == ENNEMIS_MODE) {
			ennRightPanel.setVisible(true);
			rightPanel.setVisible(false);
			rightScroll.setVisible(false);
			getContentPane().add(ennRightPanel, BorderLayout.EAST);
			southEastPanel.setVisible(false);	
		}
	}

	public int getDrawMode() {
		return drawMode;
	}

	public int getMode() {
		return mode;
	}

	/**
	 * Repaints through updateUI because the renderer reads the draw mode from this frame.
	 */
	public void setDrawMode(int drawMode) {
		this.drawMode = drawMode;
		mainTable.updateUI();
	}

	/**
	 * Resizes the grid by size cells on one side. direction 1 is bottom, 2 top, 3 right, 4 left. A
	 * new model of the new size is built and cells are copied with an offset, so the added or
	 * removed band is on the chosen side. A cancelled prompt or text that is not a number gives
	 * size 0, and the grid is rebuilt at the same size.
	 */
	private void manageColumn(int mode, int direction) {
		String sizeString = JOptionPane.showInputDialog(this, "How much:");
		int size = 0;
		try {
			size = Integer.parseInt(sizeString);
		} catch (Exception e) {}
		
		
		if (mode == ADD_MODE) {
			DefaultTableModel newModel = new DefaultTableModel();
			int width = zoneWidth;
			int height = zoneHeight;
			
			if (direction == 3 || direction == 4) {
				width = zoneWidth + size;		
			}
			
			if (direction == 2 || direction == 1) {
				height = zoneHeight + size;		
			}
			
			newModel.setColumnCount(width);
			newModel.setNumRows(height);
			
			int startXCopy = 0;
			int startYCopy = 0;
			
			// Left and top additions shift the old cells. For example, adding 2 on the left of a
			// 16 by 10 grid gives width 18 and moves old column 0 to column 2, leaving columns 0
			// and 1 empty.
			if (direction == 4) {
				startXCopy = size;
			} 
			
			if (direction == 2) {
				startYCopy = size;
			}
			
			// Loops over the old size, since every old cell has a place in the larger model.
			for (int x = 0; x < zoneWidth; x++) {
				for (int y = 0; y < zoneHeight; y++) {
					newModel.setValueAt(model.getValueAt(y, x), y + startYCopy, x + startXCopy);
				}
			}
			
			// The field is replaced, not just the table's model, because importZone and later
			// resizes read model directly.
			model = newModel;
			
			mainTable.setModel(model);
			mainTable.setRowHeight(40);
			mainTable.setRowMargin(1);
			mainTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
			
			for (int i = 0; i < mainTable.getColumnCount(); i++) {
				mainTable.getColumn(mainTable.getColumnName(i)).setMinWidth(40);
				mainTable.getColumn(mainTable.getColumnName(i)).setPreferredWidth(40);
				mainTable.getColumn(mainTable.getColumnName(i)).setMaxWidth(40);
			}

			zoneHeight = height;
			zoneWidth = width;
			
			
			
		} else { // REMOVE_MODE
			DefaultTableModel newModel = new DefaultTableModel();
			int width = zoneWidth;
			int height = zoneHeight;
			
			if (direction == 3 || direction == 4) {
				width = zoneWidth - size;		
			}
			
			if (direction == 2 || direction == 1) {
				height = zoneHeight - size;		
			}
			
			newModel.setColumnCount(width);
			newModel.setNumRows(height);
			int startXCopy = 0;
			int startYCopy = 0;
			
			// Removing on the left or top skips the first size columns or rows. For example,
			// removing 2 from the top of 10 rows gives 8 rows, and new row y comes from old row
			// y+2.
			if (direction == 4) {
				startXCopy = size;
			} 
			
			if (direction == 2) {
				startYCopy = size;
			}
			
			// Loops over the new, smaller size, so the band on the chosen side is dropped.
			for (int x = 0; x < width; x++) {
				for (int y = 0; y < height; y++) {
					newModel.setValueAt(model.getValueAt(y + startYCopy, x + startXCopy), y, x);
				}
			}
			
			model = newModel;
			mainTable.setModel(model);
			mainTable.setRowHeight(40);
			mainTable.setRowMargin(1);
			mainTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);

			for (int i = 0; i < mainTable.getColumnCount(); i++) {
				mainTable.getColumn(mainTable.getColumnName(i)).setMinWidth(40);
				mainTable.getColumn(mainTable.getColumnName(i)).setPreferredWidth(40);
				mainTable.getColumn(mainTable.getColumnName(i)).setMaxWidth(40);
			}

			zoneHeight = height;
			zoneWidth = width;
			
		}
		
	}
	
	/**
	 * Armed by the Fill button and cleared by the next Draw-mode click on the grid.
	 */
	boolean fillZoneMode = false;
	private void prepareFillZone() {
		fillZoneMode = true;
		mainTable.setCursor(new Cursor(Cursor.CROSSHAIR_CURSOR));
	}
	
	/**
	 * Resolves the id to flood over and starts the recursive fill at the clicked cell. With a
	 * block selected the seed id is -1, so the fill spreads only over cells with no ground and no
	 * block.
	 */
	private void fillZone(int row, int column) {
		TarmakZoneCell cell = (TarmakZoneCell)mainTable.getModel().getValueAt(row, column);
		// A fill that paints the very value it spreads over would spread forever: a ground over
		// the same ground, or no tile (-1, at startup or after Clear Selection) over empty cells
		if ((cell == null || selectionBlock ? -1 : cell.getId()) == selectionIconId) {
			return;
		}
		// Example: with ground 5 selected, clicking a cell of ground 3 turns every cell of ground
		// 3 reachable through left, right, up and down steps into ground 5.
		recurseFillZone(column, row, cell == null ? -1 : selectionBlock ? -1 : cell.getId());
		mainTable.updateUI();
	}
	
	/**
	 * Flood fill from (x, y). Note the order is column then row, the reverse of getValueAt(row,
	 * column). Each cell is painted before its four neighbours are tested, and the guard in
	 * fillZone keeps a fill from matching its own output. With originalGroundId -1 the fill
	 * spreads through cells that have no ground and no block. Otherwise it spreads through cells
	 * whose ground id equals originalGroundId. Recursion goes one frame deeper per filled cell, so
	 * a 16x10 grid can nest up to 160 calls.
	 */
	private void recurseFillZone(int x, int y, int originalGroundId) {
		
		TarmakZoneCell cell = null;
		
		// A negative coordinate never reads the model; a fresh cell is built instead.
		if (y < 0 || x < 0) {
			cell = null;
		} else {
			cell = (TarmakZoneCell)mainTable.getModel().getValueAt(y, x);
		}
		
		if (cell == null) {
			cell = new TarmakZoneCell();
		}
		
		// The cell is painted without checking it, because callers only recurse into cells that
		// already passed the neighbour test, and fillZone starts at the clicked cell.
		if (selectionBlock) {
			cell.setBlockId(selectionIconId);
			cell.setType(TarmakZoneCell.BLOCK);
		} else {
			cell.setId(selectionIconId);
			// As in drawing, a cell that has a block keeps type BLOCK when it gets a ground.
			cell.setType(cell.getBlockId() == -1 ? TarmakZoneCell.GROUND : TarmakZoneCell.BLOCK);
		}
		mainTable.getModel().setValueAt(cell, y, x);
		
		// Check Left Cell
		if (x - 1 >= 0) {
			cell = (TarmakZoneCell)mainTable.getModel().getValueAt(y, x - 1);
			if (originalGroundId == -1) {
				if (cell == null || (cell.getId() == -1 && cell.getBlockId() == -1)) {
					recurseFillZone(x - 1, y, originalGroundId);
				}
				
			} else {
				if (cell != null && cell.getId() == originalGroundId) {
					recurseFillZone(x - 1, y, originalGroundId);
				}
			}
		}
		
		// Check Right Cell
		if (x + 1 < zoneWidth) {
			cell = (TarmakZoneCell)mainTable.getModel().getValueAt(y, x + 1);
			if (originalGroundId == -1) {
				if (cell == null || (cell.getId() == -1 && cell.getBlockId() == -1)) {
					recurseFillZone(x + 1, y, originalGroundId);
				}
				
			} else {
				if (cell != null && cell.getId() == originalGroundId) {
					recurseFillZone(x + 1, y, originalGroundId);
				}
			}
		}
		
		// Check Top Cell
		if (y - 1 >= 0) {
			cell = (TarmakZoneCell)mainTable.getModel().getValueAt(y - 1, x);
			if (originalGroundId == -1) {
				if (cell == null || (cell.getId() == -1 && cell.getBlockId() == -1)) {
					recurseFillZone(x, y - 1, originalGroundId);
				}
				
			} else {
				if (cell != null && cell.getId() == originalGroundId) {
					recurseFillZone(x, y - 1, originalGroundId);
				}
			}
		}
		
		// Check Bottom Cell
		if (y + 1 < zoneHeight) {
			cell = (TarmakZoneCell)mainTable.getModel().getValueAt(y + 1, x);
			if (originalGroundId == -1) {
				if (cell == null || (cell.getId() == -1 && cell.getBlockId() == -1)) {
					recurseFillZone(x, y + 1, originalGroundId);
				}
				
			} else {
				if (cell != null && cell.getId() == originalGroundId) {
					recurseFillZone(x, y + 1, originalGroundId);
				}
			}
		}
		
		
	}
	
	/**
	 * Pastes a zone file into the current grid with its top-left corner at the selected cell: cell
	 * j of the file's column k goes to row row+j, column column+k. Only the attributes read below
	 * are copied, so every other property keeps TarmakZoneCell defaults. The grid is not resized;
	 * a cell landing past the edge throws and ends the import, and the cells already pasted stay.
	 */
	private void importZone() {
		int row = mainTable.getSelectedRow();
		int column = mainTable.getSelectedColumn();
		
		JFileChooser jfc = new JFileChooser();
		if (jfc.showDialog(this, "Import ...") == JFileChooser.APPROVE_OPTION) {
			String importFile =jfc.getSelectedFile().getPath();
			
			try {
				FileInputStream fis = new FileInputStream(importFile);
				ByteArrayOutputStream bout = new ByteArrayOutputStream();
				byte[] buffer = new byte[16384];
				int iNbByteRead = -1;
				// Reads the whole file into memory in 16 KB chunks before parsing.
				while((iNbByteRead=fis.read(buffer)) != -1) {
					bout.write(buffer, 0, iNbByteRead);
				}
				fis.close();
				// The bytes are decoded with the platform's default charset.
				String file = new String(bout.toByteArray());
				bout.close();
				
				StringReader reader = new StringReader(file);
				
				DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
				factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
				factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
				Document doc = factory.newDocumentBuilder().parse( new InputSource(reader));
				NodeList rootChilds = doc.getChildNodes();

				for (int i = 0; i < rootChilds.getLength(); i++) {
					Node node = rootChilds.item(i);

					if (node.getNodeName().equalsIgnoreCase("zone")) {

						
						int widthCounter = 0;
						int heightCounter = 0;

						widthCounter = 0;
						NodeList elementChilds = node.getChildNodes();
						for (int k = 0; k < elementChilds.getLength(); k++) {
							Node columnNode = elementChilds.item(k);

							if (columnNode.getNodeName().equals("column")) {
								heightCounter = 0;
								NodeList colChilds = columnNode.getChildNodes();
								for (int j = 0; j < colChilds.getLength(); j++) {
									Node cellNode = colChilds.item(j);
									
									if (cellNode.getNodeName().equals("zonecell")) {
										TarmakZoneCell cell = new TarmakZoneCell();
										// id and type are required on every zonecell. A missing
										// one gives a NullPointerException that stops the import.
										cell.setId(Integer.parseInt(cellNode.getAttributes().getNamedItem("id").getNodeValue()));
										if (cellNode.getAttributes().getNamedItem("blockId") != null) {
											cell.setBlockId(Integer.parseInt(cellNode.getAttributes().getNamedItem("blockId").getNodeValue()));
										}
										
										if (cellNode.getAttributes().getNamedItem("movable") != null) {
											cell.setMovable(cellNode.getAttributes().getNamedItem("movable").getNodeValue().equals("true"));
										}
										
										if (cellNode.getAttributes().getNamedItem("walkable") != null) {
											cell.setWalkableBlock(cellNode.getAttributes().getNamedItem("walkable").getNodeValue().equals("true"));
										}
										
										if (cellNode.getAttributes().getNamedItem("foreground") != null) {
											cell.setForeground(cellNode.getAttributes().getNamedItem("foreground").getNodeValue().equals("true"));
										}
										
										// Type "1" is read as GROUND and any other value as BLOCK.
										cell.setType(cellNode.getAttributes().getNamedItem("type").getNodeValue().equals("1") ? TarmakZoneCell.GROUND : TarmakZoneCell.BLOCK );
										
										if (cellNode.getAttributes().getNamedItem("start") != null) {
											cell.setStart(cellNode.getAttributes().getNamedItem("start").getNodeValue().equals("true"));
										}
										
										if (cellNode.getAttributes().getNamedItem("entryID") != null) {
											cell.setEntryID(Integer.parseInt(cellNode.getAttributes().getNamedItem("entryID").getNodeValue()));
										}
										
										if (cellNode.getAttributes().getNamedItem("npcId") != null) {
											cell.setNpcId(Integer.parseInt(cellNode.getAttributes().getNamedItem("npcId").getNodeValue()));
										}
										
										if (cellNode.getAttributes().getNamedItem("sellerId") != null) {
											cell.setSelledId(Integer.parseInt(cellNode.getAttributes().getNamedItem("sellerId").getNodeValue()));
										}
										
										if (cellNode.getAttributes().getNamedItem("objectId") != null) {
											cell.setObjectId(Integer.parseInt(cellNode.getAttributes().getNamedItem("objectId").getNodeValue()));
										}
										
										if (cellNode.getAttributes().getNamedItem("actionId") != null) {
											cell.setActionId(cellNode.getAttributes().getNamedItem("actionId").getNodeValue());
										}
										
										if (cellNode.getAttributes().getNamedItem("actionObject") != null) {
											cell.setActionObjectName(cellNode.getAttributes().getNamedItem("actionObject").getNodeValue());
										}
										
										// An exitZone attribute must come with exitZoneEntryId,
										// which is parsed without a null check.
										if (cellNode.getAttributes().getNamedItem("exitZone") != null) {
											cell.setExit(true);
											cell.setExitZone(cellNode.getAttributes().getNamedItem("exitZone").getNodeValue());
											cell.setExitZoneEntryId(Integer.parseInt(cellNode.getAttributes().getNamedItem("exitZoneEntryId").getNodeValue()));
										}
										
										if (cellNode.getAttributes().getNamedItem("mobId") != null) {
											cell.setMobId(cellNode.getAttributes().getNamedItem("mobId").getNodeValue());
										}
										
										// Writes through the model field directly, the model
										// manageColumn and openFile last installed.
										model.setValueAt(cell, (heightCounter + row), widthCounter + column);
										heightCounter++;
									}
								}
								widthCounter++;
							}
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		
		
		mainTable.updateUI();
	}
	
	public void remapZones() {
		JOptionPane.showMessageDialog(this, "Not implemented yet! ( No idea what it was supposed to do also) ");
	}
	
	/**
	 * Returns one more than the largest entry id on the map, skipping cells whose object id is at
	 * or above FIRST_GLOBAL_ID. An empty grid gives 1, and entry ids 3 and 7 give 8.
	 */
	public int getNewEntryId() {
		int max = 0;
		for (int i = 0; i < zoneWidth; i++) {
			for (int j = 0; j < zoneHeight; j++) {
				Object elem = mainTable.getModel().getValueAt(j, i);
				if (elem != null) {
					TarmakZoneCell cell = (TarmakZoneCell) elem;
					if (cell.getEntryID() > max && cell.getObjectId() < GlobalIdTester.FIRST_GLOBAL_ID) {
						max = cell.getEntryID();
					}
				}
			}
		}
		
		return max + 1;
	}

	/**
	 * Returns one more than the largest object id below FIRST_GLOBAL_ID. For example, local ids 4
	 * and 9 plus a global id give 10.
	 */
	public int getNewObjectId() {
		int max = 0;
		for (int i = 0; i < zoneWidth; i++) {
			for (int j = 0; j < zoneHeight; j++) {
				Object elem = mainTable.getModel().getValueAt(j, i);
				if (elem != null) {
					TarmakZoneCell cell = (TarmakZoneCell) elem;
					if (cell.getObjectId() > max && cell.getObjectId() < GlobalIdTester.FIRST_GLOBAL_ID) {
						max = cell.getObjectId();
					}
				}
			}
		}

		return max + 1;
	}
	
	public int getNewGlobalObjectId() {
		return git.getMaxId();
	}
	
	/**
	 * Returns one more than the largest camera id on the map, with no global-id filter; an empty
	 * grid gives 1.
	 */
	public int getNewCameraId() {
		int max = 0;
		for (int i = 0; i < zoneWidth; i++) {
			for (int j = 0; j < zoneHeight; j++) {
				Object elem = mainTable.getModel().getValueAt(j, i);
				if (elem != null) {
					TarmakZoneCell cell = (TarmakZoneCell) elem;
					if (cell.getCameraId() > max) {
						max = cell.getCameraId();
					}
				}
			}
		}

		return max + 1;
	}
	
	/**
	 * Selects the palette block whose blockId equals the typed number. Empty text, text that is
	 * not a number, and "-1" search nothing. Each match is scrolled to, selected and made the draw
	 * selection, so with several matches the last one found, scanning column by column, wins.
	 */
	private void searchOnBlockTable() {
		String searchString = blockTableSearchEdt.getText();
		int searchedBlockId = -1;
		
		try {
			searchedBlockId = Integer.parseInt(searchString);
		} catch (NumberFormatException nfe) {
			searchedBlockId = -1;
		}
		
		
		for (int i = 0; i < blockTable.getModel().getColumnCount(); i++) {
			for (int j = 0; j < blockTable.getModel().getRowCount(); j++) {
				Object elem = blockTable.getModel().getValueAt(j, i);
				if (elem != null) {
					TarmakZoneCell cell = (TarmakZoneCell) elem;
					
					if (searchedBlockId != -1) {
						if (cell.getBlockId() == searchedBlockId) {
							blockTable.scrollRectToVisible(blockTable.getCellRect(j, i, false));
							blockTable.changeSelection(j, i, false, false);
							setCurrentSelection(TarmakZoneCell.BLOCK, SELECTION_ICON);
						}
					}
					
				}
			}
		}
	}
}
