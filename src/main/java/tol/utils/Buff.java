package tol.utils;

public class Buff extends InventoryObject
{
	public static final int SPEED_BOOST = 1;
	public static final int CRIT_BOOST = 2;
	public static final int HP_BOOST = 3;

	int type = 1;
	int duration = 0;
	/**
	 * This hides the inherited value field, so code in this class, getSaveString included, reads
	 * the effect amount.
	 */
	int value = 0;
	
	/**
	 * Lets BuffManager apply the max-life raise of an HP boost only once.
	 */
	boolean firstTick = true;
	
	/**
	 * The count shown in the inventory name, for example "(3)".
	 */
	int nbr = 0;
	
	/**
	 * Besides the common fields, only type and nbr are written; duration and firstTick are not
	 * saved.
	 */
	public String getSaveString(Weapon w, Armor a )
	{
		StringBuffer ret = new StringBuffer();
		ret.append("\t\t\t<Object name=\"");
		ret.append(name);
		ret.append("\" objectType=\"");
		ret.append(objectType);
		ret.append("\" value=\"");
		ret.append(value);
		ret.append("\" price=\"");
		ret.append(price);
		ret.append("\" type=\"");
		ret.append(type);
		ret.append("\" nbr=\"");
		ret.append(nbr);
		ret.append("\" />");
		return ret.toString();
	}
	
	
	/**
	 * Method getNbr.
	 * @return int
	 */
	public int getNbr()
	{
		return nbr;
	}

	/**
	 * Method setNbr.
	 * @param nbr
	 */
	public void setNbr(int nbr)
	{
		this.nbr = nbr;
	}

	/**
	 * Method isFirstTick.
	 * @return boolean
	 */
	public boolean isFirstTick()
	{
		return firstTick;
	}

	/**
	 * Method setFirstTick.
	 * @param firstTick
	 */
	public void setFirstTick(boolean firstTick)
	{
		this.firstTick = firstTick;
	}

	/**
	 * Create a buff.
	 * 
	 * @param type
	 *            buff type.
	 */
	public Buff(int type)
	{
		super.setObjectType(7);

		this.type = type;
		// Duration counts manageBuffs calls and drops by one per call, so a new buff lasts 5000 of
		// them.
		duration = 5000;

		// All known types start at 5; an unknown type keeps value 0.
		if (type == SPEED_BOOST)
			value = 5;
		if (type == CRIT_BOOST)
			value = 5;
		if (type == HP_BOOST)
			value = 5;
	}

	/**
	 * Method getDuration.
	 * @return int
	 */
	public int getDuration()
	{
		return duration;
	}

	/**
	 * Method setDuration.
	 * @param duration
	 */
	public void setDuration(int duration)
	{
		this.duration = duration;
	}

	/**
	 * Method getType.
	 * @return int
	 */
	public int getType()
	{
		return type;
	}

	/**
	 * Method setType.
	 * @param type
	 */
	public void setType(int type)
	{
		this.type = type;
	}

	/**
	 * Method getValue.
	 * @return int
	 */
	public int getValue()
	{
		return value;
	}

	/**
	 * Method setValue.
	 * @param value
	 */
	public void setValue(int value)
	{
		this.value = value;
	}

	/**
	 * Method getName.
	 * @return String
	 */
	public String getName()
	{
		// An unknown type gives "ERROR!" rather than null.
		switch (type)
		{
			case SPEED_BOOST: return NpcManager.getHandle().getText("INVENTORY_OBJECT1");
			case CRIT_BOOST: return NpcManager.getHandle().getText("INVENTORY_OBJECT2");
			case HP_BOOST: return NpcManager.getHandle().getText("INVENTORY_OBJECT3");
		}

		return "ERROR!";
	}

	/**
	 * @see tol.utils.InventoryObject#getInventoryName()
	 */
	public String getInventoryName()
	{
		switch (type)
		{
			case SPEED_BOOST: return NpcManager.getHandle().getText("INVENTORY_OBJECT1")+" ("+nbr+")";
			case CRIT_BOOST: return NpcManager.getHandle().getText("INVENTORY_OBJECT2")+" ("+nbr+")";
			case HP_BOOST: return NpcManager.getHandle().getText("INVENTORY_OBJECT3")+" ("+nbr+")";
		}

		return "ERROR!";
	}

	/**
	 * Method getPrice.
	 * @return int
	 */
	public int getPrice()
	{
		// An unknown type costs 0.
		switch (type)
		{
			case SPEED_BOOST:
				return 30;
			case CRIT_BOOST:
				return 35;
			case HP_BOOST:
				return 20;
		}

		return 0;
	}
}
