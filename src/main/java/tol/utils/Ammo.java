/*
 * Describes one kind of ammunition or throwable as an inventory object. The display name and the
 * price are both worked out from the ammo type code each time they are asked for, so changing the
 * type changes both.
 */
package tol.utils;

public class Ammo extends InventoryObject
{
	public static final int GUN_AMMO = 1;
	public static final int SHOTGUN_AMMO = 2;
	public static final int SMG_AMMO = 3;
	public static final int LAZER_AMMO = 4;
	public static final int GRENADES = 5;
	public static final int TRIP_MINES = 6;
	public static final int GRENADES_FLASH = 7;
	public static final int GRENADES_DETONATOR = 8;
	
	/**
	 * The default is always replaced, because the only constructor sets the type.
	 */
	int ammoType = GUN_AMMO;
	
	public Ammo(int ammoType)
	{
		this.ammoType = ammoType;
		// Every Ammo carries inventory object type code 5, whatever its ammo type.
		super.setObjectType(5);
	}
	
	public String getName()
	{
		// Type constant n maps to text key INVENTORY_OBJECT(n+7). For example, SMG_AMMO (3) reads
		// INVENTORY_OBJECT10. Any code outside 1 to 8 gets a fixed fallback string instead of a
		// lookup.
		switch (ammoType)
		{
			case GUN_AMMO:return NpcManager.getHandle().getText("INVENTORY_OBJECT8");
			case SHOTGUN_AMMO:return NpcManager.getHandle().getText("INVENTORY_OBJECT9");
			case SMG_AMMO:return NpcManager.getHandle().getText("INVENTORY_OBJECT10");
			case LAZER_AMMO:return NpcManager.getHandle().getText("INVENTORY_OBJECT11");
			case GRENADES:return NpcManager.getHandle().getText("INVENTORY_OBJECT12");
			case TRIP_MINES:return NpcManager.getHandle().getText("INVENTORY_OBJECT13");
			case GRENADES_FLASH:return NpcManager.getHandle().getText("INVENTORY_OBJECT14");
			case GRENADES_DETONATOR:return NpcManager.getHandle().getText("INVENTORY_OBJECT15");
			default: return "Unknown Object!";
		}
	}
	
	public int getPrice()
	{
		// These are fixed prices per type; for example, SHOTGUN_AMMO costs 30. An unknown type is
		// priced at 0.
		switch (ammoType)
		{
			case GUN_AMMO:return 15;
			case SHOTGUN_AMMO:return 30;
			case SMG_AMMO:return 50;
			case LAZER_AMMO:return 50;
			case GRENADES:return 30;
			case TRIP_MINES:return 50;
			case GRENADES_FLASH:return 30;
			case GRENADES_DETONATOR:return 50;
			default: return 0;
		}
	}
	
	/**
	 * Method getAmmoType.
	 * @return int
	 */
	public int getAmmoType()
	{
		return ammoType;
	}

	/**
	 * Method setAmmoType.
	 * @param ammoType
	 */
	public void setAmmoType(int ammoType)
	{
		// No range check is made. An unknown code later gives the fallback name and a price of 0.
		this.ammoType = ammoType;
	}

}
