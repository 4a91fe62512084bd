/*
 * Shows a small window with two text lines above a progress bar, for reporting a long import step
 * by step. The caller calls init once to set the range and the first line, then calls update for
 * each step to move the bar and rewrite the second line.
 */
package tol.utils;

import java.awt.BorderLayout;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;

public class TextureImporterProgressBar extends JFrame
{

	JLabel fileTitle = new JLabel(".");
	JLabel fileTitle2 = new JLabel(".");
	
	JProgressBar jpb = new JProgressBar();
	
	public TextureImporterProgressBar()
	{
		
		this.setSize(400,120);
		this.setTitle("Importing...");
		this.setVisible(true);
		
		this.getContentPane().setLayout(new BorderLayout(5,5));
		
		JPanel centerPnl = new JPanel();
		this.getContentPane().add(centerPnl,BorderLayout.CENTER);
		
		centerPnl.setLayout(new BorderLayout(5,5));
		
		JPanel titlePanel = new JPanel();
		titlePanel.setLayout(new BorderLayout(5,5));
		
		titlePanel.add(fileTitle,BorderLayout.NORTH);
		
		titlePanel.add(fileTitle2,BorderLayout.SOUTH);
		
		centerPnl.add(titlePanel,BorderLayout.NORTH);
		
		JPanel progressPanel = new JPanel();
		
		centerPnl.add(progressPanel,BorderLayout.CENTER);
		
		
		progressPanel.setLayout(new BorderLayout(5,5));
		
		progressPanel.add(jpb,BorderLayout.NORTH);
		
		
		//Add some space
		JLabel spacer = new JLabel(" ");
		
		centerPnl.add(spacer,BorderLayout.SOUTH);
		
		
	}
	
	public void init(int min, int max, String title)
	{
		fileTitle.setText(title);
		jpb.setMinimum(min);
		jpb.setMaximum(max);
		// The bar is reset to zero here, so one window can serve several runs in turn, each with
		// its own range and title.
		jpb.setValue(0);
	}
	
	public void update(int value, String text)
	{
		// Values outside the range given to init are held at its ends by the bar's model.
		jpb.setValue(value);
		fileTitle2.setText(text);	
	}
	
	
	
	public static void main(String args[])
	{
	TextureImporterProgressBar texImp = new TextureImporterProgressBar();
	// Closing this test window disposes of it alone, instead of only hiding it.
	texImp.setDefaultCloseOperation(DISPOSE_ON_CLOSE);
	
	texImp.setVisible(true);
	}
}
