/*
 * Draws a clickable labelled box. It is repainted every frame with the current mouse position, so
 * hovering switches it to a blue-tinted box with light grey text; otherwise it uses the default
 * box with white text.
 */
package tol.tarmak.gui;

import sdljava.SDLException;
import sdljava.video.SDLSurface;

import tol.utils.TextGenerator;

public class TarmakButton extends TarmakComponent
{
	String text;
	
	public TarmakButton(String identifier, String text, int x, int y, int width, int height)
	{
		super(identifier, x,y,width,height);
		this.text = text;
	}
	
	public void paint(SDLSurface framebuffer, int mouseX, int mouseY ) throws SDLException
	{
		// Both branches place the label the same way: centre-aligned at the box's horizontal
		// middle plus 2 pixels and 6 pixels above its vertical middle. Only the box colour and the
		// text colour change.
		if (intersect(mouseX, mouseY))
		{
			TextGenerator.getHandle().drawBox(framebuffer,x, y, width, height, true,100,100,255);
			TextGenerator.getHandle().drawText(framebuffer, text,x+width/2+2,y+height/2-6, TextGenerator.COLOR_LIGHT_GREY, false, TextGenerator.ALIGN_CENTER);
		}
		else
		{
			TextGenerator.getHandle().drawBox(framebuffer,x, y, width, height, true);
			TextGenerator.getHandle().drawText(framebuffer, text,x+width/2+2,y+height/2-6, TextGenerator.COLOR_WHITE, false, TextGenerator.ALIGN_CENTER);
		}
	}
}
