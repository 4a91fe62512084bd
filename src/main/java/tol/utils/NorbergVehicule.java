/*
 * Holds one vehicle's type, current zone and tile position, plus a separate initial zone and
 * position. draw renders it as two side-by-side tiles when the shown zone matches one of these,
 * and getSaveString serialises the current state as one XML Vehicule line. Callers move the
 * vehicle through the setters; draw only reads the position fields and writes drawPosX and
 * drawPosY.
 */
package tol.utils;

import sdljava.SDLException;
import sdljava.video.SDLSurface;

/**
 * <p>
 * Description: Norberg vehicules reference
 * </p>
 */
public class NorbergVehicule
{
	public static final int MOTO_TYPE = 1;

	/**
	 * identifies the vehicule type
	 */
	int type = MOTO_TYPE;

	/**
	 * current zone name
	 */
	String zoneName = "CuththroatSquare.xml";

	/**
	 * position X in norberg zone
	 */
	int posX = 19;

	/**
	 * position Y in norberg zone
	 */
	int posY = 73;

	String initialZoneName = "CuththroatSquare.xml";

	int initialPosX = 19;

	int initialPosY = 73;

	/**
	 * Pixel offsets recomputed on each visible draw and used only within it.
	 */
	int drawPosX;

	int drawPosY;

	public int getInitialPosX()
	{
		return initialPosX;
	}

	public void setInitialPosX(int initialPosX)
	{
		this.initialPosX = initialPosX;
	}

	public int getInitialPosY()
	{
		return initialPosY;
	}

	public void setInitialPosY(int initialPosY)
	{
		this.initialPosY = initialPosY;
	}

	public int getPosX()
	{
		return posX;
	}

	public void setPosX(int posX)
	{
		this.posX = posX;
	}

	public int getPosY()
	{
		return posY;
	}

	public void setPosY(int posY)
	{
		this.posY = posY;
	}

	public int getType()
	{
		return type;
	}

	public void setType(int type)
	{
		this.type = type;
	}

	public String getZoneName()
	{
		return zoneName;
	}

	public void setZoneName(String zoneName)
	{
		this.zoneName = zoneName;
	}

	public void draw(SDLSurface framebuffer, String zoneName, int screenPosX,
			int screenPosY, int screenDeplX, int screenDeplY) throws SDLException
	{
		if (zoneName.equals(this.zoneName))
			{
				// Drawn only when the position falls in the 16-by-10 tile window starting at
				// screenPosX, screenPosY. For example, posX=19, posY=73 with a window at 10,70 and
				// screenDepl of 5,0 gives drawPosX=(19-10)*20-5=175 and drawPosY=(73-70)*20-0=60.
				if (this.posX >= screenPosX && this.posX < screenPosX + 16
						&& this.posY >= screenPosY
						&& this.posY < screenPosY + 10)
					{
						drawPosX = (this.posX - screenPosX) * 20 - screenDeplX;
						drawPosY = (this.posY - screenPosY) * 20 - screenDeplY;

						ZoneSprites.getHandle().draw(framebuffer, 3143, 2,
								drawPosX, drawPosY);
						// The second tile sits 20 pixels to the right of the first, at 195 in the
						// example above.
						ZoneSprites.getHandle().draw(framebuffer, 3146, 2,
								drawPosX + 20, drawPosY);
					}
			}
		else if (zoneName.equals(this.initialZoneName))
			{
				// Reached only when the current zone differs from the shown zone. The vehicle is
				// then drawn at its initial position if the shown zone is the initial zone.
				if (this.initialPosX >= screenPosX
						&& this.initialPosX < screenPosX + 16
						&& this.initialPosY >= screenPosY
						&& this.initialPosY < screenPosY + 10)
					{
						drawPosX = (this.initialPosX - screenPosX) * 20
								- screenDeplX;
						drawPosY = (this.initialPosY - screenPosY) * 20
								- screenDeplY;

						ZoneSprites.getHandle().draw(framebuffer, 3143, 2,
								drawPosX, drawPosY);
						ZoneSprites.getHandle().draw(framebuffer, 3146, 2,
								drawPosX + 20, drawPosY);
					}
			}
	}

	/**
	 * Only type and the current zone and position are written; the initial zone and position are
	 * not saved.
	 */
	public String getSaveString()
	{
		StringBuffer sb = new StringBuffer();
		sb.append("\t<Vehicule type=\"");
		sb.append(type);
		sb.append("\" zoneName=\"");
		sb.append(zoneName);
		sb.append("\" posX=\"");
		sb.append(posX);
		sb.append("\" posY=\"");
		sb.append(posY);
		sb.append("\" />\n");
		return sb.toString();
	}

	public String getInitialZoneName()
	{
		return initialZoneName;
	}

	public void setInitialZoneName(String initialZoneName)
	{
		this.initialZoneName = initialZoneName;
	}

}
