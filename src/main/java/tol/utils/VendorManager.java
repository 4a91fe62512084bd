package tol.utils;

import java.util.ArrayList;

/**
 * Singleton with no state; every call to getVendorList builds a new list.
 */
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
	
		// Returns the stock for one vendor as a mixed list of weapons, armor, ammo, consumables
		// and buffs, so callers must check each item's type. List order follows the order of the
		// adds below. An unknown vendorId gives an empty list, and gameMode only matters for
		// vendors 2 and 3.
		ArrayList ret = new ArrayList();
		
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
		
		
		

		ret.add(new Ammo(1));
		ret.add(new Ammo(2));
		ret.add(new Ammo(3));
		ret.add(new Ammo(4));
		ret.add(new Ammo(5));
		ret.add(new Ammo(8));
		
		}
		else if(vendorId == 2)
		{
			// In mode 2 the three consumables are added first, ahead of the buffs, which shifts
			// every later index by three.
			if(gameMode == 2)
			{
            ret.add(new Consumable(1));
		    ret.add(new Consumable(2));
		    ret.add(new Consumable(3));
			}
			
		    ret.add(new Buff(1));
		    ret.add(new Buff(2));
		    ret.add(new Buff(3));
	    }
	    else if(vendorId == 3)
	    {
	    	// Same rule as vendor 2, and Consumable 4 is listed in every mode.
	    	if(gameMode == 2)
			{
            ret.add(new Consumable(1));
		    ret.add(new Consumable(2));
		    ret.add(new Consumable(3));
			}
		    ret.add(new Consumable(4));
		    ret.add(new Buff(1));
		    ret.add(new Buff(2));
		    ret.add(new Buff(3));
	    }
	    else if(vendorId == 4)
	    {
	    	ret.add(WeaponManager.getHandle().getWeapon(104));
			ret.add(WeaponManager.getHandle().getWeapon(105));
			ret.add(WeaponManager.getHandle().getWeapon(107));
			ret.add(WeaponManager.getHandle().getWeapon(108));
			ret.add(WeaponManager.getHandle().getWeapon(116));
			ret.add(WeaponManager.getHandle().getWeapon(117));
			
			
			// Ammo 7 is listed before 6, so list positions do not follow ammo numbers.
			ret.add(new Ammo(1));
			ret.add(new Ammo(2));
			ret.add(new Ammo(3));
			ret.add(new Ammo(4));
			ret.add(new Ammo(5));
			ret.add(new Ammo(7));
			ret.add(new Ammo(6));
			ret.add(new Ammo(8));
	    }
	    else if(vendorId == 5)
	    {
		    ret.add(new Buff(1));
		    ret.add(new Buff(2));
		    ret.add(new Buff(3));
		    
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
		
		ret.add(new Ammo(1));
		ret.add(new Ammo(2));
		ret.add(new Ammo(3));
		ret.add(new Ammo(4));
	    }

		return ret;
	}
}
