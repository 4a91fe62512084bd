package tol.utils;

import java.awt.BorderLayout;
import java.awt.GridLayout;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * An id text field with a "New" button that fills in a fresh id from the IdGiver: an entry id
 * (ENTRY_ID), an object id (OBJECT_ID) or a camera id (CAMERA_ID). An object id field also has a
 * "Global" button for a global object id.
 */
public class EditorIdField extends JPanel {
	public static final long serialVersionUID = 1L;

	public static final int ENTRY_ID = 1;
	public static final int OBJECT_ID = 2;
	public static final int CAMERA_ID = 3;

	JTextField field = new JTextField(4);
	JButton newButton = new JButton("New");
	JButton globalButton = new JButton("Global");

	public EditorIdField(IdGiver giver, int idType) {
		super(new BorderLayout(2, 0));
		add(field, BorderLayout.CENTER);
		JPanel buttons = new JPanel(new GridLayout(1, 0, 2, 0));
		buttons.add(newButton);
		newButton.addActionListener(e -> setText(""
				+ (idType == ENTRY_ID ? giver.getNewEntryId() : idType == OBJECT_ID ? giver.getNewObjectId() : giver.getNewCameraId())));
		if (idType == OBJECT_ID) {
			buttons.add(globalButton);
			globalButton.addActionListener(e -> setText("" + giver.getNewGlobalObjectId()));
		}
		add(buttons, BorderLayout.EAST);
	}

	public String getText() {
		return field.getText();
	}

	public void setText(String text) {
		field.setText(text);
	}
}
