/*
 * One point of a rotating starfield: each Draw moves it 2 units closer, projects it by 64/(64+z),
 * rotates it about the screen centre and, for type 0, draws a square that grows and brightens as z
 * falls.
 */
package tol.utils;

import sdljava.SDLException;
import sdljava.video.SDLSurface;

import sdljavax.gfx.SDLGfx;

public class Star {
	int H;
	int V;
	int x;
	int y;
	int z;
	int type;
	int color;

	public Star(int width, int height,int depth,int type) {
		this.type = type;
		H  = width/2;
		V  = height/2;
		x = (int)(Math.random()*width) - H;
		y = (int)(Math.random()*height) - V;
		if ( x == 0 && y==0) {
			x=10;
		}			
		z = (int)(Math.random()*depth);
	}

	public void Draw(SDLSurface framebuffer,double rot) throws SDLException {
		// Resetting below −63 keeps 64+z at least 1, so the projection never divides by zero.
		z-=2;
		if(z<-63){
			z = 100;
		}
		int hh = x * 64/(64+z);
		int vv = y * 64/(64+z);
		
		double X = hh * Math.cos(rot) - vv * Math.sin(rot);
		double Y = hh * Math.sin(rot) + vv * Math.cos(rot);
		
		int h =(int)X+H;
		int v =(int)Y+V;
		
		if(h<0 || h > 2*H) {			
			z=100;
		}
		if(v<0 || v > 2*V) {
			z=100;			
		}
		GrayMe();
		if (type==0) {
			int d = (100-z)/50;
			if (d==0) {
				d=1;
			}
			SDLGfx.boxRGBA(framebuffer, h, v, h+d, v+d, color, color, color, 255);		
		}
	}

	public void setColor(int color) {
		this.color = color;
	}

	public void GrayMe() {
		if(z>50) {
			color=100;
		}else if(z>25){
			color=200;
		}else {
			color=255;
		}	
	}
}
