package tol.utils;

import java.util.ArrayList;

import sdljava.SDLException;
import sdljava.video.SDLSurface;

import sdljavax.gfx.SDLGfx;

/**
 * This class holds the hitpoints of the player
 */
public class LifeContainer {

	SDLSurface framebuffer = null;
	TarmakImage image;
	int life;
	int maxLife;
	int showLife;
	ArrayList bubbles = new ArrayList(); // Life and stuff bubble
	boolean armorDestroyed = false;
	Counter lowLifeCounter = new Counter(50);

	int deplX;

	public boolean isArmorDestroyed() {
		return armorDestroyed;
	}

	public void setArmorDestroyed(boolean armorDestroyed) {
		this.armorDestroyed = armorDestroyed;
	}

	// Constructor

	public LifeContainer(SDLSurface framebuffer, int maxLife) throws SDLException {
		this.framebuffer = framebuffer;

		life = maxLife;
		this.maxLife = maxLife;
		showLife = maxLife;

	}

	/**
	 * Draws the life, mana and armor bars, each up to 50 pixels wide inside a grey frame from x 4
	 * to 56.
	 */
	public void draw(Armor armor, int mana) throws SDLException {
		// The shown life moves one step per frame towards the real life

		if (life < showLife) {
			showLife--;
		}

		if (life > showLife) {
			showLife++;
		}

		// ---------------------------------------- LIFE

		SDLGfx.lineRGBA(framebuffer, 5, 4, 55, 4, 150, 150, 150, 255);
		SDLGfx.lineRGBA(framebuffer, 5, 7, 55, 7, 150, 150, 150, 255);
		SDLGfx.lineRGBA(framebuffer, 4, 5, 4, 6, 150, 150, 150, 255);
		SDLGfx.lineRGBA(framebuffer, 56, 5, 56, 6, 150, 150, 150, 255);

		// Scale the shown life to 50 pixels; showLife 30 of maxLife 120 gives 12. maxLife must not
		// be zero.
		deplX = (showLife * 50) / maxLife;

		SDLGfx.rectangleRGBA(framebuffer, 5, 5, deplX + 5, 6, 200, 0, 0, 255);

		// ---------------------------------------- MANA

		SDLGfx.lineRGBA(framebuffer, 5, 10, 55, 10, 150, 150, 150, 255);
		SDLGfx.lineRGBA(framebuffer, 5, 13, 55, 13, 150, 150, 150, 255);
		SDLGfx.lineRGBA(framebuffer, 4, 11, 4, 12, 150, 150, 150, 255);
		SDLGfx.lineRGBA(framebuffer, 56, 11, 56, 12, 150, 150, 150, 255);

		// Mana is read as 0 to 100, so mana 60 fills 30 pixels.
		deplX = (mana * 50) / 100;

		SDLGfx.rectangleRGBA(framebuffer, 5, 11, deplX + 5, 12, 0, 0, 200, 255);

		// ---------------------------------------- ARMOR

		// armor life
		SDLGfx.lineRGBA(framebuffer, 5, 16, 55, 16, 150, 150, 150, 255);
		SDLGfx.lineRGBA(framebuffer, 5, 19, 55, 19, 150, 150, 150, 255);
		SDLGfx.lineRGBA(framebuffer, 4, 17, 4, 18, 150, 150, 150, 255);
		SDLGfx.lineRGBA(framebuffer, 56, 17, 56, 18, 150, 150, 150, 255);

		if (armor != null) {

			// armor.getHp() must not be zero here.
			deplX = (armor.getCurrentHp() * 50) / armor.getHp();

			SDLGfx.rectangleRGBA(framebuffer, 5, 17, deplX + 5, 18, 0, 200, 0, 255);

		}

	}

	public boolean hit(int hit, Armor armor, Player player, ScrollingTextCombat sct) {

		int dmgInArmor = 0;
		int dmgInLife = 0;

		// Reset on every call, so the flag reports only this hit.
		armorDestroyed = false;

		// If theres a damage reduction, reduce the hit
		if (armor != null) {
			if (hit <= armor.getReduction()) {  // if the reduction covers the hit, the armor takes it all
				dmgInLife = 0;
				dmgInArmor = hit;
			} else {
				// With a reduction of 5, a hit of 12 puts 7 into life and 5 into the armor.
				dmgInLife = hit - armor.getReduction();
				dmgInArmor = armor.getReduction();
			}
		} else {
			dmgInArmor = 0;
			dmgInLife = hit;
		}

		// damage the body
		life -= dmgInLife;

		// If the player is using armor, damage the armor
		if (armor != null) {

			armor.setCurrentHp(armor.getCurrentHp() - dmgInArmor);

			if (armor.getCurrentHp() <= 0) {

				player.removeObject(armor);

				armorDestroyed = true;
			}

		}

		// do we have to write low life?
		if (life < maxLife / 5 && lowLifeCounter.next()) {
			// Shown only below a fifth of maxLife; lowLifeCounter.next() is not called while life
			// is higher.
			sct.add("Low Life!", ScrollingTextCombat.RED_TEXT, false);
		}


		// True means the player is dead. The armor has already been damaged or removed by then.
		if (life <= 0) {

			sct.clear();

			return true;
		}

		return false;
	}

	// A potion
	public void heal(int hit) {
		life += hit;

		// Healing never raises life above maxLife.
		if (life >= maxLife) {
			life = maxLife;
		}
	}

	public int getMaxLife() {
		return maxLife;
	}

	public void setMaxLife(int maxLife) {
		this.maxLife = maxLife;
	}

	public int getLife() {
		return life;
	}

	public void setLife(int life) {
		this.life = life;
	}

}
