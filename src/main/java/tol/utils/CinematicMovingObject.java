/*
 * Moves a sprite across a grid of 20-pixel cells. x and y hold the current cell, deplX and deplY
 * the pixel offset toward the next cell, and destX and destY the target cell. Each animate call
 * shifts the offset by 2 pixels, first along X and then along Y. draw places the sprite at cell*20
 * plus the offset.
 */
package tol.utils;

import sdljava.SDLException;
import sdljava.video.SDLSurface;

public class CinematicMovingObject
{
	int x, y, deplX, deplY, destX, destY;
	int id;
	Sprite type;
	/**
	 * Decides how often the sprite's own animation counter advances; see animate.
	 */
	Counter animCounter =  new Counter(5);
	/**
	 * Default size for constructors that take no sizeX and sizeY.
	 */
	int sizeX=20, sizeY=20;
	int direction;
	
	
	public int getDirection() {
		return direction;
	}


	public void setDirection(int direction) {
		this.direction = direction;
	}


	public CinematicMovingObject(Sprite spr){
		this.type = spr;
	}
	
	public CinematicMovingObject(int id, Sprite spr, int x, int y, int destX, int destY)
	{
		this.type = spr;
		this.x = x;
		this.y = y;
		this.destX = destX;
		this.destY = destY;
		this.id = id;
	}
	
	public CinematicMovingObject(int id, Sprite spr, int x, int y, int destX, int destY, int direction, int sizeX, int sizeY)
	{
		this.type = spr;
		this.x = x;
		this.y = y;
		this.destX = destX;
		this.destY = destY;
		this.direction = direction;
		this.id = id;
		this.sizeX = sizeX;
		this.sizeY = sizeY;
	}
	
	public CinematicMovingObject(int id, Sprite spr, int x, int y, int destX, int destY, int direction)
	{
		this.type = spr;
		this.x = x;
		this.y = y;
		this.destX = destX;
		this.destY = destY;
		this.direction = direction;
		this.id = id;
	}

	public void draw(SDLSurface framebuffer) throws SDLException
	{
		type.moveAnimGif(framebuffer, x*20+deplX, y*20+deplY, sizeX, sizeY, direction, 4);
	}
		
	/**
	 * Sets direction 3 for rising x, 4 for falling x, 1 for rising y and 2 for falling y. Ten
	 * calls of 2 pixels reach an offset of 20, which resets the offset and moves one cell. For
	 * example, x=2 with destX=4 arrives after 20 calls.
	 */
	public void animate()
	{
		// Basic animation
		
		if (destX > x)
		{
			deplX+=2;
			direction = 3;
		}
		else if (destX < x)
		{
			deplX-=2;
			direction = 4;
		}
		else if(destY > y)
		{
			deplY+=2;
			direction = 1;
		}
		else if(destY < y)
		{
			deplY-=2;
			direction = 2;
		}
		
		if (deplX==20){deplX=0;x++;}
		if (deplX==-20){deplX=0;x--;}
		if (deplY==20){deplY=0;y++;}
		if (deplY==-20){deplY=0;y--;}
		
		if (animCounter.next()){
			type.getAnimCounter().next();
		}
	}
	
	/**
	 * Compares cells only; the pixel offsets are not checked.
	 */
	public boolean isMoving(){
		if (destX == x && destY == y){
			return false;
		}
		
		return true;
	}


	public int getDeplX() {
		return deplX;
	}


	public void setDeplX(int deplX) {
		this.deplX = deplX;
	}


	public int getDeplY() {
		return deplY;
	}


	public void setDeplY(int deplY) {
		this.deplY = deplY;
	}


	public int getDestX() {
		return destX;
	}


	public void setDestX(int destX) {
		this.destX = destX;
	}


	public int getDestY() {
		return destY;
	}


	public void setDestY(int destY) {
		this.destY = destY;
	}


	public Sprite getType() {
		return type;
	}


	public void setType(Sprite type) {
		this.type = type;
	}


	public int getX() {
		return x;
	}


	public void setX(int x) {
		this.x = x;
	}


	public int getY() {
		return y;
	}


	public void setY(int y) {
		this.y = y;
	}


	public int getId() {
		return id;
	}


	public void setId(int id) {
		this.id = id;
	}
	
}
