/*
 * Per-enemy record: a cell position with a pixel offset, behaviour flags and eleven Counter
 * timers. Each timer is a new instance for each enemy, so no two enemies step the same one. Apart
 * from setStunned and nextAnim, the methods only read or write fields. The getters hand out the
 * live Counters and the dots list, so callers step or fill them in place. A Counter built with n
 * returns true on one next() call in every n+1.
 */
package tol.utils;

import java.util.ArrayList;

/**
 * One live enemy of the current level: its cell, its step in progress, its counters and its
 * state. EnnemisManager moves and draws it, the game hits it.
 */
public class Ennemi {

	MobType type;
	int zoneX;
	int zoneY;
	// pixel offset of the step in progress; +-20 commits a cell
	int deplX;
	int deplY;
	// 1 down, 2 up, 3 right, 4 left
	int direction = 1;
	int life;
	int weaponId;
	int ennemiGroupId;

	boolean alive = true;
	boolean dying;
	boolean inCombat;
	boolean outOfRange;
	boolean doesSalve;
	boolean selected;
	boolean flashionShow;
	boolean wantToVanish;
	boolean stunned;

	// knock-back: 10 steps of 2 px from 1 move the enemy one cell
	int reculDirection;
	int movementX;
	int movementY;
	// the matrix block's rest cell, 0,0 = unset
	int startX;
	int startY;
	int sentinelRayMove;

	/**
	 * hitCounter, moveCounter and salveNumCounter start with max 0, so their next() is true on
	 * every call until a caller swaps in a longer counter through the setters below.
	 */
	Counter hitCounter = new Counter( 0 );
	Counter moveCounter = new Counter( 0 );
	Counter salveNumCounter = new Counter( 0 );
	Counter stuntCounter = new Counter( 0 );
	Counter reculCounter = new Counter( 10 );
	/**
	 * With max 50, next() is true on every 51st call. teleportCounter and vanishCounter wrap on
	 * every 101st call, and shotLimitBeforeMoveCounter and flashionCounter on every 6th.
	 */
	Counter sentinelCounter = new Counter( 50 );
	Counter shotLimitBeforeMoveCounter = new Counter( 5 );
	Counter teleportCounter = new Counter( 100 );
	Counter vanishCounter = new Counter( 100 );
	Counter flashionCounter = new Counter( 5 );
	// frames come from the MobType sprite shared by the enemies of a type
	Counter animCounter = new Counter( 3 );

	/**
	 * getDots returns this same list, so entries a caller adds or removes change this enemy's
	 * list.
	 */
	ArrayList dots = new ArrayList();
	ScrollingTextCombat sct = new ScrollingTextCombat();

	/**
	 * Only advances the frame index, which runs 0, 1, 2, 3, 0. The wrap flag from next() is not
	 * needed here.
	 */
	public void nextAnim() {
		animCounter.next();
	}

	/**
	 * A stun lasts duration + 1 managed frames: the stun counter is re-armed to that length.
	 */
	public void setStunned( boolean stunned, int duration ) {
		// The reset matters because setMaxCounter keeps the current value. Without it, a counter
		// left at 12 given a duration of 5 would wrap on the very next call. Passing false still
		// re-arms the counter.
		this.stunned = stunned;
		stuntCounter.setMaxCounter( duration );
		stuntCounter.reset();
	}

	public boolean isStunned() {
		return stunned;
	}

	/**
	 * Returns the live counter, so a caller's next() steps this enemy's stun. With duration 30 the
	 * value runs 0 to 30, and next() is first true on the 31st call.
	 */
	public Counter getStuntCounter() {
		return stuntCounter;
	}

	public ArrayList getDots() {
		return dots;
	}

	public ScrollingTextCombat getSct() {
		return sct;
	}

	public MobType getType() {
		return type;
	}

	public void setType( MobType type ) {
		this.type = type;
	}

	public int getZoneX() {
		return zoneX;
	}

	public void setZoneX( int zoneX ) {
		this.zoneX = zoneX;
	}

	public int getZoneY() {
		return zoneY;
	}

	public void setZoneY( int zoneY ) {
		this.zoneY = zoneY;
	}

	public int getDeplX() {
		return deplX;
	}

	public void setDeplX( int deplX ) {
		this.deplX = deplX;
	}

	public int getDeplY() {
		return deplY;
	}

	public void setDeplY( int deplY ) {
		this.deplY = deplY;
	}

	public int getDirection() {
		return direction;
	}

	public void setDirection( int direction ) {
		this.direction = direction;
	}

	public int getLife() {
		return life;
	}

	public void setLife( int life ) {
		this.life = life;
	}

	public int getWeaponId() {
		return weaponId;
	}

	public void setWeaponId( int weaponId ) {
		this.weaponId = weaponId;
	}

	public int getEnnemiGroupId() {
		return ennemiGroupId;
	}

	public void setEnnemiGroupId( int ennemiGroupId ) {
		this.ennemiGroupId = ennemiGroupId;
	}

	public boolean isAlive() {
		return alive;
	}

	public void setAlive( boolean alive ) {
		this.alive = alive;
	}

	public boolean isDying() {
		return dying;
	}

	public void setDying( boolean dying ) {
		this.dying = dying;
	}

	public boolean isInCombat() {
		return inCombat;
	}

	public void setInCombat( boolean inCombat ) {
		this.inCombat = inCombat;
	}

	public boolean isOutOfRange() {
		return outOfRange;
	}

	public void setOutOfRange( boolean outOfRange ) {
		this.outOfRange = outOfRange;
	}

	public boolean isDoesSalve() {
		return doesSalve;
	}

	public void setDoesSalve( boolean doesSalve ) {
		this.doesSalve = doesSalve;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected( boolean selected ) {
		this.selected = selected;
	}

	public boolean isFlashionShow() {
		return flashionShow;
	}

	public void setFlashionShow( boolean flashionShow ) {
		this.flashionShow = flashionShow;
	}

	public boolean isWantToVanish() {
		return wantToVanish;
	}

	public void setWantToVanish( boolean wantToVanish ) {
		this.wantToVanish = wantToVanish;
	}

	public int getReculDirection() {
		return reculDirection;
	}

	public void setReculDirection( int reculDirection ) {
		this.reculDirection = reculDirection;
	}

	public int getMovementX() {
		return movementX;
	}

	public void setMovementX( int movementX ) {
		this.movementX = movementX;
	}

	public int getMovementY() {
		return movementY;
	}

	public void setMovementY( int movementY ) {
		this.movementY = movementY;
	}

	public int getStartX() {
		return startX;
	}

	public void setStartX( int startX ) {
		this.startX = startX;
	}

	public int getStartY() {
		return startY;
	}

	public void setStartY( int startY ) {
		this.startY = startY;
	}

	public int getSentinelRayMove() {
		return sentinelRayMove;
	}

	public void setSentinelRayMove( int sentinelRayMove ) {
		this.sentinelRayMove = sentinelRayMove;
	}

	public Counter getHitCounter() {
		return hitCounter;
	}

	/**
	 * Swaps the counter object, not its length. A caller still holding the old instance from
	 * getHitCounter keeps stepping a counter this enemy no longer reads.
	 */
	public void setHitCounter( Counter hitCounter ) {
		this.hitCounter = hitCounter;
	}

	public Counter getMoveCounter() {
		return moveCounter;
	}

	public void setMoveCounter( Counter moveCounter ) {
		this.moveCounter = moveCounter;
	}

	public Counter getSalveNumCounter() {
		return salveNumCounter;
	}

	public void setSalveNumCounter( Counter salveNumCounter ) {
		this.salveNumCounter = salveNumCounter;
	}

	public Counter getReculCounter() {
		return reculCounter;
	}

	public Counter getSentinelCounter() {
		return sentinelCounter;
	}

	public Counter getShotLimitBeforeMoveCounter() {
		return shotLimitBeforeMoveCounter;
	}

	public Counter getTeleportCounter() {
		return teleportCounter;
	}

	public Counter getVanishCounter() {
		return vanishCounter;
	}

	public Counter getFlashionCounter() {
		return flashionCounter;
	}
}
