/*
 * Holds one player's saved game state (level, experience, money, life, ammunition counters, kill
 * statistics, boss-seen flags, a quest manager and an inventory list) and writes it out as an
 * XML-like Player element. The inventory is kept ordered: addObject stacks consumables (type 4)
 * and buffs (type 7) by kind, appends everything else, then re-sorts through InventoryComparator.
 * Experience accumulates through addExp, which compares the running total against the cumulative
 * thresholds of getLevelExp. Saving delegates first to the quest manager and then to each
 * inventory object.
 */
package tol.utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class Player {
	/**
	 * Starting values for a new player; addExp later raises level and recomputes life from it.
	 */
	int level=1;
	int money=100;
	int life=100;
	int mana=0;
	int exp=0;
	
	/**
	 * Eight ammunition counters, each written under its own attribute name by getSaveString.
	 */
	int munitionGun=0;
	int munitionShotgun=0;
	int munitionSMG=0;
	int munitionLazer=0;
	int currentMunitionGun=0;
	int currentMunitionShotgun=0;
	int currentMunitionSMG=0;
	int currentMunitionLazer=0;

	int currentGrenades=0;
	int currentGrenadesFlash = 0;
	int currentTripMines = 0;
	int currentGrenadesDetonator = 0;
	
	/**
	 * Holds InventoryObject entries; sortInventory replaces this reference, so a list obtained
	 * earlier from getInventory stops seeing later adds.
	 */
	ArrayList inventory = new ArrayList();
	QuestManager questManager = new QuestManager();

	InventoryComparator inventoryComp = new InventoryComparator();

	int skulltulas = 0;
	
	/**
	 * Written out as Stat id/number pairs in the map's iteration order, which HashMap does not
	 * fix.
	 */
	HashMap killCounter = new HashMap();
	
	int totalKill=0;
	
	/**
	 * These flags have only getters and setters; getSaveString does not write them.
	 */
	boolean seenBossBlackmask = false;
	boolean seenBossNotorious = false;
	boolean seenBossSewers = false;
	boolean seenBossCandymen = false;	
	boolean seenBossJapanese = false;
	boolean seenBossConcrete = false;
	
	public int getTotalKill() {
		return totalKill;
	}
	public void setTotalKill(int totalKill) {
		this.totalKill = totalKill;
	}
	
	public int getSkulltulas() {
		return skulltulas;
	}
	public void setSkulltulas(int skulltulas) {
		this.skulltulas = skulltulas;
	}
	
	
	public Player(){
	}

	/**
	 * The Weapon and Armor arguments are only passed through to each inventory object's
	 * getSaveString. The element opens with the scalar attributes, then nests the quest manager's
	 * output, an Inventory block with one object per line, and a Stats block.
	 */
	public String getSaveString(Weapon w, Armor a) {
		StringBuffer ret = new StringBuffer();
		ret.append("\t<Player level=\"");
		ret.append(level);
		ret.append("\" money=\"");
		ret.append(money);
		ret.append("\" life=\"");
		ret.append(life);
		ret.append("\" mana=\"");
		ret.append(mana);
		ret.append("\" exp=\"");
		ret.append(exp);
		ret.append("\" skulltulas=\"");
		ret.append(skulltulas);
		ret.append("\" munitionGun=\"");
		ret.append(munitionGun);
		ret.append("\" munitionShotgun=\"");
		ret.append(munitionShotgun);
		ret.append("\" munitionSMG=\"");
		ret.append(munitionSMG);
		ret.append("\" munitionLazer=\"");
		ret.append(munitionLazer);
		ret.append("\" currentMunitionGun=\"");
		ret.append(currentMunitionGun);
		ret.append("\" currentMunitionShotgun=\"");
		ret.append(currentMunitionShotgun);
		ret.append("\" currentMunitionSMG=\"");
		ret.append(currentMunitionSMG);
		ret.append("\" currentMunitionLazer=\"");
		ret.append(currentMunitionLazer);
		ret.append("\" currentGrenades=\"");
		ret.append(currentGrenades);
		ret.append("\" currentGrenadesFlash=\"");
		ret.append(currentGrenadesFlash);
		ret.append("\" currentTripMines=\"");
		ret.append(currentTripMines);
		ret.append("\" currentGrenadesDetonator=\"");
		ret.append(currentGrenadesDetonator);
		ret.append("\">\n");
		

		ret.append(getQuestManager().getSaveString());
		
		ret.append("\t\t<Inventory>\n");
		
		for ( int i=0; i < inventory.size(); i++) {
			InventoryObject io = (InventoryObject)inventory.get(i);
			ret.append(io.getSaveString(w,a));
			ret.append("\n");
		}

		ret.append("\t\t</Inventory>\n");
		ret.append("\t\t<Stats>\n");
		
		Iterator it = killCounter.entrySet().iterator();
		while(it.hasNext()) {
			Map.Entry me = (Map.Entry) it.next();
			ret.append("\t\t\t<Stat id=\"");
			ret.append(me.getKey());
			ret.append("\" number=\"");
			ret.append(me.getValue());
			ret.append("\" />\n");
			
		}
		ret.append("\t\t</Stats>\n");
		
		ret.append("\t</Player>\n");
		
		return ret.toString();
	}

	public QuestManager getQuestManager() {
		return questManager;
	}

	public void setQuestManager(QuestManager questManager) {
		this.questManager = questManager;
	}
	
	/**
	 * exp is a running total compared with the cumulative threshold getLevelExp(level+1), and at
	 * most one level is gained per call even if several thresholds are passed; surplus exp stays
	 * for later calls. Example: at level 1, reaching 500 exp gives level 2 and sets life to
	 * 90+2*10 = 110, whatever it was before, and the next threshold is 1400.
	 */
	public boolean addExp(int addexp) {
		exp+=addexp;
		if (exp >= getLevelExp(level+1)) {
			this.level++;
			this.life = 90+(this.level*10);
			//TODO: if multiple exp?
			return true;
		}
		else
			return false;
	}
	
	/**
	 * Cumulative exp for a level: 100 at level 1, then each step adds level*level*100, so level 2
	 * needs 100+400 = 500 and level 3 needs 500+900 = 1400. Recursion depth equals the level; a
	 * level below 1 never reaches the base case.
	 */
	public int getLevelExp(int level) {
		if (level==1)
			return 100;
		else
			return getLevelExp(level-1)+(level*level*100);
	}

	/**
	 * Scratch fields shared by sortInventory and the comparator; they keep the last sorted array
	 * and the last compared pair.
	 */
	Object[] inventoryArray;
	InventoryObject i1;
	InventoryObject i2;
	
	/**
	 * Sorts an array copy and then installs a fresh ArrayList, so the list previously returned by
	 * getInventory is neither sorted nor updated.
	 */
	public void sortInventory() {
		inventoryArray = inventory.toArray();
		Arrays.sort(inventoryArray, inventoryComp);
		inventory = new ArrayList(Arrays.asList(inventoryArray));
	}

	/**
	 * Resulting order: type 6 first, then types 4 and 7 mixed together by name, then 1, then 2,
	 * then 3, with names compared inside a group. Any pair involving another type number falls
	 * through to a plain name comparison. Same-type pairs of 1 or 2 are cast to Weapon or Armor,
	 * so those types must be those classes.
	 */
	class InventoryComparator implements Comparator {
		public int compare( Object o1, Object o2 ) {
			i1 = (InventoryObject) o1;
			i2 = (InventoryObject) o2;
			switch (i1.getObjectType()) {
			case 1:
				//Weapon comes before armors and quest objects
				switch (i2.getObjectType()) {
				case 1:
					//We compare for alpha order if same type
					return ((Weapon)i1).getName().compareTo( ((Weapon)i2).getName());
				case 2:
				case 3:
					return -1;
				case 4:
				case 6:
				case 7:
					return 1;
				}
				break;
			case 2:
					//Armor comes after weapons but before quest objects
					switch (i2.getObjectType()) {
					case 1:
					case 4:
					case 6:
					case 7:
						return 1;
					case 2:
						// compare alpha order if same type
						return ((Armor)i1).getName().compareTo( ((Armor)i2).getName());
					case 3:
						return -1;
					}
					break;
			case 3:
						//Quest object comes after every other known type
						switch (i2.getObjectType()) {
						case 3:
							// compare alpha order if same type
							return i1.getName().compareTo( i2.getName() );
						case 1:
						case 2:
						case 4:
						case 6:
						case 7:
							return 1;
						}
						break;
			case 4:
			case 7:
				//Consumables and buffs come before weapons, armors and quest objects
				switch (i2.getObjectType()) {
				case 1:
				case 2:
				case 3:
					return -1;
				case 4:
				case 7:
					return i1.getName().compareTo( i2.getName() );
				case 6:
					return 1;
				}
				break;
			// Type 6 sorts ahead of every other type; two type-6 entries break out to the name
			// comparison below.
			case 6:
				if (i2.getObjectType() != 6)
					return -1;
				break;
			}
			//By default we do a string comparison
			return i1.getName().compareTo( i2.getName() );
		}
	}

	/**
	 * Types other than 4 and 7 are appended even when an equal entry exists. For a buff or
	 * consumable, a matching stored entry has its count raised and iv itself is not stored; only
	 * when nothing matches is iv stored with count 1. Every add ends with a re-sort.
	 */
	public void addObject(InventoryObject iv) {
		if (iv.getObjectType() != 7 && iv.getObjectType() != 4 )
			inventory.add(iv);
		else {
			boolean added = false;
			if (iv.getObjectType() == 7) {
				for (int i = 0; i < inventory.size(); i++) {
					InventoryObject io = (InventoryObject)inventory.get(i);
					if (io.getObjectType() == 7) {
						// Buffs match on getType; the first match is incremented and the search
						// stops.
						if (((Buff)iv).getType() == ((Buff)io).getType()) {
							((Buff)io).setNbr(((Buff)io).getNbr()+1);
							added = true;
							break;
						}
					}
				}
				if (!added) {
					((Buff)iv).setNbr(1);
					inventory.add(iv);
				}
			}
			if (iv.getObjectType() == 4) {
				added = false;
				for (int i = 0; i < inventory.size(); i++) {
					InventoryObject io = (InventoryObject)inventory.get(i);
					if (io.getObjectType() == 4) {
						// Consumables match on getConsumableType; this loop has no break and keeps
						// scanning after a match.
						if (((Consumable)iv).getConsumableType() == ((Consumable)io).getConsumableType()) {
							((Consumable)io).setNbr(((Consumable)io).getNbr()+1);
							added = true;
						}
					}
				}
				if (!added) {
					((Consumable)iv).setNbr(1);
					inventory.add(iv);
				}
			}
		}
		sortInventory();
	}

	/**
	 * Non-stacking types go through List.remove, which matches by equals. For buffs and
	 * consumables the matching stored entry's count drops by one, and at 0 or less iv is removed
	 * from the list, which takes out the stack when iv is that stored entry. No re-sort is needed
	 * because removal keeps the order.
	 */
	public void removeObject(InventoryObject iv) {
		if (iv.getObjectType() != 7 && iv.getObjectType() != 4 )
			inventory.remove(iv);
		else {
			if (iv.getObjectType() == 7)
				for (int i = 0; i < inventory.size(); i++) {
					InventoryObject io = (InventoryObject)inventory.get(i);
					if (io.getObjectType() == 7) {
						if (((Buff)iv).getType() == ((Buff)io).getType()) {
							((Buff)io).setNbr(((Buff)io).getNbr()-1);
							if (((Buff)io).getNbr() <= 0)
								inventory.remove(iv);
							break;
						}
					}
				}
			if (iv.getObjectType() == 4)
				for (int i = 0; i < inventory.size(); i++) {
					InventoryObject io = (InventoryObject)inventory.get(i);
					if (io.getObjectType() == 4) {
						if (((Consumable)iv).getConsumableType() == ((Consumable)io).getConsumableType()) {
							((Consumable)io).setNbr(((Consumable)io).getNbr()-1);
							if (((Consumable)io).getNbr() <= 0)
								inventory.remove(iv);
						}
					}
				}
		}
	}
	
	
	/**
	 * Removes only the first entry with exactly this name, taking a whole stack regardless of its
	 * count.
	 */
	public void removeObject(String objName) {
		for (int i = 0; i < inventory.size(); i++) {
			InventoryObject o = (InventoryObject)inventory.get(i);
			if (o.getName().equals(objName)) {
				inventory.remove(o);
				break;
			}
		}
	}

	/**
	 * Exact, case-sensitive name match against any entry.
	 */
	public boolean isObject(String objName) {
		for (int i = 0; i < inventory.size(); i++) {
			InventoryObject o = (InventoryObject)inventory.get(i);
			if (o.getName().equals(objName))
				return true;
		}
		return false;
	}
	
	/**
	 * Returns the live list, so changes through it affect the player until the next sort swaps the
	 * reference.
	 */
	public ArrayList getInventory() {
		return inventory;
	}

	/**
	 * Builds a new list holding the same objects, leaving out types 3 and 6.
	 */
	public ArrayList getInventorySell() {
		ArrayList inventorySell = new ArrayList();
		for (int i = 0; i < inventory.size(); i++) {
			InventoryObject invObj = (InventoryObject) inventory.get(i);
			if (invObj.getObjectType() != 3 && invObj.getObjectType() != 6)
				inventorySell.add(invObj);
		}
		return inventorySell;
	}
	
	public void setInventory(ArrayList inventory) {
		this.inventory = inventory;
	}
	public int getLevel() {
		return level;
	}
	public void setLevel(int level) {
		this.level = level;
	}
	public int getLife() {
		return life;
	}
	public void setLife(int life) {
		this.life = life;
	}
	public int getMana() {
		return mana;
	}
	public void setMana(int mana) {
		this.mana = mana;
	}
	public int getMoney() {
		return money;
	}
	public void setMoney(int money) {
		this.money = money;
	}
	
	public int getExp() {
		return exp;
	}

	public void setExp(int exp) {
		this.exp = exp;
	}

	public int getMunitionGun() {
		return munitionGun;
	}

	public void setMunitionGun(int munitionGun) {
		this.munitionGun = munitionGun;
	}

	public int getMunitionLazer() {
		return munitionLazer;
	}

	public void setMunitionLazer(int munitionLazer) {
		this.munitionLazer = munitionLazer;
	}

	public int getMunitionShotgun() {
		return munitionShotgun;
	}

	public void setMunitionShotgun(int munitionShotgun) {
		this.munitionShotgun = munitionShotgun;
	}

	public int getMunitionSMG() {
		return munitionSMG;
	}

	public void setMunitionSMG(int munitionSMG) {
		this.munitionSMG = munitionSMG;
	}

	public int getCurrentMunitionGun() {
		return currentMunitionGun;
	}

	public void setCurrentMunitionGun(int currentMunitionGun) {
		this.currentMunitionGun = currentMunitionGun;
	}

	public int getCurrentMunitionLazer() {
		return currentMunitionLazer;
	}

	public void setCurrentMunitionLazer(int currentMunitionLazer) {
		this.currentMunitionLazer = currentMunitionLazer;
	}

	public int getCurrentMunitionShotgun() {
		return currentMunitionShotgun;
	}

	public void setCurrentMunitionShotgun(int currentMunitionShotgun) {
		this.currentMunitionShotgun = currentMunitionShotgun;
	}

	public int getCurrentMunitionSMG() {
		return currentMunitionSMG;
	}

	public void setCurrentMunitionSMG(int currentMunitionSMG) {
		this.currentMunitionSMG = currentMunitionSMG;
	}


	public int getCurrentGrenades() {
		return currentGrenades;
	}

	public void setCurrentGrenades(int currentGrenades) {
		this.currentGrenades = currentGrenades;
	}

	public int getCurrentTripMines() {
		return currentTripMines;
	}

	public void setCurrentTripMines(int currentTripMines) {
		this.currentTripMines = currentTripMines;
	}

	/**
	 * True when any inventory entry carries exactly the book's name; the spell is tied to holding
	 * that item.
	 */
	public boolean havePlagueSpell() {
		if (isObject("Plague Spell Book") ) {
			return true;
		}
		else 
			return false;
	}

	public boolean haveFireballSpell() {
		if (isObject("Fireball Spell Book") ) {
			return true;
		}
		else 
			return false;		
	}

	public int getCurrentGrenadesFlash() {
		return currentGrenadesFlash;
	}

	public void setCurrentGrenadesFlash(int currentGrenadesFlash) {
		this.currentGrenadesFlash = currentGrenadesFlash;
	}

	public int getCurrentGrenadesDetonator() {
		return currentGrenadesDetonator;
	}

	public void setCurrentGrenadesDetonator(int currentGrenadesDetonator) {
		this.currentGrenadesDetonator = currentGrenadesDetonator;
	}

	/**
	 * Returns the live map that getSaveString writes out.
	 */
	public HashMap getKillCounter() {
		return killCounter;
	}

	public void setKillCounter(HashMap killCounter) {
		this.killCounter = killCounter;
	}

	public boolean isSeenBossBlackmask() {
		return seenBossBlackmask;
	}

	public void setSeenBossBlackmask(boolean seenBossBlackmask) {
		this.seenBossBlackmask = seenBossBlackmask;
	}

	public boolean isSeenBossCandymen() {
		return seenBossCandymen;
	}

	public void setSeenBossCandymen(boolean seenBossCandymen) {
		this.seenBossCandymen = seenBossCandymen;
	}

	public boolean isSeenBossConcrete() {
		return seenBossConcrete;
	}

	public void setSeenBossConcrete(boolean seenBossConcrete) {
		this.seenBossConcrete = seenBossConcrete;
	}

	public boolean isSeenBossJapanese() {
		return seenBossJapanese;
	}

	public void setSeenBossJapanese(boolean seenBossJapanese) {
		this.seenBossJapanese = seenBossJapanese;
	}

	public boolean isSeenBossNotorious() {
		return seenBossNotorious;
	}

	public void setSeenBossNotorious(boolean seenBossNotorious) {
		this.seenBossNotorious = seenBossNotorious;
	}

	public boolean isSeenBossSewers() {
		return seenBossSewers;
	}

	public void setSeenBossSewers(boolean seenBossSewers) {
		this.seenBossSewers = seenBossSewers;
	}
	
}
