/*
 * Tracks which one-shot world objects have been consumed and hands out their rewards. A boolean
 * array indexed by the id constants records use. actionObject checks the id's range and flag, sets
 * the flag, then switches on the id to change the Player (money, ammo, grenades, quest flags, a
 * counter) and return the item given. Weapons come from WeaponManager, armor copies from
 * ArmorManager and message text from NpcManager. A separate map of cell modifiers is held
 * alongside and can be replaced. getSaveString writes both out as XML fragments. One lazily
 * created instance is reached through getHandle.
 */
package tol.utils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class WorldObjectsManager
	{
	private static WorldObjectsManager handle=null;
	
	/**
	 * Object ids run from 1 to 76 and index alreadyUsed directly. Index 0 has no constant, and
	 * actionObject rejects it.
	 */
	public static final int KEVLAR_ARMOR_ARMORY = 1;
	public static final int GUN_FACTORY = 2;
	public static final int BOTTLE_KCLUB = 3;
	public static final int TELEPORT_KCLUB = 4;
	public static final int TELEPORT_LAB = 5;
	public static final int TELEPORT_NOTORIOUS = 6;
	public static final int TELEPORT_STRAWFORD = 7;
	public static final int TELEPORT_CANDYMAN = 8;
	public static final int TELEPORT_CARYARD = 9;
	public static final int FACTORY1 = 10;
	public static final int FACTORY2 = 11;
	public static final int NOTORIOUS1 = 12;
	public static final int NOTORIOUS2 = 13;
	public static final int NOTORIOUS3 = 14;
	public static final int LAPINOU1 = 15;
	public static final int LAPINOU2 = 16;
	public static final int LAPINOU3 = 17;
	public static final int LAPINOU4 = 18;
	public static final int LAPINOU5 = 19; 
	public static final int LAPINOU6 = 20;
	public static final int WITNESS_WEAPON = 21;
	public static final int RAM_BONUS = 22;
	public static final int SHOES = 23;
	public static final int CANDYMAN_CHEST = 24;
	public static final int FACTORY_2_CHEST = 25;	
	public static final int ZOMBIE_APARTMENT1 = 26;
	public static final int ZOMBIE_APARTMENT2 = 27;
	public static final int TELEPORT_WD = 28;
	public static final int TELEPORT_FACTORY = 29;	
	public static final int CASH1 = 30;
	public static final int CASH2 = 31;
	public static final int CASHMATRIX_1 = 32;
	public static final int CASHMATRIX_2 = 33;
	public static final int CONCRETE_1_1 = 34;
	public static final int CONCRETE_1_2 = 35;
	public static final int CONCRETE_2_1 = 36;
	public static final int CONCRETE_2_2 = 37;
	public static final int TELEPORT_CLAN = 38;
	public static final int SKULLTULA_1 = 39;
	public static final int SKULLTULA_2 = 40;
	public static final int SKULLTULA_3 = 41;
	public static final int SKULLTULA_4 = 42;
	public static final int SKULLTULA_5 = 43;
	public static final int SKULLTULA_6 = 44;
	public static final int SKULLTULA_7 = 45;
	public static final int SKULLTULA_8 = 46;		
	public static final int SKULLTULA_9 = 47;
	public static final int SKULLTULA_10 = 48;	
	public static final int POUBELLE_1 = 49;
	public static final int POUBELLE_2 = 50;
	public static final int POUBELLE_3 = 51;
	public static final int POUBELLE_4 = 52;
	public static final int POUBELLE_5 = 53;
	public static final int ALIENS_CHEST = 54;
	public static final int RAM_MOTO_KEY = 55;
	public static final int BARRE_NORBERG_ENTREE = 56;
	public static final int ALIENS1 = 57;
	public static final int ALIENS2 = 58;
	public static final int ALIENS3 = 59;	
	public static final int KOI = 60;	
	public static final int TELEPORT_STRAWFORD0 = 61;
	public static final int MOON_KATANA = 62;
	public static final int STRAWFORD_ENTRANCE_NOTE1 = 63;
	public static final int STRAWFORD_ENTRANCE_NOTE2 = 64;
	public static final int STRAWFORD_ENTRANCE_NOTE3 = 65;
	public static final int STRAWFORD_ENTRANCE_NOTE4 = 66;
	public static final int CONCRETE_FINAL_CHEST_1 = 67;
	public static final int CONCRETE_FINAL_CHEST_2 = 68;
	public static final int CONCRETE_FINAL_CHEST_3 = 69;
	public static final int CONCRETE_FINAL_CHEST_4 = 70;
	public static final int WITTDO_SECRET_CHEST_1 = 71;
	public static final int WITTDO_SECRET_CHEST_2 = 72;
	public static final int WITTDO_SECRET_CHEST_3 = 73;
	public static final int WITTDO_SECRET_CHEST_4 = 74;
	public static final int WITTDO_SECRET_CHEST_5 = 75;
	public static final int WITTDO_SECRET_CHEST_6 = 76;
	
	/**
	 * One more than the largest id, 76, so every id is a valid index. A new constant above 76
	 * needs this raised, otherwise actionObject returns null for it and isObjectUsed reports it as
	 * used.
	 */
	public static final int ARRAY_SIZE = 77;
	
	/**
	 * True once an object has been consumed. The flags live in this instance and are not tied to
	 * the Player passed to actionObject.
	 */
	boolean[] alreadyUsed = new boolean[ARRAY_SIZE];
	
	//Global map of cell modifiers, keyed by id
	HashMap globalObjectId = new HashMap();
	
	private WorldObjectsManager()
			{
			// Java already starts boolean arrays as false; this loop just states the starting
			// state, where every object is available.
			for (int i=0;i<ARRAY_SIZE;i++)
				alreadyUsed[i]=false;
			}
			
	/**
		This will return the world objects manager
	*/
	public static WorldObjectsManager getHandle()
		{
		if (handle==null)
			handle = new WorldObjectsManager();
		return handle;
		}
		
	/**
		This will check if a given object is available to be used
	*/
	public boolean isActionObjectAvailable(int objectId)
		{
		// Precondition: objectId must be between 0 and 76, because any other value throws
		// ArrayIndexOutOfBoundsException, unlike actionObject, which checks bounds.
		if (alreadyUsed[objectId])
			return false;
		return true;
		}

	/**
		This will set a object state to alreadyUsed or not
	*/
	public void setAlreadyUsed(int objectId , boolean value)
		{
		// Same index precondition as above. Setting false lets actionObject hand the object out
		// again.
		alreadyUsed[objectId] = value;	
		}
		
	/**
		This will do the action of a object, usually return an item but can set a flag for teleporters
	*/
	public InventoryObject actionObject(int objectId , Player p)
		{
		// Ids outside 1..76 return null without touching any flag.
		if (objectId>=alreadyUsed.length)
			return null;		
		if (objectId<=0)
			return null;
		if (alreadyUsed[objectId])
			return null;
			
		// The flag is set before any reward is built, so the object counts as used even when its
		// case returns null, for example when WeaponManager has no weapon with the requested id.
		alreadyUsed[objectId]=true;
					
		switch (objectId)
				{
				case BOTTLE_KCLUB:				
					// Weapon cases return the shared instance stored in WeaponManager's list,
					// whereas armor cases return a copy made by getCopy.
					return WeaponManager.getHandle().getWeapon(121);
				case FACTORY1:
					return new Consumable(Consumable.MEDIUM_HEALTH_KIT);
				case FACTORY2:			
					return new Buff(Buff.SPEED_BOOST);
				case LAPINOU1:
					// Money is credited here as a side effect, separately from the returned item.
					// For example, a player with 500 ends with 1500.
					p.setMoney(p.getMoney()+1000);
					return new InventoryObject("Cyberdeck T1000" ,3);
				case LAPINOU2:
					return new Consumable(Consumable.MEDIUM_HEALTH_KIT);
				case LAPINOU3:
					return WeaponManager.getHandle().getWeapon(105);
				case LAPINOU4:
					return new Consumable(Consumable.MEDIUM_HEALTH_KIT);
				case LAPINOU5:
					return new Consumable(Consumable.MEDIUM_HEALTH_KIT);
				case NOTORIOUS3:
					// Adds 32 shotgun rounds to the current count in addition to returning the
					// weapon.
					p.setCurrentMunitionShotgun(p.getCurrentMunitionShotgun()+32);
					return WeaponManager.getHandle().getWeapon(122);
				case NOTORIOUS2:
					// getCopy gives the player an armor object of their own rather than the one
					// ArmorManager keeps.
					return ArmorManager.getHandle().getArmor(1).getCopy();
				case NOTORIOUS1:
					return new Consumable(Consumable.MEDIUM_HEALTH_KIT);
				case ZOMBIE_APARTMENT2:
					p.setMoney(p.getMoney()+200);
					// The message joins a fixed amount with text that NpcManager looks up by key.
					// The money itself is credited on the line above.
					return new InventoryObject("200 KK " + NpcManager.getHandle().getText("WOM_FOUND") ,true);						
				case ZOMBIE_APARTMENT1:
					return new Consumable(Consumable.MEDIUM_HEALTH_KIT);					
				case RAM_BONUS:
					return new Consumable(Consumable.MEDIUM_HEALTH_KIT);					
				case WITNESS_WEAPON:
					return WeaponManager.getHandle().getWeapon(111);
				case LAPINOU6:
					return ArmorManager.getHandle().getArmor(2).getCopy();
				case TELEPORT_CANDYMAN:
					// Teleporters only set the player's quest flag to DONE and return a flag-style
					// InventoryObject.
					p.getQuestManager().TELEPORT_CANDYMAN=QuestManager.DONE;
					return new InventoryObject(true); 
				case CANDYMAN_CHEST:
					return new InventoryObject("Candyman Key" ,3);
				case TELEPORT_CARYARD:
					// Each teleporter case sets its own field on the player's QuestManager and
					// returns an InventoryObject built with only the boolean flag.
					p.getQuestManager().TELEPORT_CARYARD=QuestManager.DONE;
					return new InventoryObject(true);						
				case TELEPORT_WD:
					p.getQuestManager().TELEPORT_WD=QuestManager.DONE;
					return new InventoryObject(true);
				case TELEPORT_FACTORY:
					p.getQuestManager().TELEPORT_FACTORY=QuestManager.DONE;
					return new InventoryObject(true);
				case TELEPORT_KCLUB:
					p.getQuestManager().TELEPORT_KCLUB=QuestManager.DONE;
					return new InventoryObject(true);					
				case TELEPORT_LAB:
					p.getQuestManager().TELEPORT_LAB=QuestManager.DONE;
					return new InventoryObject(true);									
				case TELEPORT_NOTORIOUS:
					p.getQuestManager().TELEPORT_NOTORIOUS=QuestManager.DONE;	
					return new InventoryObject(true);					
				case TELEPORT_STRAWFORD:
					p.getQuestManager().TELEPORT_STRAWFORD=QuestManager.DONE;
					return new InventoryObject(true);
				case GUN_FACTORY: 
					{
					// Adds 64 gun rounds to the current count, then returns the weapon with id
					// 102.
					p.setCurrentMunitionGun(p.getCurrentMunitionGun()+64);
					return WeaponManager.getHandle().getWeapon(102);
					}
				case FACTORY_2_CHEST: 
					{
					p.setMoney(p.getMoney()+300);
					return new InventoryObject("300 KK " + NpcManager.getHandle().getText("WOM_FOUND") ,true);
					}
				case KEVLAR_ARMOR_ARMORY: 
					{
					return ArmorManager.getHandle().getArmor(2).getCopy();
					}
				case SHOES:
					{
					return new InventoryObject("Shoes" , 3);
					}
				case WITTDO_SECRET_CHEST_5:
					{
					p.setMoney(p.getMoney()+200);
					return new InventoryObject("200 KK " + NpcManager.getHandle().getText("WOM_FOUND") ,true);
					}
				case WITTDO_SECRET_CHEST_1:
					{
					// The four WITTDO chests 1 to 4 each add to a different ammo count (64 gun, 64
					// shotgun, 256 SMG, 128 lazer) and share the same message key.
					p.setCurrentMunitionGun(p.getCurrentMunitionGun() + 64);
					return new InventoryObject(NpcManager.getHandle().getText("CODE_STRING30") ,true);
					}				
				case WITTDO_SECRET_CHEST_2:
					{
					p.setCurrentMunitionShotgun(p.getCurrentMunitionShotgun() + 64);
					return new InventoryObject(NpcManager.getHandle().getText("CODE_STRING30") ,true);					
					}				
				case WITTDO_SECRET_CHEST_3:
					{
					p.setCurrentMunitionSMG(p.getCurrentMunitionSMG() + 256);
					return new InventoryObject(NpcManager.getHandle().getText("CODE_STRING30") ,true);					
					}				
				case WITTDO_SECRET_CHEST_4:
					{
					p.setCurrentMunitionLazer(p.getCurrentMunitionLazer() + 128);
					return new InventoryObject(NpcManager.getHandle().getText("CODE_STRING30") ,true);
					}				
				case WITTDO_SECRET_CHEST_6:
					{
					return WeaponManager.getHandle().getWeapon(115);
					}
				case BARRE_NORBERG_ENTREE:
					{
					return WeaponManager.getHandle().getWeapon(110);
					}				
				case RAM_MOTO_KEY:
					{
					return new InventoryObject("Ram Moto Key" , 3);
					}
				case CASHMATRIX_1:
					{
					p.setMoney(p.getMoney()+1000);
					return new InventoryObject("Rerouting Money Transfer...ACCESS GRANTED...1000 KK transfered",true);
					}
				case CASH1:
					{
					p.setMoney(p.getMoney()+400);
					return new InventoryObject("400 KK " + NpcManager.getHandle().getText("WOM_FOUND") ,true);
					}
				case CASH2:
					{
					p.setMoney(p.getMoney()+400);
					return new InventoryObject("400 KK " + NpcManager.getHandle().getText("WOM_FOUND") ,true);
					}
				case CASHMATRIX_2:
					{
					p.setMoney(p.getMoney()+1500);
					return new InventoryObject("Rerouting Money Transfer...ACCESS GRANTED...1500 KK transfered",true);
					}				
				case CONCRETE_1_2:
					{
					return WeaponManager.getHandle().getWeapon(123);
					}					
				case CONCRETE_2_1:
					{
					return WeaponManager.getHandle().getWeapon(124);
					}
				case CONCRETE_2_2:
					{
					return new Consumable(Consumable.BIG_HEALTH_KIT);
					}
				case TELEPORT_CLAN:
					{
					p.getQuestManager().TELEPORT_CLAN=QuestManager.DONE;
					return new InventoryObject(true);
					}
				// All ten SKULLTULA ids share this case. Since each id can be consumed only once,
				// collecting all ten raises the counter by exactly 10.
				case SKULLTULA_1:
				case SKULLTULA_2:
				case SKULLTULA_3:
				case SKULLTULA_4:
				case SKULLTULA_5:
				case SKULLTULA_6:
				case SKULLTULA_7:
				case SKULLTULA_8:
				case SKULLTULA_9:
				case SKULLTULA_10:
					{
					p.setSkulltulas( p.getSkulltulas()+1 );
					return new InventoryObject("Zombeer " + NpcManager.getHandle().getText("WOM_FOUND") ,true);
					}
				// POUBELLE_1 and POUBELLE_2 share one reward of 50 money, while ids 3 to 5 give
				// health kits.
				case POUBELLE_1:
				case POUBELLE_2:
					{
					p.setMoney(p.getMoney()+50);
					return new InventoryObject("50 KK " + NpcManager.getHandle().getText("WOM_FOUND") ,true);
					}
				case POUBELLE_3:
					{
					return new Consumable(Consumable.MEDIUM_HEALTH_KIT);
					}				
				case POUBELLE_4:
					{
					return new Consumable(Consumable.MEDIUM_HEALTH_KIT);
					}
				case POUBELLE_5:
					{
					return new Consumable(Consumable.BIG_HEALTH_KIT);
					}
				case ALIENS1:
					{
					return new Consumable(Consumable.BIG_HEALTH_KIT);
					}
				case ALIENS_CHEST:
					{
					p.setMoney(p.getMoney()+2000);
					return new InventoryObject("2000 KK " + NpcManager.getHandle().getText("WOM_FOUND") ,true);
					}
				case ALIENS2:
					{
					return WeaponManager.getHandle().getWeapon(109);
					}
				case ALIENS3:
					{
					p.setMoney(p.getMoney()+2000);
					return new InventoryObject("2000 KK " + NpcManager.getHandle().getText("WOM_FOUND") ,true);
					}
				case KOI:
					{
					return new InventoryObject("Red Tuna" ,3);
					}
				case TELEPORT_STRAWFORD0:
					p.getQuestManager().TELEPORT_STRAWFORD0=QuestManager.DONE;
					return new InventoryObject(true);						
				case MOON_KATANA:
					{
					return WeaponManager.getHandle().getWeapon(126);
					}
				case STRAWFORD_ENTRANCE_NOTE1:
					return new InventoryObject(NpcManager.getHandle().getText("STRAWFORD_ENTRANCE_NOTE1"),true);					
				case STRAWFORD_ENTRANCE_NOTE2:
					return new InventoryObject(NpcManager.getHandle().getText("STRAWFORD_ENTRANCE_NOTE2"),true);					
				case STRAWFORD_ENTRANCE_NOTE3:
					return new InventoryObject(NpcManager.getHandle().getText("STRAWFORD_ENTRANCE_NOTE3"),true);	
				case STRAWFORD_ENTRANCE_NOTE4:
					{
					// Only UNKNOWN is advanced to ON_GOING; any other value is left as it is.
					if (p.getQuestManager().STRAWFORD_GREEDO_NOTE==QuestManager.UNKNOWN)
						p.getQuestManager().STRAWFORD_GREEDO_NOTE=QuestManager.ON_GOING;
					return new InventoryObject(NpcManager.getHandle().getText("STRAWFORD_ENTRANCE_NOTE4"),true);
					}
				case CONCRETE_1_1:
					{
					// This sets the grenade count rather than adding to it. A player holding 35
					// ends with 20, and one holding 3 also ends with 20.
					p.setCurrentGrenades(20);
					return new InventoryObject("Grenades" ,true);
					}
				case CONCRETE_FINAL_CHEST_1:
					{
					return new Consumable(Consumable.BIG_HEALTH_KIT);
					}
				case CONCRETE_FINAL_CHEST_2:
					{
					return new Consumable(Consumable.MANA_PILLS);
					}
				case CONCRETE_FINAL_CHEST_3:
					{
					p.setCurrentGrenades(20);
					// All three grenade counts are set to 20, not increased, in the same way as in
					// CONCRETE_1_1.
					p.setCurrentGrenadesDetonator(20);
					p.setCurrentGrenadesFlash(20);
					return new InventoryObject("Full Grenades" ,true);
					}
				case CONCRETE_FINAL_CHEST_4:
					{
					p.setMoney(p.getMoney()+2000);
					return new InventoryObject("2000 KK " + NpcManager.getHandle().getText("WOM_FOUND") ,true);
					}
				}
			// Every constant from 1 to 76 has a case above, so in-range ids return from the
			// switch. This line covers an in-range id with no case.
			return null;
			}	
		
	/**
		This will check if a given object was already used
	*/					
	public boolean isObjectUsed(int objectId)
			{
			// Ids at or above the array length count as used. A negative id is not caught here and
			// throws ArrayIndexOutOfBoundsException.
			if (objectId>=alreadyUsed.length)
				return true;	
			return alreadyUsed[objectId];
			}

	/**
		This will return the global map of cell modifiers
	*/					
	public HashMap getGlobalObjectId()
		{
		// Returns the live map, so entries that callers add or remove show up in getSaveString.
		return globalObjectId;
		}

	public void setGlobalObjectId(HashMap map)
		{
		// Replaces the map reference. getSaveString casts keys to String and values to
		// GlobalCellModifier, so any other types in the map make it throw ClassCastException.
		this.globalObjectId=map;
		}

	/**
		This will make a save string of the used objects state
	*/						
	public String getSaveString()
			{
			// Writes two fragments: an AlreadyUsedWorldObjects element whose value holds all 77
			// flags joined by ';', then a GlobalObjectId element with one Entry per map item.
			StringBuffer ret = new StringBuffer();
			
			ret.append("\t<AlreadyUsedWorldObjects value=\""); 
			for (int i=0;i<alreadyUsed.length;i++)
					{
					// A separator goes only between entries, so there is no trailing ';'. For
					// example, flags false, true, false start the value as "false;true;false".
					if (i!=0)
						ret.append(";");
					ret.append(alreadyUsed[i]);
					}
			ret.append("\" />\n");

			// HashMap iteration order is unspecified, so Entry lines may come out in a different
			// order between saves.
			Iterator it = globalObjectId.entrySet().iterator();
			
			// key, GlobalCellModifier
			
			ret.append("\t<GlobalObjectId>\n");
			while (it.hasNext())
				{
				Map.Entry elem = (Map.Entry) it.next();
				ret.append("\t\t<Entry key=\"");
				ret.append((String)elem.getKey());
				ret.append("\" ");
				// The modifier's toString output is written verbatim between the key attribute and
				// the closing '/>' of the Entry element.
				ret.append(((GlobalCellModifier)elem.getValue()).toString());
				ret.append("/>\n");
				}
			ret.append("\t</GlobalObjectId>\n");
						
			return ret.toString();
			}
	}
