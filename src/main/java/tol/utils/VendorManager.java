/*
 * Builds the list of goods a vendor offers, chosen by vendor number and, for vendors 2 and 3, also
 * by game mode. Weapons and armor are fetched by id from the WeaponManager and ArmorManager
 * instances, while ammo, consumables and buffs are new objects made on each call. The single
 * instance is created on first use through getHandle.
 */
package tol.utils;

import java.util.ArrayList;

public class VendorManager
{
	private VendorManager() {}

	
	private static VendorManager handle = null;
	
	public static VendorManager getHandle()
	{
		if(handle == null)
		{
		
		handle =  new VendorManager();	
		
		}
		return handle;		
	}
	
	//TODO We may want to allow different vendors per mode ,this could
	//be edited later or we could make them vendor array based
	public ArrayList getVendorList(int vendorId, int gameMode)
	{
	
		// A new list is built on every call; a vendorId other than 1 to 5 gets it back empty.
		ArrayList ret = new ArrayList();
		
		// Items appear in the order they are added, which is not always by id: weapon 122 comes
		// before 106 here. Vendor 1 offers 19 items, ten weapons, three armors and six kinds of
		// ammo.
		if(vendorId == 1)
		{
		//weapons vendor
		ret.add(WeaponManager.getHandle().getWeapon(100));
		ret.add(WeaponManager.getHandle().getWeapon(101));
		ret.add(WeaponManager.getHandle().getWeapon(102));
		ret.add(WeaponManager.getHandle().getWeapon(103));
		ret.add(WeaponManager.getHandle().getWeapon(122));
		ret.add(WeaponManager.getHandle().getWeapon(106));
		ret.add(WeaponManager.getHandle().getWeapon(111));
		ret.add(WeaponManager.getHandle().getWeapon(112));
		ret.add(WeaponManager.getHandle().getWeapon(114));
		ret.add(WeaponManager.getHandle().getWeapon(115));
		
		ret.add(ArmorManager.getHandle().getArmor(1));
		ret.add(ArmorManager.getHandle().getArmor(2));
		ret.add(ArmorManager.getHandle().getArmor(3));
		
		
		

		ret.add(new Ammo(Ammo.GUN_AMMO));
		ret.add(new Ammo(Ammo.SHOTGUN_AMMO));
		ret.add(new Ammo(Ammo.SMG_AMMO));
		ret.add(new Ammo(Ammo.LAZER_AMMO));
		ret.add(new Ammo(Ammo.GRENADES));
		ret.add(new Ammo(Ammo.GRENADES_DETONATOR));
		
		}
		else if(vendorId == 2)
		{
			// Health kits are offered only when gameMode is 2; in any other mode vendor 2 sells
			// just the three buffs, so its list holds 6 or 3 items.
			if(gameMode == 2)
			{
            ret.add(new Consumable(Consumable.SMALL_HEALTH_KIT));
		    ret.add(new Consumable(Consumable.MEDIUM_HEALTH_KIT));
		    ret.add(new Consumable(Consumable.BIG_HEALTH_KIT));
			}
			
		    ret.add(new Buff(Buff.SPEED_BOOST));
		    ret.add(new Buff(Buff.CRIT_BOOST));
		    ret.add(new Buff(Buff.HP_BOOST));
	    }
	    else if(vendorId == 3)
	    {
	    	// Same rule as vendor 2, and MANA_PILLS is listed in every mode.
	    	if(gameMode == 2)
			{
            ret.add(new Consumable(Consumable.SMALL_HEALTH_KIT));
		    ret.add(new Consumable(Consumable.MEDIUM_HEALTH_KIT));
		    ret.add(new Consumable(Consumable.BIG_HEALTH_KIT));
			}
		    // Vendor 3 therefore lists 7 items in mode 2 and 4 in any other mode.
		    ret.add(new Consumable(Consumable.MANA_PILLS));
		    ret.add(new Buff(Buff.SPEED_BOOST));
		    ret.add(new Buff(Buff.CRIT_BOOST));
		    ret.add(new Buff(Buff.HP_BOOST));
	    }
	    else if(vendorId == 4)
	    {
	    	// None of these six weapons is sold by vendor 1; with eight kinds of ammo this vendor
	    	// lists 14 items.
	    	ret.add(WeaponManager.getHandle().getWeapon(104));
			ret.add(WeaponManager.getHandle().getWeapon(105));
			ret.add(WeaponManager.getHandle().getWeapon(107));
			ret.add(WeaponManager.getHandle().getWeapon(108));
			ret.add(WeaponManager.getHandle().getWeapon(116));
			ret.add(WeaponManager.getHandle().getWeapon(117));
			
			
			// GRENADES_FLASH (7) is listed before TRIP_MINES (6), so list positions do not follow ammo numbers.
			ret.add(new Ammo(Ammo.GUN_AMMO));
			ret.add(new Ammo(Ammo.SHOTGUN_AMMO));
			ret.add(new Ammo(Ammo.SMG_AMMO));
			ret.add(new Ammo(Ammo.LAZER_AMMO));
			ret.add(new Ammo(Ammo.GRENADES));
			ret.add(new Ammo(Ammo.GRENADES_FLASH));
			ret.add(new Ammo(Ammo.TRIP_MINES));
			ret.add(new Ammo(Ammo.GRENADES_DETONATOR));
	    }
	    else if(vendorId == 5)
	    {
		    // Vendor 5 ignores gameMode and lists 30 items, buffs first: three buffs, 23 weapons
		    // and four kinds of ammo.
		    ret.add(new Buff(Buff.SPEED_BOOST));
		    ret.add(new Buff(Buff.CRIT_BOOST));
		    ret.add(new Buff(Buff.HP_BOOST));
		    
	    	//weapons
	    	ret.add(WeaponManager.getHandle().getWeapon(100));
	    	ret.add(WeaponManager.getHandle().getWeapon(101));
	    	ret.add(WeaponManager.getHandle().getWeapon(102));
	    	ret.add(WeaponManager.getHandle().getWeapon(103));
	    	ret.add(WeaponManager.getHandle().getWeapon(104));
	    	ret.add(WeaponManager.getHandle().getWeapon(105));
	    	ret.add(WeaponManager.getHandle().getWeapon(106));
	    	ret.add(WeaponManager.getHandle().getWeapon(107));
	    	ret.add(WeaponManager.getHandle().getWeapon(108));
	    	ret.add(WeaponManager.getHandle().getWeapon(109));
	    	// Weapon 118 sits between 109 and 110, so a weapon's place in this list cannot be used
	    	// to work out its id.
	    	ret.add(WeaponManager.getHandle().getWeapon(118));
	    	ret.add(WeaponManager.getHandle().getWeapon(110));
	    	ret.add(WeaponManager.getHandle().getWeapon(111));
	    	ret.add(WeaponManager.getHandle().getWeapon(112));
	    	ret.add(WeaponManager.getHandle().getWeapon(113));
	    	ret.add(WeaponManager.getHandle().getWeapon(114));
	    	ret.add(WeaponManager.getHandle().getWeapon(115));
	    	ret.add(WeaponManager.getHandle().getWeapon(116));
		ret.add(WeaponManager.getHandle().getWeapon(117));
		ret.add(WeaponManager.getHandle().getWeapon(122));
		ret.add(WeaponManager.getHandle().getWeapon(123));
		ret.add(WeaponManager.getHandle().getWeapon(125));
		ret.add(WeaponManager.getHandle().getWeapon(126));
		
		// Only the first four ammo kinds are sold here, with no grenades, mines or detonators.
		ret.add(new Ammo(Ammo.GUN_AMMO));
		ret.add(new Ammo(Ammo.SHOTGUN_AMMO));
		ret.add(new Ammo(Ammo.SMG_AMMO));
		ret.add(new Ammo(Ammo.LAZER_AMMO));
	    }

		return ret;
	}
}
