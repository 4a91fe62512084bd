package tol.utils;

import java.util.StringTokenizer;

import sdljava.video.SDLRect;

/**
 * <p>
 * Description: A moving object is a projectile or an element of blast or a
 * melee (laser shoot)
 * </p>
 */
public class MovingObjets
{
	/**
	 * The eight directions run clockwise from UP, numbered 0 to 7.
	 */
	public static final int UP = 0;

	public static final int UP_RIGHT = 1;

	public static final int RIGHT = 2;

	public static final int DOWN_RIGHT = 3;

	public static final int DOWN = 4;

	public static final int DOWN_LEFT = 5;

	public static final int LEFT = 6;

	public static final int UP_LEFT = 7;

	/**
	 * x position of the projectile
	 */
	int x;

	/**
	 * y position of the projectile
	 */
	int y;

	/**
	 * width of the projectile
	 */
	int width;

	/**
	 * height of the projectile
	 */
	int height;

	/**
	 * xMove of the projectile
	 */
	int xMove;

	/**
	 * yMove of the projectile
	 */
	int yMove;

	/**
	 * rect model of the projectile, representing x, y, width and height
	 */
	SDLRect rect = new SDLRect();

	int xdelay;

	int ydelay;

	Counter xDelayCounter = new Counter(0);

	Counter yDelayCounter = new Counter(0);

	/**
	 * is this moving object handled by player or ennemi
	 */
	boolean isPlayerObject = true;

	/**
	 * player or ennemy that launched the moving objet
	 */
	Object launchedBy = null;

	/**
	 * melee launched by an ennemi, this boolean indicate that the moving object
	 * is an attack (false for ennemi shots)
	 */
	boolean isMelee = false;

	/**
	 * duration of the melee (laser shoot)
	 */
	Counter meleeCounter = new Counter(2);

	/**
	 * direction for melee objects
	 */
	int direction = UP;

	/**
	 * direction for the ennemiShoot objects, used tracing
	 */
	int ennemiShootDirection = UP_RIGHT;

	/**
	 * target position of the projectile, can be an ennemi or the player
	 */
	int destX, destY;

	/**
	 * target zone of the projectile
	 */
	int destZoneX, destZoneY;

	/**
	 * previous zone of the projectile
	 */
	int oldZoneX, oldZoneY;

	/**
	 * for grenade behaviour, stock what kind of grenade
	 */
	int grenadeType;

	/**
	 * a conter for my stationnary shoots
	 */
	int movedCouner = 0;

	int weaponType = 0;

	/**
	 * ennemi linked to this moving object
	 */
	Ennemi ennLinked = null;

	/**
	 * whether the object has already bounced
	 */
	boolean bounced = false;

	/**
	 * when shooted on a multi coop, where does the shot come ?
	 */
	String multiplayerShootedFrom = "";

	/**
	 * Fields are joined by ':' in a fixed order that the String constructor reads back, so change
	 * both together. Target, zones, launcher, linked enemy, player flag, moved counter and shoot
	 * direction are not included.
	 */
	public String toString()
	{
		StringBuffer sb = new StringBuffer();
		sb.append(x);
		sb.append(":");
		sb.append(y);
		sb.append(":");
		sb.append(width);
		sb.append(":");
		sb.append(height);
		sb.append(":");
		sb.append(xMove);
		sb.append(":");
		sb.append(yMove);
		sb.append(":");
		sb.append(xdelay);
		sb.append(":");
		sb.append(ydelay);
		sb.append(":");
		sb.append(isMelee ? 1 : 0);
		sb.append(":");
		sb.append(direction);
		sb.append(":");
		sb.append(weaponType);
		sb.append(":");
		sb.append(grenadeType);
		sb.append(":");
		sb.append(bounced ? 1 : 0);
		sb.append(":");
		sb.append(meleeCounter.getMaxCounter());
		sb.append(":");
		sb.append(meleeCounter.getCounter());
		sb.append(":");
		// This value must be non-empty and contain no ':'. StringTokenizer skips empty tokens, so
		// an empty value leaves no last token and parsing throws NoSuchElementException. A ':'
		// inside the value cuts it short.
		sb.append(multiplayerShootedFrom);
		return sb.toString();
	}

	/**
	 * Parses the toString() format of 16 tokens. Fewer tokens throw NoSuchElementException and a
	 * non-integer throws NumberFormatException; extra tokens are ignored.
	 */
	public MovingObjets(String initString)
	{
		StringTokenizer sk = new StringTokenizer(initString, ":");
		this.x = Integer.parseInt(sk.nextToken());
		this.y = Integer.parseInt(sk.nextToken());
		this.width = Integer.parseInt(sk.nextToken());
		this.height = Integer.parseInt(sk.nextToken());
		this.xMove = Integer.parseInt(sk.nextToken());
		this.yMove = Integer.parseInt(sk.nextToken());
		xdelay = Integer.parseInt(sk.nextToken());
		ydelay = Integer.parseInt(sk.nextToken());
		this.isMelee = (Integer.parseInt(sk.nextToken()) == 1);
		direction = Integer.parseInt(sk.nextToken());
		weaponType = Integer.parseInt(sk.nextToken());
		grenadeType = Integer.parseInt(sk.nextToken());
		bounced = (Integer.parseInt(sk.nextToken()) == 1);
		meleeCounter.setMaxCounter(Integer.parseInt(sk.nextToken()));
		meleeCounter.setCounter(Integer.parseInt(sk.nextToken()));
		multiplayerShootedFrom = sk.nextToken();
		// The counters are rebuilt from the parsed delays, replacing the Counter(0) defaults.
		xDelayCounter = new Counter(xdelay);
		yDelayCounter = new Counter(ydelay);
	}

	public boolean isBounced()
	{
		return bounced;
	}

	public void setBounced(boolean bounced)
	{
		this.bounced = bounced;
	}

	public Ennemi getEnnLinked()
	{
		return ennLinked;
	}

	public void setEnnLinked(Ennemi ennLinked)
	{
		this.ennLinked = ennLinked;
	}

	public int getWeaponType()
	{
		return weaponType;
	}

	public void setWeaponType(int weaponType)
	{
		this.weaponType = weaponType;
	}

	public int getMovedCouner()
	{
		return movedCouner;
	}

	public void setMovedCouner(int movedCouner)
	{
		this.movedCouner = movedCouner;
	}

	public int getGrenadeType()
	{
		return grenadeType;
	}

	public void setGrenadeType(int grenadeType)
	{
		this.grenadeType = grenadeType;
	}

	public int getOldZoneX()
	{
		return oldZoneX;
	}

	public void setOldZoneX(int oldZoneX)
	{
		this.oldZoneX = oldZoneX;
	}

	public int getOldZoneY()
	{
		return oldZoneY;
	}

	public void setOldZoneY(int oldZoneY)
	{
		this.oldZoneY = oldZoneY;
	}

	public int getDestZoneX()
	{
		return destZoneX;
	}

	public void setDestZoneX(int destZoneX)
	{
		this.destZoneX = destZoneX;
	}

	public int getDestZoneY()
	{
		return destZoneY;
	}

	public void setDestZoneY(int destZoneY)
	{
		this.destZoneY = destZoneY;
	}

	public int getDestX()
	{
		return destX;
	}

	public void setDestX(int destX)
	{
		this.destX = destX;
	}

	public int getDestY()
	{
		return destY;
	}

	public void setDestY(int destY)
	{
		this.destY = destY;
	}

	public int getDirection()
	{
		return direction;
	}

	public void setDirection(int direction)
	{
		this.direction = direction;
	}

	public boolean isMelee()
	{
		return isMelee;
	}

	public void setMelee(boolean isMelee)
	{
		this.isMelee = isMelee;
	}

	public Counter getMeleeCounter()
	{
		return meleeCounter;
	}

	public void setMeleeCounter(Counter meleeCounter)
	{
		this.meleeCounter = meleeCounter;
	}

	/**
	 * get who launched the object
	 * @return Object null if not launched by player or ennemi
	 */
	public Object getLaunchedBy()
	{
		return launchedBy;
	}

	public void setLaunchedBy(Object launchedBy)
	{
		this.launchedBy = launchedBy;
	}

	public int getXdelay()
	{
		return xdelay;
	}

	public void setXdelay(int xdelay)
	{
		this.xdelay = xdelay;
		// Changing a delay builds a new counter, so the old counter's progress is lost.
		this.xDelayCounter = new Counter(xdelay);
	}

	public int getYdelay()
	{
		return ydelay;
	}

	public void setYdelay(int ydelay)
	{
		this.ydelay = ydelay;
		this.yDelayCounter = new Counter(ydelay);
	}

	/**
	 * CTOR
	 * 
	 * @param x
	 *            int
	 * @param y
	 *            int
	 * @param height
	 *            int
	 * @param width
	 *            int
	 * @param xMove
	 *            int
	 * @param yMove
	 *            int
	 */
	public MovingObjets(int x, int y, int height, int width, int xMove,
			int yMove)
	{
		// Parameters come in (height, width) order, the reverse of toString. The delays stay 0 and
		// the counters stay Counter(0).
		this.x = x;
		this.y = y;
		this.height = height;
		this.width = width;
		this.xMove = xMove;
		this.yMove = yMove;
	}

	/**
	 * CTOR
	 * 
	 * @param x
	 *            int
	 * @param y
	 *            int
	 * @param height
	 *            int
	 * @param width
	 *            int
	 * @param xMove
	 *            int
	 * @param yMove
	 *            int
	 * @param xdelay
	 *            int
	 * @param ydelay
	 *            int
	 */
	public MovingObjets(int x, int y, int height, int width, int xMove,
			int yMove, int xdelay, int ydelay)
	{
		this.x = x;
		this.y = y;
		this.height = height;
		this.width = width;
		this.xMove = xMove;
		this.yMove = yMove;
		this.xdelay = xdelay;
		this.ydelay = ydelay;
		this.xDelayCounter = new Counter(xdelay);
		this.yDelayCounter = new Counter(ydelay);
	}

	public boolean isXDelay()
	{
		return xDelayCounter.next();
	}

	public boolean isYDelay()
	{
		return yDelayCounter.next();
	}

	public int getHeight()
	{
		return height;
	}

	public void setHeight(int height)
	{
		this.height = height;
	}

	public int getWidth()
	{
		return width;
	}

	public void setWidth(int width)
	{
		this.width = width;
	}

	public int getX()
	{
		return x;
	}

	public void setX(int x)
	{
		this.x = x;
	}

	public int getXMove()
	{
		return xMove;
	}

	public void setXMove(int move)
	{
		this.xMove = move;
	}

	public int getY()
	{
		return y;
	}

	public void setY(int y)
	{
		this.y = y;
	}

	public int getYMove()
	{
		return yMove;
	}

	public void setYMove(int move)
	{
		this.yMove = move;
	}

	public SDLRect getRect()
	{
		// The same SDLRect is updated and returned on every call, so a result obtained earlier
		// changes too.
		rect.setLocation(x, y);
		rect.setSize(width, height);
		return rect;
	}

	public boolean isPlayerObject()
	{
		return isPlayerObject;
	}

	public void setPlayerObject(boolean isPlayerObject)
	{
		this.isPlayerObject = isPlayerObject;
	}

	/**
	 * compute the direction of the shooting pattern
	 */
	public void computeShootDirection()
	{
		// Cross-multiplied to compare |xMove|/(xdelay+1) with |yMove|/(ydelay+1) without dividing.
		// For example, xMove=1, xdelay=0, yMove=-3, ydelay=0 gives xTotal=1 and yTotal=3, a ratio
		// of 3, so the result is UP. With xMove=2 the ratio is 1 and the result is UP_RIGHT.
		int xTotal = Math.abs(xMove * (ydelay + 1));
		int yTotal = Math.abs(yMove * (xdelay + 1));
		if (xTotal == 0 && yMove < 0)
			{
				ennemiShootDirection = MovingObjets.UP;
			}
		else if (xTotal == 0 && yMove > 0)
			{
				ennemiShootDirection = MovingObjets.DOWN;
			}
		else if (yTotal == 0 && xMove > 0)
			{
				ennemiShootDirection = MovingObjets.RIGHT;
			}
		else if (yTotal == 0 && xMove < 0)
			{
				ennemiShootDirection = MovingObjets.LEFT;
			}
		else if (yTotal > xTotal && yTotal / xTotal >= 3)
			{
				if (yMove < 0)
					{
						ennemiShootDirection = MovingObjets.UP;
					}
				else
					{
						ennemiShootDirection = MovingObjets.DOWN;
					}
			}
		else if (xTotal > yTotal && xTotal / yTotal >= 3)
			{
				if (xMove < 0)
					{
						ennemiShootDirection = MovingObjets.LEFT;
					}
				else
					{
						ennemiShootDirection = MovingObjets.RIGHT;
					}
			}
		else if (xMove > 0 && yMove > 0)
			{
				ennemiShootDirection = MovingObjets.DOWN_RIGHT;
			}
		else if (xMove > 0 && yMove < 0)
			{
				ennemiShootDirection = MovingObjets.UP_RIGHT;
			}
		else if (xMove < 0 && yMove > 0)
			{
				ennemiShootDirection = MovingObjets.DOWN_LEFT;
			}
		else if (xMove < 0 && yMove < 0)
			{
				ennemiShootDirection = MovingObjets.UP_LEFT;
			}
	}

	public int getEnnemiShootDirection()
	{
		return ennemiShootDirection;
	}

	public void setEnnemiShootDirection(int ennemiShootDirection)
	{
		this.ennemiShootDirection = ennemiShootDirection;
	}

	public String getMultiplayerShootedFrom()
	{
		return multiplayerShootedFrom;
	}

	public void setMultiplayerShootedFrom(String multiplayerShootedFrom)
	{
		this.multiplayerShootedFrom = multiplayerShootedFrom;
	}
}
