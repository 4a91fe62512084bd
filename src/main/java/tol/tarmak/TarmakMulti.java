/*
 * Runs the client side of a networked multiplayer session on top of TarmakAncestor's level, input
 * and drawing machinery. run connects a TarmakMultiClient, loads the map the server names at the
 * spawn it hands out, and then loops once per frame: it reads input, moves and scrolls the player,
 * draws remote players, corpses, pickups and shots taken from the client, and sends the local
 * position and any new shots back. The server decides life. After each synchronizeWithServer the
 * local life is set to the client's value, and life at or below zero switches the loop into the
 * respawn animation. main parses arguments, calls init and then run, and appends any exception to
 * Error.log.
 */
package tol.tarmak;

import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;

import sdljava.SDLMain;
import sdljava.event.SDLEvent;

import sdljavax.gfx.SDLGfx;

import tol.utils.Armor;
import tol.utils.ArmorManager;
import tol.utils.Buff;
import tol.utils.BuffManager;
import tol.utils.CollisionElement;
import tol.utils.Counter;
import tol.utils.GameZoneHandler;
import tol.utils.InventoryObject;
import tol.utils.ItemManager;
import tol.utils.LifeContainer;
import tol.utils.MobType;
import tol.utils.MobTypeManager;
import tol.utils.MovingObjets;
import tol.utils.MultiPlayerPosition;
import tol.utils.MultiplayerOption;
import tol.utils.NpcManager;
import tol.utils.Option;
import tol.utils.OptionManager;
import tol.utils.ParticleManager;
import tol.utils.PlayerLookManager;
import tol.utils.ScrollingTextCombat;
import tol.utils.SoundManager;
import tol.utils.SpecialEffectManager;
import tol.utils.Sprite;
import tol.utils.TarmakLogger;
import tol.utils.TarmakZoneCell;
import tol.utils.TextGenerator;
import tol.utils.Weapon;
import tol.utils.WeaponManager;

public class TarmakMulti extends TarmakAncestor {
	
	
	
	/**
	 * Display name sent to the server; run compares it with the first scoreboard line to decide
	 * when to play the lead-taken and lead-lost sounds.
	 */
	String name = "";
	/**
	 * Mob type id used for three things: registering with the server, drawing the local player
	 * each frame, and drawing its corpse while dead.
	 */
	String ennemiSkinId = null;
	
	/**
	 * Each time next() returns true, every known mob type's animation frame is stepped, so remote
	 * players sharing a skin animate together.
	 */
	Counter multiModelAnimCounter = new Counter(5);
	
	/**
	 * Only stores identity; no connection is made until run.
	 */
	public TarmakMulti(String name, String ennemiSkinId) {
		this.name = name;
		this.ennemiSkinId = ennemiSkinId;
	}

	/**
	 * main calls init before this, and run draws on framebuffer and videoSurface from the first
	 * frame. A null serverIp makes the client look for a server itself. Any network failure or
	 * level error propagates out to main's logger. When the loop stops, the method disconnects,
	 * frees the surface and exits the JVM, so it does not return normally.
	 */
	public void run(boolean intro,int language,String serverIp) throws Exception {
		
		
		// These per-frame lists are replaced every frame with the client's latest data, not
		// updated in place.
		ArrayList ennemisOnScreen = new ArrayList();
		ArrayList collisionElements = new ArrayList();
		ArrayList shots = new ArrayList();
		ArrayList options = new ArrayList();

		// Zone cell the player is facing when the action key is pressed; reset to null each frame.
		TarmakZoneCell actionBlock = null;
		
		Option newOption = null;
		
		// True only when player input, not a rolling carpet, produced the movement; it gates the
		// walk animation so a carpet carries the player without stepping frames.
		boolean moveWithoutRollingCarpet = false;
		
		// Marks the first frame after death so that frame places the rescuer sprite; it is set
		// back to true at respawn.
		boolean isDeadStart = true;
		
		// Respawn animation phase: 2 while the rescuer walks in, 3 for the lightning, 4 for the
		// white flash.
		int deadPhase = 0;
		
		int deadRezzerX = 0;
		int deadRezzerY = 0;
		
		int rezzLightX1 = 0;
		int rezzLightX2 = 0;
		int rezzLightX3 = 0;
		
		// Frame count shared by phases 3 and 4: reaching 100 ends the lightning, reaching 105 ends
		// the flash, so the flash lasts 5 frames.
		int rezzCounter = 0;
		
		// Cleared every frame; the action check below makes shoot-activable cells react only when
		// this is true and other cells only when it is false.
		boolean hitByShot = false;
	
		// Set when stepping on an exit loads another level this frame; it is passed to the server
		// with the position so the jump is not treated as a normal move.
		boolean justTeleported = false;
	
		
		startTime = System.currentTimeMillis();
		
		NpcManager.getHandle(language);
		
		TarmakLogger.getHandle().log("Start run");
		
		
		// Melee shots pick their flash sprite by indexing this array with the weapon's
		// getFlashion() value.
		Sprite deadRezzer  = new Sprite(framebuffer,"anims/medic.gif",3);
		flashionSprite = new Sprite[3];
		flashionSprite[0]  = new Sprite(framebuffer,"anims/flashion.gif",3);
		flashionSprite[1]  = new Sprite(framebuffer,"anims/flashion2.gif",3);
		flashionSprite[2]  = new Sprite(framebuffer,"anims/flashion3.gif",3);
		
		// Remote life bars are drawn on a scale where 100 is full, the same value given here.
		lifeContainer = new LifeContainer(framebuffer,100);
		
		weapon = null;
		// The starting loadout is weapon 102 and its ammo. The respawn after death repeats it.
		player.setMunitionGun(100);
		player.setMunitionShotgun(10);
		player.setMunitionSMG(10);
		player.setMunitionLazer(10);
		
	
		// The weapon is put in the inventory and equipped before reloadWeapon so the reload
		// applies to it.
		player.addObject(WeaponManager.getHandle().getWeapon(102));
		weapon = WeaponManager.getHandle().getWeapon(102);
		
		
		
		reloadWeapon();
		player.setMoney(0);
		
		PlayerLookManager.getHandle().changeLook(PlayerLookManager.BASE_LOOK);
		
		// SDL key repeat with a 10 ms delay and 10 ms interval, so a held key keeps producing
		// events for continuous movement.
		SDLEvent.enableKeyRepeat(10,10);
		manageEvents();
		
		somethingMovedOnPopup = true;
		inventoryAction = 0;
		
		multiChoiceSelected = 0;
		

		
		// Connection order matters: the address is resolved first, then initialize pings the
		// server, then register sends the skin; map and spawn queries come only after that.
		TarmakMultiClient client = new TarmakMultiClient();
		if (serverIp==null) {
			client.findConnectionInfo();	
		} else {
			client.setConnectionInfo(serverIp);	
		}
		// A failed ping aborts run with an IOException, which main writes to Error.log.
		if (!client.initialize()) throw new IOException("The server did not answer the ping");
		client.register(ennemiSkinId);
		
		// getMapXml gives the level file loaded by loadLevel, and getMap gives the name passed
		// beside it.
		currentLevelName = client.getMapXml();
		currentLevelShowName = client.getMap();
		
	
		MultiPlayerPosition spawnPos = client.getSpawnPosition();
		
		// The spawn is in map cells. The view origin (currentZonePos, currentVerticalZonePos) is
		// also in cells, and x and y are screen pixels at 20 px per cell. Example: posX 25 with
		// currentZonePos 16 gives x = (25-16)*20 = 180.
		posX = spawnPos.getPosX();
		posY = spawnPos.getPosY();
		
		currentZonePos = spawnPos.getCurrentZonePos();
		currentVerticalZonePos = spawnPos.getCurrentVerticalZonePos();
		
		x = (posX-currentZonePos)*20;
		y = (posY-currentVerticalZonePos)*20;
		// Sub-cell scroll offsets start at 0 because the view is aligned on whole cells after a
		// spawn.
		currentDepl = 0;
		currentVerticalDepl = 0;
		posXInZone = posX;
		posYInZone = posY;
		
		currentLevelId = spawnPos.getId();
		
		// Loads the server's map at the spawn's entry id; the last argument is the look switch, 0
		// here.
		loadLevel(currentLevelShowName,currentLevelName,currentLevelId,ennManager,false,0);
		
		// First position broadcast. Armor id and crit effect are sent as 0 because nothing is
		// equipped yet.
		client.notifyServerForPosition(x,y,currentZonePos,currentVerticalZonePos,actualDirection,currentDepl,currentVerticalDepl,lifeContainer.getLife(),false,0,0);

		
		client.notifyServerInformation(ennemiSkinId,name);


		// Each pass is one frame. The popup and death branches each end with synchronizeWithServer
		// and continue, so the network state keeps flowing while the world view is not updated.
		while (running) {
			// One-shot input flags are cleared before manageEvents so each keypress counts for a
			// single frame.
			inventoryAction = 0;
			action			= false;
			chooseEnnemiForTarget = false;
			fireAlternate	= false;
			
			TarmakLogger.getHandle().log("Processing events");
			actionOk      = manageEvents();

			
			TarmakLogger.getHandle().log("Special actions");
			
			// While the inventory is open the world is neither moved nor drawn, but enemies are
			// still fetched and the client synchronized.
			if (isInventory) {
				inventory();
				ennemisOnScreen = client.getEnnemis(currentZonePos,currentZonePos+16,currentVerticalZonePos,currentVerticalZonePos+10,currentDepl,currentVerticalDepl);
				client.synchronizeWithServer();
				continue;
			}
			
			
			// isVendor holds the sold id taken from an action block; a value above 0 keeps the
			// vendor screen open.
			if (isVendor > 0) {
				framebuffer.fillRect(0);
				vendor();
				ennemisOnScreen = client.getEnnemis(currentZonePos,currentZonePos+16,currentVerticalZonePos,currentVerticalZonePos+10,currentDepl,currentVerticalDepl);
				client.synchronizeWithServer();
				continue;
			}
			

			
			// In the quest log, inventoryAction 3 switches to the inventory and 4 to the map.
			if (isQuestLog) {	
				framebuffer.fillRect(0);
				ItemManager.getHandle().draw(100,300,95);
				ItemManager.getHandle().draw(101,10,95);
				questLog(player);
				ennemisOnScreen = client.getEnnemis(currentZonePos,currentZonePos+16,currentVerticalZonePos,currentVerticalZonePos+10,currentDepl,currentVerticalDepl);
				client.synchronizeWithServer();
				
				
				if (inventoryAction == 3) {
					isInventory 	= true;
					isMap			= false;
					isQuestLog		= false;
					somethingMovedOnPopup = true;
				}					
				
				if (inventoryAction == 4) {
					isInventory 	= false;
					isMap			= true;
					isQuestLog		= false;
					somethingMovedOnPopup = true;
				}				

				continue;
			}			
			
			// In the map view, inventoryAction 3 switches to the quest log and 4 to the inventory,
			// so the three popups cycle. Enemies are not refreshed here.
			if (isMap) {
				framebuffer.fillRect(0);	
				showMap();
				client.synchronizeWithServer();
				
				if (inventoryAction == 3) {
					isInventory 	= false;
					isMap			= false;
					isQuestLog		= true;
					somethingMovedOnPopup = true;
				}					
				
				if (inventoryAction == 4) {
					isInventory 	= true;
					isMap			= false;
					isQuestLog		= false;
					somethingMovedOnPopup = true;
				}				
				
				continue;
			}
			
		
		

			
			
			// Respawn sequence: this branch draws its own frame and skips movement, shooting and
			// the life reconciliation below.
			if (isPlayerDead) {
				
				// On the first dead frame the rescuer is placed at the left screen edge, 30 px
				// above the player.
				if (isDeadStart) {
					isDeadStart = false;
					deadPhase   = 2;
					deadRezzerX  = 0;
					deadRezzerY = y-30;
				}
				
				framebuffer.fillRect(0);


				
				collisionElements = drawBlocksAndGround();
			
				// The local player is drawn as its own skin's corpse at its last screen position.
				MobTypeManager.getHandle().get(ennemiSkinId).moveAnimGifEnnemiDead(framebuffer,x,y,20,20);
				
				// Phase 2 moves the rescuer right by 1 px per frame until it reaches the player's
				// x. Example: a player at x = 150 takes 150 frames.
				if (deadPhase==2) {
					deadRezzer.moveAnimGif(framebuffer,deadRezzerX,deadRezzerY,20,20,3,4);
					if (deadAnimCounter.next()) {deadRezzer.getAnimCounter().next();}
					if (deadRezzerX < x) {
						deadRezzerX++;
					} else {
						deadPhase = 3;
						// Three lightning anchors are placed 5 px apart across the player's 20 px
						// width.
						rezzLightX1 = x+5;
						rezzLightX2 = x+10;
						rezzLightX3 = x+15;
					}
				} else 
					
				if (deadPhase==3) {
					deadRezzer.moveAnimGif(framebuffer,deadRezzerX,deadRezzerY,20,20,3,4);
					if (deadAnimCounter.next()) {deadRezzer.getAnimCounter().next();}
					
					// (int)(random*7+1) gives 1 to 7, so after the -4 each anchor jitters by -3 to
					// +3 px every frame.
					int pos1 = rezzLightX1+((int) (Math.random()*7+1)-4);
					int pos2 = rezzLightX2+((int) (Math.random()*7+1)-4);
					int pos3 = rezzLightX3+((int) (Math.random()*7+1)-4);
					
					int pos11 = rezzLightX1+((int) (Math.random()*7+1)-4);
					int pos22 = rezzLightX2+((int) (Math.random()*7+1)-4);
					int pos33 = rezzLightX3+((int) (Math.random()*7+1)-4);
					
					
					// Each bolt is three white segments: from the rescuer at (+10,+15) down to a
					// jittered point, on to a second jittered point, and back to (+10,+40).
					SDLGfx.lineRGBA(framebuffer,deadRezzerX+10,deadRezzerY+15,pos1,deadRezzerY+27,255,255,255,255);
					SDLGfx.lineRGBA(framebuffer,deadRezzerX+10,deadRezzerY+15,pos2,deadRezzerY+23,255,255,255,255);
					SDLGfx.lineRGBA(framebuffer,deadRezzerX+10,deadRezzerY+15,pos3,deadRezzerY+25,255,255,255,255);
					
					
					SDLGfx.lineRGBA(framebuffer,pos1,deadRezzerY+27,pos11,deadRezzerY+34,255,255,255,255);
					SDLGfx.lineRGBA(framebuffer,pos2,deadRezzerY+23,pos22,deadRezzerY+32,255,255,255,255);
					SDLGfx.lineRGBA(framebuffer,pos3,deadRezzerY+25,pos33,deadRezzerY+33,255,255,255,255);
					
					SDLGfx.lineRGBA(framebuffer,pos1,deadRezzerY+34,deadRezzerX+10,deadRezzerY+40,255,255,255,255);
					SDLGfx.lineRGBA(framebuffer,pos2,deadRezzerY+32,deadRezzerX+10,deadRezzerY+40,255,255,255,255);
					SDLGfx.lineRGBA(framebuffer,pos3,deadRezzerY+33,deadRezzerX+10,deadRezzerY+40,255,255,255,255);
					
					
					// Phase 3 lasts until rezzCounter reaches 100, that is 100 frames of
					// lightning.
					rezzCounter++;
					if (rezzCounter==100) {
						deadPhase = 4;
					}
				} else 
				
				if (deadPhase==4) {
					// Phase 4 fills the screen with white while rezzCounter climbs from 100 to
					// 105.
					framebuffer.fillRect(0xFFFFFFFF);
					rezzCounter++;
					if (rezzCounter==105) {
					
						// The death state is reset first so the next death replays the whole
						// sequence.
						isPlayerDead=false;
						isDeadStart = true;
						deadPhase   = 2;
					
						lifeContainer.setLife(lifeContainer.getMaxLife());
							
						// A new spawn is asked for and converted exactly as at startup, with
						// sub-cell offsets zeroed.
						spawnPos = client.getSpawnPosition();
						
						posX = spawnPos.getPosX();
						posY = spawnPos.getPosY();
						
						currentZonePos = spawnPos.getCurrentZonePos();
						currentVerticalZonePos = spawnPos.getCurrentVerticalZonePos();
						
						x = (posX-currentZonePos)*20;
						y = (posY-currentVerticalZonePos)*20;
						currentDepl = 0;
						currentVerticalDepl = 0;
						posXInZone = posX;
						posYInZone = posY;
						
						currentLevelId = spawnPos.getId();
						
						// The inventory is emptied before the loadout is rebuilt, so nothing
						// picked up survives death. The shot cooldown is resized for the restored
						// weapon, and armor is removed.
						player.getInventory().clear();
						player.addObject(WeaponManager.getHandle().getWeapon(102));
						player.setMunitionGun(100);
						player.setMunitionShotgun(10);
						player.setMunitionSMG(10);
						player.setMunitionLazer(10);
						weapon = WeaponManager.getHandle().getWeapon(102);
						shotCounter.setMaxCounter(weapon.getSpeed());
						reloadWeapon();
						armor = null;
						loadLevel(currentLevelShowName,currentLevelName,currentLevelId,ennManager,false,0);
						
						
						
						// The respawn is broadcast with full life and armor id 0 so other clients
						// see the player back.
						client.notifyServerForPosition(x,y,currentZonePos,currentVerticalZonePos,actualDirection,currentDepl,currentVerticalDepl,lifeContainer.getLife(),false,0,0);
						
						// Special effects are dropped because their positions followed the old
						// scroll position.
						SpecialEffectManager.getHandle().effect.clear();
						
						
						rezzCounter = 0;
					}
				}
				
				
				// The dead branch presents and synchronizes itself because the continue skips the
				// common end of frame.
				framebuffer.blitSurface(videoSurface);
				videoSurface.flip();
				client.synchronizeWithServer();

				
				continue;
			}
			
			
			
			
			TarmakLogger.getHandle().log("Clear");
			framebuffer.fillRect(0);
			
			// The view state is saved before moving so the position is sent to the server only
			// when something actually changed.
			backupCurrentDepl = currentDepl;
			backupCurrentVerticalDepl = currentVerticalDepl;
			backupCurrentZonePos = currentZonePos;
			backupCurrentZoneVerticalPos = currentVerticalZonePos;
			
			// Screen position before moving, used to undo a move that ends inside a collision
			// element.
			int oldX = x;
			int oldY = y;
			
			moveFollowerWithScrolling = false;
			
			TarmakLogger.getHandle().log("Move");
			
			// The cell under the player's feet: x+10 is the horizontal center and y+19 the bottom
			// pixel row of the 20 px sprite. Example: currentZonePos 10, x 150, currentDepl 5 give
			// 10 + 165/20 = 18.
			int footPosXInZone = currentZonePos + (x+currentDepl+10) / 20;
			int footPosYInZone = currentVerticalZonePos + (y+currentVerticalDepl+19) / 20;
			
			// Recorded before the carpets add their speed, so carpet-only motion does not count as
			// walking.
			moveWithoutRollingCarpet = false;
			if (moveDirection!=0 || moveVerticalDirection!=0) {
				moveWithoutRollingCarpet = true;
			}
			
			// Carpet codes follow the facing codes: 3 pushes right, 4 left, 2 up, 1 down. Disabled
			// cells do not push. The speed adds to the player's input, so walking against a carpet
			// can cancel out.
			if (zone[footPosYInZone][footPosXInZone].getRollingCarpetDirection()==3 && !zone[footPosYInZone][footPosXInZone].isDisabled()) {
				moveDirection += zone[footPosYInZone][footPosXInZone].getRollingCarpetSpeed();
			}
			if (zone[footPosYInZone][footPosXInZone].getRollingCarpetDirection()==4 && !zone[footPosYInZone][footPosXInZone].isDisabled()) {
				moveDirection -= zone[footPosYInZone][footPosXInZone].getRollingCarpetSpeed();
			}
			if (zone[footPosYInZone][footPosXInZone].getRollingCarpetDirection()==2 && !zone[footPosYInZone][footPosXInZone].isDisabled()) {
				moveVerticalDirection -= zone[footPosYInZone][footPosXInZone].getRollingCarpetSpeed();
			}
			if (zone[footPosYInZone][footPosXInZone].getRollingCarpetDirection()==1 && !zone[footPosYInZone][footPosXInZone].isDisabled()) {
				moveVerticalDirection += zone[footPosYInZone][footPosXInZone].getRollingCarpetSpeed();
			}
			
			// Slowed cells halve only the exact speed 2 to 1; other speeds, such as input plus
			// carpet, pass through unchanged.
			if (zone[footPosYInZone][footPosXInZone].isSlowed() && moveDirection==2) {
				moveDirection = 1;
			}
			if (zone[footPosYInZone][footPosXInZone].isSlowed() && moveDirection==-2) {
				moveDirection = -1;
			}
			if (zone[footPosYInZone][footPosXInZone].isSlowed() && moveVerticalDirection==2) {
				moveVerticalDirection = 1;
			}			
			if (zone[footPosYInZone][footPosXInZone].isSlowed() && moveVerticalDirection==-2) {
				moveVerticalDirection = -1;
			}			
			// Recoil replaces input with speed 3 in its own direction, but only while no attack
			// move runs. So after a melee lunge ends, the opposite recoil set with it takes over
			// and moves the player back.
			if (reculDirection!=0 && attackMoveDirection==0) {
				if (reculDirection==2) moveVerticalDirection=-3;
				if (reculDirection==1) moveVerticalDirection=3;
				if (reculDirection==4) moveDirection=-3;
				if (reculDirection==3) moveDirection=3;				
				
				if (reculCounter.next()) {
					reculDirection = 0;
				}
			}		
			// An attack move replaces input with speed 3 toward its direction until
			// attackMoveCounter.next() returns true.
			if (attackMoveDirection!=0) {
				if (attackMoveDirection==2) moveVerticalDirection=-3;
				if (attackMoveDirection==1) moveVerticalDirection=3;
				if (attackMoveDirection==4) moveDirection=-3;
				if (attackMoveDirection==3) moveDirection=3;				
				
				if (attackMoveCounter.next()) {
					attackMoveDirection = 0;
				}	
			}
			
			
			
			// Look switch 3 uses a 34x20 collision box instead of 14x10 and doubles both speeds;
			// this look also cannot use action blocks or shoot.
			if (PlayerLookManager.getHandle().getCurrentLookSwitch()==3) {
				boxXStart  = 3;
				boxXLenght = 34;
				boxYStart  = 20;
				boxYLenght = 20;
				moveDirection*=2;
				moveVerticalDirection*=2;
			} else {
				boxXStart  = 3;
				boxXLenght = 14;
				boxYStart  = 10;
				boxYLenght = 10;				
			}
			
			// The screen is 320 px, or 16 cells, wide. Past x = 180 the view scrolls instead of
			// the sprite moving, until currentZonePos reaches zoneWidth-16. currentDepl collects
			// sub-cell pixels and rolls into currentZonePos at 20. Example: 18 + 2 = 20, so
			// currentDepl becomes 0 and currentZonePos rises by 1.
			if (moveDirection>0 && x+moveDirection>180 && currentZonePos<zoneWidth-16) {
				if (checkCollision(x+moveDirection+boxXStart,y+boxYStart,boxXLenght ,boxYLenght ,collisionElements) == null) {
					currentDepl+=moveDirection;
					// Overlays placed in screen space are told the scroll amount so they keep
					// their place relative to the map.
					OptionManager.getHandle().moveX(moveDirection);
					TextGenerator.getHandle().moveX(moveDirection);
					moveLightningsX(moveDirection);
					
					SpecialEffectManager.getHandle().moveX(moveDirection);
					
					// Facing changes only for speeds 2 or 4, so slow carpet drift does not turn
					// the player, and strafing keeps the current facing.
					if (moveDirection==2 || moveDirection==4) {
						if (!strafing) actualDirection = 3;
					}
					
					if (currentDepl>=20) {
						currentDepl=0;
						currentZonePos++;	
					}
					
					if (moveWithoutRollingCarpet) {
						if (animCounter.next()) {
							PlayerLookManager.getHandle().getLook(armor!=null).getAnimCounter().next();
						}
					}
				}
			} else
			if (moveDirection<0 && x+moveDirection<120 && currentZonePos>0) {
				if (checkCollision(x+moveDirection+boxXStart,y+boxYStart,boxXLenght ,boxYLenght,collisionElements) == null) {
					OptionManager.getHandle().moveX(moveDirection);
					TextGenerator.getHandle().moveX(moveDirection);
					SpecialEffectManager.getHandle().moveX(moveDirection);
					moveLightningsX(moveDirection);
					currentDepl+=moveDirection;
					if (moveDirection==-2 || moveDirection==-4) {
						if (!strafing) actualDirection = 4;
					}
					
					if (currentDepl<=-20) {
						currentDepl=0;
						currentZonePos--;	
					}
					
					if (moveWithoutRollingCarpet) {				
						if (animCounter.next()) {
							PlayerLookManager.getHandle().getLook(armor!=null).getAnimCounter().next();
						}
					}	
				}
			} else 
			if (moveDirection!=0) {
				x+=moveDirection;
				if (moveDirection==2 || moveDirection==4) {
					if (!strafing) actualDirection = 3;
				} else
					if (moveDirection==-2 || moveDirection==-4) {
						if (!strafing) actualDirection = 4;
				}
				
				if (checkCollision(x+boxXStart,y+boxYStart,boxXLenght,boxYLenght,collisionElements) !=null) {
					x = oldX;
				}
				if (moveWithoutRollingCarpet) {
					if (animCounter.next()) {
						PlayerLookManager.getHandle().getLook(armor!=null).getAnimCounter().next();
					}
				}
			}	
			
			
			// Vertically the view is 10 cells, or 200 px. It scrolls down past y = 120 until
			// currentVerticalZonePos reaches zoneHeight-10, and up below y = 80.
			if (moveVerticalDirection>0 && y+moveVerticalDirection>120 && currentVerticalZonePos<zoneHeight-10) {
				if (checkCollision(x+boxXStart,y+moveVerticalDirection+boxYStart,boxXLenght ,boxYLenght,collisionElements) == null) {
					currentVerticalDepl+=moveVerticalDirection;
					OptionManager.getHandle().moveY(moveVerticalDirection);
					TextGenerator.getHandle().moveY(moveVerticalDirection);
					SpecialEffectManager.getHandle().moveY(moveVerticalDirection);
					moveLightningsY(moveVerticalDirection);
					if (moveVerticalDirection==2 || moveVerticalDirection==4) {
						if (!strafing) actualDirection = 1;
					}
					
					if (currentVerticalDepl>=20) {
						currentVerticalDepl=0;
						currentVerticalZonePos++;	
					}
					
					if (moveWithoutRollingCarpet) {
						if (animCounter.next()) {
							PlayerLookManager.getHandle().getLook(armor!=null).getAnimCounter().next();
						}
					}
				}
			} else
			if (moveVerticalDirection<0 && y+moveVerticalDirection<80 && currentVerticalZonePos>0) {
				if (checkCollision(x+boxXStart,y+moveVerticalDirection+boxYStart,boxXLenght ,boxYLenght,collisionElements) == null) {
					currentVerticalDepl+=moveVerticalDirection;
					OptionManager.getHandle().moveY(moveVerticalDirection);
					TextGenerator.getHandle().moveY(moveVerticalDirection);
					SpecialEffectManager.getHandle().moveY(moveVerticalDirection);
					moveLightningsY(moveVerticalDirection);
					if (moveVerticalDirection==-2 || moveVerticalDirection==-4) {
						if (!strafing) actualDirection = 2;
					}
					
					if (currentVerticalDepl<=-20) {
						currentVerticalDepl=0;
						currentVerticalZonePos--;	
					}	
					
					if (moveWithoutRollingCarpet) {
						if (animCounter.next()) {
							PlayerLookManager.getHandle().getLook(armor!=null).getAnimCounter().next();
						}
					}
				}			
			} else
				if (moveVerticalDirection!=0) {
					y+=moveVerticalDirection;
					if (moveVerticalDirection==2 || moveVerticalDirection==4) {
						if (!strafing) actualDirection = 1;
					} else 
						if (moveVerticalDirection==-2 || moveVerticalDirection==-4) {
							if (!strafing) actualDirection = 2;
						}
					
					if (checkCollision(x+boxXStart,y+boxYStart,boxXLenght,boxYLenght,collisionElements) !=null) {
						y = oldY;
					}
					
					if (moveWithoutRollingCarpet) {
						if (animCounter.next()) {
							PlayerLookManager.getHandle().getLook(armor!=null).getAnimCounter().next();
						}
					}
				}
			
			
			
			// The cell used for exits is measured at y+15, a little above the foot row used for
			// carpets.
			posXInZone = currentZonePos+(x+currentDepl+10)/20;
			posYInZone = currentVerticalZonePos+(y+currentVerticalDepl+15)/20;
			
			testCell = zone[posYInZone][posXInZone];
		
			justTeleported = false;
			
			// Stepping on an enabled exit loads the target zone at its entry id with the cell's
			// look switch; GameZoneHandler maps the zone to its file.
			if (testCell!=null) {
				if (testCell.isExit()  && !testCell.isDisabled()) {
					loadLevel(testCell.getExitZone(),GameZoneHandler.getHandle().getFileName(testCell.getExitZone()),testCell.getExitZoneEntryId(),ennManager,false,testCell.getLookSwitch());
					justTeleported = true;
				}
			}
		
			// The position goes to the server only if the scroll or screen position changed, along
			// with the armor id (0 without armor) and the current crit effect.
			if (backupCurrentDepl != currentDepl || backupCurrentVerticalDepl != currentVerticalDepl || backupCurrentZonePos != currentZonePos || backupCurrentZoneVerticalPos != currentVerticalZonePos || oldX != x || oldY != y) {
				client.notifyServerForPosition(x,y,currentZonePos,currentVerticalZonePos,actualDirection,currentDepl,currentVerticalDepl,lifeContainer.getLife(),justTeleported,armor!=null ? armor.getId() : 0, BuffManager.getHandle().getTotalCritEffect());
			}
			
			// Rebuilt after moving: this frame's action and shot checks use the new list, while
			// movement used the previous frame's list.
			collisionElements = drawBlocksAndGround();
			
			TarmakLogger.getHandle().log("Actions");
			

		
			actionBlock = null;
			
			// talkCounter runs only once started and is stepped once per frame.
			if (talkCounter.getCounter()!=0) {
				talkCounter.next();
			}
			
			// The action probe is a thin strip just outside the player on its facing side.
			// Example: facing right (3), a 20x2 strip at (x+20, y+10).
			if ((action||moreText) && PlayerLookManager.getHandle().getCurrentLookSwitch()!=3) {
				action = false;
				CollisionElement colElem = null;
				if (actualDirection==2) {
					colElem = checkCollision(x+8,y-10,2,20,collisionElements);
				} else
				if (actualDirection==1) {
					colElem = checkCollision(x+8,y+20,2,20,collisionElements);
				} else
				if (actualDirection==4) {
					colElem = checkCollision(x-16,y+10,20,2,collisionElements);
				} else
				if (actualDirection==3){
					colElem = checkCollision(x+20,y+10,20,2,collisionElements);
					
				}
				
				// Only collision elements that carry a linked object can act as action blocks, and
				// that object is cast to a zone cell.
				if (colElem!=null && colElem.getLinkedObject()!=null) {
					actionBlock = (TarmakZoneCell)colElem.getLinkedObject();
				}	
			}
			

			if (multiModelAnimCounter.next()) {
				ArrayList mobTypes = MobTypeManager.getHandle().getMobTypeList();
				for (int i=0;i<mobTypes.size();i++) {
					MobType mobType = (MobType)mobTypes.get(i);
					MobTypeManager.getHandle().get(mobType.getId()).getAnimCounter().next();
				}
				
			}
					
					
			
			
			
			
			
			// Asks for players inside the visible window: 16 columns by 10 rows from the view
			// origin, plus the sub-cell offsets.
			ennemisOnScreen = client.getEnnemis(currentZonePos,currentZonePos+16,currentVerticalZonePos,currentVerticalZonePos+10,currentDepl,currentVerticalDepl);
			
			for (int i=0;i<ennemisOnScreen.size();i++) {
				ce = (CollisionElement)ennemisOnScreen.get(i);
				MultiPlayerPosition ennemiPos = (MultiPlayerPosition)ce.getLinkedObject();
				
				// A player is drawn only if its 20x20 box overlaps the 320x200 screen and its life
				// is above 0.
				if (ce.getRect().getX()+20>0 && ce.getRect().getX()<320 && ce.getRect().getY()+20>0 && ce.getRect().getY()<200 && ennemiPos.getLife()>0) {
					MobTypeManager.getHandle().get(((MultiPlayerPosition)ce.getLinkedObject()).getSkinId()).moveAnimGif(framebuffer,ce.getRect().getX(),ce.getRect().getY(),20,20,ce.getDirection(),4);
					
					TextGenerator.getHandle().drawText(framebuffer,((MultiPlayerPosition)ce.getLinkedObject()).getName(),ce.getRect().getX()+10,ce.getRect().getY()-18,TextGenerator.COLOR_WHITE,false,TextGenerator.ALIGN_CENTER);
					
					SDLGfx.boxRGBA(framebuffer,ce.getRect().getX(),ce.getRect().getY()-4,ce.getRect().getX()+20,ce.getRect().getY()-2,255,255,255,255);
					
					// The red bar is 18 px at life 100. Example: life 50 gives 9 px of red, and
					// black fills the rest up to 19 px.
					int percentLife = ennemiPos.getLife()*18/100;
					
					SDLGfx.lineRGBA(framebuffer,ce.getRect().getX()+1,ce.getRect().getY()-3,ce.getRect().getX()+percentLife+1,ce.getRect().getY()-3,255,0,0,255);
					
					if (ennemiPos.getLife()<100) SDLGfx.lineRGBA(framebuffer,ce.getRect().getX()+percentLife+1,ce.getRect().getY()-3,ce.getRect().getX()+19,ce.getRect().getY()-3,0,0,0,255);

					
					if (ennemiPos.getArmorId()>0) ItemManager.getHandle().draw(21,ce.getRect().getX()+5,ce.getRect().getY()-25);
				}
			}
			
			
			
			for (int i=0;i<client.getCorpses().size();i++) {
				MultiplayerOption corpse = (MultiplayerOption)client.getCorpses().get(i);
				// Server positions are world pixels; subtracting the view origin in pixels gives
				// screen space. Example: corpse x 500, currentZonePos 20, currentDepl 5 gives 500
				// - 405 = 95.
				int corpsePosX = corpse.getX()-(currentZonePos*20+currentDepl);
				int corpsePosY = corpse.getY()-(currentVerticalZonePos*20+currentVerticalDepl);
				if (corpsePosX > 0 && corpsePosX<320 && corpsePosY>0 && corpsePosY<200) {
					MobTypeManager.getHandle().get(corpse.getSkin()).moveAnimGifEnnemiDead(framebuffer,corpsePosX,corpsePosY,20,20);
				}
			}
			
			
			/**************
			 * SHOOT
			 **************/

			
			
			TarmakLogger.getHandle().log("Shoot");

			
			// Pickups from the server: type 1 is a weapon whose subtype is the weapon id, type 2 a
			// consumable chosen by subtype, type 3 shoes and type 4 armor.
			options = client.getOptions();
		
			for (int i=0;i<options.size();i++) {
				MultiplayerOption o = (MultiplayerOption)options.get(i);
				

				int moPosX = o.getX()-(currentZonePos*20+currentDepl);
				int moPosY = o.getY()-(currentVerticalZonePos*20+currentVerticalDepl);
				
				if (moPosX>0 && moPosX<320 && moPosY>0 && moPosY<200) {
					
					if (o.getType()==1) {
						ItemManager.getHandle().draw(WeaponManager.getHandle().getWeapon(o.getSubType()).getSmallImageId(),moPosX+5,moPosY+5);
					} else if (o.getType()==3) {
						ItemManager.getHandle().draw(66,moPosX+5,moPosY+5);
					} else if (o.getType()==2) {
						if (o.getSubType()==1) {
							ItemManager.getHandle().draw(1,moPosX+5,moPosY+5);
						} else if (o.getSubType()==2) {
							ItemManager.getHandle().draw(6,moPosX+5,moPosY+5);
						} else if (o.getSubType()==3) {
							ItemManager.getHandle().draw(8,moPosX+5,moPosY+5);
						} else if (o.getSubType()==4) {
							ItemManager.getHandle().draw(7,moPosX+5,moPosY+5);
						} else if (o.getSubType()==5) {
							ItemManager.getHandle().draw(9,moPosX+5,moPosY+5);
						} else if (o.getSubType()==7) {
							ItemManager.getHandle().draw(63,moPosX+5,moPosY+5);
						} else if (o.getSubType()==6) {
							ItemManager.getHandle().draw(64,moPosX+5,moPosY+5);
						} else if (o.getSubType()==8) {
							ItemManager.getHandle().draw(62,moPosX+5,moPosY+5);
						}
					} else if (o.getType()==4) {
							ItemManager.getHandle().draw(21,moPosX+5,moPosY+5);
					} 
					
					// Pickup happens when the pickup's 10x10 box overlaps the player's 20x20 box;
					// the pickup must also be on screen.
					if ( (moPosX+10>x && moPosX<x+20) && (moPosY+10>y && moPosY<y+20)) {
						
						// The server is told about the pickup, and the local effect is applied in
						// the same frame.
						client.hitOption(o.getId());
						
						if (o.getType()==1) {
							Weapon foundWeapon = WeaponManager.getHandle().getWeapon(o.getSubType());
							// A weapon not yet owned is added and equipped at once, with a fresh
							// cooldown and reload. The ammo bonus below is granted either way.
							if (!player.getInventory().contains(foundWeapon)) {
								Weapon weaponToAdd = WeaponManager.getHandle().getWeapon(o.getSubType());
								player.addObject(weaponToAdd);
								weapon = weaponToAdd;
								shotCounter.setMaxCounter(weapon.getSpeed());
								reloadWeapon();							
							}
							
							if (foundWeapon.getType()==Weapon.TYPE_GUN) {
								player.setMunitionGun(player.getMunitionGun() + 18);
							}
							
							if (foundWeapon.getType()==Weapon.TYPE_SHOTGUN) {
								player.setMunitionShotgun(player.getMunitionShotgun() + 8);
							}	
							
							if (foundWeapon.getType()==Weapon.TYPE_SMG) {
								player.setMunitionSMG(player.getMunitionSMG() + 25);
							}	
							
							// Assault weapons share the SMG ammo pool.
							if (foundWeapon.getType()==Weapon.TYPE_ASSAULT) {
								player.setMunitionSMG(player.getMunitionSMG() + 25);
							}	
							
							if (foundWeapon.getType()==Weapon.TYPE_LAZER) {
								player.setMunitionLazer(player.getMunitionLazer() + 20);
							}	
							
							sct.add(foundWeapon.getName()+" found !",ScrollingTextCombat.COMBAT_TEXT,false);
						} else if (o.getType()==3) {
							InventoryObject shoe = new InventoryObject("Shoes",3);
							if (!player.getInventory().contains(shoe)) {
								player.addObject(shoe);
							}
							sct.add("Shoes found !",ScrollingTextCombat.COMBAT_TEXT,false);
						} else if (o.getType()==2) {
							
							// Heals are capped at max life, and the capped value goes to the
							// server through warnHeal so the next synchronization does not undo
							// it.
							if (o.getSubType()==1) {
								lifeContainer.setLife(lifeContainer.getLife()+10);
								if (lifeContainer.getMaxLife()<lifeContainer.getLife()) {
									lifeContainer.setLife(lifeContainer.getMaxLife());
								}
								client.warnHeal(lifeContainer.getLife());
								sct.add("10 hp !",ScrollingTextCombat.COMBAT_TEXT,false);
							} else if (o.getSubType()==7) {
								// Both boosts are Buffs with duration 3000, handled by BuffManager
								// each frame.
								Buff tempBuff = new Buff(Buff.CRIT_BOOST);
								tempBuff.setDuration(3000);
								BuffManager.getHandle().addBuff(tempBuff);
								sct.add("Crit Boost !",ScrollingTextCombat.COMBAT_TEXT,false);
							} else if (o.getSubType()==6) {
								lifeContainer.setLife(lifeContainer.getLife()+20);
								if (lifeContainer.getMaxLife()<lifeContainer.getLife()) {
									lifeContainer.setLife(lifeContainer.getMaxLife());
								}
								client.warnHeal(lifeContainer.getLife());
								sct.add("20 hp !",ScrollingTextCombat.COMBAT_TEXT,false);
							} else if (o.getSubType()==8) {
								Buff tempBuff = new Buff(Buff.SPEED_BOOST);
								tempBuff.setDuration(3000);
								BuffManager.getHandle().addBuff(tempBuff);
								sct.add("Speed Boost !",ScrollingTextCombat.COMBAT_TEXT,false);
							} else if (o.getSubType()==2) {
								player.setMunitionGun(player.getMunitionGun()+12);
								sct.add("Gun Ammo found !",ScrollingTextCombat.COMBAT_TEXT,false);
							} else if (o.getSubType()==3) {
								player.setMunitionSMG(player.getMunitionSMG()+32);
								sct.add("SMG Ammo found !",ScrollingTextCombat.COMBAT_TEXT,false);
							} else if (o.getSubType()==4) {
								player.setMunitionShotgun(player.getMunitionShotgun()+8);
								sct.add("Shotgun Ammo found !",ScrollingTextCombat.COMBAT_TEXT,false);
							} else if (o.getSubType()==5) {
								player.setMunitionLazer(player.getMunitionLazer()+20);
								sct.add("Lazer Ammo found !",ScrollingTextCombat.COMBAT_TEXT,false);
							}
						} else if (o.getType()==4) {
							// An armor pickup always gives armor id 2; it is equipped only if it
							// is not already in the inventory.
							Armor newArmor = ArmorManager.getHandle().getArmor(2);
							if (!player.getInventory().contains(newArmor)) {
								player.addObject(newArmor);
								armor = newArmor;
							}
							sct.add("Armor found !",ScrollingTextCombat.COMBAT_TEXT,false);
						}
					}
				}	
			}
			
			// All live shots, local and remote, come from the client; new local shots go out
			// through addShot.
			shots = client.getShots();
							
			// A running reload is stepped every frame until its counter returns to 0.
			if (shotReloadCounter.getCounter()!=0) {
				shotReloadCounter.next();
			}
			
			shootedThisFrame = false;
			shootedFollowerThisFrame = false;
			
			// Player position in world pixels, the same space the server uses for shots.
			int newShotX = x+(currentZonePos*20+currentDepl);
			int newShotY = y+(currentVerticalZonePos*20+currentVerticalDepl);


			// Firing needs the shoot key, no running cooldown or reload, an equipped weapon, and a
			// look switch other than 1 or 3.
			if (shoot && shotCounter.getCounter()==0 && shotReloadCounter.getCounter()==0 && weapon!=null && PlayerLookManager.getHandle().getCurrentLookSwitch()!=1 && PlayerLookManager.getHandle().getCurrentLookSwitch()!=3) {
				int recul = 0;
				MovingObjets shot = null;
				boolean isShotFired = false;
				hasShoot = true;
				shootedThisFrame = true;
				
				// With an empty clip, guns, SMG/assault and shotguns play the empty click instead
				// of firing; trip mines play no sound here.
				if (weapon.getSoundId()>=0) {
					if (weapon.getType()==Weapon.TYPE_GUN && player.getCurrentMunitionGun()<=0) {
						SoundManager.getHandle().playSound(SoundManager.EMPTY_GUN,SoundManager.CHANNEL_SHOOT);
					} else
					if ((weapon.getType()==Weapon.TYPE_ASSAULT || weapon.getType()==Weapon.TYPE_SMG) && player.getCurrentMunitionSMG()<=0) {
						SoundManager.getHandle().playSound(SoundManager.EMPTY_GUN,SoundManager.CHANNEL_SHOOT);
					} else
					if (weapon.getType()==Weapon.TYPE_SHOTGUN && player.getCurrentMunitionShotgun()<=0) {
						SoundManager.getHandle().playSound(SoundManager.EMPTY_GUN,SoundManager.CHANNEL_SHOOT);
					} else
					if (weapon.getType() != Weapon.TYPE_TRIP_MINE) {
						SoundManager.getHandle().playSound(weapon.getSoundId(),SoundManager.CHANNEL_SHOOT);
					}
				}
				
				// Gun and assault shots use clip ammo; a missile fires without checking or
				// spending ammo here.
				if ((weapon.getType()==Weapon.TYPE_GUN &&  player.getCurrentMunitionGun()>0)  || (weapon.getType()==Weapon.TYPE_ASSAULT && player.getCurrentMunitionSMG()>0) || weapon.getType()==Weapon.TYPE_MISSILE) {
					

					// The shot starts just outside the 20 px sprite on the facing side and moves 5
					// px per step that way.
					if (actualDirection==4) {
						shot = new MovingObjets(newShotX-6,newShotY+10,5,5,-5,0,0,0);
						
					} else
					if (actualDirection==3) {
						shot = new MovingObjets(newShotX+21,newShotY+10,5,5,5,0,0,0);
						
					} else 
						if (actualDirection==2) {
							shot = new MovingObjets(newShotX+8,newShotY-6,5,5,0,-5,0,0);
							
					} else 
						if (actualDirection==1) {
							shot = new MovingObjets(newShotX+8,newShotY+21,5,5,0,5,0,0);
					} 
					shot.setDirection(actualDirection);
					shot.setWeaponType(weapon.getId());
					// The shot is tagged with this client's id so the server knows who fired it.
					shot.setMultiplayerShootedFrom(client.getClientId());
					
					// With a grenade launcher, each time shotGrenadeLauncher.next() returns true
					// the shot is re-typed as weapon 15.
					if (weapon.isHasGrenadeLauncher() && shotGrenadeLauncher.next()) {
						shot.setWeaponType(15);
					}
					
					shot.setDirection(actualDirection);
					
					client.addShot(shot);
					
					recul = 0;
					if (weapon.getType()==Weapon.TYPE_GUN) player.setCurrentMunitionGun(player.getCurrentMunitionGun()-1);
					if (weapon.getType()==Weapon.TYPE_ASSAULT) player.setCurrentMunitionSMG(player.getCurrentMunitionSMG()-1);
					// An empty clip triggers a reload. Stepping the reload counter off 0 keeps the
					// firing gate closed, while the check above the gate keeps stepping it each frame
					// until it is back at 0.
					if ((player.getCurrentMunitionGun()==0&& weapon.getType()==Weapon.TYPE_GUN) || (player.getCurrentMunitionSMG()==0 && weapon.getType()==Weapon.TYPE_ASSAULT)) {
						reloadWeapon();
						shotReloadCounter.next();
					}
					
					isShotFired = true;
					
				} else
				if (weapon.getType()==Weapon.TYPE_SHOTGUN &&  player.getCurrentMunitionShotgun()>0) {
					
					// A shotgun blast is 9 pellets with forward speed 4 and sideways speed from -4
					// to +4, fanning across the facing direction.
					if (actualDirection==4) {
						for (int i=0;i<9;i++) {
							shot = new MovingObjets(newShotX-8,newShotY+10,5,5,-4,-4+i,0,3);
							shot.setDirection(actualDirection);
							shot.setMultiplayerShootedFrom(client.getClientId());
							shot.setWeaponType(weapon.getId());
							client.addShot(shot);
						}
					} else
					if (actualDirection==3) {
						for (int i=0;i<9;i++) {
							shot = new MovingObjets(newShotX+28,newShotY+10,5,5,4,-4+i,0,3);
							shot.setDirection(actualDirection);
							shot.setMultiplayerShootedFrom(client.getClientId());
							shot.setWeaponType(weapon.getId());
							client.addShot(shot);
						}
					} else 
						if (actualDirection==2) {
							for (int i=0;i<9;i++) {
								shot = new MovingObjets(newShotX+8,newShotY-8,5,5,-4+i,-4,3,0);
								shot.setDirection(actualDirection);
								shot.setMultiplayerShootedFrom(client.getClientId());
								shot.setWeaponType(weapon.getId());
								client.addShot(shot);
							}
					} else 
						if (actualDirection==1) {
							for (int i=0;i<9;i++) {
								shot = new MovingObjets(newShotX+8,newShotY+28,5,5,-4+i,4,3,0);
								shot.setDirection(actualDirection);
								shot.setMultiplayerShootedFrom(client.getClientId());
								shot.setWeaponType(weapon.getId());
								client.addShot(shot);
							}
					} 
					// The whole 9-pellet blast uses one shell.
					player.setCurrentMunitionShotgun(player.getCurrentMunitionShotgun()-1);
					isShotFired = true;
					if (player.getCurrentMunitionShotgun()==0) {
						reloadWeapon();
						shotReloadCounter.next();
					}
				} else
				if (weapon.getType()==Weapon.TYPE_SMG &&  player.getCurrentMunitionSMG()>0) {
					
		

					if (actualDirection==4) {
						// (int)(random*4)-2 gives a sideways drift of -2 to +1 per SMG bullet.
						shot = new MovingObjets(newShotX-6,newShotY+10,5,5,-5,(int) (Math.random() * 4) - 2,0,1);
					} else
					if (actualDirection==3) {
						shot = new MovingObjets(newShotX+21,newShotY+10,5,5,5,(int) (Math.random() * 4) - 2,0,1);
						
					} else 
						if (actualDirection==2) {
							shot = new MovingObjets(newShotX+8,newShotY-6,5,5,(int) (Math.random() * 4) - 2,-5,1,0);
					} else 
						if (actualDirection==1) {
							shot = new MovingObjets(newShotX+8,newShotY+21,5,5,(int) (Math.random() * 4) - 2,5,1,0);
					}
					shot.setDirection(actualDirection);
					shot.setWeaponType(weapon.getId());
					shot.setMultiplayerShootedFrom(client.getClientId());
					client.addShot(shot);
					
					
					recul = 0;
					player.setCurrentMunitionSMG(player.getCurrentMunitionSMG()-1);
					if (player.getCurrentMunitionSMG()==0) {
						reloadWeapon();
						shotReloadCounter.next();
					}
					isShotFired = true;
				} else 
					if ((weapon.getType()==Weapon.TYPE_LAZER || weapon.getType()==Weapon.TYPE_ASSAULT_LAZER ) && player.getCurrentMunitionLazer()>0) {
						
						if (actualDirection==4) {
							// Laser shots start 5 px from the sprite edge across the direction of
							// fire, where bullets start at 10 px.
							shot = new MovingObjets(newShotX-6,newShotY+5,5,5,-5,0,0,0);
							
						} else
						if (actualDirection==3) {
							shot = new MovingObjets(newShotX+21,newShotY+5,5,5,5,0,0,0);
							
						} else 
							if (actualDirection==2) {
								shot = new MovingObjets(newShotX+5,newShotY-6,5,5,0,-5,0,0);
								
						} else 
							if (actualDirection==1) {
								shot = new MovingObjets(newShotX+5,newShotY+21,5,5,0,5,0,0);
								
						} 
						shot.setDirection(actualDirection);
						shot.setWeaponType(weapon.getId());
						shot.setMultiplayerShootedFrom(client.getClientId());
						client.addShot(shot);
						
						
				
						recul = 0;
						player.setCurrentMunitionLazer(player.getCurrentMunitionLazer()-1);
						if (player.getCurrentMunitionLazer()==0) {
							reloadWeapon();
							shotReloadCounter.next();
						}
					} else {
					// The melee weapon fires a 20x30 hit box that moves 3 px per step and is
					// limited by a melee counter sized from the weapon's range. It also starts a
					// lunge toward the facing and an opposite recoil of the same length.
					if (weapon.getType()==Weapon.TYPE_CORPSE) {
						
						if (actualDirection==4) {
							shot = new MovingObjets(newShotX-20,newShotY,20,30,-3,0,0,0);
							
						} else
						if (actualDirection==3) {
							shot = new MovingObjets(newShotX+20,newShotY,20,30,3,0,0,0);
							
						} else 
							if (actualDirection==2) {
								shot = new MovingObjets(newShotX,newShotY-20,30,20,0,-3,0,0);
								
						} else 
							if (actualDirection==1) {
								shot = new MovingObjets(newShotX,newShotY+20,30,20,0,3,0,0);
						} 
						shot.setMelee(true);
						shot.setDirection(actualDirection);
						shot.getMeleeCounter().setMaxCounter(weapon.getRangeAttackMove());
						shot.getMeleeCounter().reset();
						shot.setMultiplayerShootedFrom(client.getClientId());
						shot.setWeaponType(weapon.getId());
						client.addShot(shot);
						
						
						recul = 0;
						attackMoveDirection = actualDirection;
						attackMoveCounter.setMaxCounter(weapon.getRangeAttackMove());
						attackMoveCounter.reset();
						// Recoil is the opposite of facing: up (2) gives down (1), down gives up,
						// left (4) gives right (3), and right gives left.
						reculDirection = (actualDirection==2) ? 1 : (actualDirection==1) ? 2 : (actualDirection==4) ? 3 : 4;
						reculCounter.setMaxCounter(attackMoveCounter.getMaxCounter());
						reculCounter.reset();
						
						
					}}
					
				// Pushes the player away from the facing by recul pixels and undoes the push if
				// the 20x20 box would overlap anything.
				int tempOldX = x; int tempOldY = y;
				if (actualDirection==4) x+=recul;
				if (actualDirection==3) x-=recul;
				if (actualDirection==2) y+=recul;
				if (actualDirection==1) y-=recul;
					
				if (checkCollision(x,y,20,20,collisionElements) !=null) {
					x = tempOldX;
					y = tempOldY;
				}
				
				int xDirection = 1;
				if (actualDirection == 3 || actualDirection == 1) xDirection = -1;
				// Muzzle particles appear only when a projectile was actually fired; xDirection is
				// -1 when facing right or down.
				if (isShotFired)ParticleManager.getHandle().generateGunParticles(x,y,xDirection);
				
				// A speed buff sets the cooldown counter straight to its value; otherwise next()
				// starts the cooldown from 0.
				if (BuffManager.getHandle().getTotalSpeedEffect()>0) {
					shotCounter.setCounter(BuffManager.getHandle().getTotalSpeedEffect());
				} else {
					shotCounter.next();
				}
			}
			

			
			
			hitByShot = false;
			for (int i=0;i<shots.size();i++) {
				MovingObjets shot = (MovingObjets)shots.get(i);
				
				// Melee shots are drawn as a flash animation whose row is the shot's direction
				// minus one; other shots use a single image chosen by weapon type.
				if (shot.isMelee()) {
					int shotPosX = shot.getX()-(currentZonePos*20+currentDepl);
					int shotPosY = shot.getY()-(currentVerticalZonePos*20+currentVerticalDepl);
					if (shotPosX>0 && shotPosX<320 && shotPosY>0 && shotPosY<200) {
						flashionSprite[WeaponManager.getHandle().getWeapon(shot.getWeaponType()).getFlashion()].moveAnimGif(framebuffer,shotPosX,shotPosY,20,20,1,4,shot.getDirection()-1);
					}
				} else {
					switch (WeaponManager.getHandle().getWeapon(shot.getWeaponType()).getType()) {
					case 2:
						imageNum = 160;
						break;
					case 4:
					case 6:
						if (shot.getDirection()==2) imageNum = 117;
						else if (shot.getDirection()==3) imageNum = 119;
						else if (shot.getDirection()==1) imageNum = 121;
						else if (shot.getDirection()==4) imageNum = 123;						
						break;
					case 15:
						if (shot.getDirection()==2) imageNum = 50;
						else if (shot.getDirection()==3) imageNum = 52;
						else if (shot.getDirection()==1) imageNum = 54;
						else if (shot.getDirection()==4) imageNum = 56;						
						r1=240;
						g1=231;
						b1=72;
						r2=226;
						g2=221;
						b2=128;
						r3=220;
						g3=220;
						b3=190;						
						
						
						
						break;
					default:
						imageNum = 33;
					break;
					}
					// Shots are converted from world to screen pixels and drawn only if their
					// corner lies on screen.
					int shotPosX = shot.getX()-(currentZonePos*20+currentDepl);
					int shotPosY = shot.getY()-(currentVerticalZonePos*20+currentVerticalDepl);
					if (shotPosX>0 && shotPosX<320 && shotPosY>0 && shotPosY<200) {
						ItemManager.getHandle().draw(imageNum,shotPosX,shotPosY);
					}
				}
			} 
			

			
			// A running cooldown advances once per frame until it is back at 0, which reopens the
			// firing gate.
			if (shotCounter.getCounter()>0) {
				shotCounter.next();
			}
			

			
			boolean tryNextAction = true;
			// An action block triggers only when enabled, and a shoot-activable block only when
			// hitByShot is set. A block with a non-zero sold id opens the vendor next frame, with
			// its sound if one is set.
			if ((actionBlock!=null && !actionBlock.isDisabled()  && ((!hitByShot && !actionBlock.isShootActivable()) || (hitByShot && actionBlock.isShootActivable())))) {
				
				if (actionBlock.getType()==TarmakZoneCell.BLOCK) {
					
					if (actionBlock.getSelledId()!=0 && tryNextAction) {
						if (actionBlock.getSoundKey() !=null && !actionBlock.getSoundKey().equals("")) {
							SoundManager.getHandle().playExternalSound(actionBlock.getSoundKey());
						}
						isVendor = actionBlock.getSelledId();	
					}
				} 
			}
			
			// manageExplosion is given this frame's on-screen enemy list.
			ParticleManager.getHandle().manageParticles();
			manageExplosion(ennemisOnScreen);
			
			TarmakLogger.getHandle().log("Render");
			
			// Draw order sets layering: pickups, the local player, particles, foreground blocks
			// over the player, effects, combat text, then the HUD.
			OptionManager.getHandle().draw(framebuffer);
			
			MobTypeManager.getHandle().get(ennemiSkinId).moveAnimGif(framebuffer,x,y,20,20,actualDirection,4);
			
			
			ParticleManager.getHandle().drawParticles(framebuffer);
			
			drawForegroundBlocks();
			
			SpecialEffectManager.getHandle().draw(framebuffer);
			
			sct.render(framebuffer,x+8,y);
			
			lifeContainer.draw(armor,player.getMana());
			
			if (weapon!=null) ItemManager.getHandle().draw(weapon.getSmallImageId(),5,20);
			
			ItemManager.getHandle().draw(6,120,5);
			ItemManager.getHandle().draw(7,170,5);
			ItemManager.getHandle().draw(8,220,5);
			ItemManager.getHandle().draw(9,270,5);
			// Each ammo counter reads clip:reserve next to its type's icon.
			TextGenerator.getHandle().drawText(framebuffer,player.getCurrentMunitionGun()+":"+(player.getMunitionGun()),132,2,TextGenerator.COLOR_WHITE);
			TextGenerator.getHandle().drawText(framebuffer,player.getCurrentMunitionShotgun()+":"+(player.getMunitionShotgun()),182,2,TextGenerator.COLOR_WHITE);
			TextGenerator.getHandle().drawText(framebuffer,player.getCurrentMunitionSMG()+":"+(player.getMunitionSMG()),232,2,TextGenerator.COLOR_WHITE);
			TextGenerator.getHandle().drawText(framebuffer,player.getCurrentMunitionLazer()+":"+(player.getMunitionLazer()),282,2,TextGenerator.COLOR_WHITE);
			TextGenerator.getHandle().render(framebuffer);
			
			// Each statistics line holds a name and a frag count as text; the sort puts the most
			// frags first.
			ArrayList statistics = client.getStatistics();
			Object[] statisticsArray = statistics.toArray();
			Arrays.sort(statisticsArray,statComp);
			statistics = new ArrayList(Arrays.asList(statisticsArray));
			for (int i=0;i<statistics.size();i++) {
				ArrayList statLine = (ArrayList)statistics.get(i);
				TextGenerator.getHandle().drawText(framebuffer,(String)statLine.get(0),250,10+i*8,TextGenerator.COLOR_WHITE,false,TextGenerator.ALIGN_LEFT);
				TextGenerator.getHandle().drawText(framebuffer,(String)statLine.get(1),318,10+i*8,TextGenerator.COLOR_WHITE,false,TextGenerator.ALIGN_RIGHT);
			}
			
			// The lead sounds play only when the leader changes. oldFirstPlayer remembers the last
			// leader seen, so a steady lead plays nothing.
			if (((String)((ArrayList)statistics.get(0)).get(0)).equals(name) && !oldFirstPlayer.equals(name)) {
				SoundManager.getHandle().playSound(SoundManager.TAKEN_THE_LEAD,SoundManager.CHANNEL_DIE);
				oldFirstPlayer = name;
			} else if (!((String)((ArrayList)statistics.get(0)).get(0)).equals(name) && oldFirstPlayer.equals(name)) {
				SoundManager.getHandle().playSound(SoundManager.LOST_THE_LEAD,SoundManager.CHANNEL_DIE);
				oldFirstPlayer = (String)((ArrayList)statistics.get(0)).get(0);
			}
			
			BuffManager.getHandle().manageBuffs(lifeContainer);
			// Buff icons start below the scoreboard, which takes 8 px per line.
			BuffManager.getHandle().draw(framebuffer,statistics.size()*8+5);
			
			framebuffer.blitSurface(videoSurface);

			videoSurface.flip();
			
			// Synchronization happens after the frame is shown, so the client's values read below
			// are used in this frame's reconciliation.
			client.synchronizeWithServer();
			
			// The drop between local and server life goes through hit so armor and combat text
			// react. Example: local 80, server 65 gives a hit of 15. The server value is then
			// written back, so local life always ends the frame matching the server.
			int diff = lifeContainer.getLife() - client.getLife();
			
			lifeContainer.hit(diff,armor,player,sct);
			
			if (lifeContainer.isArmorDestroyed())  {
				armor = null;
			}	

			lifeContainer.setLife(client.getLife());

			// Money credited by the server is added once and the client's pending amount is
			// cleared.
			if (client.getToAddMoney()>0) {
				player.setMoney(player.getMoney()+client.getToAddMoney());
				client.setToAddMoney(0);
			}
			
			// Death is detected only from server life, so the dead branch starts on the next
			// frame.
			if (lifeContainer.getLife()<=0) {
				isPlayerDead=true;
			}

			// Special effect animations step whenever specialEffectsCounter.next() returns true.
			if (specialEffectsCounter.next()) {
				SpecialEffectManager.getHandle().nextAnim();
			}
			
		}
		
		// Reached only when running turns false.
		client.disconnect();
		
		framebuffer.freeSurface(); 
		
		SDLMain.quit();
		
		System.exit(0);
	}
	
	/**
	 * Starts empty, so the first frame in which this player leads plays the lead sound.
	 */
	String oldFirstPlayer = "";
	StatisticsComparator statComp = new StatisticsComparator();
	/**
	 * Scratch fields reused by every compare call.
	 */
	ArrayList stat1=null;ArrayList stat2=null;
	int frag1; int frag2;
	// Orders statistic lines by frag count (second column), highest first
	class StatisticsComparator  implements Comparator {
		/**
		 * Parses the second column of each line as an integer frag count. Example: "12" against
		 * "7" returns -1, so 12 comes first. Equal counts return 0, and because Arrays.sort on
		 * objects is stable, tied lines keep the client's order.
		 */
		public int compare(Object o1,Object o2){
			stat1 = (ArrayList)o1;
			stat2 = (ArrayList)o2;
			
			frag1 = Integer.parseInt((String)stat1.get(1));
			frag2 = Integer.parseInt((String)stat2.get(1));
			
			
			if (frag1==frag2) return 0;
			return frag1>frag2 ? -1 : 1;
		}
	}
	

	/**
	 * Supported arguments are windowed, nointro, english and francais; any other argument is the
	 * server's address, and without one the client searches for a server. The player's name is the
	 * system property tarmak.name (default Player); the skin is mob type 1 of conf/mobs.xml.
	 */
	public static void main(String[] args) {
		TarmakMulti game = null;
		try {
			boolean windowed = false;
			boolean intro = true;
			int language = 1;
			String serverIp = null;
			// An argument outside the four keywords becomes serverIp, and the last such argument
			// wins. english and francais set language 1 or 2, with 1 as the default.
			for (int i=0;i<args.length;i++) {
				if (!Arrays.asList("windowed","nointro","english","francais").contains(args[i])) serverIp = args[i];
				if ("windowed".equals(args[i])) windowed = true;
				if ("nointro".equals(args[i])) intro = false;
				if ("english".equals(args[i])) language = 1;
				if ("francais".equals(args[i])) language = 2;
			}
			// Every player built by main uses skin "1", and only the name can differ.
			game = new TarmakMulti(System.getProperty("tarmak.name","Player"),"1");
			
			game.init(windowed);
			
			game.run(intro,language,serverIp);

		} catch (Exception e) {
			// Appends a timestamp and the full stack trace to Error.log, then also prints the
			// trace. A failure while writing the log is ignored.
			try {
				FileWriter fw = new FileWriter("Error.log",true);
				String errorString = new Date(System.currentTimeMillis())+" : Error :";
				StringWriter sw = new StringWriter();
				PrintWriter pw = new PrintWriter(sw);
				e.printStackTrace(pw);
				errorString += sw.toString();
				fw.write(errorString);
				fw.flush();
				pw.close();
				sw.close();
				fw.close();
				e.printStackTrace();

			} catch (IOException ioException) {}
			
		}
	}

}
