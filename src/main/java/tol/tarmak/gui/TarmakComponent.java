package tol.tarmak.gui;

import sdljava.SDLException;
import sdljava.video.SDLSurface;

/**
 * A rectangle of the SDL GUI, named by an identifier that TarmakGUI.clickGUI returns when it is
 * clicked.
 */
public abstract class TarmakComponent
{
	String identifier;
	protected int x, y, width, height;
	
	public TarmakComponent(String identifier, int x, int y, int width, int height)
	{
		this.identifier = identifier;
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
	}
	
	public boolean intersect(int mouseX, int mouseY)
	{
		return mouseX >= x && mouseX < x + width && mouseY >= y && mouseY < y + height;
	}
	
	public String getIdentifier()
	{
		return identifier;
	}
	
	public abstract void paint(SDLSurface framebuffer, int mouseX, int mouseY) throws SDLException;
}
