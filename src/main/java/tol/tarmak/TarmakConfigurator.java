package tol.tarmak;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.FileWriter;
import java.io.IOException;

import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSlider;
import javax.swing.border.EtchedBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import tol.utils.PropertyFileReader;
import tol.utils.VerticalFlowLayout;

/**
 * Provides a nice interface to select values for the "Tarmak.properties" file
 * 
 * @see JFrame
 */
public class TarmakConfigurator extends JFrame {

	/**
	 * For serialization
	 */
	private static final long serialVersionUID = -6130356416060960580L;

	/** Checkbox used to indicate if the game will be played in a windowed mode */
	JCheckBox windowedCheckbox = new JCheckBox("Windowed Mode");

	/** Checkbox used to indicate if the intro will be shown */
	JCheckBox introCheckbox = new JCheckBox("Show Intro");

	/** Checkbox used to indicate if the music will be played during the game */
	JCheckBox musicCheckbox = new JCheckBox("Play Music");

	/** Radio button used to select if the language of the game will be English */
	JRadioButton radioEnglishLanguage = new JRadioButton("English");

	/** Radio button used to select if the language of the game will be French */
	JRadioButton radioFrenchLanguage = new JRadioButton("Français");

	/** Slider used to select the speed of the game */
	JSlider sliderSpeed = new JSlider();

	/** Label displaying the actual value of the slider */
	JLabel sliderValueLbl = new JLabel("0");

	/**
	 * Creates a new TarmakConfigurator
	 */
	public TarmakConfigurator() {

		// Panel Size
		this.setSize(400, 520);
		this.setTitle("Tarmak Config");

		// The form opens showing the current file values. Each test below compares a literal to
		// the stored text, so a missing key (null) leaves that control unselected.
		PropertyFileReader tarmakProperties = new PropertyFileReader();
		tarmakProperties.read("Tarmak.properties");

		this.getContentPane().setLayout(new BorderLayout());

		// Adds the game title image
		this.getContentPane().add(new JLabel(new ImageIcon("images/turf2.gif")), BorderLayout.NORTH);

		JPanel optionsPanel = new JPanel(new VerticalFlowLayout());

		// RadioButton Initialization
		ButtonGroup languageGroup = new ButtonGroup();
		// The group makes the two language buttons mutually exclusive. Neither is selected until a
		// stored value matches.
		languageGroup.add(this.radioEnglishLanguage);
		languageGroup.add(this.radioFrenchLanguage);

		optionsPanel.add(this.windowedCheckbox);
		optionsPanel.add(this.introCheckbox);
		optionsPanel.add(this.musicCheckbox);

		JPanel languageTotalPnl = new JPanel(new VerticalFlowLayout());
		languageTotalPnl.add(new JLabel("Language"));
		JPanel languagePnl = new JPanel(new FlowLayout());
		languagePnl.add(this.radioEnglishLanguage);
		languagePnl.add(this.radioFrenchLanguage);
		languageTotalPnl.add(languagePnl);
		optionsPanel.add(languageTotalPnl);
		languageTotalPnl.setBorder(new EtchedBorder());

		// Slider initialization
		this.sliderSpeed.setMinimum(0);
		// Lower values are faster ("Faster" is on the left). Save writes the slider value as is,
		// so the stored speed is always within 0..30.
		this.sliderSpeed.setMaximum(30);

		JPanel sliderTotalPnl = new JPanel(new VerticalFlowLayout());
		JPanel sliderTitlePnl = new JPanel(new FlowLayout());
		sliderTitlePnl.add(new JLabel("Game Speed : "));
		sliderTitlePnl.add(this.sliderValueLbl);
		sliderTotalPnl.add(sliderTitlePnl);
		JPanel sliderPnl = new JPanel(new FlowLayout());
		sliderPnl.add(new JLabel("Faster"));
		sliderPnl.add(this.sliderSpeed);
		sliderPnl.add(new JLabel("Slower"));
		sliderTotalPnl.add(sliderPnl);
		sliderTotalPnl.setBorder(new EtchedBorder());

		optionsPanel.add(sliderTotalPnl);
		this.getContentPane().add(optionsPanel, BorderLayout.CENTER);

		// Adds the save and cancel buttons
		JButton saveButton = new JButton("Save");
		JButton quitButton = new JButton("Cancel");
		JPanel buttonsPnl = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttonsPnl.add(saveButton);
		buttonsPnl.add(quitButton);

		this.getContentPane().add(buttonsPnl, BorderLayout.SOUTH);

		// Values reading
		if ("true".equals(tarmakProperties.getPropertyString("windowed")))
			this.windowedCheckbox.setSelected(true);
		else
			this.windowedCheckbox.setSelected(false);

		if ("true".equals(tarmakProperties.getPropertyString("intro")))
			this.introCheckbox.setSelected(true);
		else
			this.introCheckbox.setSelected(false);

		if ("true".equals(tarmakProperties.getPropertyString("music")))
			this.musicCheckbox.setSelected(true);
		else
			this.musicCheckbox.setSelected(false);

		// Only the exact lowercase values "francais" and "english" select a button. Any other
		// value leaves both unselected.
		if ("francais".equals(tarmakProperties.getPropertyString("language")))
			this.radioFrenchLanguage.setSelected(true);
		else
			this.radioFrenchLanguage.setSelected(false);

		if ("english".equals(tarmakProperties.getPropertyString("language")))
			this.radioEnglishLanguage.setSelected(true);
		else
			this.radioEnglishLanguage.setSelected(false);

		// A missing or non-numeric value makes parseInt throw NumberFormatException, so the slider
		// falls back to 0 and the label keeps its initial "0".
		String speed = tarmakProperties.getPropertyString("speed");
		try {
			this.sliderSpeed.setValue(Integer.parseInt(speed));
			// The change listener is not attached yet, so the label has to be set by hand here.
			updateSliderLabel();
		} catch (NumberFormatException nfe) {
			this.sliderSpeed.setValue(0);
		}

		// Adds listeners to the components
		this.sliderSpeed.addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent event) {
				updateSliderLabel();
			}
		});

		saveButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				save();
			}
		});

		quitButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Ends the JVM without writing anything, so the file stays as it was.
				System.exit(0);
			}
		});

		this.addWindowListener(new WindowListener() {
			public void windowActivated(WindowEvent event) {
			}

			public void windowClosed(WindowEvent event) {
			}

			public void windowClosing(WindowEvent event) {
				// Closing the window behaves like Cancel and saves nothing.
				System.exit(0);
			}

			public void windowDeactivated(WindowEvent event) {
			}

			public void windowDeiconified(WindowEvent event) {
			}

			public void windowIconified(WindowEvent event) {
			}

			public void windowOpened(WindowEvent event) {
			}
		});
	}

	/**
	 * Updates the speed slider label
	 */
	public void updateSliderLabel() {
		// This keeps the label in step with the slider while it is dragged.
		this.sliderValueLbl.setText("" + this.sliderSpeed.getValue());
	}

	/**
	 * Writes all the selected values to the "Tarmak.properties" file
	 */
	public void save() {
		// The whole file is rebuilt from scratch and then overwrites the old one. Any key or
		// comment not written here is lost on save.
		StringBuffer propertyFiles = new StringBuffer();

		// Sets the windowed parameter
		propertyFiles.append("# This parameter defines wheter or not the game is launched in a windowed mode\n");
		propertyFiles.append("# true : windowed mode\t\t\tfalse : fullscreen ( default )\n");
		if (this.windowedCheckbox.isSelected()) {
			propertyFiles.append("windowed=true\n");
		} else {
			propertyFiles.append("windowed=false\n");
		}
		propertyFiles.append("\n");

		// Sets the intro parameter
		propertyFiles.append("# This parameter defines wheter or not the intro is shown at the begining of the game\n");
		propertyFiles.append("# true : intro shown ( default )\tfalse : intro skipped\n");
		if (this.introCheckbox.isSelected()) {
			propertyFiles.append("intro=true\n");
		} else {
			propertyFiles.append("intro=false\n");
		}
		propertyFiles.append("\n");

		// Sets the language parameter
		propertyFiles.append("# This parameter defines the language of the game\n");
		propertyFiles.append("# english ( default ) or francais\n");
		// Only the French button is tested, so when neither button is selected the file gets
		// "english", the game's default.
		if (!this.radioFrenchLanguage.isSelected()) {
			propertyFiles.append("language=english\n");
		} else {
			propertyFiles.append("language=francais\n");
		}
		propertyFiles.append("\n");

		// Sets the speed parameter
		propertyFiles.append("# This parameter defines the speed of the game\n");
		propertyFiles.append("# 0 : fastest mode ( default ) \t\t20 : Slow game\n");
		propertyFiles.append("# Attention more than 20 could make the game VERY slow !\n");
		// StringBuffer.append(int) writes decimal digits, for example "speed=12".
		propertyFiles.append("speed=");
		propertyFiles.append(this.sliderSpeed.getValue());
		propertyFiles.append("\n");

		// Sets the music parameter
		propertyFiles.append("# This parameter defines if the music will be played\n");
		propertyFiles.append("# true : music ( default ) \t        false : no music\n");
		if (this.musicCheckbox.isSelected()) {
			propertyFiles.append("music=true\n");
		} else {
			propertyFiles.append("music=false\n");
		}
		propertyFiles.append("\n");

		// The program exits only after a successful write. On an IOException the message is shown
		// and the window stays open, so the user can try again.
		// Writes the "Tarmak.properties" file
		try (FileWriter writer = new FileWriter("Tarmak.properties")) {
			writer.write(propertyFiles.toString());
			writer.flush();
			writer.close();
			System.exit(0);
		} catch (IOException ioe) {
			ioe.printStackTrace();
			JOptionPane.showMessageDialog(this, ioe.getMessage());
		}
	}

	/**
	 * Launches the configurator panel by creating a new TarmakConfigurator
	 * 
	 * @param args Unused
	 */
	public static void main(String[] args) {
		TarmakConfigurator config = new TarmakConfigurator();
		config.setVisible(true);
	}
}
