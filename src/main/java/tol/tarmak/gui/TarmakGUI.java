/*
 * Holds an ordered list of components. It paints them all each frame and turns a mouse click into
 * the identifier of the component that was hit, so callers can dispatch on that string.
 */
package tol.tarmak.gui;

import java.util.ArrayList;

import sdljava.SDLException;
import sdljava.video.SDLSurface;

public abstract class TarmakGUI
{
	ArrayList components = new ArrayList();
	
	public void add(TarmakComponent comp)
	{
		components.add(comp);
	}
	
	public ArrayList getComponents()
	{
		return components;
	}
	
	/**
	 * Method renderGUI.
	 * @param framebuffer
	 * @param mouseX
	 * @param mouseY
	 * @throws SDLException
	 */
	public void renderGUI(SDLSurface framebuffer, int mouseX, int mouseY) throws SDLException
	{
		// Components are painted in the order they were added, so a later one is drawn over an
		// earlier one that overlaps it.
		for (int i=0;i<components.size();i++)
		{
			TarmakComponent comp = (TarmakComponent) components.get(i);
			comp.paint(framebuffer, mouseX, mouseY);
		}
	}
	
	public String clickGUI(int mouseX, int mouseY)
	{
		// The first added component containing the point wins. This can be the one that is hidden
		// under a later-painted overlap. Returns null when no component is hit.
		for (int i=0;i<components.size();i++)
		{
			TarmakComponent comp = (TarmakComponent) components.get(i);
			if (comp.intersect(mouseX, mouseY))
				return comp.getIdentifier();
		}
		
		return null;
	}
}
