/*
 * Holds the player's sprite sets for eight looks and tracks which one is active, through one
 * lazily created shared instance. load must run before any getter: it builds walking and shooting
 * sprites, plain and armored, for looks 0 to 4 from numbered image files, and gives looks 5 to 7
 * one animation file each, used for both walking and shooting. changeLook selects the active look
 * and the getters return its sprite. getCurrentLookSwitch folds the active look into the four
 * switch values, whose display names getLooks lists in the same order.
 */
package tol.utils;

import java.util.Vector;

import sdljava.SDLException;
import sdljava.video.SDLSurface;

/**
 * This class is a singleton to manage player look.
 * The looks can be normal or the powerups look.
 */
public class PlayerLookManager {
	/**
	 * Created on the first getHandle call and reused afterwards.
	 */
	private static PlayerLookManager handle = null; 

	/**
	 * Switch values 0 to 3 match the order of the names returned by getLooks.
	 */
	public final static int LOOK_SWITCH_NORMAL = 0;
	public final static int LOOK_SWITCH_MATRIX = 1;
	public final static int LOOK_SWITCH_ROBOT = 2;
	public final static int LOOK_SWITCH_MOTO = 3;
	
	/**
	 * Indexes into the sprite arrays; only looks 0 to 4 have armored variants.
	 */
	public final static int BASE_LOOK = 0;
	public final static int MELEE_LOOK = 1;
	public final static int GUN_LOOK = 2;
	public final static int SHOTGUN_LOOK = 3;
	public final static int SMG_LOOK = 4;
	public final static int MATRIX_LOOK = 5;
	public final static int ROBOT_LOOK = 6;
	public final static int MOTO_LOOK = 7;
	
	public final static int NUM_LOOKS = 8;
	
	SDLSurface framebuffer;

	Sprite [] playerSprites;
	Sprite [] playerShootSprites;
	Sprite [] playerSpritesArmor;
	Sprite [] playerShootSpritesArmor;

	int currentLook = BASE_LOOK;
	
	private PlayerLookManager() {		
	}

	public static PlayerLookManager getHandle() {
		if (handle == null)
			handle = new PlayerLookManager();
		return handle;
	}

	/**
	 * The armored arrays stay null at indexes 5 to 7; the bound check in getLook and getShootLook
	 * keeps them from being read.
	 */
	public void load(SDLSurface fb) throws SDLException {
		framebuffer = fb;
		playerSprites = new Sprite[NUM_LOOKS];
		playerShootSprites = new Sprite [NUM_LOOKS];
		playerSpritesArmor = new Sprite[NUM_LOOKS];
		playerShootSpritesArmor = new Sprite [NUM_LOOKS];
		
		// File names come from the look index: look 2 loads images/hero02.gif plain and
		// images/hero12.gif armored.
		for (int i=0;i<=SMG_LOOK;i++) {
			playerSprites[i] = new Sprite(framebuffer,"images/hero0"+i+".gif",3);
			playerShootSprites[i] = new Sprite(framebuffer,"images/heroShoot0"+i+".gif",2);
			playerSpritesArmor[i] = new Sprite(framebuffer,"images/hero1"+i+".gif",3);
			playerShootSpritesArmor[i] = new Sprite(framebuffer,"images/heroShoot1"+i+".gif",2);
		}		
		
		playerSprites[MATRIX_LOOK] = new Sprite(framebuffer,"anims/hackerMatrix.gif",3);
		playerSprites[ROBOT_LOOK] = new Sprite(framebuffer,"anims/killerbot.gif",3);
		playerSprites[MOTO_LOOK] = new Sprite(framebuffer,"anims/motoNorberg.gif",3);
		
		// The special looks reuse their walking animation for shooting.
		playerShootSprites[MATRIX_LOOK] = new Sprite(framebuffer,"anims/hackerMatrix.gif",3);
		playerShootSprites[ROBOT_LOOK] = new Sprite(framebuffer,"anims/killerbot.gif",3);
		playerShootSprites[MOTO_LOOK] = new Sprite(framebuffer,"anims/motoNorberg.gif",3);
	}
	
	/**
	 * There is no range check; a value outside 0 to 7 makes the later getters throw
	 * ArrayIndexOutOfBoundsException.
	 */
	public void changeLook(int look) {
		currentLook = look;
	}
	
	/**
	 * NUM_LOOKS-3 is 5, so only looks 0 to 4 use the armored set and the special looks ignore
	 * armor.
	 */
	public Sprite getLook(boolean armor) {
		if (armor && currentLook < NUM_LOOKS-3 )
			return playerSpritesArmor[currentLook];
		else
			return playerSprites[currentLook];
	}
	
	public Sprite getShootLook(boolean armor) {
		if (armor && currentLook < NUM_LOOKS-3 )
			return playerShootSpritesArmor[currentLook];
		else
			return playerShootSprites[currentLook];		
	}

	/**
	 * Always returns the plain, non-armored sprite for the given index.
	 */
	public Sprite getLook(int look) {
		return playerSprites[look];		
	}

	public Vector getLooks() {
		Vector ret = new Vector();
		ret.add("BASE LOOK");
		ret.add("MATRIX LOOK");
		ret.add("ROBOT LOOK");
		ret.add("MOTO LOOK");
		return ret;
	}

	/**
	 * Looks 0 to 4 all map to LOOK_SWITCH_NORMAL.
	 */
	public int getCurrentLookSwitch() {
		if (currentLook == MATRIX_LOOK)
			return LOOK_SWITCH_MATRIX;
		if (currentLook == ROBOT_LOOK)
			return LOOK_SWITCH_ROBOT;
		if (currentLook == MOTO_LOOK)
			return LOOK_SWITCH_MOTO;
		else
			return LOOK_SWITCH_NORMAL;
	}
}
