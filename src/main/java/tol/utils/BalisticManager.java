/*
 * Works out the per-step movement of a shot towards a target point and writes it into the
 * MovingObjets. The working values live in static fields, so every call overwrites the values left
 * by the previous one.
 */
package tol.utils;

public class BalisticManager
{
	static int distXPixel;
	static int distYPixel;
	
	static int deplX = 0;
	static int deplY = 0;
		
	static int timeX;
	static int timeY;
	static int shotDirection = 0;
	
	/**
	 * param MovingObjets shot
	 * param int startX
	 * param int startY
	 * param int endX
	 * param int endY
	 * return int
	 */
	public static int computeShotDirection(MovingObjets shot, int startX, int startY, int endX, int endY)
	{
		distXPixel = Math.abs(startX - endX);
		distYPixel = Math.abs(startY - endY);
		
		timeX = 0;
		timeY = 0;
		shotDirection = 0;
		// The axis with the larger distance moves 2 per step. The other axis moves 1, or 0 when
		// its distance is under 5.
		if (distXPixel > distYPixel)
		{
			if (distYPixel < 5)
			{
				// run up to targeted
				deplX = 2;
				deplY = 0;
			}
			else
			{
				// The cast avoids integer division, and distYPixel is at least 5 here, so there is
				// no division by zero. Example: from (0,0) to (100,20), the ratio is 5.0, so deplX
				// is 2, deplY is 1 and timeY is round(2.5) = 3.
				double tempX = distXPixel / ((double) distYPixel);
				deplX = (int) Math.round(tempX);
				// Both branches give deplX 2. The ratio only decides the Y delay, which stays 0
				// when the ratio rounds to 2 or less.
				if (deplX > 2)
				{
					timeY = (int) Math.round(tempX / 2);
					deplX = 2;
				}
				else
					deplX = 2;
	
				deplY = 1;
			}
		}
		else if (distYPixel > distXPixel)
		{
			if (distXPixel < 5)
			{
				// run up to targeted
				deplY = 2;
				deplX = 0;
			}
			else
			{
				deplX = 1;
				double tempY = distYPixel / ((double) distXPixel);
				
				deplY = (int) Math.round(tempY);
				if (deplY > 2)
				{
					timeX = (int) Math.round(tempY / 2);
					deplY = 2;
				}
				else
					deplY = 2;

			}
		}
		else
		{
			// Equal distances, including a target at the start point itself, move diagonally by 2
			// on both axes.
			deplX = 2;
			deplY = 2;
		}
					
		// The steps are calculated as positive magnitudes and only here point towards the target.
		if (startX > endX)
			deplX = -deplX;
	
		if (startY > endY)
			deplY = -deplY;
		
		shot.setXdelay(timeX);
		shot.setYdelay(timeY);
		shot.setDestX(endX);
		shot.setDestY(endY);
		shot.setXMove(deplX);
		shot.setYMove(deplY);
		
		// shotDirection is reset to 0 above and not changed afterwards, so callers receive 0.
		return shotDirection;
	}
}
