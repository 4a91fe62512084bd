/*
 * Holds one weapon's stats and display data as an inventory object, with a getter and setter for
 * each value. getRandomDmg rolls damage between the minimum and maximum and may raise it to a
 * critical hit, recording the outcome in the crit field as a side effect. getSaveString writes the
 * weapon as one tagged line built from its own fields and those it inherits.
 */
package tol.utils;

public class Weapon extends InventoryObject
{
    public static final int TYPE_CORPSE = 0;
    public static final int TYPE_GUN = 1;
    public static final int TYPE_SHOTGUN = 2;
    public static final int TYPE_SMG = 3;
    public static final int TYPE_LAZER = 4;
    public static final int TYPE_ASSAULT = 5;
    public static final int TYPE_ASSAULT_LAZER = 6;
    public static final int TYPE_GRENADE =10;
    public static final int TYPE_MISSILE = 15;
    public static final int TYPE_TRIP_MINE = 16;

    public static final int FLASHION_NORMAL = 0;
    public static final int FLASHION_MEDIUM = 1;
    public static final int FLASHION_HIGH   = 2;

	/**
	 * Unset fields keep Java defaults, except that ranged starts true and soundId starts at -1.
	 */
	int id;
    int type;
    int speed;
    int minDmg;
    int maxDmg;
    String name;  //TODO: replace this with name of weapon from db so thing can be translated
    boolean ranged = true;
    int range;
    boolean crit;
    int imageId;
    int roundInClip;
    int salveNum = 0;
    int soundId = -1;
    int smallImageId;
    boolean hasGrenadeLauncher;
    boolean eightDirections = false;

    int rangeAttackMove = 0;

    int flashion = FLASHION_NORMAL;

    public String toString()
    {
    	// Gives null until setName has been called.
    	return name;
    }

    public int getFlashion()
    {
        return flashion;
    }

    public void setFlashion(int flashion)
    {
        this.flashion = flashion;
    }

    public int getRangeAttackMove()
    {
        return rangeAttackMove;
    }

    public void setRangeAttackMove(int rangeAttackMove)
    {
        this.rangeAttackMove = rangeAttackMove;
    }

    /**
     * Example: name Pistol, objectType 1, value 0, price 50 and id 100 give three tabs and then an
     * Object element with name="Pistol" objectType="1" value="0" price="50" id="100", closed by
     * />. The current="current" attribute is added only when w is this very object, compared by
     * reference, not by equal fields.
     */
    public String getSaveString(Weapon w, Armor a)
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
        ret.append("\" id=\"");
        ret.append(id);

        if(w == this)
        {
            ret.append("\" current=\"current");
        }

        ret.append("\" />");

        return ret.toString();
    }

    public boolean isEightDirections()
    {
        return eightDirections;
    }

    public void setEightDirections(boolean eightDirections)
    {
        this.eightDirections = eightDirections;
    }

    public int getSoundId()
    {
        return soundId;
    }

    public void setSoundId(int soundId)
    {
        this.soundId = soundId;
    }

    public int getSalveNum()
    {
        return salveNum;
    }

    public void setSalveNum(int salveNum)
    {
        this.salveNum = salveNum;
    }


    public int getRoundInClip()
    {
        return roundInClip;
    }

    public void setRoundInClip(int roundInClip)
    {
        this.roundInClip = roundInClip;
    }

    public int getImageId()
    {
        return imageId;
    }

    public void setImageId(int imageId)
    {
        this.imageId = imageId;
    }



    public Weapon()
    {
        // Every weapon starts with object type 1, the value getSaveString later writes as
        // objectType.
        super.setObjectType(1);
    }

    public boolean isCrit()
    {
        return crit;
    }

    public void setCrit(boolean crit)
    {
        this.crit = crit;
    }

    public int getRange()
    {
        return range;
    }

    public void setRange(int range)
    {
        this.range = range;
    }

    public int getMaxDmg()
    {
        return maxDmg;
    }

    public void setMaxDmg(int maxDmg)
    {
        this.maxDmg = maxDmg;
    }

    public int getMinDmg()
    {
        return minDmg;
    }

    public void setMinDmg(int minDmg)
    {
        this.minDmg = minDmg;
    }

    public int getSpeed()
    {
        return speed;
    }

    public void setSpeed(int speed)
    {
        this.speed = speed;
    }

    public int getType()
    {
        return type;
    }

    public void setType(int type)
    {
        this.type = type;
    }

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
    this.name = name;
    // The name is kept both here and in the parent, so toString, getName and getInventoryName read
    // this copy.
    super.setName(name);    
    }

    public String getInventoryName()
    {
        return name;
    }

    public boolean isRanged()
    {
        return ranged;
    }

    public void setRanged(boolean ranged)
    {
        this.ranged = ranged;
    }


    public int getRandomDmg()
    {
        return getRandomDmg(0);
    }

    public int getRandomDmg(int addedCrit)
    {


        // Damage is spread evenly over minDmg to maxDmg, both ends included, because the span plus
        // one is scaled by a random value below 1 and truncated. Example: minDmg 4 and maxDmg 8
        // give 5 times that value, so 0 to 4, then 4 to 8 after adding minDmg.
        int dmg = (int)((maxDmg - minDmg + 1)  * Math.random()) + minDmg;

        // crit is cleared before each roll, so isCrit reports only the latest roll.
        crit = false;

        // A roll is a crit when a number from 0 up to 100 exceeds 85 minus addedCrit, about a 15
        // percent chance plus one percent per point of addedCrit; at 86 or more every roll is a
        // crit. A crit scales damage by 1.5 and truncates, so 7 becomes 10.
        if( (Math.random() * 100) >  (85-addedCrit) )
        {
            dmg = (int) (dmg * 1.5);
            crit = true;
        }

        return dmg;
    }

	public int getId()
	{
		return id;
	}

	public void setId(int id)
	{
		this.id = id;
	}

    public int getSmallImageId()
    {
        return smallImageId;
    }

    public void setSmallImageId(int smallImageId)
    {
        this.smallImageId = smallImageId;
    }

    public boolean isHasGrenadeLauncher()
    {
        return hasGrenadeLauncher;
    }

    public void setHasGrenadeLauncher(boolean hasGrenadeLauncher)
    {
        this.hasGrenadeLauncher = hasGrenadeLauncher;
    }


}
