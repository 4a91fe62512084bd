/*
 * Holds a rectangle with linked data, direction and id, and tests it for overlap against other
 * rectangles.
 */
package tol.utils;

import sdljava.video.SDLRect;

public class CollisionElement
{
	SDLRect rect;	
	Object linkedObject = null;
	boolean shootOver = false;
	int direction = 0;
	String id = "";

	public int getDirection() {
		return direction;
	}

	public void setDirection(int direction) {
		this.direction = direction;
	}

	public boolean isShootOver() {
		return shootOver;
	}

	public void setShootOver(boolean shootOver) {
		this.shootOver = shootOver;
	}

	public SDLRect getRect() {
		return rect;
	}

	public void setRect(SDLRect rect) {
		this.rect = rect;
	}
	
	/**
	 * Axis-aligned overlap test with strict comparisons, so rectangles that only share an edge do
	 * not collide. With rect at x=0 and width 20, a box at x=20 fails because 20 < 20 is false.
	 */
	public boolean isCollision(SDLRect toCheck){
		if (toCheck.getX() < (rect.getX() + rect.getWidth()) && (toCheck.getX() + toCheck.getWidth()) > rect.getX())
		{
			if (toCheck.getY() < (rect.getY() + rect.getHeight()) && (toCheck.getY() + toCheck.getHeight()) > rect.getY())
			{
				  return true;
			}
		
		}
		
		return false;
	}

	public Object getLinkedObject() {
		return linkedObject;
	}

	public void setLinkedObject(Object linkedObject) {
		this.linkedObject = linkedObject;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}
}
