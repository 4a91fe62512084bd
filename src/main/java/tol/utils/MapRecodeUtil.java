/*
 * Lets the user pick several files in a Swing file chooser, then prints each selected path.
 * Nothing is listed if the dialog is cancelled.
 */
package tol.utils;

import java.io.File;

import javax.swing.JFileChooser;

public class MapRecodeUtil {

	public static void main(String args[]) {

		JFileChooser fc = new JFileChooser();
		fc.setMultiSelectionEnabled(true);

		System.out.println("Init");

		if (fc.showOpenDialog(null) == JFileChooser.APPROVE_OPTION) {

			System.out.println("After approve");

			File maps[] = fc.getSelectedFiles();

			for (int i = 0; i < maps.length; i++) {

				System.out.println("File found : " + maps[i]);

			}

		}

	}

}
