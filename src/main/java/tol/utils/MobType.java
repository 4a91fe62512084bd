/*
 * Holds the settings of one kind of mob as plain fields with getters and setters, plus int code
 * constants. The first set of constants names mob kinds for the type field; the second names
 * behaviour kinds for IAType. Nothing is validated: each setter stores what it is given, and unset
 * fields keep the defaults written beside them.
 */
package tol.utils;

public class MobType {

	// Static mob
	public static final int STATIC_MOB = 1;
	public static final int CRITTER_MOB = 2;
	// A shooting mob
	public static final int SHOOT_MOB = 3;
	public static final int ZOMBIE_MOB = 4;
	// A static shooting mob
	public static final int STATIC_SHOOT_MOB = 5;
	public static final int TURRET_MOB = 6;
	// bouncer mob
	public static final int MATRIX_BOUNCER = 7;
	// guard mob
	public static final int MATRIX_GUARD = 8;
	public static final int MATRIX_BLOCK = 9;
	// Vehicule Mob
	public static final int VEHICULES = 10;

	public static final int DESTRUCTIBLE_OBJECTS = 11;

	public static final int DESTRUCTIBLE_OBJECTS_EXPLOSIVE = 12;

	// IAs

	public static final int IA_STANDARD = 1;
	/**
	 * These codes reuse the values 1 to 3 of the mob-kind set, so a bare int does not tell which
	 * set it comes from. They belong in IAType, not type.
	 */
	public static final int IA_MARINE = 2;
	public static final int IA_SNIPER = 3;

	String id;  // the string of the mob
	String name; // It's name..
	String fileNameStart;
	int life;  // How much life.....
	int speed;    // How fast..
	/**
	 * Expected to hold one of the mob-kind codes above, but setType accepts any int.
	 */
	int type;
	int weaponId;

	/**
	 * Int fields without an initializer, such as this one, exp and faction, start at 0.
	 */
	int agroRange;

	int exp;
	int faction;

	/**
	 * The footprint defaults to 1 by 1 when never set.
	 */
	int sizeX = 1;
	int sizeY = 1; // the size of the mob

	boolean smokeAfter = false;

	int splitInto = 0;

	int moneyDrop = 0;

	/**
	 * Starts at 1, so a mob whose shooting kind is never set still reports 1.
	 */
	int shootType = 1;

	/**
	 * Stays -1 until setSoundId is called.
	 */
	int soundId = -1; // Sound that the mob makes

	boolean teleport = false; // Can the mob teleport?

	boolean vanish = false; // Can the mob vanish?

	boolean stun = false; // can the mob get stunned?

	boolean onlyShotWhileStunned = false;

	/**
	 * Defaults to IA_STANDARD, code 1.
	 */
	int IAType = IA_STANDARD;

	boolean isQuestMob = false;

	/**
	 * The getter has the same name as the field, isQuestMob; the matching setter is setQuestMob.
	 */
	public boolean isQuestMob() {
		return isQuestMob;
	}

	public void setQuestMob(boolean isQuestMob) {
		this.isQuestMob = isQuestMob;
	}

	public boolean isOnlyShotWhileStunned() {
		return onlyShotWhileStunned;
	}

	public void setOnlyShotWhileStunned(boolean onlyShotWhileStunned) {
		this.onlyShotWhileStunned = onlyShotWhileStunned;
	}

	public boolean isStun() {
		return stun;
	}

	public void setStun(boolean stun) {
		this.stun = stun;
	}

	public boolean isTeleport() {
		return teleport;
	}

	public void setTeleport(boolean teleport) {
		this.teleport = teleport;
	}

	public int getSoundId() {
		return soundId;
	}

	public void setSoundId(int soundId) {
		this.soundId = soundId;
	}

	public int getFaction() {
		return faction;
	}

	public void setFaction(int faction) {
		this.faction = faction;
	}

	public int getExp() {
		return exp;
	}

	public void setExp(int exp) {
		this.exp = exp;
	}

	public int getAgroRange() {
		return agroRange;
	}

	public void setAgroRange(int agroRange) {
		this.agroRange = agroRange;
	}

	public int getWeaponId() {
		return weaponId;
	}

	public void setWeaponId(int weaponId) {
		this.weaponId = weaponId;
	}

	public String getFileNameStart() {
		return fileNameStart;
	}

	public void setFileNameStart(String fileNameStart) {
		this.fileNameStart = fileNameStart;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public int getLife() {
		return life;
	}

	public void setLife(int life) {
		this.life = life;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getSpeed() {
		return speed;
	}

	public void setSpeed(int speed) {
		this.speed = speed;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getShootType() {
		return shootType;
	}

	public void setShootType(int shootType) {
		this.shootType = shootType;
	}

	public int getSizeX() {
		return sizeX;
	}

	public void setSizeX(int sizeX) {
		this.sizeX = sizeX;
	}

	public int getSizeY() {
		return sizeY;
	}

	public void setSizeY(int sizeY) {
		this.sizeY = sizeY;
	}

	public boolean isSmokeAfter() {
		return smokeAfter;
	}

	public void setSmokeAfter(boolean smokeAfter) {
		this.smokeAfter = smokeAfter;
	}

	public int getSplitInto() {
		return splitInto;
	}

	public void setSplitInto(int splitInto) {
		this.splitInto = splitInto;
	}

	public int getMoneyDrop() {
		return moneyDrop;
	}

	public void setMoneyDrop(int moneyDrop) {
		this.moneyDrop = moneyDrop;
	}

	public int getIAType() {
		return IAType;
	}

	/**
	 * Writes IAType. Despite its name, the parameter type does not touch the type field.
	 */
	public void setIAType(int type) {
		IAType = type;
	}

	public boolean isVanish() {
		return vanish;
	}

	public void setVanish(boolean vanish) {
		this.vanish = vanish;
	}

}
