package tol.utils;

/**
 * Base of every inventory item, and also the loot handed out by world objects. objectType codes:
 * 1 weapon, 2 armor, 3 quest object, 4 consumable, 5 ammo, 6 special (e.g. "Transponder"), 7 buff.
 * Armor and Weapon declare their own name field and Buff its own value field, so code here reads
 * the name through getName(), never through the field.
 */
public class InventoryObject
{
	/**
	 * Set only by the constructors and setName. Buff and Consumable never set it, their name is
	 * computed by getName(), so their save lines carry name="null".
	 */
	String name;
	int objectType;
	int value;
	int price;

	/**
	 * Message-only loot: its text is shown, and the object is not added to the inventory.
	 */
	boolean onlyString = false;

	/**
	 * Save-point loot: picking it up saves the game, nothing is shown or added.
	 */
	boolean requestSave = false;

	public InventoryObject()
	{
	}

	/**
	 * A quest or special object. name is a text key or a literal, for example ("Shoes",3).
	 */
	public InventoryObject(String name, int objectType)
	{
		this.name = name;
		this.objectType = objectType;
	}

	/**
	 * A message such as "200 KK found"; the text is kept as the name.
	 */
	public InventoryObject(String text, boolean onlyString)
	{
		this.name = text;
		this.onlyString = onlyString;
	}

	/**
	 * The teleporter/save-point loot. The name stays null.
	 */
	public InventoryObject(boolean requestSave)
	{
		this.requestSave = requestSave;
	}

	/**
	 * Writes one self-closing Object element with the four common attributes, for the objects that
	 * have no override (quest and special objects, Ammo). The name is XML-escaped.
	 */
	public String getSaveString(Weapon w, Armor a)
	{
		StringBuffer ret = new StringBuffer();
		ret.append("\t\t\t<Object name=\"");
		ret.append(String.valueOf(getName()).replace("&", "&amp;").replace("<", "&lt;").replace("\"", "&quot;"));
		ret.append("\" objectType=\"");
		ret.append(objectType);
		ret.append("\" value=\"");
		ret.append(value);
		ret.append("\" price=\"");
		ret.append(price);
		ret.append("\" />");
		return ret.toString();
	}

	/**
	 * Plain InventoryObjects (quest, special and message objects) are equal when their objectType
	 * and name match, so contains(new InventoryObject("Shoes",3)) finds a pair already owned. Any
	 * subclass (weapon, armor, buff, consumable, ammo) is equal only to itself, so removing a
	 * destroyed armor removes that very instance and not another of the same name.
	 */
	public boolean equals(Object o)
	{
		if (this == o)
			return true;
		if (o == null || getClass() != InventoryObject.class || o.getClass() != InventoryObject.class)
			return false;
		InventoryObject io = (InventoryObject)o;
		if (objectType != io.objectType)
			return false;
		return getName() == null ? io.getName() == null : getName().equals(io.getName());
	}

	public int hashCode()
	{
		if (getClass() != InventoryObject.class)
			return System.identityHashCode(this);
		return objectType * 31 + (getName() == null ? 0 : getName().hashCode());
	}

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	/**
	 * The name shown in the inventory list. Subclasses add details such as a count.
	 */
	public String getInventoryName()
	{
		return getName();
	}

	public int getObjectType()
	{
		return objectType;
	}

	public void setObjectType(int objectType)
	{
		this.objectType = objectType;
	}

	/**
	 * Ammo, Buff and Consumable override this with fixed price tables.
	 */
	public int getPrice()
	{
		return price;
	}

	public void setPrice(int price)
	{
		this.price = price;
	}

	public boolean isOnlyString()
	{
		return onlyString;
	}

	public boolean isRequestSave()
	{
		return requestSave;
	}
}
