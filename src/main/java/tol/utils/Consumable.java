/*
 * A stackable inventory item of one of four kinds, with nbr holding how many are carried. The kind
 * picks its display name through NpcManager text keys and its fixed price. getSaveString writes
 * one XML Object element for saving.
 */
package tol.utils;

public class Consumable extends InventoryObject
{
	public final static int SMALL_HEALTH_KIT = 1;
	public final static int MEDIUM_HEALTH_KIT = 2;
	public final static int BIG_HEALTH_KIT = 3;
	public final static int MANA_PILLS = 4;
	
	int consumableType = SMALL_HEALTH_KIT;
	int nbr = 0;
	
	public int getNbr() {
		return nbr;
	}

	public void setNbr(int nbr) {
		this.nbr = nbr;
	}

	public Consumable(int consumableType)
	{
		this.consumableType = consumableType;
		// The only constructor, so every Consumable gets object type 4.
		super.setObjectType(4);
	}
	
	/**
	 * Writes the inherited price field, not the value of getPrice().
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
		ret.append("\" consumableType=\"");
		ret.append(consumableType);
		ret.append("\" nbr=\"");
		ret.append(nbr);
		ret.append("\" />");
		
		return ret.toString();
	}
	
	/**
	 * Kinds 1 to 4 map to text keys INVENTORY_OBJECT4 to INVENTORY_OBJECT7; any other kind gives a
	 * fixed English string.
	 */
	public String getName(){
		
		switch (consumableType) {
		case SMALL_HEALTH_KIT:
			return NpcManager.getHandle().getText("INVENTORY_OBJECT4");
		case MEDIUM_HEALTH_KIT:
			return NpcManager.getHandle().getText("INVENTORY_OBJECT5");
		case BIG_HEALTH_KIT:
			return NpcManager.getHandle().getText("INVENTORY_OBJECT6");
		case MANA_PILLS:
			return NpcManager.getHandle().getText("INVENTORY_OBJECT7");
		default:
			return "Unknown Object!";
		}
	}
	
	/**
	 * Same name with the count appended; for example, 3 mana pills give the name followed by "
	 * (3)".
	 */
	public String getInventoryName(){
		switch (consumableType) {
		case SMALL_HEALTH_KIT:
			return NpcManager.getHandle().getText("INVENTORY_OBJECT4") + " (" + nbr + ")";
		case MEDIUM_HEALTH_KIT:
			return NpcManager.getHandle().getText("INVENTORY_OBJECT5") + " (" + nbr + ")";
		case BIG_HEALTH_KIT:
			return NpcManager.getHandle().getText("INVENTORY_OBJECT6") + " (" + nbr + ")";
		case MANA_PILLS:
			return NpcManager.getHandle().getText("INVENTORY_OBJECT7") + " (" + nbr + ")";
		default:
			return "Unknown Object!";
		}
		
	}
	
	/**
	 * Fixed per kind, regardless of the price field; unknown kinds cost 0.
	 */
	public int getPrice(){
		
		switch (consumableType) {
		case SMALL_HEALTH_KIT:
			return 10;
		case MEDIUM_HEALTH_KIT:
			return 50;
		case BIG_HEALTH_KIT:
			return 100;
		case MANA_PILLS:
			return 15;
		default:
			return 0;
		}
	}

	public int getConsumableType() {
		return consumableType;
	}

	public void setConsumableType(int consumableType) {
		this.consumableType = consumableType;
	}
}
