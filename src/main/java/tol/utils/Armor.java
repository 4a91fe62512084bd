package tol.utils;

public class Armor extends InventoryObject
{
	public static final int TYPE_LEATHER = 0;
	public static final int TYPE_KEVLAR = 1;
	public static final int TYPE_FULLSCALE = 2;
	
	int id;
	int type;
	int reduction;
	int hp;
	int currentHp;
	String name;
	int imageId;
	
	int smallImageId;
	
	/**
	 * Copies every field, including currentHp, so a copy keeps the source's current damage rather
	 * than starting at full hp.
	 */
	public InventoryObject getCopy()
	{
		Armor ret = new Armor();
		ret.id = this.id;
		ret.type = this.type;
		ret.reduction = this.reduction;
		ret.hp = this.hp;
		ret.currentHp = currentHp;
		ret.name = this.name;
		ret.imageId = this.imageId;
		ret.objectType = this.objectType;
		ret.value = this.value;
		ret.price = this.price;
		ret.smallImageId = smallImageId;
		return ret;
	}
	
	/**
	 * Writes one self-closing Object element for a save file. The common fields come first, and
	 * currentHp records the damage taken so far.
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
		ret.append("\" id=\"");
		ret.append(id);
		ret.append("\" currentHp=\"");
		ret.append(currentHp);
		
		// This is an identity check, so only the instance actually equipped is marked current, not
		// an equal copy.
		if (a == this)
			ret.append("\" current=\"current");
		
		ret.append("\" />");
		return ret.toString();
	}
	
	/**
	 * Every armor carries object type 2; the type field holds the leather, kevlar or fullscale
	 * distinction.
	 */
	public Armor()
	{
		super.setObjectType(2);
	}
	
	/**
	 * Method getImageId.
	 * @return int
	 */
	public int getImageId()
	{
		return imageId;
	}
	
	/**
	 * Method setImageId.
	 * @param imageId
	 */
	public void setImageId(int imageId)
	{
		this.imageId = imageId;
	}
	
	/**
	 * Method getName.
	 * @return String
	 */
	public String getName()
	{
		return name;
	}
	
	/**
	 * Method setName.
	 * @param name
	 */
	public void setName(String name)
	{
		this.name = name;
	}
	
	/**
	 * @see tol.utils.InventoryObject#getInventoryName()
	 */
	public String getInventoryName() {
		return name;
	}

	/**
	 * Method getHp.
	 * @return int
	 */
	public int getHp()
	{
		return hp;
	}
	
	/**
	 * Method setHp.
	 * @param hp
	 */
	public void setHp(int hp)
	{
		this.hp = hp;
	}
	
	/**
	 * Method getId.
	 * @return int
	 */
	public int getId()
	{
		return id;
	}
	
	/**
	 * Method setId.
	 * @param id
	 */
	public void setId(int id)
	{
		this.id = id;
	}
	
	/**
	 * Method getReduction.
	 * @return int
	 */
	public int getReduction()
	{
		return reduction;
	}
	
	/**
	 * Method setReduction.
	 * @param reduction
	 */
	public void setReduction(int reduction)
	{
		this.reduction = reduction;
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
	 * Method getCurrentHp.
	 * @return int
	 */
	public int getCurrentHp()
	{
		return currentHp;
	}
	
	/**
	 * Method setCurrentHp.
	 * @param currentHp
	 */
	public void setCurrentHp(int currentHp)
	{
		this.currentHp = currentHp;
	}
	
	public int getSmallImageId() {
		return smallImageId;
	}
	public void setSmallImageId(int smallImageId) {
		this.smallImageId = smallImageId;
	}
}
