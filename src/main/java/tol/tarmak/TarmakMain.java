/*
 * Runs one game session: a save-slot menu that loads a slot or starts a new game, then a loop that
 * draws one frame per pass until running turns false, then SDL shutdown. Each pass reads input
 * through manageEvents and hands the frame to a full-screen mode (inventory, vendor, quest log,
 * map, stats, teleport or death) when one is active. Otherwise it moves and scrolls the player,
 * spawns and updates enemies, resolves shots, thrown objects and trip mines, applies the faced
 * block's action, picks up options, then draws scene and HUD and blits the framebuffer to
 * videoSurface. Shared state lives in inherited fields (zone grid, scroll position
 * currentZonePos/currentDepl, player screen position x,y) and in singleton managers reached
 * through getHandle(). The local shots and throwed lists are recreated after an exit, a door or a
 * respawn reloads a level. main reads Tarmak.properties, configures the instance, calls init
 * before run, and appends any uncaught Exception or Error to Error.log.
 */
package tol.tarmak;

import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Date;
import java.util.StringTokenizer;

import sdljava.SDLException;
import sdljava.SDLMain;
import sdljava.event.SDLEvent;

import sdljavax.gfx.SDLGfx;

import tol.utils.ArmorManager;
import tol.utils.BalisticManager;
import tol.utils.Buff;
import tol.utils.BuffManager;
import tol.utils.CollisionElement;
import tol.utils.Counter;
import tol.utils.Dot;
import tol.utils.DropParticlesManager;
import tol.utils.Ennemi;
import tol.utils.GameZoneHandler;
import tol.utils.GlobalCellModifier;
import tol.utils.GlobalIdTester;
import tol.utils.InventoryObject;
import tol.utils.ItemManager;
import tol.utils.LifeContainer;
import tol.utils.Lightning;
import tol.utils.MobType;
import tol.utils.MobTypeManager;
import tol.utils.MovingObjets;
import tol.utils.NpcManager;
import tol.utils.Option;
import tol.utils.OptionManager;
import tol.utils.ParticleManager;
import tol.utils.PlayerLookManager;
import tol.utils.PropertyFileReader;
import tol.utils.QuestManager;
import tol.utils.SaveManager;
import tol.utils.SaveSlot;
import tol.utils.ScrollingTextCombat;
import tol.utils.SoundManager;
import tol.utils.SpecialEffectManager;
import tol.utils.Sprite;
import tol.utils.TarmakLogger;
import tol.utils.TarmakRandom;
import tol.utils.TarmakZoneCell;
import tol.utils.TextGenerator;
import tol.utils.Weapon;
import tol.utils.WeaponManager;
import tol.utils.WorldObjectsManager;

/**
 * Game entry point built on the state inherited from TarmakAncestor: run drives the whole session
 * and main configures and starts one instance.
 */
public class TarmakMain extends TarmakAncestor{
	/**
	 * language goes to setLang and to NpcManager before any text is fetched. intro decides whether
	 * the intro music, intro() and presentationScreen play first, and whether ending() runs once
	 * the loop stops. Returns after freeing framebuffer and tempSurface and quitting SDL. The NPC
	 * ending sequence leaves through System.exit from inside the loop instead, and SDLException
	 * thrown by drawing propagates to main.
	 */
	public void run(boolean intro,int language) throws SDLException {
		super.setLang(language);
		
		// Frames left in the white-out after a flash grenade or a fireball lands; set to 10 and
		// counted down by the fill near the end of each frame.
		int flashBomb = 0;
		
		// Collision elements of the enemies drawn last frame, rebuilt by drawEnnemis each pass.
		// Movement this frame is checked against the previous frame's list because it runs before
		// the redraw.
		ArrayList ennemisOnScreen = new ArrayList();
		ArrayList collisionElements = new ArrayList();
		
		// Live projectiles and thrown objects. Both are replaced with empty lists whenever a
		// respawn, exit or door reloads a level, so nothing from the old zone keeps flying.
		ArrayList shots = new ArrayList();
		ArrayList throwed = new ArrayList();
		
		// Block the player acts on this frame, either the one found by the facing probe or a
		// shoot-activable block hit by a shot, with its screen coordinates for placing text.
		TarmakZoneCell actionBlock = null;
		
		int actionBlockX = 0;
		int actionBlockY = 0;
		
		// Enemy element overlapping the player's contact box this frame, or null.
		CollisionElement ennCollision = null;
		
		Option newOption = null;
		
		// True when the player pressed a direction this frame, captured before rolling carpets add
		// their speed, so carpets move the player without advancing the walk animation.
		boolean moveWithoutRollingCarpet = false;
		
		// Death sequence state. deadPhase steps 0 spin, 1 fall animation, 2 medic walks in, 3
		// revival sparks, 4 white flash then respawn. deadTurnCounter is the sprite row shown
		// during the spin, deadTurnNumCounter counts full turns, and rezzCounter counts spark and
		// flash frames.
		boolean isDeadStart = true;
		int deadPhase = 0;
		int deadRezzerX = 0;
		int deadRezzerY = 0;
		int rezzLightX1 = 0;
		int rezzLightX2 = 0;
		int rezzLightX3 = 0;
		int rezzCounter = 0;
		int deadTurnCounter = 1;
		int deadTurnNumCounter = 0;
		
		// hitByShot is set when a player shot hits a shoot-activable block. Such a block then runs
		// its action the same way a facing block does with the action key.
		boolean hitByShot = false;
		boolean continueTestShoot = false;
		
		// The one placed detonator charge, if any. A second alternate fire explodes it, and every
		// level load clears it so a charge never carries into another zone.
		MovingObjets detonator = null;
		
		// Text, anchor position and NPC id for the blocking dialogue loop that runs after the
		// frame is shown.
		String talkString = null;
		int talkX = 0;
		int talkY = 0;
		int talkNpcId = 0;
		
		// startTime is the inherited session start, taken before the intro plays.
		startTime = System.currentTimeMillis();
		
		long imagesRendered = 0;
		
		// Initialises the NPC text source with the chosen language before the slot menu looks up
		// its CODE_STRING texts.
		NpcManager.getHandle(language);
		
		TarmakLogger.getHandle().log("Intro");
		
		// The intro music id is stored in musicId as well as played. presentationScreen runs only
		// when intro() returns true.
		if(intro){
			SoundManager.getHandle().playMusic(SoundManager.MUSIC_INTRO);
			musicId = SoundManager.MUSIC_INTRO;
			if(intro()){
				presentationScreen();
			}
		}
		TarmakLogger.getHandle().log("Start run");
		
		// Shot sprites used by the shots loop: shotSprite for ordinary player bullets, shot2Sprite
		// for shotgun pellets.
		Sprite shotSprite = new Sprite(framebuffer,"images/shot1.gif",0);
		Sprite shot2Sprite = new Sprite(framebuffer,"images/shot2.gif",0);
		new Sprite(framebuffer,"images/shot3.gif",0);
		new Sprite(framebuffer,"images/shot4.gif",0);
		
		// Grenade sprite; its animation counter is advanced once per frame before the thrown
		// objects are drawn.
		Sprite grenade = new Sprite(framebuffer,"images/grenade.gif",3);
		
		// Follower and death-sequence sprites: thrower, hacker and shade are follower types 1, 3
		// and 2, the Shoot variants are shown during a follower throw, and deadRezzer is the medic
		// of the death sequence.
		Sprite hacker = new Sprite(framebuffer,"anims/hacker.gif",3);
		Sprite thrower = new Sprite(framebuffer,"anims/thrower.gif",3);
		Sprite shade = new Sprite(framebuffer,"anims/shade.gif",3);
		Sprite shadeShoot = new Sprite(framebuffer,"anims/shadeShoot.gif",3);
		Sprite throwerShoot = new Sprite(framebuffer,"anims/throwerShoot.gif",3);
		Sprite deadRezzer = new Sprite(framebuffer,"anims/medic.gif",3);
		
		// Muzzle-flash sprites indexed by weapon.getFlashion(), so that value must be 0, 1 or 2.
		flashionSprite = new Sprite[3];
		flashionSprite[0] = new Sprite(framebuffer,"anims/flashion.gif",3);
		flashionSprite[1] = new Sprite(framebuffer,"anims/flashion2.gif",3);
		flashionSprite[2] = new Sprite(framebuffer,"anims/flashion3.gif",3);
		
		// Idle smoke animation shown when paused, index 0 without armor and 1 with armor.
		heroSmoke = new Sprite[2];
		heroSmoke[0] = new Sprite(framebuffer,"anims/heroSmoke.gif",3);
		heroSmoke[1] = new Sprite(framebuffer,"anims/heroSmokearmor.gif",3);
		
		// A fresh life container of 100 and no weapon. Saved games are loaded afterwards, so these
		// defaults only remain for a new game.
		lifeContainer = new LifeContainer(framebuffer,100);
		//Default
		weapon = null;
		
		// New-game defaults: empty ammo reserves and 10 money.
		player.setMunitionGun(0);
		player.setMunitionShotgun(0);
		player.setMunitionSMG(0);
		player.setMunitionLazer(0);
		player.setMoney(10);
		
		
		PlayerLookManager.getHandle().changeLook(PlayerLookManager.BASE_LOOK);
		
		// Key repeat with a 10 ms delay and 10 ms interval, so a held direction keeps producing
		// events for the menu and for movement.
		SDLEvent.enableKeyRepeat(10,10);
		//Load game
		manageEvents();
		somethingMovedOnPopup =true;
		inventoryAction = 0;
		multiChoiceSelected = 0;
		
		// Save-slot menu: loops until a slot is confirmed or running turns false, redrawing only
		// when somethingMovedOnPopup is set.
		while(multichoiceNotSelected && running){
			manageEvents();
			
			if(somethingMovedOnPopup){
				somethingMovedOnPopup = false;
				
				framebuffer.fillRect(0);
				
				// Five slots, each a 35-px box on a 38-px pitch starting at y 5. An active slot
				// shows look, zone name, save date, level, money, mode tag and play time; an empty
				// one shows CODE_STRING20.
				for (int i = 0; i < 5; i++) {
					SaveSlot ss = SaveManager.getHandle().getSlot(i);
					
					TextGenerator.getHandle().drawBox(framebuffer,20,i*38+5,280,35,true);
					
					if(ss.isActive()){
						PlayerLookManager.getHandle().getLook(ss.getLookType()).moveAnimGif(framebuffer,22,i*38+8,20,20,1,4);
						// Screen names that start with ZONE_ are text keys and are translated
						// through NpcManager; other names are shown as stored.
						String zoneNameToShow = GameZoneHandler.getHandle().getScreenName(ss.getZoneScreen());
						if(zoneNameToShow.startsWith("ZONE_")){
							zoneNameToShow = NpcManager.getHandle().getText(zoneNameToShow);
						}
						TextGenerator.getHandle().drawText(framebuffer,zoneNameToShow,25,i*38+25,TextGenerator.COLOR_WHITE);
						TextGenerator.getHandle().drawText(framebuffer,ss.getDate(),295,i*38+10,TextGenerator.COLOR_WHITE,false,TextGenerator.ALIGN_RIGHT);
						
						TextGenerator.getHandle().drawText(framebuffer,NpcManager.getHandle().getText("CODE_STRING19")+" "+ss.getLevel(),45,i*38+10,TextGenerator.COLOR_WHITE,false,TextGenerator.ALIGN_LEFT);
						
						TextGenerator.getHandle().drawText(framebuffer,""+ss.getMoney()+" $",170,i*38+10,TextGenerator.COLOR_WHITE,false,TextGenerator.ALIGN_RIGHT);
						// Game mode 1 is the one a new game gets when HARD is chosen, so only
						// those saves are tagged.
						if(ss.getGameMode()==1){
							TextGenerator.getHandle().drawText(framebuffer,"HARD MODE",160,i*38+3,TextGenerator.COLOR_WHITE,false,TextGenerator.ALIGN_CENTER);
						}
						
						// Play time in ms split into hours, minutes and seconds with integer
						// division. For 3,725,000 ms: 3725 s, 62 minutes with 5 s left, then 1
						// hour with 2 minutes left, shown without zero padding as 1:2:5.
						long timeInSec = ss.getTotalTimeInGame()/1000;
						
						int minits = (int)Math.floor(timeInSec/60);
						timeInSec = timeInSec-minits*60;
						
						int hours = (int)Math.floor(minits/60);
						minits = minits-hours*60;
						
						
						TextGenerator.getHandle().drawText(framebuffer,""+hours+":"+minits+":"+timeInSec,295,i*38+25,TextGenerator.COLOR_WHITE,false,TextGenerator.ALIGN_RIGHT);
					}else{
						
						TextGenerator.getHandle().drawText(framebuffer,NpcManager.getHandle().getText("CODE_STRING20"),160,i*38+15,TextGenerator.COLOR_WHITE,false,TextGenerator.ALIGN_CENTER);
					}
					
					// Two small white triangles at x 12 to 14 and 305 to 307 mark the selected
					// row, pointing inward at the box.
					if(multiChoiceSelected==i){
						SDLGfx.lineRGBA(framebuffer,12,i*38+15+4,12,i*38+15+8,255,255,255,255);
						SDLGfx.lineRGBA(framebuffer,13,i*38+15+5,13,i*38+15+7,255,255,255,255);
						SDLGfx.pixelRGBA(framebuffer,14,i*38+15+6,255,255,255,255);
							
						SDLGfx.lineRGBA(framebuffer,307,i*38+15+4,307,i*38+15+8,255,255,255,255);
						SDLGfx.lineRGBA(framebuffer,306,i*38+15+5,306,i*38+15+7,255,255,255,255);
						SDLGfx.pixelRGBA(framebuffer,305,i*38+15+6,255,255,255,255);
				}
					
				}
			}
			
			
			// The selection only moves while keyDownCounter reads 0. Any nonzero value is advanced
			// every frame below, so a held key steps one slot per cycle of that counter instead of
			// every frame. Index stays within 0 to 4.
			if(moveVerticalDirection<0 && keyDownCounter.getCounter()==0){
				if(multiChoiceSelected>0){
					multiChoiceSelected--;
				}	
				keyDownCounter.next();	
				somethingMovedOnPopup = true;
			}
			if(moveVerticalDirection>0 && keyDownCounter.getCounter()==0){
				if(multiChoiceSelected<4){
					multiChoiceSelected++;
				}
				keyDownCounter.next();	
				somethingMovedOnPopup = true;
			}
			if(keyDownCounter.getCounter()!=0){
				keyDownCounter.next();
			}
			
			// inventoryAction 5, set by manageEvents, confirms the highlighted slot. gameName
			// becomes slot0 to slot4 and is the name save() later writes to.
			if(inventoryAction==5){
				multichoiceNotSelected = false;
				gameName = "slot"+multiChoiceSelected;
				if(SaveManager.getHandle().getSlot(multiChoiceSelected).isActive()){
					// load runs first. currentLevelName and currentLevelId are read only after it
					// returns, so loadLevel gets the values load left behind.
					load(gameName);
					loadLevel(SaveManager.getHandle().getSlot(multiChoiceSelected).getZoneScreen(),currentLevelName,currentLevelId,ennManager,true,PlayerLookManager.LOOK_SWITCH_NORMAL);
				}else{
					// Empty slot: starts a new game. The flag is raised again while the mode menu
					// runs and cleared once a mode is chosen.
					multichoiceNotSelected = true;
					//New game
					
					
					ArrayList modeList = new ArrayList();
					modeList.add("NORMAL");
					modeList.add("HARD");
					
					String choice = multichoice(modeList);
					
					// NORMAL maps to gameMode 2 and any other choice to 1, the value the slot list
					// tags as HARD MODE.
					if(choice.equals("NORMAL")){
						gameMode = 2;
					}else{
						gameMode = 1;
					}
					
					multichoiceNotSelected = false;
					// A new game plays the intro cinematic and the tutorial, then loads the start
					// zone with entry id -1.
					introCinematic();
					tutorial(language);
					loadLevel(GameZoneHandler.getHandle().getStartZoneName(),GameZoneHandler.getHandle().getFileName(GameZoneHandler.getHandle().getStartZoneName()),-1,ennManager,true,PlayerLookManager.LOOK_SWITCH_NORMAL);
				}
			}
			
			// Each menu frame is drawn into framebuffer, copied to videoSurface and flipped, then
			// paced by limitSpeed.
			framebuffer.blitSurface(videoSurface); 
			videoSurface.flip();
			limitSpeed();
		}
		
		// Restored to true so later uses of this flag start from the not-selected state.
		multichoiceNotSelected = true;
		
		// Main game loop, one frame per pass. Full-screen modes draw their own frame and skip the
		// rest of the pass with continue.
		while(running){
			// Per-frame input flags are cleared before manageEvents, so each one holds only what
			// this frame's events set.
			inventoryAction = 0;

			action = false;
			chooseEnnemiForTarget = false;
			fireAlternate = false;
			
			TarmakLogger.getHandle().log("Processing events");
			// actionOk is kept for the dialogue loop, which needs it together with a confirm to go
			// to the next page.
			actionOk = manageEvents();
			
			TarmakLogger.getHandle().log("Special actions");
			
			// Checked in this order, so the inventory wins over vendor, quest log, map and stats
			// if several flags are set.
			if(isInventory){
				inventory();
				continue;
			}
			
			if(isVendor>0){
				framebuffer.fillRect(0);
				vendor();
				continue;
			}
			
			if(isQuestLog){
				framebuffer.fillRect(0);
				questLog(player);
				continue;
			}
			
			if(isMap){
				framebuffer.fillRect(0);
				showMap();
				continue;
			}
			
			if(isStats){
				framebuffer.fillRect(0);
				showStats();
				continue;
			}
			
			
			// Teleport beam, drawn at 100 ms per frame. In phase 1 the player rises with a step
			// that grows by 1 each frame, e.g. from 60 with step 1: 59, 57, 54, 50. At the top the
			// destination loads with entry id 999 and phase 2 starts.
			if(isTeleporting){
				if(teleportPhase==1){
					if(teleportYPosition>0){
						teleportYPosition-=teleportIncDepl;
						teleportIncDepl++;
					}else{
						teleportYPosition=0;
						detonator=null;
						loadLevel(teleportDestZone,teleportDestFileName,999,ennManager,true,PlayerLookManager.LOOK_SWITCH_NORMAL);
						teleportPhase = 2;
					}
				}else{
					// Phase 2 drops the player toward the new y with a step that shrinks by 1 down
					// to 1. It ends when the next step would reach y, then phase 1 is armed for
					// the next teleport.
					if(teleportYPosition<y-teleportIncDepl){
						teleportYPosition+=teleportIncDepl;
						if(teleportIncDepl>1){
							teleportIncDepl--;
						}
					}else{
						isTeleporting=false;
						teleportPhase = 1;
					}
				}
				
				// Beam from the top of the screen to the player's feet: a light core 10 px wide,
				// two darker side bands and two outline lines, all drawn with alpha 100.
				framebuffer.fillRect(0);
				drawBlocksAndGround();
				SDLGfx.boxRGBA(framebuffer,x+5,0,x+15,y+20,156,252,156,100);
				SDLGfx.boxRGBA(framebuffer,x,0,x+4,y+20,128,252,124,100);
				SDLGfx.boxRGBA(framebuffer,x+16,0,x+20,y+20,128,252,124,100);
				
				SDLGfx.lineRGBA(framebuffer,x-1,0,x-1,y+20,96,252,92,100);
				SDLGfx.lineRGBA(framebuffer,x+21,0,x+21,y+20,96,252,92,100);
				
				PlayerLookManager.getHandle().getLook(armor!=null).moveAnimGif(framebuffer,x,teleportYPosition,20,20,1,4);
				framebuffer.blitSurface(videoSurface); 
				videoSurface.flip();
				
				try {Thread.sleep(100);} catch (InterruptedException e) {}
				continue;
			}
			
			// Death handling replaces the whole frame until the player respawns.
			if(isPlayerDead){
				// In the MATRIX look the death animation is skipped and the player respawns at
				// once with the same steps as phase 4: moto state off, full life, no detonator,
				// level reloaded with the current look, shots, thrown objects and effects cleared.
				if(PlayerLookManager.getHandle().getCurrentLookSwitch()==PlayerLookManager.LOOK_SWITCH_MATRIX){
					isPlayerDead = false;
					
					if(isInMoto){
						isInMoto = false;
						switchMotoState(false);
					}
					deadPhase = 0;
					lifeContainer.setLife(lifeContainer.getMaxLife());
					detonator = null;
					loadLevel(this.currentLevelShowName,this.currentLevelName,this.currentLevelId,ennManager,true,PlayerLookManager.getHandle().getCurrentLookSwitch());
					shots = new ArrayList();
					throwed = new ArrayList();
					SpecialEffectManager.getHandle().effect.clear();
					
					deadTurnCounter = 1;
					rezzCounter=0;
					continue;
				}
				// On the first death frame the look's animation counter restarts from 0 so the
				// fall starts at its first frame.
				if(isDeadStart){
					isDeadStart=false;
					PlayerLookManager.getHandle().getLook(armor!=null).getAnimCounter().setCounter(0);
				}
				// Blocks are still drawn and their collision list kept, so the scene stays visible
				// behind the dying player.
				framebuffer.fillRect(0);
				collisionElements = drawBlocksAndGround();
				
				// The moto look uses a 40-px frame, the others 20 px; deadTurnCounter picks the
				// row.
				if(!isInMoto){
					PlayerLookManager.getHandle().getLook(armor!=null).moveAnimGif(framebuffer,x,y,20,20,deadTurnCounter,4);
				}else{
					PlayerLookManager.getHandle().getLook(armor!=null).moveAnimGif(framebuffer,x,y,40,40,deadTurnCounter,4);
				}
				
				// Spin: the rows cycle 1, 4, 2, 3 and 5 marks a finished turn. The drawn row is
				// taken before the update, so each turn shows 1, 4, 2, 3. After the fourth turn
				// (16 frames) phase 1 starts and the row stays at 5.
				if(deadPhase==0){
					if(deadTurnCounter==1){
						deadTurnCounter=4;
					}else if(deadTurnCounter==4){
						deadTurnCounter=2;
					}else if(deadTurnCounter==2){
						deadTurnCounter=3;
					}else if(deadTurnCounter==3){
						deadTurnCounter=5;
					}
					if(deadTurnCounter==5){
						if((++deadTurnNumCounter)==4){
							deadPhase=1;
							deadTurnNumCounter=0;
						}else{
							deadTurnCounter=1;
						}
					}
				}else if(deadPhase==1){
					// Phase 1 advances the fall animation each frame (200 ms apart). When the
					// counter completes, the frame is held at 3 and the medic is placed at the
					// left edge, 30 px above the player.
					if(PlayerLookManager.getHandle().getLook(armor!=null).getAnimCounter().next()){
						deadPhase=2;
						PlayerLookManager.getHandle().getLook(armor!=null).getAnimCounter().setCounter(3);
						deadRezzerX=0;
						deadRezzerY=y-30;
					}
				}else if(deadPhase==2){
					// Phase 2: the medic walks 1 px per frame toward the player's x and animates
					// each time deadAnimCounter completes. On arrival three spark anchors are set
					// at x+5, x+10 and x+15.
					deadRezzer.moveAnimGif(framebuffer,deadRezzerX,deadRezzerY,20,20,3,4);
					
					if(deadAnimCounter.next()){
						deadRezzer.getAnimCounter().next();
					}
					
					if(deadRezzerX<x){
						deadRezzerX++;
					}else{
						deadPhase=3;
						rezzLightX1 = x+5;
						rezzLightX2 = x+10;
						rezzLightX3 = x+15;
						
					}
				}else if(deadPhase==3){
					deadRezzer.moveAnimGif(framebuffer,deadRezzerX,deadRezzerY,20,20,3,4);
					
					if(deadAnimCounter.next()){
						deadRezzer.getAnimCounter().next();
					}
					
					// Jitter of (int)(random*7)+1-4, giving -3 to 3 px, for each anchor and again
					// for a second joint.
					int pos1 = rezzLightX1+((int)((Math.random()*7)+1)-4);
					int pos2 = rezzLightX2+((int)((Math.random()*7)+1)-4);
					int pos3 = rezzLightX3+((int)((Math.random()*7)+1)-4);
					
					int pos11 = rezzLightX1+((int)((Math.random()*7)+1)-4);
					int pos22 = rezzLightX2+((int)((Math.random()*7)+1)-4);
					int pos33 = rezzLightX3+((int)((Math.random()*7)+1)-4);
					
					// Three sparks start at the medic's hand (+10, +15), bend at two jittered
					// joints between y-3 and y+4 relative to the player, and meet again at the
					// player's middle.
					SDLGfx.lineRGBA(framebuffer,deadRezzerX+10,deadRezzerY+15,pos1,deadRezzerY+27,255, 255, 255, 255);
					SDLGfx.lineRGBA(framebuffer,deadRezzerX+10,deadRezzerY+15,pos2,deadRezzerY+23,255, 255, 255, 255);
					SDLGfx.lineRGBA(framebuffer,deadRezzerX+10,deadRezzerY+15,pos3,deadRezzerY+25,255, 255, 255, 255);
					
					SDLGfx.lineRGBA(framebuffer,pos1,deadRezzerY+27, pos11,deadRezzerY+34,255, 255, 255, 255);
					SDLGfx.lineRGBA(framebuffer,pos2,deadRezzerY+23, pos22,deadRezzerY+32,255, 255, 255, 255);
					SDLGfx.lineRGBA(framebuffer,pos3,deadRezzerY+25, pos33,deadRezzerY+33,255, 255, 255, 255);
					
					
					SDLGfx.lineRGBA(framebuffer,pos1,deadRezzerY+34, deadRezzerX+10,deadRezzerY+40,255, 255, 255, 255);
					SDLGfx.lineRGBA(framebuffer,pos2,deadRezzerY+32, deadRezzerX+10,deadRezzerY+40,255, 255, 255, 255);
					SDLGfx.lineRGBA(framebuffer,pos3,deadRezzerY+33, deadRezzerX+10,deadRezzerY+40,255, 255, 255, 255);
					
					// After 100 spark frames the white flash of phase 4 begins.
					if((++rezzCounter)==100){
						deadPhase=4;
					}
				}else if(deadPhase==4){
					
					framebuffer.fillRect(-1);
					// rezzCounter keeps counting from 100, so the flash fill of -1 lasts 5 frames
					// before the respawn resets the level, life and counters.
					if((++rezzCounter)==105){
						isPlayerDead = false;
					
						if(isInMoto){
							isInMoto = false;
							switchMotoState(false);
						}
						deadPhase = 0;
						lifeContainer.setLife(lifeContainer.getMaxLife());
						detonator = null;
						loadLevel(this.currentLevelShowName,this.currentLevelName,this.currentLevelId,ennManager,true,PlayerLookManager.getHandle().getCurrentLookSwitch());
						shots = new ArrayList();
						throwed = new ArrayList();
						SpecialEffectManager.getHandle().effect.clear();
						
						deadTurnCounter = 1;
						rezzCounter=0;
					}
				}
				
				// Death frames are shown and paced like normal frames, with an extra 100 ms sleep
				// during the spin and 200 ms during the fall.
				framebuffer.blitSurface(videoSurface); 
				videoSurface.flip();
				limitSpeed();
				if(deadPhase==0){
					try {Thread.sleep(100);} catch (InterruptedException e) {}
				}
				if(deadPhase==1){
					try {Thread.sleep(200);} catch (InterruptedException e) {}
				}
				continue;
			}
			
			TarmakLogger.getHandle().log("Clear");
			// A normal frame starts from a cleared buffer; blocks are redrawn after movement.
			framebuffer.fillRect(0);
			
			// MATRIX background: 30 pol entries drawn at angle rot. rot grows by dx and dx by ddx,
			// and ddx flips to -defddx once dx passes max and back to defddx below -max, so dx
			// swings between the two bounds.
			if(PlayerLookManager.getHandle().getCurrentLookSwitch()==PlayerLookManager.LOOK_SWITCH_MATRIX){
				for (int i = 0; i < 30; i++) {
					pol[i].Draw(framebuffer,rot);
				}
				rot+=dx;
				dx+=ddx;
				
				if(dx>max){
					ddx=-defddx;
				}
				if(dx<-max){
					ddx=defddx;
				}
			}
			
			// Scroll state from before this frame's movement is kept in the backup fields.
			backupCurrentDepl = currentDepl;
			backupCurrentVerticalDepl = currentVerticalDepl;
			backupCurrentZonePos = currentZonePos;
			backupCurrentZoneVerticalPos = currentVerticalZonePos;
			
			// Screen position before movement, used to undo a blocked move and to tell whether the
			// follower should step.
			int oldX = x;
			int oldY = y;
			
			moveFollowerWithScrolling = false;
			
			TarmakLogger.getHandle().log("Move");
			// Zone cell under the player's feet: horizontal centre (+10) and bottom row (+19) of
			// the 20-px sprite. With currentZonePos 5, x 130 and currentDepl 7 the column is
			// 5+(147/20)=12.
			int footPosXInZone = currentZonePos+((x+currentDepl+10)/20);
			int footPosYInZone = currentVerticalZonePos+((y+currentVerticalDepl+19)/20);
			
			moveWithoutRollingCarpet = false;
			if(this.moveDirection!=0 || this.moveVerticalDirection!=0){
				moveWithoutRollingCarpet = true;
			}
			
			// Rolling carpets add their speed to the input. Direction codes match those used for
			// facing: 1 down, 2 up, 3 right, 4 left. A disabled carpet has no effect.
			if(zone[footPosYInZone][footPosXInZone].getRollingCarpetDirection()==3 && zone[footPosYInZone][footPosXInZone].isDisabled()==false){
				moveDirection+=zone[footPosYInZone][footPosXInZone].getRollingCarpetSpeed();
			}
			if(zone[footPosYInZone][footPosXInZone].getRollingCarpetDirection()==4 && zone[footPosYInZone][footPosXInZone].isDisabled()==false){
				moveDirection-=zone[footPosYInZone][footPosXInZone].getRollingCarpetSpeed();
			}
			
			if(zone[footPosYInZone][footPosXInZone].getRollingCarpetDirection()==2 && zone[footPosYInZone][footPosXInZone].isDisabled()==false){
				moveVerticalDirection-=zone[footPosYInZone][footPosXInZone].getRollingCarpetSpeed();
			}
			if(zone[footPosYInZone][footPosXInZone].getRollingCarpetDirection()==1 && zone[footPosYInZone][footPosXInZone].isDisabled()==false){
				moveVerticalDirection+=zone[footPosYInZone][footPosXInZone].getRollingCarpetSpeed();
			}
			
			// Slowed cells halve only the walking speed of 2 to 1; other speeds, such as carpet
			// sums or knockback, pass unchanged.
			if(zone[footPosYInZone][footPosXInZone].isSlowed()){
				if(moveDirection==2){
					moveDirection=1;
				}
				if(moveDirection==-2){
					moveDirection=-1;
				}
				if(moveVerticalDirection==2){
					moveVerticalDirection=1;
				}
				if(moveVerticalDirection==-2){
					moveVerticalDirection=-1;
				}
				
			}
			
			// Knockback overrides the input with a speed of 3 in reculDirection until reculCounter
			// completes. It waits while an attack lunge runs.
			if(reculDirection!=0 && attackMoveDirection==0){
				if(reculDirection==2){
					moveVerticalDirection=-3;
				}
				if(reculDirection==1){
					moveVerticalDirection=3;
				}
				if(reculDirection==4){
					moveDirection=-3;
				}
				if(reculDirection==3){
					moveDirection=3;
				}
				
				if(reculCounter.next()){
					reculDirection=0;
				}
			}
			
			// The melee lunge overrides the input the same way and, being applied after knockback,
			// wins if both are set.
			if(attackMoveDirection!=0){
				if(attackMoveDirection==2){
					moveVerticalDirection=-3;
				}
				if(attackMoveDirection==1){
					moveVerticalDirection=3;
				}
				if(attackMoveDirection==4){
					moveDirection=-3;
				}
				if(attackMoveDirection==3){
					moveDirection=3;
				}
				
				if(attackMoveCounter.next()){
					attackMoveDirection=0;
				}
				
			}
			
			// On the moto the collision box is 34x20 at offset (3,20) and every speed is doubled,
			// so walking at 2 becomes 4. On foot the box is 14x10 at (3,10), the lower half of the
			// 20x20 sprite.
			if(PlayerLookManager.getHandle().getCurrentLookSwitch()==PlayerLookManager.LOOK_SWITCH_MOTO){
				boxXStart = 3;
				boxXLenght = 34;
				
				boxYStart = 20;
				boxYLenght = 20;
				
				moveDirection*=2;
				moveVerticalDirection*=2;
			}else{
				boxXStart = 3;
				boxXLenght = 14;
				
				boxYStart = 10;
				boxYLenght = 10;
			}
			
			// Moving right past screen x 180 scrolls the world instead of moving the sprite, as
			// long as more than 16 columns (320 px) remain to the right.
			if(moveDirection>0 && x+moveDirection>180 && currentZonePos<zoneWidth-16){
				// Collision is tested at the shifted box against blocks and enemies. A blocked
				// scroll leaves both the view and the sprite in place.
				if(checkCollision(x+moveDirection+boxXStart,y+boxYStart,boxXLenght,boxYLenght,collisionElements)==null && checkEnnemiCollision(x+moveDirection,y,ennemisOnScreen)==false){
					// Everything drawn in screen coordinates (options, texts, shots, follower,
					// lightnings, effects) receives the same displacement so it stays aligned with
					// the scrolled ground.
					currentDepl+=moveDirection;
					OptionManager.getHandle().moveX(moveDirection);
					TextGenerator.getHandle().moveX(moveDirection);
					this.moveXShoots(shots,throwed,moveDirection);
					moveFollowerWithScrolling = true;
					moveFollowerX(moveDirection);
					moveLightningsX(moveDirection);
					SpecialEffectManager.getHandle().moveX(moveDirection);
					// Facing changes only for speeds of exactly 2 or 4, walking on foot or on the
					// moto, so knockback at 3, slowed walking at 1 and strafing keep the current
					// facing.
					if(moveDirection==2 || moveDirection==4){
						if(!strafing){
							actualDirection=3;
						}
					}
					
					// currentDepl is the sub-cell offset. Reaching 20 moves the view one column
					// over and restarts the offset at 0.
					if(currentDepl>=20){
						currentDepl=0;
						currentZonePos++;
					}
					
					// The walk animation advances only when the move came from input and
					// animCounter completes.
					if(moveWithoutRollingCarpet){
						if(this.animCounter.next()){
							PlayerLookManager.getHandle().getLook(armor!=null).getAnimCounter().next();
						}
					}
				}
			}else if (moveDirection<0 && x+moveDirection<120 && currentZonePos>0){
				// Scrolling left starts below screen x 120 and stops at column 0, leaving the band
				// from 120 to 180 where the sprite moves on screen.
				if(checkCollision(x+moveDirection+boxXStart,y+boxYStart,boxXLenght,boxYLenght,collisionElements)==null && checkEnnemiCollision(x+moveDirection,y,ennemisOnScreen)==false){
					OptionManager.getHandle().moveX(moveDirection);
					TextGenerator.getHandle().moveX(moveDirection);
					this.moveXShoots(shots,throwed,moveDirection);
					moveFollowerWithScrolling = true;
					
					SpecialEffectManager.getHandle().moveX(moveDirection);
					moveFollowerX(moveDirection);
					moveLightningsX(moveDirection);
					currentDepl+=moveDirection;
					if(moveDirection==-2 || moveDirection==-4){
						if(!strafing){
							actualDirection=4;
						}
					}
					if(currentDepl<=-20){
						currentDepl=0;
						currentZonePos--;
					}
					
					if(moveWithoutRollingCarpet){
						if(this.animCounter.next()){
							PlayerLookManager.getHandle().getLook(armor!=null).getAnimCounter().next();
						}
					}
				}
				
			}else {
				// Near a zone edge the sprite moves on screen, and the move is undone if its box
				// overlaps a block or an enemy.
				if(moveDirection!=0){
					x+=moveDirection;
					if(moveDirection==2 || moveDirection==4){
						if(!strafing){
							actualDirection=3;
						}
					}else if(moveDirection==-2 || moveDirection==-4){
						if(!strafing){
							actualDirection=4;
						}
					}
					
					if(checkCollision(x+boxXStart,y+boxYStart,boxXLenght,boxYLenght,collisionElements)!=null || checkEnnemiCollision(x,y,ennemisOnScreen)==true){
						x=oldX;
					}
					
					if(moveWithoutRollingCarpet){
						if(this.animCounter.next()){
							PlayerLookManager.getHandle().getLook(armor!=null).getAnimCounter().next();
						}
					}
				}
			}
			
			// Vertical scrolling uses the band from 80 to 120 and a 10-row (200-px) view, with the
			// same collision, displacement and offset rules as horizontal scrolling.
			if(moveVerticalDirection>0 && y+moveVerticalDirection>120 && currentVerticalZonePos<zoneHeight-10){
				if(checkCollision(x+boxXStart,y+moveVerticalDirection+boxYStart,boxXLenght,boxYLenght,collisionElements)==null && checkEnnemiCollision(x,y+moveVerticalDirection,ennemisOnScreen)==false){
					currentVerticalDepl+=moveVerticalDirection;
					OptionManager.getHandle().moveY(moveVerticalDirection);
					TextGenerator.getHandle().moveY(moveVerticalDirection);
					this.moveYShoots(shots,throwed,moveVerticalDirection);
					moveFollowerWithScrolling = true;
					moveFollowerY(moveVerticalDirection);
					SpecialEffectManager.getHandle().moveY(moveVerticalDirection);
					moveLightningsY(moveVerticalDirection);
					if(moveVerticalDirection==2 || moveVerticalDirection==4){
						if(!strafing){
							actualDirection=1;
						}
					}
					if(currentVerticalDepl>=20){
						currentVerticalDepl=0;
						currentVerticalZonePos++;
					}
					
					if(moveWithoutRollingCarpet){
						if(this.animCounter.next()){
							PlayerLookManager.getHandle().getLook(armor!=null).getAnimCounter().next();
						}
					}
				}
			}else if (moveVerticalDirection<0 && y+moveVerticalDirection<80 && currentVerticalZonePos>0){
				if(checkCollision(x+boxXStart,y+moveVerticalDirection+boxYStart,boxXLenght,boxYLenght,collisionElements)==null && checkEnnemiCollision(x,y+moveVerticalDirection,ennemisOnScreen)==false){
					currentVerticalDepl+=moveVerticalDirection;
					OptionManager.getHandle().moveY(moveVerticalDirection);
					TextGenerator.getHandle().moveY(moveVerticalDirection);
					this.moveYShoots(shots,throwed,moveVerticalDirection);
					moveFollowerWithScrolling = true;
					moveFollowerY(moveVerticalDirection);
					SpecialEffectManager.getHandle().moveY(moveVerticalDirection);
					moveLightningsY(moveVerticalDirection);
					if(moveVerticalDirection==-2 || moveVerticalDirection==-4){
						if(!strafing){
							actualDirection=2;
						}
					}
					if(currentVerticalDepl<=-20){
						currentVerticalDepl=0;
						currentVerticalZonePos--;
					}
					
					if(moveWithoutRollingCarpet){
						if(this.animCounter.next()){
							PlayerLookManager.getHandle().getLook(armor!=null).getAnimCounter().next();
						}
					}
				}
				
			}else {
				if(moveVerticalDirection!=0){
					y+=moveVerticalDirection;
					if(moveVerticalDirection==2 || moveVerticalDirection==4){
						if(!strafing){
							actualDirection=1;
						}
					}else if(moveVerticalDirection==-2 || moveVerticalDirection==-4){
						if(!strafing){
							actualDirection=2;
						}
					}

					if(checkCollision(x+boxXStart,y+boxYStart,boxXLenght,boxYLenght,collisionElements)!=null || checkEnnemiCollision(x,y,ennemisOnScreen)==true){
						y=oldY;
					}
					
					if(moveWithoutRollingCarpet){
						if(this.animCounter.next()){
							PlayerLookManager.getHandle().getLook(armor!=null).getAnimCounter().next();
						}
					}
				}
			}
			
			// Cell the player stands in, from the centre column (+10) and a point 15 px down the
			// sprite. With currentVerticalZonePos 2, y 105 and currentVerticalDepl 0 the row is
			// 2+(120/20)=8.
			posXInZone = currentZonePos+((x+currentDepl+10)/20);
			posYInZone = currentVerticalZonePos+((y+currentVerticalDepl+15)/20);
			
			// Blocks are drawn after movement, and the returned list is what shots, probes and
			// trip mines test against for the rest of the frame.
			collisionElements = drawBlocksAndGround();
			
			TarmakLogger.getHandle().log("Actions");
				actionBlock = null;
			
				actionBlockX = 0;
				actionBlockY = 0;
			
			
				// talkCounter advances every frame until it reads 0 again.
				if(talkCounter.getCounter()!=0)	talkCounter.next();
				
				// Mounting: the action key on foot while standing on either of the vehicle's two
				// cells, at its current place in this level or at its initial place.
				if(action && isInMoto ==false){
					if(
								((this.posXInZone == this.norbVehicule.getPosX() ||
								this.posXInZone == this.norbVehicule.getPosX()+1) 
						  	  	  && this.posYInZone == this.norbVehicule.getPosY() 
							      && this.currentLevelName.equals(this.norbVehicule.getZoneName())) 
							    || 
							    (
						    	 (this.posXInZone == this.norbVehicule.getInitialPosX() ||
						    	 this.posXInZone == this.norbVehicule.getInitialPosX()+1) 
								  	  	  && this.posYInZone == this.norbVehicule.getInitialPosY()
										  && this.currentLevelName.equals(this.norbVehicule.getInitialZoneName())
										)
						){
					
							// Mounting needs the matching inventory object; without it
							// CODE_STRING21 is shown above the player.
							if(player.isObject("Ram Moto Key")){
								
								SoundManager.getHandle().playSound(SoundManager.MOTO);
								
								switchMotoState(true);
								action = false;
								
								// After mounting, if the cell to the right is not ground the
								// horizontal sub-cell offset is set to -20, a full cell;
								// otherwise, if a cell below is not ground, the vertical one is.
								if(zone[this.posYInZone][this.posXInZone+1].getType()!=TarmakZoneCell.GROUND){
									currentDepl=-20;
								}else if(zone[this.posYInZone+1][this.posXInZone].getType()!=TarmakZoneCell.GROUND || zone[this.posYInZone+1][this.posXInZone+1].getType()!=TarmakZoneCell.GROUND){
									currentVerticalDepl=-20;
								}
							}else{
								TextGenerator.getHandle().add(NpcManager.getHandle().getText("CODE_STRING21"), x, y, 50, TextGenerator.COLOR_WHITE, true,true);
							}
					}
						
				}else if(action && isInMoto ==true
						&& zone[this.posYInZone+1][this.posXInZone].getType()==TarmakZoneCell.GROUND
						&& zone[this.posYInZone+1][this.posXInZone+1].getType()==TarmakZoneCell.GROUND
						){
						
							// Dismounting needs ground under both cells of the moto. The vehicle
							// is parked one row below the player in this level.
							switchMotoState(false);
					
							norbVehicule.setZoneName(this.currentLevelName);
							norbVehicule.setPosX(this.posXInZone);
							norbVehicule.setPosY(this.posYInZone+1);
					
							currentDepl = 0;
							currentVerticalDepl = 0;
							this.posYInZone ++;

							// The view is recentred on the player and clamped to the zone. With
							// zoneWidth 40: posXInZone 3 gives -5, clamped to 0; posXInZone 38
							// gives 30, clamped to 24. Zones of 16 columns or fewer always start
							// at 0.
							if(zoneWidth<=16){
								currentZonePos = 0;
							}else{
								currentZonePos = posXInZone -8;
								if(currentZonePos<0){
									currentZonePos = 0;
								}
								if(currentZonePos+16>zoneWidth){
									currentZonePos = zoneWidth-16;
								}
							}
								
							if(zoneHeight<=10){
								currentVerticalZonePos = 0;
							}else{
								currentVerticalZonePos = posYInZone -5;
								if(currentVerticalZonePos<0){
									currentVerticalZonePos = 0;
								}
								if(currentVerticalZonePos+10>zoneHeight){
									currentVerticalZonePos = zoneHeight-10;
								}
							}
								
							// With both offsets at 0, the screen position is the cell difference
							// times 20, and the follower path is rebuilt from there.
							x = (posXInZone - currentZonePos)*20;
							y = (posYInZone - currentVerticalZonePos)*20;
								
							this.setFollowerPath();
								
							posXInZone = currentZonePos+((x+currentDepl+10)/20);
							posYInZone = currentVerticalZonePos+((y+currentVerticalDepl+15)/20);
							action = false;
						
					}
				
				
				// Facing probe for the action key, also run while an NPC has more text. It uses a
				// thin 2x20 or 20x2 box just beyond the sprite on the facing side and is skipped
				// on the moto.
				if((action || moreText) && PlayerLookManager.getHandle().getCurrentLookSwitch()!=PlayerLookManager.LOOK_SWITCH_MOTO){
					action = false;
					CollisionElement colElem = null;
					if(actualDirection==2){
						colElem = checkCollision(x+8,y-10,2,20,collisionElements);
					}else if(actualDirection==1){
						colElem = checkCollision(x+8,y+20,2,20,collisionElements);
					}else if(actualDirection==4){
						colElem = checkCollision(x-16,y+10,20,2,collisionElements);
					}else if(actualDirection==3){
						colElem = checkCollision(x+20,y+10,20,2,collisionElements);
					}
					
					// Only elements linked to a zone cell can become the action block.
					if(colElem!=null && colElem.getLinkedObject()!=null){
						actionBlock = (TarmakZoneCell)colElem.getLinkedObject();
						actionBlockX = colElem.getRect().getX();
						actionBlockY = colElem.getRect().getY();
					}
				}
			
			// Exit test cell: the player's own cell on foot. On the moto it is the cell under its
			// lower row, the right-hand one when facing right.
			if(PlayerLookManager.getHandle().getCurrentLookSwitch()!=PlayerLookManager.LOOK_SWITCH_MOTO){
				testCell = zone[posYInZone][posXInZone];
			}else{
				if(actualDirection==3){
					testCell = zone[posYInZone+1][posXInZone+1];
				}else{
					testCell = zone[posYInZone+1][posXInZone];
				}
			}
			// Stepping onto an enabled exit loads its zone and entry with the exit's look switch
			// and drops all shots, thrown objects and the detonator.
			if(this.testCell!=null && testCell.isExit() && !testCell.isDisabled()){
				loadLevel(testCell.getExitZone(),GameZoneHandler.getHandle().getFileName(testCell.getExitZone()),testCell.getExitZoneEntryId(),ennManager,false,testCell.getLookSwitch());
				shots = new ArrayList();
				throwed = new ArrayList();
				
				detonator = null;
			}
			
			TarmakLogger.getHandle().log("Ennemis manage");
			
			TarmakZoneCell spawnCell;
			// Spawn points: a timer of -1 spawns once and removes the point (i-- keeps the next
			// point from being skipped). Otherwise an enemy appears each time the point's counter
			// completes. Disabled or destroyed points do nothing.
			for (int i = 0; i < spawnPoints.size(); i++) {
				spawnCell = (TarmakZoneCell)spawnPoints.get(i);
			
				if(!spawnCell.isDisabled() && !spawnCell.isSpawnDestroyed()){
					if(spawnCell.getEnnemiSpawnTimer()==-1 || spawnCell.getEnnemiSpawnCounter().next()){
						//Spawn ennemi
						ArrayList spawnMobs = new ArrayList();
						// The spawn id is a comma-separated list of mob type ids and one is picked
						// at random.
						StringTokenizer sk = new StringTokenizer(spawnCell.getEnnemiSpawnId(),",");
						while (sk.hasMoreTokens()) {
							spawnMobs.add(sk.nextToken());
						}
						Ennemi enn;
						int mobRandom;
						
						mobRandom = Math.round(TarmakRandom.getHandle().getRandom(spawnMobs.size()))-1;
						
						// Keep the index within the list
						if(mobRandom<0){
							mobRandom=0;
						}
						// A new enemy takes life and weapon from its type, a hit counter paced by
						// the weapon speed and a move counter paced by the type speed. A salvo
						// counter is added only when the weapon's salvo number is above 0.
						enn = new Ennemi();
						enn.setType(MobTypeManager.getHandle().getMobType((String)spawnMobs.get(mobRandom)));
						enn.setDeplX(0);
						enn.setDeplY(0);
						enn.setLife(enn.getType().getLife());
						enn.setZoneX(spawnCell.getSpawnX());
						enn.setZoneY(spawnCell.getSpawnY());
						enn.setWeaponId(enn.getType().getWeaponId());
						enn.setHitCounter(new Counter(WeaponManager.getHandle().getWeapon(enn.getWeaponId()).getSpeed()));
						enn.setMoveCounter(new Counter(enn.getType().getSpeed()));
						if(WeaponManager.getHandle().getWeapon(enn.getWeaponId()).getSalveNum()>0){
							enn.setDoesSalve(true);
							enn.setSalveNumCounter(new Counter(WeaponManager.getHandle().getWeapon(enn.getWeaponId()).getSalveNum()));
						}
						
						ennManager.addEnnemi(enn);
						
						if(spawnCell.getEnnemiSpawnTimer()==-1){
							this.spawnPoints.remove(spawnCell);
							i--;
						}
					}
				}
			}
			
			
			// Enemy AI runs with the full zone, player position, scroll state and the shared shot
			// lists, so enemy shots join shots before the loop below.
			ennManager.manageEnnemis(zone,zoneWidth,zoneHeight,posXInZone,posYInZone,currentZonePos,currentVerticalZonePos,x,y,currentDepl,currentVerticalDepl,shots,throwed,ennemisOnScreen,collisionElements);
			
			// While the manager reports MATRIX contact, each lightning it produced is copied into
			// lightnings and costs 20 life with no armor passed, unless invincible.
			if(ennManager.isMatrixSeen()){
				for (int i = 0; i < ennManager.getLightnings().size(); i++) {
					this.lightnings.add(ennManager.getLightnings().get(i));
					sct.add("20",ScrollingTextCombat.COMBAT_TEXT,false);
					if(invincible==false && lifeContainer.hit(20,null,player,sct)){
						isPlayerDead = true;
					}
				}
			}
			
			TarmakLogger.getHandle().log("Ennemis draw");
			// Draws enemies inside the 16x10 cell window and returns their collision elements; the
			// last flag switches to the MATRIX rendering.
			ennemisOnScreen = ennManager.drawEnnemis(framebuffer,this.currentZonePos,currentZonePos+16,currentVerticalZonePos,currentVerticalZonePos+10,currentDepl,currentVerticalDepl,PlayerLookManager.getHandle().getCurrentLookSwitch()==PlayerLookManager.LOOK_SWITCH_MATRIX);
			
			// Each boss cinematic plays the first time that boss type is on screen while the text
			// queue is empty. The seen flag is stored on the player, so it plays only once per
			// game.
			for (int i = 0; i < ennemisOnScreen.size(); i++) {
				ce = (CollisionElement)ennemisOnScreen.get(i);
				if(ce.getLinkedObject()!=null){
					en = (Ennemi)ce.getLinkedObject();
						if(player.isSeenBossBlackmask()==false && en.getType().getId().equals("51") && TextGenerator.getHandle().isQueueEmpty()==true){
							player.setSeenBossBlackmask(true);
							
							blackMaskBossCinematic();
						}
						if(player.isSeenBossNotorious()==false && en.getType().getId().equals("41") && TextGenerator.getHandle().isQueueEmpty()==true){
							player.setSeenBossNotorious(true);
							
							notoriousBossCinematic();
						}
						if(player.isSeenBossSewers()==false && en.getType().getId().equals("85") && TextGenerator.getHandle().isQueueEmpty()==true){
							player.setSeenBossSewers(true);
							
							sewersBossHydraCinematic();
						}
						if(player.isSeenBossCandymen()==false && en.getType().getId().equals("30") && TextGenerator.getHandle().isQueueEmpty()==true){
							player.setSeenBossCandymen(true);
							
							candymenBossCinematic();
						}
						if(player.isSeenBossJapanese()==false && en.getType().getId().equals("91") && TextGenerator.getHandle().isQueueEmpty()==true){
							player.setSeenBossJapanese(true);
							
							japaneseBossCinematic();
						}
						if(player.isSeenBossConcrete()==false && en.getType().getId().equals("73") && TextGenerator.getHandle().isQueueEmpty()==true){
							player.setSeenBossConcrete(true);
							
							concreteBossCinematic();
						}
				}
			}
			
			// When an enemy has aggro and nothing is selected, a target is picked automatically.
			if(ennManager.isGotAgro() && oldSelectedEnnemi==null){
				en = selectEnnemiForFollower(ennemisOnScreen,true);
				if(en!=null){
					en.setSelected(true);
					oldSelectedEnnemi = en;
				}
			}
			
			
			TarmakLogger.getHandle().log("Ennemis collision");
			
			// Contact box with a 2-px margin around the sprite: 24x24 on foot, 44x44 on the moto.
			if(PlayerLookManager.getHandle().getCurrentLookSwitch()!=PlayerLookManager.LOOK_SWITCH_MOTO){
				ennCollision = this.checkCollision(x-2,y-2,24,24,ennemisOnScreen);
			}else{
				ennCollision = this.checkCollision(x-2,y-2,44,44,ennemisOnScreen);
			}
			
			TarmakLogger.getHandle().log("Ennemis target");

			// selectNum counts successive target picks and is cleared when selectEnnemiCounter
			// completes, since each pick resets that counter.
			if(selectEnnemiCounter.next()){
				selectNum = 0;
			}
			
			if(chooseEnnemiForTarget){
				if(oldSelectedEnnemi!=null){
					oldSelectedEnnemi.setSelected(false);
				}
				en = selectEnnemiForFollower(ennemisOnScreen,false);
				if(en!=null){
					en.setSelected(true);
					oldSelectedEnnemi = en;
				}
				selectEnnemiCounter.reset();
				selectNum++;
				
			}
			
			// Contact damage is dealt only by enemies whose weapon has range 0, whose hit counter
			// is idle, that are not stunned, and that are either in combat or a MATRIX bouncer or
			// block.
			if(ennCollision!=null){
				en = ((Ennemi)ennCollision.getLinkedObject());
				if(WeaponManager.getHandle().getWeapon(en.getType().getWeaponId()).getRange()==0 && en.getHitCounter().getCounter()==0 && en.isStunned()==false && (en.isInCombat() || en.getType().getType()==MobType.MATRIX_BOUNCER || en.getType().getType()==MobType.MATRIX_BLOCK)){
					en.setFlashionShow(true);
					ennemiWeapon = WeaponManager.getHandle().getWeapon(en.getWeaponId());
					int dmg = ennemiWeapon.getRandomDmg();
					sct.add(""+dmg,ScrollingTextCombat.COMBAT_TEXT,ennemiWeapon.isCrit());
					if(invincible==false && lifeContainer.hit(dmg,armor,player,sct)){
						isPlayerDead = true;
					}
					
					// An armor destroyed by the hit is removed, so later damage and sprites use
					// the unarmored values.
					if(lifeContainer.isArmorDestroyed()){
						armor = null;
					}
					en.getHitCounter().next();
					// A MATRIX block also pushes the player along its own direction for one
					// knockback step.
					if(en.getType().getType()==MobType.MATRIX_BLOCK){
						reculDirection = en.getDirection();
						reculCounter.setCounter(1);
					}
				}
				// Vehicles and MATRIX blocks push the player on any touch, even without dealing
				// damage, and cancel a running lunge.
				if(en.getType().getType()==MobType.VEHICULES || en.getType().getType()==MobType.MATRIX_BLOCK){
					//Move hero
					reculDirection = en.getDirection();
					reculCounter.setCounter(1);
					attackMoveDirection=0;
				}
				
			}
			
			TarmakLogger.getHandle().log("Shoot");
			
			//Shoot
			if(shotReloadCounter.getCounter()!=0){
				// The reload cooldown advances until it reads 0 again; firing is blocked until
				// then.
				shotReloadCounter.next();
			}
			
			// Per-frame flags telling the animation code whether the player or the follower fired
			// this very frame.
			shootedThisFrame= false;
			shootedFollowerThisFrame = false;
			
			// Firing needs the fire key, both cooldowns at 0, a weapon, and neither the MATRIX nor
			// the moto look.
			if(shoot && shotCounter.getCounter() == 0 && shotReloadCounter.getCounter()==0 && weapon!=null && PlayerLookManager.getHandle().getCurrentLookSwitch()!=PlayerLookManager.LOOK_SWITCH_MATRIX && PlayerLookManager.getHandle().getCurrentLookSwitch()!=PlayerLookManager.LOOK_SWITCH_MOTO){
				int recul = 0;
				
				MovingObjets shot = null;
				
				boolean isShotFired = false;
				
				// hasShoot is set even when the clip is empty, so the shoot animation still plays.
				hasShoot = true;
				shootedThisFrame = true;
				
				// An empty clip plays EMPTY_GUN. Type 16 (trip mines) plays no sound here.
				if(weapon.getSoundId()>=0){
					if(weapon.getType()==Weapon.TYPE_GUN && player.getCurrentMunitionGun()<=0){
						SoundManager.getHandle().playSound(SoundManager.EMPTY_GUN,SoundManager.CHANNEL_SHOOT);
					}else if((weapon.getType()==Weapon.TYPE_ASSAULT || weapon.getType()==Weapon.TYPE_SMG) && player.getCurrentMunitionSMG()<=0){
						SoundManager.getHandle().playSound(SoundManager.EMPTY_GUN,SoundManager.CHANNEL_SHOOT);
					}else if(weapon.getType()==Weapon.TYPE_SHOTGUN && player.getCurrentMunitionShotgun()<=0){
						SoundManager.getHandle().playSound(SoundManager.EMPTY_GUN,SoundManager.CHANNEL_SHOOT);
					}else if(weapon.getType()==Weapon.TYPE_LAZER && player.getCurrentMunitionLazer()<=0){
						SoundManager.getHandle().playSound(SoundManager.EMPTY_GUN,SoundManager.CHANNEL_SHOOT);
					}else if(weapon.getType()==Weapon.TYPE_TRIP_MINE){	
					
					}else{
						SoundManager.getHandle().playSound(weapon.getSoundId(),SoundManager.CHANNEL_SHOOT);
					}
				}
				
				// Gun, assault rifle and missile fire one 5x5 shot at 5 px per frame from a muzzle
				// point that depends on the facing. A missile consumes no ammo here.
				if((weapon.getType()==Weapon.TYPE_GUN && player.getCurrentMunitionGun()>0) || (weapon.getType()==Weapon.TYPE_ASSAULT && player.getCurrentMunitionSMG()>0) || (weapon.getType()==Weapon.TYPE_MISSILE)){
					if(actualDirection==4){
						shot = new MovingObjets(x,y+5,5,5,-5,0,0,0);
					}else if(actualDirection==3){
						shot = new MovingObjets(x+20,y+5,5,5,5,0,0,0);
					}else if(actualDirection==2){
						shot = new MovingObjets(x+8,y,5,5,0,-5,0,0);
					}else if(actualDirection==1){
						shot = new MovingObjets(x+8,y+20,5,5,0,5,0,0);
					}
					shot.setDirection(actualDirection);
					shot.setWeaponType(weapon.getType());
					
					// With a grenade launcher, each completion of shotGrenadeLauncher turns the
					// current shot into a missile.
					if(weapon.isHasGrenadeLauncher()){
						if(shotGrenadeLauncher.next()){
							shot.setWeaponType(Weapon.TYPE_MISSILE);
						}
					}
					shot.setDirection(actualDirection);
					shots.add(shot);
					recul = 0;
					// The clip in use loses one round. At 0 a reload starts and the reload
					// cooldown begins.
					if(weapon.getType()==Weapon.TYPE_GUN){
						player.setCurrentMunitionGun(player.getCurrentMunitionGun()-1);
					}
					if(weapon.getType()==Weapon.TYPE_ASSAULT){
						player.setCurrentMunitionSMG(player.getCurrentMunitionSMG()-1);
					}
					if((player.getCurrentMunitionGun()==0 && weapon.getType()==Weapon.TYPE_GUN) || (player.getCurrentMunitionSMG()==0 && weapon.getType()==Weapon.TYPE_ASSAULT)){
						reloadWeapon();
						shotReloadCounter.next();
					}
					isShotFired = true;
				}else if(weapon.getType()==Weapon.TYPE_SHOTGUN && player.getCurrentMunitionShotgun()>0){
					// Shotgun: seven pellets with perpendicular speeds -3 to 3 and a forward speed
					// of 4, one shell per blast, and the player is pushed back 4 px.
					if(actualDirection==4){
						for (int i = 0; i < 7; i++) {
							shot = new MovingObjets(x,y+10,5,5,-4,-3+i,0,3);
							shot.setDirection(actualDirection);
							shots.add(shot);
						}
					}else if(actualDirection==3){
						for (int i = 0; i < 7; i++) {
							shot = new MovingObjets(x+20,y+10,5,5,4,-3+i,0,3);
							shot.setDirection(actualDirection);
							shots.add(shot);
						}
					}else if(actualDirection==2){
						for (int i = 0; i < 7; i++) {
							
							shot = new MovingObjets(x+8,y,5,5,-3+i,-4,3,0);
							shot.setDirection(actualDirection);
							shots.add(shot);
						}
					}else if(actualDirection==1){
						for (int i = 0; i < 7; i++) {
							shot = new MovingObjets(x+8,y+20,5,5,-3+i,4,3,0);
							shot.setDirection(actualDirection);
							shots.add(shot);
						}
					}
					// The recoil is applied after all branches, opposite to the facing.
					recul = 4;
					player.setCurrentMunitionShotgun(player.getCurrentMunitionShotgun()-1);
					isShotFired = true;
					if(player.getCurrentMunitionShotgun()==0){
						reloadWeapon();
						shotReloadCounter.next();
					}
				}else if(weapon.getType()==Weapon.TYPE_SMG && player.getCurrentMunitionSMG()>0){
					// SMG: one shot with a random sideways speed of getRandom(5)-2.
					if(actualDirection==4){
						shot = new MovingObjets(x,y+5,5,5,-5,TarmakRandom.getHandle().getRandom(5)-2,0,1);
					}else if(actualDirection==3){
						shot = new MovingObjets(x+20,y+5,5,5,5,TarmakRandom.getHandle().getRandom(5)-2,0,1);
					}else if(actualDirection==2){
						shot = new MovingObjets(x+8,y,5,5,TarmakRandom.getHandle().getRandom(5)-2,-5,1,0);
					}else if(actualDirection==1){
						shot = new MovingObjets(x+8,y+20,5,5,TarmakRandom.getHandle().getRandom(5)-2,5,1,0);
					}
					shot.setDirection(actualDirection);
					shots.add(shot);
					recul = 0;
					player.setCurrentMunitionSMG(player.getCurrentMunitionSMG()-1);
					if(player.getCurrentMunitionSMG()==0){
						reloadWeapon();
						shotReloadCounter.next();
					}
					isShotFired = true;
				}else if((weapon.getType()==Weapon.TYPE_LAZER || weapon.getType()==Weapon.TYPE_ASSAULT_LAZER) && player.getCurrentMunitionLazer()>0){
					if(actualDirection==4){
						shot = new MovingObjets(x,y+5,5,5,-5,0,0,0);
					}else if(actualDirection==3){
						shot = new MovingObjets(x+20,y+5,5,5,5,0,0,0);
					}else if(actualDirection==2){
						shot = new MovingObjets(x+5,y,5,5,0,-5,0,0);
					}else if(actualDirection==1){
						shot = new MovingObjets(x+5,y+20,5,5,0,5,0,0);
					}
					shot.setDirection(actualDirection);
					shot.setWeaponType(weapon.getType());
					shots.add(shot);
					recul = 0;
					player.setCurrentMunitionLazer(player.getCurrentMunitionLazer()-1);
					if(player.getCurrentMunitionLazer()==0){
						reloadWeapon();
						shotReloadCounter.next();
					}
				}else if(weapon.getType()==Weapon.TYPE_CORPSE){
					if(weapon.getId()==125 && lifeContainer.getLife()>=lifeContainer.getMaxLife()){
						if(actualDirection==4){
							shot = new MovingObjets(x,y+5,5,5,-5,0,0,0);
						}else if(actualDirection==3){
							shot = new MovingObjets(x+20,y+5,5,5,5,0,0,0);
						}else if(actualDirection==2){
							shot = new MovingObjets(x+8,y,5,5,0,-5,0,0);
						}else if(actualDirection==1){
							shot = new MovingObjets(x+8,y+20,5,5,0,5,0,0);
						}
						shot.setDirection(actualDirection);
						shot.setWeaponType(weapon.getType());
						shot.setDirection(actualDirection);
						shots.add(shot);
						recul = 0;
						
						isShotFired = true;
					}else{
						// Melee swing: a 20x30 or 30x20 hit box moving 3 px per frame, removed
						// after getRangeAttackMove frames through its melee counter.
						if(actualDirection==4){
							shot = new MovingObjets(x-10,y,20,30,-3,0,0,0);
						}else if(actualDirection==3){
							shot = new MovingObjets(x,y,20,30,3,0,0,0);
						}else if(actualDirection==2){
							shot = new MovingObjets(x,y-10,30,20,0,-3,0,0);
						}else if(actualDirection==1){
							shot = new MovingObjets(x,y,30,20,0,3,0,0);
						}
						shot.setMelee(true);
						shot.setDirection(actualDirection);
						shot.getMeleeCounter().setMaxCounter(weapon.getRangeAttackMove());
						shot.getMeleeCounter().reset();
						
						shots.add(shot);
						recul = 0;
					
						// The player lunges in the facing direction for the same number of frames,
						// and knockback is set to the opposite direction with an equal length.
						// Knockback waits while the lunge runs, so the player steps forward and
						// then back the same distance.
						attackMoveDirection = actualDirection;
						attackMoveCounter.setMaxCounter(weapon.getRangeAttackMove());
						attackMoveCounter.reset();
						
						// Opposite direction: 2 and 1 swap, 4 and 3 swap.
						reculDirection = actualDirection==2?1:actualDirection==1?2:actualDirection==4?3:4;
						reculCounter.setMaxCounter(attackMoveCounter.getMaxCounter());
						reculCounter.reset();
						
						flashionShow = true;
					}
				
				}else if(weapon.getType()==Weapon.TYPE_TRIP_MINE){
					// A trip mine is placed on the block found by the facing probe, if the player
					// has one left.
					if(player.getCurrentTripMines()>0){
						CollisionElement colElem = null;
						if(actualDirection==2){
							colElem = checkCollision(x+8,y-10,2,20,collisionElements);
						}else if(actualDirection==1){
							colElem = checkCollision(x+8,y+20,2,20,collisionElements);
						}else if(actualDirection==4){
							colElem = checkCollision(x-16,y+10,20,2,collisionElements);
						}else if(actualDirection==3){
							colElem = checkCollision(x+20,y+10,20,2,collisionElements);
						}
						
						if(colElem!=null){
							TarmakZoneCell tripCell = (TarmakZoneCell)colElem.getLinkedObject();
							// Only a shown, solid block with no NPC, no vendor and no shoot-over
							// flag can hold a mine.
							if(tripCell.isBlockShow() && tripCell.getNpcId()==0 && !tripCell.isWalkableBlock() && tripCell.getSelledId()==0  && !tripCell.isShootOver()){
								tripCell.setIStripMine(true);
								// The beam direction is the opposite of the facing, so it runs
								// from the wall back across the cell the player stood in.
								if(actualDirection==2){
									tripCell.setTripMineDirection(1);
								}
								if(actualDirection==1){
									tripCell.setTripMineDirection(2);
								}
								if(actualDirection==4){
									tripCell.setTripMineDirection(3);
								}
								if(actualDirection==3){
									tripCell.setTripMineDirection(4);
								}
								this.tripMines.add(tripCell);
								player.setCurrentTripMines(player.getCurrentTripMines()-1);
							}
						}
						
					}
				}
				
				// The recoil is undone if the 20x20 box would overlap a block.
				int tempOldX = x;
				int tempOldY = y;
				
				if(actualDirection==4){
					x+=recul;
				}
				if(actualDirection==3){
					x-=recul;
				}
				if(actualDirection==2){
					y+=recul;
				}
				if(actualDirection==1){
					y-=recul;
				}
				
				if(checkCollision(x,y,20,20,collisionElements)!=null){
					x=tempOldX;
					y=tempOldY;
				}
				
				// Gun particles fly with xDirection -1 when facing right or down and 1 otherwise.
				int xDirection = 1;
				if(actualDirection==3 || actualDirection==1){
					xDirection=-1;
				}
				if(isShotFired){
					ParticleManager.getHandle().generateGunParticles(x,y,xDirection);
				}
				
				// A speed buff sets the cooldown straight to its total. Otherwise next() starts
				// the normal cooldown, which the check after the shots loop advances back to 0.
				if(BuffManager.getHandle().getTotalSpeedEffect()>0){
					shotCounter.setCounter(BuffManager.getHandle().getTotalSpeedEffect());
				}else{
					shotCounter.next();
				}
			}
			
			// Shots loop: draw, move, then test in turn against screen bounds, blocks, enemies and
			// the player. Removals use i-- so the next shot is not skipped.
			hitByShot = false;
			for (int i = 0; i < shots.size(); i++) {
				MovingObjets shot = (MovingObjets)shots.get(i);
				
				// Player shots are drawn according to the currently held weapon, not the one that
				// fired them, except missiles.
				if(shot.isPlayerObject() && weapon!=null){
					if(shot.getWeaponType()==Weapon.TYPE_MISSILE || weapon.getType()==Weapon.TYPE_LAZER || weapon.getType()==Weapon.TYPE_ASSAULT_LAZER){
						drawShoot(shot);
					}else if(weapon.getType()==Weapon.TYPE_SHOTGUN){
						shot2Sprite.move(framebuffer,shot.getX(),shot.getY());
					}else if(weapon.getType()==Weapon.TYPE_CORPSE){
						if(weapon.getId()==125 && lifeContainer.getLife()>=lifeContainer.getMaxLife()){
							drawShoot(shot);
						}
					}else{
						shotSprite.move(framebuffer,shot.getX(),shot.getY());
					}
				}else if(shot.isPlayerObject() && weapon==null){
					// Player shots disappear when no weapon is held.
					shots.remove(shot);
					if(i>-1){
						i--;
					}
					continue;
				}else{
					drawShoot(shot);
				}
				
				// A melee swing with the weapon whose id is 126 reflects the enemy shots it
				// overlaps by reversing their speed. Bounced shots are marked so they reflect only
				// once and no longer hurt the player.
				if(shot.isMelee() && shot.isPlayerObject() && weapon.getId()==126){
					for (int s = 0; s < shots.size(); s++) {
						MovingObjets mo = (MovingObjets)shots.get(s);
						if(mo.isBounced()==false && shot.getX()+shot.getWidth()>mo.getX() && shot.getX()<mo.getX()+mo.getWidth() && shot.getY()+shot.getHeight()>mo.getY() && shot.getY()<mo.getY()+mo.getHeight()){
							// Shoot type 9 is reflected only while its getEnnemiShootDirection is
							// 0; types 4 and 5 are never reflected.
							if(mo.isPlayerObject()==false && ((Ennemi)mo.getLaunchedBy()).getType().getShootType()==9 && mo.getEnnemiShootDirection()==0){
								//BOND SPACE!!
								mo.setXMove(-mo.getXMove());
								mo.setYMove(-mo.getYMove());
								mo.setBounced(true);
							}else if(mo.isPlayerObject()==false && ((Ennemi)mo.getLaunchedBy()).getType().getShootType()!=9 && ((Ennemi)mo.getLaunchedBy()).getType().getShootType()!=4 && ((Ennemi)mo.getLaunchedBy()).getType().getShootType()!=5){
								//BOND STANDARD!!
								mo.setXMove(-mo.getXMove());
								mo.setYMove(-mo.getYMove());
								mo.setBounced(true);
							}
						}
					}
				}
				
				// A shot advances on an axis only when its delay flag for that axis is set.
				if(shot.isXDelay()){
					shot.setX(shot.getX()+shot.getXMove());
				}
				if(shot.isYDelay()){
					shot.setY(shot.getY()+shot.getYMove());
				}
				
				continueTestShoot = true;
				
				// Shots are dropped when a melee swing expires or when they go more than 10 px
				// beyond the 320x200 screen.
				if(shot.isMelee() && shot.getMeleeCounter().next()){
					shots.remove(shot);
					if(i>-1){
						i--;
					}
				}else if(shot.getY()<-10){
					shots.remove(shot);
					if(i>-1){
						i--;
					}
				}else if(shot.getY()>210){
					shots.remove(shot);
					if(i>-1){
						i--;
					}
				}else if(shot.getX()<-10){
					shots.remove(shot);
					if(i>-1){
						i--;
					}
				}else if(shot.getX()>330){
					shots.remove(shot);
					if(i>-1){
						i--;
					}
				}else if(checkCollision(shot.getX(),shot.getY(),shot.getWidth(),shot.getHeight(),collisionElements,true)!=null){
					// Enemy shots of shoot types 4 and 9, and missiles, explode at the zone cell
					// of the shot, (shotX+currentDepl)/20+currentZonePos. With shotX 95,
					// currentDepl 5 and currentZonePos 10 that is cell 15.
					if((shot.isPlayerObject()==false && (((Ennemi)shot.getLaunchedBy()).getType().getShootType()==4 ||((Ennemi)shot.getLaunchedBy()).getType().getShootType()==9)) || shot.getWeaponType()==Weapon.TYPE_MISSILE){
						
						this.generateExplosion((shot.getX()+currentDepl)/20+currentZonePos,(shot.getY()+currentVerticalDepl)/20+currentVerticalZonePos,SpecialEffectManager.EFFECT_EXPLOSION,ennemisOnScreen,1);
					}else if(shot.isPlayerObject()){
						// Other player shots spark on the wall. If the cell is shoot-activable it
						// becomes this frame's action block with hitByShot set, as if the player
						// had used it.
						ParticleManager.getHandle().generateShootParticles(shot.getX(),shot.getY(),shot.getXMove(),shot.getYMove(),outdoor);
					
						CollisionElement colElem = this.checkCollision(shot.getX(),shot.getY(),shot.getWidth(),shot.getHeight(),collisionElements,true);
					
						TarmakZoneCell colCell = (TarmakZoneCell)colElem.getLinkedObject();
					
						if(colCell.isShootActivable()){
							actionBlock = colCell;
							hitByShot=true;
							
							actionBlockX = colElem.getRect().getX();
							actionBlockY = colElem.getRect().getY();
						}
					}
					
					// Melee boxes pass through walls. Other shots are removed, and
					// continueTestShoot false skips the enemy test for a removed shot.
					if(!shot.isMelee()){
						shots.remove(shot);
						if(i>-1){
							i--;
						}
						continueTestShoot = false;
					}
				}
				
				// Enemy hit: only living enemies, and turrets only while in combat.
				if(continueTestShoot && (ce = checkCollision(shot.getX(),shot.getY(),shot.getWidth(),shot.getHeight(),ennemisOnScreen))!=null){
					en = (Ennemi)ce.getLinkedObject();
					if(en.isAlive() && ((en.getType().getType()==MobType.TURRET_MOB && en.isInCombat())||en.getType().getType()!=MobType.TURRET_MOB) ){
						// A shot from a stunning enemy that reaches an enemy which can only be
						// shot while stunned stuns it for 150, is removed, and kills its own
						// shooter.
						if(shot.isPlayerObject()==false && ((Ennemi)shot.getLaunchedBy()).getType().isStun() && en.getType().isOnlyShotWhileStunned()){
							en.setStunned(true,150);
							shots.remove(shot);
							((Ennemi)shot.getLaunchedBy()).setDying(true);
							((Ennemi)shot.getLaunchedBy()).setLife(0);
							if(i>-1){
								i--;
							}
						}
						// A reflected shot stuns the enemy it hits for 10. A shoot-type 9 shot
						// explodes at the enemy (size 1), a missile explodes with size 2, and
						// anything else deals weapon damage.
						if(shot.isBounced()){
							shots.remove(shot);
							en.setStunned(true,10);
							if(((Ennemi)shot.getLaunchedBy()).getType().getShootType()==9){
								this.generateExplosion(en.getZoneX(),en.getZoneY(),SpecialEffectManager.EFFECT_EXPLOSION,ennemisOnScreen,1);
							}else if(shot.getWeaponType()==Weapon.TYPE_MISSILE){
								this.generateExplosion(en.getZoneX(),en.getZoneY(),SpecialEffectManager.EFFECT_EXPLOSION,ennemisOnScreen,2);
							}else{
								int dmg = weapon.getRandomDmg(BuffManager.getHandle().getTotalCritEffect());
								boolean crit = weapon.isCrit();
								this.hitEnnemi(en,dmg,crit,true,shot.getX(),shot.getY(),shot.getDirection(),ennemisOnScreen,ce);
							}
							if(i>-1){
								i--;
							}
						}
					
						// Player shots: laser shots go on through enemies, all others are removed
						// on the first hit.
						if(shot.isPlayerObject()){
							// Laser shots are kept, so a beam can hit several enemies and hits
							// again on each frame it overlaps one.
							if(weapon.getType()==Weapon.TYPE_LAZER || weapon.getType()==Weapon.TYPE_ASSAULT_LAZER){
													
							}else{
								shots.remove(shot);
								if(i>-1){
									i--;
								}
							}
						
							int dmg = weapon.getRandomDmg(BuffManager.getHandle().getTotalCritEffect());
							boolean crit = weapon.isCrit();
							
							// Knockback applies only to 1x1 enemies that do not teleport and are
							// not destructible objects.
							if(en.getType().isTeleport()==false && en.getType().getSizeX()==1 && en.getType().getSizeY()==1 && en.getType().getType()!=MobType.DESTRUCTIBLE_OBJECTS && en.getType().getType()!=MobType.DESTRUCTIBLE_OBJECTS_EXPLOSIVE){
								int knockbackThreshold = 90;
								if(weapon.getType()==Weapon.TYPE_SHOTGUN){
									knockbackThreshold = 70;
								}
								// Melee always knocks back; other shots need getRandom(100) above
								// 90, or above 70 for the shotgun.
								if(shot.isMelee() || TarmakRandom.getHandle().getRandom(100)>knockbackThreshold){
									// When roll(100,95) succeeds the enemy is stunned for 50;
									// otherwise it takes one step of knockback along the shot
									// direction.
									if(TarmakRandom.getHandle().roll(100,95)){
										en.setStunned(true,50);
									}else{
										en.getReculCounter().setCounter(1);
										en.setReculDirection(shot.getDirection());
										// Knockback also shortens the enemy's attack cooldown by 5
										// frames, down to 1 at most: 8 becomes 3, and 4 becomes 1.
										if(en.getHitCounter().getCounter()>0 && en.getHitCounter().getCounter()<=5){
											en.getHitCounter().setCounter(1);
										}else if(en.getHitCounter().getCounter()>0 && en.getHitCounter().getCounter()>5){
											en.getHitCounter().setCounter(en.getHitCounter().getCounter()-5);
										}
									}
								}
							}
						
							// A missile explodes with size 2 instead of dealing direct damage.
							if(shot.getWeaponType()==Weapon.TYPE_MISSILE){
								this.generateExplosion(en.getZoneX(),en.getZoneY(),SpecialEffectManager.EFFECT_EXPLOSION,ennemisOnScreen,2);
							}else{
								this.hitEnnemi(en,dmg,crit,true,shot.getX(),shot.getY(),shot.getDirection(),ennemisOnScreen,ce);
							}
							
							
						}
					
					}
				}
				
				// Player hit by an enemy shot, using a 16x16 box inset 2 px in the sprite. Bounced
				// shots are ignored.
				if(shot.isBounced()==false && shot.getX()+shot.getWidth()>=x+2 && shot.getX()<=x+18 && shot.getY()+shot.getHeight()>=y+2 && shot.getY()<=y+18 && shot.isPlayerObject()==false){
					en = (Ennemi)shot.getLaunchedBy();
					
					// Shoot types 4 and 9 explode on the player's cell; all others deal weapon
					// damage through the armor.
					if(en.getType().getShootType()!=4 && en.getType().getShootType()!=9){	
						ennemiWeapon = WeaponManager.getHandle().getWeapon(en.getWeaponId());
						int dmg = ennemiWeapon.getRandomDmg();
						sct.add(""+dmg,ScrollingTextCombat.COMBAT_TEXT, ennemiWeapon.isCrit());
						if(invincible==false && lifeContainer.hit(dmg,armor,player,sct)){
							isPlayerDead = true;
						}
					
						if(lifeContainer.isArmorDestroyed()){
							armor = null;
						}
						// If there is no living target, the shooter becomes the selected enemy, so
						// return fire has a target.
						if(oldSelectedEnnemi==null || !oldSelectedEnnemi.isAlive()){
							if(oldSelectedEnnemi!=null){
								oldSelectedEnnemi.setSelected(false);
							}
						
							oldSelectedEnnemi = en;
							en.setSelected(true);
						}
					}else{
						this.generateExplosion(posXInZone,posYInZone,SpecialEffectManager.EFFECT_EXPLOSION,ennemisOnScreen,1);
					}
					
					shots.remove(shot);
					if(i>-1){
						i--;
					}
				}
				
			}	
			
			if(shotCounter.getCounter()>0){
				shotCounter.next();
			}
			
			// Follower type 2 casts spells at the selected living enemy with alternate fire, once
			// throwCounter has returned to 0.
			if( fireAlternate && oldSelectedEnnemi!=null && isFollowed && isFollowedZone && oldSelectedEnnemi.isAlive() && throwCounter.getCounter()==0 && followerType==2 && PlayerLookManager.getHandle().getCurrentLookSwitch()==PlayerLookManager.LOOK_SWITCH_NORMAL){
				hasFollowerShoot = true;
				shootedFollowerThisFrame = true;
				
				// Spell 3 costs 15 mana and launches a homing object of grenade type 3 from the
				// follower toward the target, linked to that enemy.
				if(spellType==3 && player.getMana()>=15){
					// Enemy screen position: (zoneX-currentZonePos)*20+deplX-currentDepl. With
					// zoneX 14, currentZonePos 10, deplX 6 and currentDepl 4 it is 82.
					int enPosX = (oldSelectedEnnemi.getZoneX()-currentZonePos)*20+oldSelectedEnnemi.getDeplX()-currentDepl;
					int enPosY = (oldSelectedEnnemi.getZoneY()-currentVerticalZonePos)*20+oldSelectedEnnemi.getDeplY()-currentVerticalDepl;
				
					throwObj = new MovingObjets(this.followPathX[0],this.followPathY[0],20,20,0,0);
					BalisticManager.computeShotDirection(throwObj,this.followPathX[0],this.followPathY[0],enPosX,enPosY);
					
					throwObj.setDestZoneX(oldSelectedEnnemi.getZoneX());
					throwObj.setDestZoneY(oldSelectedEnnemi.getZoneY());
					throwObj.setGrenadeType(3);
					
					throwObj.setEnnLinked(oldSelectedEnnemi);
					throwObj.computeShootDirection();
					throwed.add(throwObj);
					
					player.setMana(player.getMana()-15);
					throwCounter.next();
				}else if(spellType==2 && player.getMana()>=10){
					// Spell 2 costs 10 mana and is a chain lightning. The target takes 25 and is
					// stunned for 90, then up to four more enemies are hit, each within 4 cells in
					// x and y of the last one hit.
					int currentLightningZoneX = oldSelectedEnnemi.getZoneX();
					int currentLightningZoneY = oldSelectedEnnemi.getZoneY();
				
					int enPosX = (oldSelectedEnnemi.getZoneX()-currentZonePos)*20+oldSelectedEnnemi.getDeplX()-currentDepl;
					int enPosY = (oldSelectedEnnemi.getZoneY()-currentVerticalZonePos)*20+oldSelectedEnnemi.getDeplY()-currentVerticalDepl;
					
					// Marked first, so its start follows the follower when drawn.
					lightning = new Lightning(this.followPathX[0]+10,this.followPathY[0]+10,enPosX+10,enPosY+10);
					lightning.setFirst(true);
					lightnings.add(lightning);
				
					Ennemi firstHit = oldSelectedEnnemi;
					this.hitEnnemi(oldSelectedEnnemi,25,false,true,enPosX,enPosY,0,null,null);
					if(oldSelectedEnnemi!=null){
						oldSelectedEnnemi.setSelected(false);
					}
				
					Ennemi newTarget = selectEnnemiForFollower(ennemisOnScreen,false);
					if(newTarget!=null){
						newTarget.setSelected(true);
						oldSelectedEnnemi = newTarget;
					}
					selectEnnemiCounter.reset();
					selectNum++;
					
					if(firstHit!=null){
						firstHit.setStunned(true,90);
					}
				
					// alreadyHit stops the chain from hitting the same enemy twice.
					ArrayList alreadyHit = new ArrayList();
					alreadyHit.add(firstHit);
					int currentLightningX = enPosX;
					int currentLightningY = enPosY;
					
					int numHit = 1;
					for (int e = 0; e < ennemisOnScreen.size() && numHit<5; e++) {
						ce = (CollisionElement)ennemisOnScreen.get(e);
						en = (Ennemi) ce.getLinkedObject();
						if((en.getZoneX()>= currentLightningZoneX-4 && en.getZoneX() <=currentLightningZoneX+4 && en.getZoneY()>= currentLightningZoneY-4 && en.getZoneY()<=currentLightningZoneY+4) && (alreadyHit.contains(en)==false)){
							enPosX = (en.getZoneX()-currentZonePos)*20+en.getDeplX()-currentDepl;
							enPosY = (en.getZoneY()-currentVerticalZonePos)*20+en.getDeplY()-currentVerticalDepl;
							lightning = new Lightning(currentLightningX+10,currentLightningY+10,enPosX+10,enPosY+10);
							lightnings.add(lightning);
							
							// Chain damage (50-numHit*10)/2 gives 20, 15, 10 and 5 for the second
							// to fifth hit. Each jump also reselects a target.
							this.hitEnnemi(en,(50-numHit*10)/2,false,true,enPosX,enPosY,0,ennemisOnScreen,ce);
							
							if(oldSelectedEnnemi!=null){
								oldSelectedEnnemi.setSelected(false);
							}
		
							newTarget = selectEnnemiForFollower(ennemisOnScreen,false);
							if(newTarget!=null){
								newTarget.setSelected(true);
								oldSelectedEnnemi = newTarget;
							}
							selectEnnemiCounter.reset();
							selectNum++;
							
							en.setStunned(true,90);
							
							currentLightningX = enPosX;
							currentLightningY = enPosY;
							
							currentLightningZoneX = en.getZoneX();
							currentLightningZoneY = en.getZoneY();
							
							alreadyHit.add(en);
							numHit++;
						}
					}
					player.setMana(player.getMana()-10);
					throwCounter.next();
				}else if(spellType==1 && player.getMana()>=10){
					// Spell 1 costs 10 mana. It spreads gas on every ground cell within Manhattan
					// distance 4 of the target, at most 41 cells, skipping cells outside the zone.
					int oldSelX = oldSelectedEnnemi.getZoneX();
					int oldSelY = oldSelectedEnnemi.getZoneY();
					Ennemi ennHit;
					for (int zx = oldSelX-4; zx <= oldSelX+4; zx++) {
						for (int zy = oldSelY-4; zy <= oldSelY+4; zy++) {
							if(zx>=0 && zy>=0 && zx<zoneWidth && zy<zoneHeight){
								if(Math.abs(oldSelX-zx) + Math.abs(oldSelY-zy)<=4){
									if(zone[zy][zx].getType()==TarmakZoneCell.GROUND){
										SpecialEffectManager.getHandle().addEffect(SpecialEffectManager.EFFECT_GAZ,(zx-currentZonePos)*20-currentDepl,(zy-currentVerticalZonePos)*20-currentVerticalDepl);
										
										for (int ennNum = 0; ennNum < ennemisOnScreen.size(); ennNum++) {
											ce = (CollisionElement)ennemisOnScreen.get(ennNum);
											ennHit = (Ennemi)ce.getLinkedObject();
											
											if(ennHit.getZoneX()==zx && ennHit.getZoneY()==zy){
												this.hitEnnemi(ennHit,10,false,true,(zx-currentZonePos)*20-currentDepl,(zy-currentVerticalZonePos)*20-currentVerticalDepl,0,ennemisOnScreen,ce);
												// Each enemy on a gassed cell takes 10 and gains the
												// type 1 dot, or refreshes the dot it already
												// carries.
												if(ennHit.getDots().size()==0){
													ennHit.getDots().add(Dot.getTypeDot(1));
												}else{
													((Dot)ennHit.getDots().get(0)).refresh();
												}
											}
										}
									}
								}
							}
						}
					}
					player.setMana(player.getMana()-10);
					throwCounter.next();
				}
			}
			
			
			
			// Follower type 1 throws a frag (grenadeType 1) or flash (grenadeType 0) grenade at
			// the selected enemy's cell, if that grenade count is above 0.
			if( fireAlternate && oldSelectedEnnemi!=null && isFollowed && isFollowedZone && oldSelectedEnnemi.isAlive() && throwCounter.getCounter()==0 && followerType==1 && PlayerLookManager.getHandle().getCurrentLookSwitch()==PlayerLookManager.LOOK_SWITCH_NORMAL && ((player.getCurrentGrenades()>0 && grenadeType==1) || (player.getCurrentGrenadesFlash()>0 && grenadeType==0))){
				hasFollowerShoot = true;
				shootedFollowerThisFrame = true;
				
				int enPosX = (oldSelectedEnnemi.getZoneX()-currentZonePos)*20+oldSelectedEnnemi.getDeplX()-currentDepl;
				int enPosY = (oldSelectedEnnemi.getZoneY()-currentVerticalZonePos)*20+oldSelectedEnnemi.getDeplY()-currentVerticalDepl;
				
				throwObj = new MovingObjets(this.followPathX[0],this.followPathY[0],20,20,0,0);
				BalisticManager.computeShotDirection(throwObj,this.followPathX[0],this.followPathY[0],enPosX,enPosY);
				
				throwObj.setDestZoneX(oldSelectedEnnemi.getZoneX());
				throwObj.setDestZoneY(oldSelectedEnnemi.getZoneY());
				throwObj.setGrenadeType(grenadeType);
				throwed.add(throwObj);
				if(grenadeType==1){
					player.setCurrentGrenades(player.getCurrentGrenades()-1);
				}else{
					player.setCurrentGrenadesFlash(player.getCurrentGrenadesFlash()-1);
				}
				throwCounter.next();
			}
			
			// With the detonator type, the first alternate fire drops a charge at the follower.
			// While a charge exists, alternate fire explodes it at its cell instead of throwing
			// another.
			if(fireAlternate && isFollowed && isFollowedZone && followerType==1 && PlayerLookManager.getHandle().getCurrentLookSwitch()==PlayerLookManager.LOOK_SWITCH_NORMAL){
				if(player.getCurrentGrenadesDetonator()>0 && grenadeType==4 && detonator==null && throwCounter.getCounter()==0){
					hasFollowerShoot = true;
					shootedFollowerThisFrame = true;
					
					throwObj = new MovingObjets(this.followPathX[0],this.followPathY[0],20,20,0,0);
					throwObj.setGrenadeType(grenadeType);
					detonator = throwObj;
					throwed.add(throwObj);
					player.setCurrentGrenadesDetonator(player.getCurrentGrenadesDetonator()-1);
					throwCounter.next();
				}else if(detonator!=null){
					// The charge is removed from throwed before the explosion is generated, so the
					// explosion code never sees it.
					throwed.remove(detonator);
					this.generateExplosion((detonator.getX()+currentDepl)/20+currentZonePos,(detonator.getY()+currentVerticalDepl)/20+currentVerticalZonePos,SpecialEffectManager.EFFECT_EXPLOSION,ennemisOnScreen,3,3);
					detonator=null;
				}
			}
			
			// Advanced once per frame so every grenade shares the same animation frame.
			grenade.getAnimCounter().next();
			
			// Thrown objects loop: draw, move, and land or leave the screen. i-- after a removal
			// keeps the next entry from being skipped.
			for (int i = 0; i < throwed.size(); i++) {
				
				throwObj = (MovingObjets)throwed.get(i);
				
				// A fireball picks its image from 149 plus its getEnnemiShootDirection; the charge
				// uses image 159.
				if(throwObj.getGrenadeType()==3){
					
					imageNum = 149 + throwObj.getEnnemiShootDirection();
					ItemManager.getHandle().draw(imageNum,throwObj.getX(),throwObj.getY());
				}else if(throwObj.getGrenadeType()==4){
					ItemManager.getHandle().draw(159,throwObj.getX(),throwObj.getY());
				}else{
					grenade.moveAnimGif(framebuffer,throwObj.getX(),throwObj.getY(),20,20,1,4);
				}
				
				// A detonator charge stays where it was dropped, so only other types move and can
				// land.
				if(throwObj.getGrenadeType()!=4){
					if(throwObj.isXDelay()){
						throwObj.setX(throwObj.getX()+throwObj.getXMove());
					}
					if(throwObj.isYDelay()){
						throwObj.setY(throwObj.getY()+throwObj.getYMove());
					}
					
					// Zone cell of the object's centre.
					int throwZoneX = ((throwObj.getX()+10)/20)+currentZonePos;
					int throwZoneY = ((throwObj.getY()+10)/20)+currentVerticalZonePos;
					
					// A BLOCK cell with block id -1 stops the object, which then lands on the last
					// cell it crossed instead of its target.
					boolean blackSquare = false;
					if(zone[throwZoneY][throwZoneX].getType()==TarmakZoneCell.BLOCK && zone[throwZoneY][throwZoneX].getBlockId()==-1){
						blackSquare = true;
						throwObj.setDestZoneX(throwObj.getOldZoneX());   
						throwObj.setDestZoneY(throwObj.getOldZoneY());
					}
					
					if(throwZoneX!=throwObj.getOldZoneX()){
						throwObj.setOldZoneX(throwZoneX);
					}
					if(throwZoneY!=throwObj.getOldZoneY()){
						throwObj.setOldZoneY(throwZoneY);
					}
					
					// Landing: the object has passed its destination on an axis in the direction
					// it is moving, or it hit such a block.
					if((throwObj.getX()<throwObj.getDestX() && throwObj.getXMove()<0) || (throwObj.getX()>throwObj.getDestX() && throwObj.getXMove()>0) || (throwObj.getY()<throwObj.getDestY() && throwObj.getYMove()<0) || (throwObj.getY()>throwObj.getDestY() && throwObj.getYMove()>0) || blackSquare){
							int centerZoneX = throwObj.getDestZoneX();   
							int centerZoneY = throwObj.getDestZoneY();
							
							// Types 1 and 2 explode at the destination cell with size 3.
							if(throwObj.getGrenadeType()==1 || throwObj.getGrenadeType()==2){
								this.generateExplosion(centerZoneX,centerZoneY,throwObj.getGrenadeType(),ennemisOnScreen,3);
							}else if(throwObj.getGrenadeType()==0){
								// A flash grenade stuns every enemy on screen for 150, puts them
								// in combat and starts the white-out.
								SpecialEffectManager.getHandle().addEffect(SpecialEffectManager.EFFECT_FLASH,(centerZoneX-currentZonePos)*20-currentDepl,(centerZoneY-currentVerticalZonePos)*20-currentVerticalDepl);
								flashBomb = 10;
								for (int ennNum = 0; ennNum < ennemisOnScreen.size(); ennNum++) {
									ce = (CollisionElement)ennemisOnScreen.get(ennNum);
									Ennemi ennHit = (Ennemi)ce.getLinkedObject();
									ennHit.setStunned(true,150);
									ennHit.setInCombat(true);
								}
							}else if(throwObj.getGrenadeType()==3){
								// A fireball deals 200 as a critical hit to its linked enemy and
								// also starts the white-out.
								SpecialEffectManager.getHandle().addEffect(SpecialEffectManager.EFFECT_EXPLOSION,(centerZoneX-currentZonePos)*20-currentDepl,(centerZoneY-currentVerticalZonePos)*20-currentVerticalDepl);
								Ennemi ennHit = throwObj.getEnnLinked();
								ennHit.setInCombat(true);
								
								this.hitEnnemi(ennHit,200,true,true,(centerZoneX-currentZonePos)*20-currentDepl,(centerZoneY-currentVerticalZonePos)*20-currentVerticalDepl,2,ennemisOnScreen,null);
								flashBomb = 10;
							}
							throwed.remove(throwObj);
							i--;
						
					}else if(throwObj.getY()<-10){
						throwed.remove(throwObj);
						i--;
					}else if(throwObj.getY()>210){
						throwed.remove(throwObj);
						i--;
					}else if(throwObj.getX()<-10){
						throwed.remove(throwObj);
						i--;
					}else if(throwObj.getX()>330){
						throwed.remove(throwObj);
						i--;
					}
				}
			}
			
			// The throw and spell cooldown advances until it reads 0 again.
			if(throwCounter.getCounter()>0){
				throwCounter.next();
			}
			
			//Trip mine
			for (int i = 0; i < tripMines.size(); i++) {
				// Trip mines: a mine arms when its counter completes. An armed mine on screen
				// traces its beam each frame.
				TarmakZoneCell tripMineCell = (TarmakZoneCell)tripMines.get(i);
				if(tripMineCell.isTripMineActivated()==false){
					if(tripMineCell.getTripMineCounter().next()){
						tripMineCell.setTripMineActivated(true);
					}
				}else{
					// The beam starts at the centre of the mine's cell, moved 10 px outdoors for
					// directions 2, 4 and 3.
					int testX = tripMineCell.getSpawnX();
					int testY = tripMineCell.getSpawnY();
					
					if(testX>=currentZonePos && testY>=currentVerticalZonePos && testX<currentZonePos+16 && testY<currentVerticalZonePos+10){
						testX = (testX-currentZonePos)*20+10;
						testY = (testY-currentVerticalZonePos)*20+10;
						
						if(outdoor && tripMineCell.getTripMineDirection()==2){
							testY -=10;
						}
						if(outdoor && tripMineCell.getTripMineDirection()==4){
							testX -=10;
						}
						if(outdoor && tripMineCell.getTripMineDirection()==3){
							testX +=10;
						}
						
						
						int startTestX = testX;
						int startTestY = testY;
						boolean hitWall = false;
						boolean hitEnnemi = false;
						// The beam is traced in 5-px steps until it meets another block, the
						// screen edge, or an enemy or the player.
						while(hitWall==false && hitEnnemi==false){
							
							CollisionElement tripBlockCol = this.checkCollision(testX-currentDepl,testY-currentVerticalDepl,1,1,collisionElements);
							// The mine's own block does not stop its beam.
							if(tripBlockCol!=null && tripBlockCol.getLinkedObject()!=tripMineCell){
								hitWall=true;
							}
							
							CollisionElement tripEnnCol = this.checkCollision(testX-currentDepl,testY-currentVerticalDepl,1,1,ennemisOnScreen);
							
							//Enemy or player hit
							if(tripEnnCol!=null || ((testX-currentDepl>=x && testX-currentDepl<=x+20 && testY-currentVerticalDepl>=y && testY-currentVerticalDepl<=y+20))){
								//DestroyTripMine
								tripMineCell.setIStripMine(false);
								// Anything crossing the beam destroys the mine with a size 3
								// explosion at its cell; i-- keeps the loop in step after the
								// removal.
								tripMineCell.setTripMineActivated(false);
								this.tripMines.remove(tripMineCell);
								
								this.generateExplosion(tripMineCell.getSpawnX(),tripMineCell.getSpawnY(),SpecialEffectManager.EFFECT_EXPLOSION,ennemisOnScreen,3);
								
								i--;
								hitEnnemi= true;
							}
							if(tripMineCell.getTripMineDirection()==2){
								testY-=5;
							}
							if(tripMineCell.getTripMineDirection()==1){
								testY+=5;
							}
							
							if(tripMineCell.getTripMineDirection()==4){
								testX-=5;
							}
							if(tripMineCell.getTripMineDirection()==3){
								testX+=5;
							}
							
							// Screen limits 0 to 319 and 0 to 199 stop the trace.
							if(testX<=0 || testY<=0 || testX>=319 || testY>=199){
								hitWall=true;
							}
						}
						// The traced beam is drawn as a red line from the start to the stopping
						// point.
						SDLGfx.lineRGBA(framebuffer,startTestX-currentDepl,startTestY-currentVerticalDepl,testX-currentDepl,testY-currentVerticalDepl,255,0,0,255);
					}
				}
			}
			
			// Action dispatch on the action block: exit, info text, NPC, vendor and world object
			// are tried in that order, and the switch lists run only while tryNextAction is still
			// true.
			boolean tryNextAction = true;
			boolean showTextAlready = false;
			// Normal blocks react to the facing probe and shoot-activable ones only to a shot hit,
			// never the other way round.
			if(actionBlock!=null && actionBlock.isDisabled()==false && ((hitByShot==false && actionBlock.isShootActivable()==false)||(hitByShot && actionBlock.isShootActivable()))){
				if(actionBlock.getType()==TarmakZoneCell.BLOCK && actionBlock.isExit()){
					// An exit with look switch 1 opens only while a type 3 follower is present.
					if(actionBlock.getLookSwitch()==1 && (isFollowed==false || (isFollowed && followerType!=3))){
						TextGenerator.getHandle().add(NpcManager.getHandle().getText("CODE_STRING22"), actionBlockX, actionBlockY, 50, TextGenerator.COLOR_WHITE, true,true);
						tryNextAction = false;
					}else if(ennManager.areThereEnnemisFromGroupAlive(actionBlock.getEnnemiGroupLinkedId())){
						// A living enemy of the linked group keeps the exit closed with
						// CODE_STRING23. This branch leaves tryNextAction true, so the later
						// checks still run.
						TextGenerator.getHandle().add(NpcManager.getHandle().getText("CODE_STRING23"), actionBlockX, actionBlockY, 50, TextGenerator.COLOR_WHITE, true,true);
					}else{
						// A custom sound plays if set; otherwise DOOR plays for exits other than
						// look switch 1.
						if(actionBlock.getSoundKey()!=null && actionBlock.getSoundKey().equals("")==false){
							SoundManager.getHandle().playExternalSound(actionBlock.getSoundKey());
						}else if(actionBlock.getLookSwitch()!=1){
							SoundManager.getHandle().playExternalSound("DOOR");
						}
						detonator=null;
						loadLevel(actionBlock.getExitZone(),GameZoneHandler.getHandle().getFileName(actionBlock.getExitZone()),actionBlock.getExitZoneEntryId(),ennManager,false,actionBlock.getLookSwitch());
						shots = new ArrayList();
						throwed = new ArrayList();
						
						tryNextAction = false;
										}
				}
				
				// Info text blocks: the text key is resolved through NpcManager and shown in the
				// dialogue loop after the frame.
				if(actionBlock.getType()==TarmakZoneCell.BLOCK && actionBlock.getInfoObject().equals("")==false && tryNextAction){
					if(actionBlock.getSoundKey()!=null && actionBlock.getSoundKey().equals("")==false){
						SoundManager.getHandle().playExternalSound(actionBlock.getSoundKey());
					}
					if(actionBlock.getInfoObject()!=null){
						talkString = NpcManager.getHandle().getText(actionBlock.getInfoObject());
						// Two marker texts run code instead of being shown. The tutorial marker
						// leaves tryNextAction true.
						if(talkString.equals("#TUTORIAL#")){
							tutorial(language);
						}else{
							if(talkString.equals("#SEX#")){
								// This marker needs more than 50 money. Taking the first choice
								// runs the cinematic, costs 50 and heals 100; otherwise the
								// INFO_OBJECT24 text is shown.
								if(player.getMoney()>50){
									ArrayList followList = new ArrayList();
									followList.add(NpcManager.getHandle().getText("SEX1"));
									followList.add(NpcManager.getHandle().getText("SEX2"));
						
									String choice = multichoice(followList);
									if(choice.equals(NpcManager.getHandle().getText("SEX1"))){
										sexCinematic();
										player.setMoney(player.getMoney()-50);
										lifeContainer.heal(100);
									}
									
								}else{
									talkString = NpcManager.getHandle().getText("INFO_OBJECT24");
									talkX = actionBlockX;
									talkY = actionBlockY;
									talkNpcId = actionBlock.getNpcId();
									tryNextAction = false;
									isTalking = true;
								}
							}else{
								talkX = actionBlockX;
								talkY = actionBlockY;
								talkNpcId = actionBlock.getNpcId();
								tryNextAction = false;
								isTalking = true;
								
								
								
							}
						}
					}
				}
				
				// NPC blocks ask NpcManager for the next line. The call receives player, this and
				// lifeContainer, so a dialogue can change game state.
				if(actionBlock.getType()==TarmakZoneCell.BLOCK && actionBlock.getNpcId()!=0 && tryNextAction){
					if(actionBlock.getSoundKey()!=null && actionBlock.getSoundKey().equals("")==false){
						SoundManager.getHandle().playExternalSound(actionBlock.getSoundKey());
					}
					String npcTalk = NpcManager.getHandle().getNpcTalk(actionBlock.getNpcId(),player,this,lifeContainer);
					
					if(npcTalk!=null){
						
						// The ending marker plays the ending, frees the SDL surfaces and ends the
						// process without returning from run.
						if(npcTalk.equals("#ENDING_SEQUENCE#")){
							endingCinematic();
							ending(true);
							framebuffer.freeSurface();
							tempSurface.freeSurface();
							TarmakLogger.getHandle().release();
							SDLMain.quit();
							
							System.exit(0);
						}
								
						
						isTalking = true;
						talkString = npcTalk;
						talkX = actionBlockX;
						talkY = actionBlockY;
						talkNpcId = actionBlock.getNpcId();
						tryNextAction = false;
					}
					
					
					// After a line, NpcManager reports whether more text follows, a cinematic to
					// play, a follower change (>0 sets the type, -1 dismisses), and whether to
					// hide this block or remove its NPC.
					moreText = NpcManager.getHandle().isMoreText();
					cinematicSequenceId = NpcManager.getHandle().getAnimatedSequence();
					int switchFollower = NpcManager.getHandle().getSwitchFollower();
					if(switchFollower>0){
						followerType = switchFollower;
						isFollowed = true;
					}else if(switchFollower==-1){
						isFollowed = false;
					}
					
					if(NpcManager.getHandle().getSwitchShowCell()){
						actionBlock.setBlockShow(false);
					}
					
					if(NpcManager.getHandle().getSwitchNpc()){
						actionBlock.setNpcId(0);
					}
					
				}
				
				// A vendor block stores its vendor id in isVendor; the vendor screen opens from
				// the next frame.
				if(actionBlock.getType()==TarmakZoneCell.BLOCK && actionBlock.getSelledId()!=0 && tryNextAction){
					if(actionBlock.getSoundKey()!=null && actionBlock.getSoundKey().equals("")==false){
						SoundManager.getHandle().playExternalSound(actionBlock.getSoundKey());
					}
					this.isVendor = actionBlock.getSelledId();
				}
				
				// World objects hand out loot through WorldObjectsManager.
				if(actionBlock.getType()==TarmakZoneCell.BLOCK && actionBlock.getWorldObjectId()>0 && tryNextAction){
					InventoryObject loot = WorldObjectsManager.getHandle().actionObject(actionBlock.getWorldObjectId(),player);
					if(loot!=null){
						// Loot that requests a save writes the current game to gameName, slotN.
						if(loot.isRequestSave()){
							save(gameName);
						}else{
							if(actionBlock.getSoundKey()!=null && actionBlock.getSoundKey().equals("")==false){
								SoundManager.getHandle().playExternalSound(actionBlock.getSoundKey());
							}else{
								SoundManager.getHandle().playSound(SoundManager.PH4T_L3WT);
							}
							
							// Real items are added to the inventory with CODE_STRING24; text-only
							// loot is shown for 3 frames per character of its name plus 30.
							if(loot.isOnlyString()==false){
								TextGenerator.getHandle().add(NpcManager.getHandle().getText(loot.getName()) + NpcManager.getHandle().getText("CODE_STRING24"), -1, -1, 300, TextGenerator.COLOR_WHITE, true,false,loot);
								player.addObject(loot);
							}else{
								TextGenerator.getHandle().add(NpcManager.getHandle().getText(loot.getName()), -1, -1, 3*loot.getName().length()+30, TextGenerator.COLOR_WHITE, true,false);
							}
						}
					}
				}
				
				if(tryNextAction){
					
				// Switch list: each comma-separated id toggles the disabled flag of the matching
				// cell in this level. If a required object name is set, the player must carry it.
				if(actionBlock.getType()==TarmakZoneCell.BLOCK && actionBlock.getActionId().length()>0){
					StringTokenizer sk = new StringTokenizer(actionBlock.getActionId(),",");
					while (sk.hasMoreTokens()) {
						
						showTextAlready = false;
						
						String currentActionId = sk.nextToken();
						// Ids not in actionObjectsMap skip the local part but can still be global
						// below.
						TarmakZoneCell cell = (TarmakZoneCell)actionObjectsMap.get(currentActionId);
						
						if(cell!=null){
							if(actionBlock.getActionObjectName()!=null && actionBlock.getActionObjectName().equals("")==false){
								if(player.isObject(actionBlock.getActionObjectName())){
									// The camera zooms to a linked cell other than this block
									// before and after the toggle.
									if(cell.getCameraId()>0 && cell!=actionBlock){
										this.cameraZoom(cell.getSpawnX(),cell.getSpawnY(),cell.getCameraId());
									}
									cell.setDisabled(!cell.isDisabled());
									if(actionBlock.getSoundKey()!=null && actionBlock.getSoundKey().equals("")==false){
										SoundManager.getHandle().playExternalSound(actionBlock.getSoundKey());
									}else{
										SoundManager.getHandle().playSound(SoundManager.BLIP);
									}
									if(actionBlock.getActivateText().equals("")==false && showTextAlready==false){
										TextGenerator.getHandle().add(NpcManager.getHandle().getText(actionBlock.getActivateText()), -1, -1, 150, TextGenerator.COLOR_WHITE, true,false);
										showTextAlready = true;
									}
									if(cell.getCameraId()>0 && cell!=actionBlock){
										this.cameraZoom(cell.getSpawnX(),cell.getSpawnY(),cell.getCameraId());
									}
								}else{
									if(actionBlock.getNoActivateText().equals("")==false && showTextAlready==false){
										TextGenerator.getHandle().add(NpcManager.getHandle().getText(actionBlock.getNoActivateText()), -1, -1, 150, TextGenerator.COLOR_WHITE, true,false);
										showTextAlready = true;
									}else{
										if(showTextAlready==false){
											TextGenerator.getHandle().add(NpcManager.getHandle().getText("CODE_STRING26") + NpcManager.getHandle().getText(actionBlock.getActionObjectName()), -1, -1, 150, TextGenerator.COLOR_WHITE, true,false);
											showTextAlready = true;
										}
									}
								}
							}else{
								if(cell.getCameraId()>0 && cell!=actionBlock){
									this.cameraZoom(cell.getSpawnX(),cell.getSpawnY(),cell.getCameraId());
								}
								
								if(actionBlock.getSoundKey()!=null && actionBlock.getSoundKey().equals("")==false){
									SoundManager.getHandle().playExternalSound(actionBlock.getSoundKey());
								}else{
									SoundManager.getHandle().playSound(SoundManager.BLIP);
								}
								cell.setDisabled(!cell.isDisabled());
								if(actionBlock.getActivateText().equals("")==false && showTextAlready==false){
									TextGenerator.getHandle().add(NpcManager.getHandle().getText(actionBlock.getActivateText()), -1, -1, 80, TextGenerator.COLOR_WHITE, true,false);
									showTextAlready = true;
								}
								if(cell.getCameraId()>0 && cell!=actionBlock){
									this.cameraZoom(cell.getSpawnX(),cell.getSpawnY(),cell.getCameraId());
								}
							}
						}
						
						// Ids at or above FIRST_GLOBAL_ID are also recorded in
						// WorldObjectsManager's global map, so the toggle applies to zones not
						// loaded now. Each token must parse as an integer, or Integer.parseInt
						// throws NumberFormatException out of run.
						if(Integer.parseInt(currentActionId)>=GlobalIdTester.FIRST_GLOBAL_ID){
							if(actionBlock.getActionObjectName()!=null && actionBlock.getActionObjectName().equals("")==false){
								if(player.isObject(actionBlock.getActionObjectName())){
									// An id with no entry yet gets a new GlobalCellModifier; its
									// switch flag is flipped and the entry stored back.
									GlobalCellModifier gcm = (GlobalCellModifier)WorldObjectsManager.getHandle().getGlobalObjectId().get(currentActionId);
									if(gcm==null){
										gcm = new GlobalCellModifier();
									}
									gcm.setSwitchDisabled(!gcm.isSwitchDisabled());
									if(actionBlock.getActivateText().equals("")==false && showTextAlready==false){
										TextGenerator.getHandle().add(NpcManager.getHandle().getText(actionBlock.getActivateText()), -1, -1, 150, TextGenerator.COLOR_WHITE, true,false);
										showTextAlready = true;
									}
									WorldObjectsManager.getHandle().getGlobalObjectId().put(currentActionId,gcm);
								}else{
									if(actionBlock.getNoActivateText().equals("")==false && showTextAlready==false){
										TextGenerator.getHandle().add(NpcManager.getHandle().getText(actionBlock.getNoActivateText()), -1, -1, 150, TextGenerator.COLOR_WHITE, true,false);
										showTextAlready = true;
									}else{
										if(showTextAlready==false){
											TextGenerator.getHandle().add(NpcManager.getHandle().getText("CODE_STRING26") + NpcManager.getHandle().getText(actionBlock.getActionObjectName()), -1, -1, 150, TextGenerator.COLOR_WHITE, true,false);
										}
									}
								}
							}else{
								GlobalCellModifier gcm = (GlobalCellModifier)WorldObjectsManager.getHandle().getGlobalObjectId().get(currentActionId);
								if(gcm==null){
									gcm = new GlobalCellModifier();
								}
								gcm.setSwitchDisabled(!gcm.isSwitchDisabled());
								if(actionBlock.getActivateText().equals("")==false && showTextAlready==false){
									TextGenerator.getHandle().add(NpcManager.getHandle().getText(actionBlock.getActivateText()), -1, -1, 150, TextGenerator.COLOR_WHITE, true,false);
									showTextAlready = true;
								}
								WorldObjectsManager.getHandle().getGlobalObjectId().put(currentActionId,gcm);
							}
						}
					}
				}
				
				// Show list: the same pattern, but it toggles whether each cell's block is shown,
				// and its global form flips the visible switch.
				if(actionBlock.getType()==TarmakZoneCell.BLOCK && actionBlock.getActionShowId().length()>0){
					StringTokenizer sk = new StringTokenizer(actionBlock.getActionShowId(),",");
					while (sk.hasMoreTokens()) {
						
						showTextAlready = false;
						
						String currentActionId = sk.nextToken();
						TarmakZoneCell cell = (TarmakZoneCell)actionObjectsMap.get(currentActionId);
						
						if(cell!=null){
							if(actionBlock.getActionShowObjectName()!=null && actionBlock.getActionShowObjectName().equals("")==false){
								if(player.isObject(actionBlock.getActionShowObjectName())){
									if(cell.getCameraId()>0 && cell!=actionBlock){
										this.cameraZoom(cell.getSpawnX(),cell.getSpawnY(),cell.getCameraId());
									}
									// Toggling twice restores the cell, since each use flips the
									// current value.
									cell.setBlockShow(!cell.isBlockShow());
									if(actionBlock.getSoundKey()!=null && actionBlock.getSoundKey().equals("")==false){
										SoundManager.getHandle().playExternalSound(actionBlock.getSoundKey());
									}else{
										SoundManager.getHandle().playSound(SoundManager.BLIP);
									}
									if(actionBlock.getActivateText().equals("")==false && showTextAlready==false){
										TextGenerator.getHandle().add(NpcManager.getHandle().getText(actionBlock.getActivateText()), -1, -1, 150, TextGenerator.COLOR_WHITE, true,false);
										showTextAlready = true;
									}
									if(cell.getCameraId()>0 && cell!=actionBlock){
										this.cameraZoom(cell.getSpawnX(),cell.getSpawnY(),cell.getCameraId());
									}
								}else{
							
									if(actionBlock.getNoActivateText().equals("")==false && showTextAlready==false){
										TextGenerator.getHandle().add(NpcManager.getHandle().getText(actionBlock.getNoActivateText()), -1, -1, 150, TextGenerator.COLOR_WHITE, true,false);
										showTextAlready = true;
									}else{
										if(showTextAlready==false){
											TextGenerator.getHandle().add(NpcManager.getHandle().getText("CODE_STRING26") + NpcManager.getHandle().getText(actionBlock.getActionShowObjectName()), -1, -1, 150, TextGenerator.COLOR_WHITE, true,false);
										showTextAlready = true;
										}
									}
								}
							}else{
								if(cell.getCameraId()>0 && cell!=actionBlock){
									this.cameraZoom(cell.getSpawnX(),cell.getSpawnY(),cell.getCameraId());
								}
								
								cell.setBlockShow(!cell.isBlockShow());
								if(actionBlock.getSoundKey()!=null && actionBlock.getSoundKey().equals("")==false){
									SoundManager.getHandle().playExternalSound(actionBlock.getSoundKey());
								}else{
									SoundManager.getHandle().playSound(SoundManager.BLIP);
								}
								if(actionBlock.getActivateText().equals("")==false && showTextAlready==false){
									TextGenerator.getHandle().add(NpcManager.getHandle().getText(actionBlock.getActivateText()), -1, -1, 150, TextGenerator.COLOR_WHITE, true,false);
									showTextAlready = true;
								}
								if(cell.getCameraId()>0 && cell!=actionBlock){
									this.cameraZoom(cell.getSpawnX(),cell.getSpawnY(),cell.getCameraId());
								}
							}
						}
						
						
						// Global form of the show list, recorded only for ids at or above
						// FIRST_GLOBAL_ID.
						if(Integer.parseInt(currentActionId)>=GlobalIdTester.FIRST_GLOBAL_ID){
							if(actionBlock.getActionShowObjectName()!=null && actionBlock.getActionShowObjectName().equals("")==false){
								if(player.isObject(actionBlock.getActionShowObjectName())){
									GlobalCellModifier gcm = (GlobalCellModifier)WorldObjectsManager.getHandle().getGlobalObjectId().get(currentActionId);
									if(gcm==null){
										gcm = new GlobalCellModifier();
									}
									gcm.setSwitchVisible(!gcm.isSwitchVisible());
									if(actionBlock.getActivateText().equals("")==false && showTextAlready==false){
										TextGenerator.getHandle().add(NpcManager.getHandle().getText(actionBlock.getActivateText()), -1, -1, 150, TextGenerator.COLOR_WHITE, true,false);
										showTextAlready = true;
									}
									WorldObjectsManager.getHandle().getGlobalObjectId().put(currentActionId,gcm);
								}else{
									if(actionBlock.getNoActivateText().equals("")==false && showTextAlready==false){
										TextGenerator.getHandle().add(NpcManager.getHandle().getText(actionBlock.getNoActivateText()), -1, -1, 150, TextGenerator.COLOR_WHITE, true,false);
										showTextAlready = true;
									}else{
										if(showTextAlready==false){
											TextGenerator.getHandle().add(NpcManager.getHandle().getText("CODE_STRING26") + NpcManager.getHandle().getText(actionBlock.getActionShowObjectName()), -1, -1, 150, TextGenerator.COLOR_WHITE, true,false);
										}
									}
								}
							}else{
								GlobalCellModifier gcm = (GlobalCellModifier)WorldObjectsManager.getHandle().getGlobalObjectId().get(currentActionId);
								if(gcm==null){
									gcm = new GlobalCellModifier();
								}
								gcm.setSwitchVisible(!gcm.isSwitchVisible());
								if(actionBlock.getActivateText().equals("")==false && showTextAlready==false){
									TextGenerator.getHandle().add(NpcManager.getHandle().getText(actionBlock.getActivateText()), -1, -1, 150, TextGenerator.COLOR_WHITE, true,false);
									showTextAlready = true;
								}
								WorldObjectsManager.getHandle().getGlobalObjectId().put(currentActionId,gcm);
							}
						}
					}
				}
				
				
				// Change-id list: each cell takes this block's new block id and keeps its own old
				// id as its change value. A cell with id 12 and a new id of 40 becomes 40 and
				// stores "12".
				if(actionBlock.getType()==TarmakZoneCell.BLOCK && actionBlock.getActionChangeIdId().length()>0){
					StringTokenizer sk = new StringTokenizer(actionBlock.getActionChangeIdId(),",");
					while (sk.hasMoreTokens()) {
						
						showTextAlready = false;
						
						String currentActionId = sk.nextToken();
						TarmakZoneCell cell = (TarmakZoneCell)actionObjectsMap.get(currentActionId);
						
						if(cell!=null){
							if(actionBlock.getActionChangeIdName()!=null && actionBlock.getActionChangeIdName().equals("")==false){
								if(player.isObject(actionBlock.getActionChangeIdName())){
									if(cell.getCameraId()>0 && cell!=actionBlock){
										this.cameraZoom(cell.getSpawnX(),cell.getSpawnY(),cell.getCameraId());
									}
									
									int oldId = cell.getBlockId();
									
									
									// The new id is parsed from text, so a non-numeric value
									// throws NumberFormatException.
									cell.setBlockId(Integer.parseInt(actionBlock.getActionChangeIdNewId()));
									
									cell.setActionChangeIdNewId(""+oldId);
										
									if(actionBlock.getSoundKey()!=null && actionBlock.getSoundKey().equals("")==false){
										SoundManager.getHandle().playExternalSound(actionBlock.getSoundKey());
									}else{
										SoundManager.getHandle().playSound(SoundManager.BLIP);
									}
									if(actionBlock.getActivateText().equals("")==false && showTextAlready==false){
										TextGenerator.getHandle().add(NpcManager.getHandle().getText(actionBlock.getActivateText()), -1, -1, 150, TextGenerator.COLOR_WHITE, true,false);
										showTextAlready = true;
									}
									if(cell.getCameraId()>0 && cell!=actionBlock){
										this.cameraZoom(cell.getSpawnX(),cell.getSpawnY(),cell.getCameraId());
									}
								}else{
									if(actionBlock.getNoActivateText().equals("")==false && showTextAlready==false){
										TextGenerator.getHandle().add(NpcManager.getHandle().getText(actionBlock.getNoActivateText()), -1, -1, 150, TextGenerator.COLOR_WHITE, true,false);
										showTextAlready = true;
									}else{
										if(showTextAlready==false){
											TextGenerator.getHandle().add(NpcManager.getHandle().getText("CODE_STRING26") + NpcManager.getHandle().getText(actionBlock.getActionChangeIdName()), -1, -1, 150, TextGenerator.COLOR_WHITE, true,false);
										}
									}
								}
							}else{
								if(cell.getCameraId()>0 && cell!=actionBlock){
									this.cameraZoom(cell.getSpawnX(),cell.getSpawnY(),cell.getCameraId());
								}
								
								int oldId = cell.getBlockId();
								
								
								cell.setBlockId(Integer.parseInt(actionBlock.getActionChangeIdNewId()));
								
								cell.setActionChangeIdNewId(""+oldId);
								if(actionBlock.getSoundKey()!=null && actionBlock.getSoundKey().equals("")==false){
									SoundManager.getHandle().playExternalSound(actionBlock.getSoundKey());
								}else{
									SoundManager.getHandle().playSound(SoundManager.BLIP);
								}
								if(actionBlock.getActivateText().equals("")==false && showTextAlready==false){
									TextGenerator.getHandle().add(NpcManager.getHandle().getText(actionBlock.getActivateText()), -1, -1, 150, TextGenerator.COLOR_WHITE, true,false);
									showTextAlready = true;
								}
								if(cell.getCameraId()>0 && cell!=actionBlock){
									this.cameraZoom(cell.getSpawnX(),cell.getSpawnY(),cell.getCameraId());
								}
							}
						}
						
						
						// Global form of the change-id list, keyed by the action id.
						if(Integer.parseInt(currentActionId)>=GlobalIdTester.FIRST_GLOBAL_ID){
							if(actionBlock.getActionChangeIdName()!=null && actionBlock.getActionChangeIdName().equals("")==false){
								if(player.isObject(actionBlock.getActionChangeIdName())){
									GlobalCellModifier gcm = (GlobalCellModifier)WorldObjectsManager.getHandle().getGlobalObjectId().get(currentActionId);
									if(gcm==null){
										gcm = new GlobalCellModifier();
									}
									// The global entry records the block id after the swap (the
									// new id for a cell of another zone), together with the
									// activating block's new id.
									gcm.setBlockId(cell!=null?cell.getBlockId():Integer.parseInt(actionBlock.getActionChangeIdNewId()));
									gcm.setActionChangeIdNewId(Integer.parseInt(actionBlock.getActionChangeIdNewId()));
									if(actionBlock.getActivateText().equals("")==false && showTextAlready==false){
										TextGenerator.getHandle().add(NpcManager.getHandle().getText(actionBlock.getActivateText()), -1, -1, 150, TextGenerator.COLOR_WHITE, true,false);
										showTextAlready = true;
									}
									WorldObjectsManager.getHandle().getGlobalObjectId().put(currentActionId,gcm);
								}else{
									if(actionBlock.getNoActivateText().equals("")==false && showTextAlready==false){
										TextGenerator.getHandle().add(NpcManager.getHandle().getText(actionBlock.getNoActivateText()), -1, -1, 150, TextGenerator.COLOR_WHITE, true,false);
										showTextAlready = true;
									}else{
										if(showTextAlready==false){
											TextGenerator.getHandle().add(NpcManager.getHandle().getText("CODE_STRING26") + NpcManager.getHandle().getText(actionBlock.getActionChangeIdName()), -1, -1, 150, TextGenerator.COLOR_WHITE, true,false);
										}
									}
								}
							}else{
								GlobalCellModifier gcm = (GlobalCellModifier)WorldObjectsManager.getHandle().getGlobalObjectId().get(currentActionId);
								if(gcm==null){
									gcm = new GlobalCellModifier();
								}
								gcm.setBlockId(cell!=null?cell.getBlockId():Integer.parseInt(actionBlock.getActionChangeIdNewId()));
								gcm.setActionChangeIdNewId(Integer.parseInt(actionBlock.getActionChangeIdNewId()));
								if(actionBlock.getActivateText().equals("")==false && showTextAlready==false){
									TextGenerator.getHandle().add(NpcManager.getHandle().getText(actionBlock.getActivateText()), -1, -1, 150, TextGenerator.COLOR_WHITE, true,false);
									showTextAlready = true;
								}
								WorldObjectsManager.getHandle().getGlobalObjectId().put(currentActionId,gcm);
							}
						}
					}
				}
				
				// Foreground list: each cell becomes foreground and walkable. Nothing here sets it
				// back, so using the block again changes nothing more.
				if(actionBlock.getType()==TarmakZoneCell.BLOCK && actionBlock.getActionSetForegroundWalkableId().length()>0){
					StringTokenizer sk = new StringTokenizer(actionBlock.getActionSetForegroundWalkableId(),",");
					while (sk.hasMoreTokens()) {
						
						showTextAlready = false;
						
						String currentActionId = sk.nextToken();
						TarmakZoneCell cell = (TarmakZoneCell)actionObjectsMap.get(currentActionId);
						
						if(cell!=null){
							if(actionBlock.getActionSetForegroundWalkableName()!=null && actionBlock.getActionSetForegroundWalkableName().equals("")==false){
								if(player.isObject(actionBlock.getActionSetForegroundWalkableName())){
									if(cell.getCameraId()>0 && cell!=actionBlock){
										this.cameraZoom(cell.getSpawnX(),cell.getSpawnY(),cell.getCameraId());
									}
									
									// Foreground cells are drawn over the player by
									// drawForegroundBlocks.
									cell.setForeground(true);
									cell.setWalkableBlock(true);
									
									if(actionBlock.getSoundKey()!=null && actionBlock.getSoundKey().equals("")==false){
										SoundManager.getHandle().playExternalSound(actionBlock.getSoundKey());
									}else{
										SoundManager.getHandle().playSound(SoundManager.BLIP);
									}
									if(actionBlock.getActivateText().equals("")==false && showTextAlready==false){
										TextGenerator.getHandle().add(NpcManager.getHandle().getText(actionBlock.getActivateText()), -1, -1, 150, TextGenerator.COLOR_WHITE, true,false);
										showTextAlready = true;
									}
									if(cell.getCameraId()>0 && cell!=actionBlock){
										this.cameraZoom(cell.getSpawnX(),cell.getSpawnY(),cell.getCameraId());
									}
								}else{
									if(actionBlock.getNoActivateText().equals("")==false && showTextAlready==false){
										TextGenerator.getHandle().add(NpcManager.getHandle().getText(actionBlock.getNoActivateText()), -1, -1, 150, TextGenerator.COLOR_WHITE, true,false);
										showTextAlready = true;
									}else{
										if(showTextAlready==false){
											TextGenerator.getHandle().add(NpcManager.getHandle().getText("CODE_STRING26") + NpcManager.getHandle().getText(actionBlock.getActionSetForegroundWalkableName()), -1, -1, 150, TextGenerator.COLOR_WHITE, true,false);
										}
									}
								}
							}else{
								if(cell.getCameraId()>0 && cell!=actionBlock){
									this.cameraZoom(cell.getSpawnX(),cell.getSpawnY(),cell.getCameraId());
								}
								
								cell.setForeground(true);
								cell.setWalkableBlock(true);
								
								if(actionBlock.getSoundKey()!=null && actionBlock.getSoundKey().equals("")==false){
									SoundManager.getHandle().playExternalSound(actionBlock.getSoundKey());
								}else{
									SoundManager.getHandle().playSound(SoundManager.BLIP);
								}
								if(actionBlock.getActivateText().equals("")==false && showTextAlready==false){
									TextGenerator.getHandle().add(NpcManager.getHandle().getText(actionBlock.getActivateText()), -1, -1, 150, TextGenerator.COLOR_WHITE, true,false);
									showTextAlready = true;
								}
								if(cell.getCameraId()>0 && cell!=actionBlock){
									this.cameraZoom(cell.getSpawnX(),cell.getSpawnY(),cell.getCameraId());
								}
							}
						}
						
					}
				}
				
				//End of try
				}
			}else if(actionBlock!=null && actionBlock.isDisabled() && ((hitByShot==false && actionBlock.isShootActivable()==false)||(hitByShot && actionBlock.isShootActivable()))){
				// A disabled block shows CODE_STRING27 when used.
				TextGenerator.getHandle().add(NpcManager.getHandle().getText("CODE_STRING27"), -1, -1, 80, TextGenerator.COLOR_WHITE, true,false);
			}

			TarmakLogger.getHandle().log("Options");

			// Option pickup: the first option overlapping the player's 20x20 box is applied and
			// removed.
			newOption = OptionManager.getHandle().hitOption(x,y,20,20);
			
			if(newOption!=null){
				if(newOption.getType()==OptionManager.LIFE_OPTION){
					// Heals 10 plus getRandom(10*level); at level 3 that is 10 plus getRandom(30).
					lifeContainer.heal(10+TarmakRandom.getHandle().getRandom(10*player.getLevel()));
				}else if(newOption.getType()==OptionManager.MONEY_OPTION){
					//Receive money
					player.setMoney(player.getMoney()+newOption.getMoney());
					
					// The amount comes from the option's money field.
					sct.add("You receive " + newOption.getMoney() + " $",ScrollingTextCombat.COMBAT_TEXT,false);
				}else if(newOption.getType()==OptionManager.QUEST_OPTION){
					SoundManager.getHandle().playSound(SoundManager.PH4T_L3WT);
					InventoryObject io = new InventoryObject(newOption.getName(),3);
					player.addObject(io);
					TextGenerator.getHandle().add(NpcManager.getHandle().getText("CODE_STRING28") + NpcManager.getHandle().getText(newOption.getName()), -1, -1, 80, TextGenerator.COLOR_WHITE, true,false,io);
				}else if(newOption.getType()==OptionManager.PILL_OPTION){
					
					// For pills the money field holds the buff id; the buff lasts 1000 and is
					// handed to BuffManager.
					Buff tempBuff = new Buff(newOption.getMoney());
					tempBuff.setDuration(1000);
					BuffManager.getHandle().addBuff(tempBuff);
					sct.add(tempBuff.getName() + NpcManager.getHandle().getText("CODE_STRING29"),ScrollingTextCombat.COMBAT_TEXT,false);
					//Get Buff
				}else if(newOption.getType()==OptionManager.AMMO_OPTION){
					// For ammo the money field holds a weapon id. Reserves grow by 18 for gun, 16
					// for shotgun, 20 for SMG and 30 for assault, which shares the SMG reserve.
					int type = WeaponManager.getHandle().getWeapon(newOption.getMoney()).getType();
					if(type==Weapon.TYPE_GUN){
						player.setMunitionGun(player.getMunitionGun()+18);
					}
					if(type==Weapon.TYPE_SHOTGUN){
						player.setMunitionShotgun(player.getMunitionShotgun()+16);
					}
					if(type==Weapon.TYPE_SMG){
						player.setMunitionSMG(player.getMunitionSMG()+20);
					}
					if(type==Weapon.TYPE_ASSAULT){
						player.setMunitionSMG(player.getMunitionSMG()+30);
					}
					
					sct.add(NpcManager.getHandle().getText("CODE_STRING30"),ScrollingTextCombat.COMBAT_TEXT,false);
					//Get ammo
				}else if(newOption.getType()==OptionManager.GRENADE_OPTION){
					// Ten frag and five flash grenades, each count capped at 20.
					player.setCurrentGrenades(player.getCurrentGrenades()+10);
					player.setCurrentGrenadesFlash(player.getCurrentGrenadesFlash()+5);
					if(player.getCurrentGrenades()>20){
						player.setCurrentGrenades(20);
					}
					if(player.getCurrentGrenadesFlash()>20){
						player.setCurrentGrenadesFlash(20);
					}
					
					sct.add(NpcManager.getHandle().getText("CODE_STRING31"),ScrollingTextCombat.COMBAT_TEXT,false);
					//Get grenades
				}else if(newOption.getType()==OptionManager.ARMOR_OPTION){
					// A copy of armor 1 is added to the inventory.
					player.addObject(ArmorManager.getHandle().getArmor(1).getCopy());
					sct.add("Kevlar!",ScrollingTextCombat.COMBAT_TEXT,false);
					//Get armor
					
				}
					
				OptionManager.getHandle().remove(newOption);	
			}
			
			// Particles and explosions are updated after all damage of the frame, before the
			// sprites are drawn.
			ParticleManager.getHandle().manageParticles();
			manageExplosion(ennemisOnScreen);
			TarmakLogger.getHandle().log("Render");
			
			OptionManager.getHandle().draw(framebuffer);
			
			// The parked vehicle is drawn only when not riding it.
			if(isInMoto ==false){
				norbVehicule.draw(framebuffer,this.currentLevelName,currentZonePos,currentVerticalZonePos,currentDepl,currentVerticalDepl);
			}else{
				// While riding and moving, each completion of motoFumeeCounter leaves exhaust
				// behind the moto, on the side opposite its facing.
				if(moveDirection!=0 || moveVerticalDirection!=0){
					if(motoFumeeCounter.next()){
						if(actualDirection==3){
							SpecialEffectManager.getHandle().addEffect(SpecialEffectManager.EFFECT_MOTO_FUMEE, x-20, y+10);
						}else if(actualDirection==4){
							SpecialEffectManager.getHandle().addEffect(SpecialEffectManager.EFFECT_MOTO_FUMEE, x+40, y+10);
						}else if(actualDirection==2){
							SpecialEffectManager.getHandle().addEffect(SpecialEffectManager.EFFECT_MOTO_FUMEE, x+10, y+40);
						}else if(actualDirection==1){
							SpecialEffectManager.getHandle().addEffect(SpecialEffectManager.EFFECT_MOTO_FUMEE, x+10, y-20);
						}
					}
				}
			}
			
			
			// When paused in a normal look the player shows the idle smoke animation, paced by
			// smokeTimerCounter.
			if(this.isPause  && PlayerLookManager.getHandle().getCurrentLookSwitch()!=PlayerLookManager.LOOK_SWITCH_MATRIX && PlayerLookManager.getHandle().getCurrentLookSwitch()!=PlayerLookManager.LOOK_SWITCH_ROBOT && PlayerLookManager.getHandle().getCurrentLookSwitch()!=PlayerLookManager.LOOK_SWITCH_MOTO){
				if(armor==null){
					heroSmoke[0].moveAnimGif(framebuffer,x,y,20,20,1,4);
					if(smokeTimerCounter.next()){
						heroSmoke[0].getAnimCounter().next();
					}
				}else{
					heroSmoke[1].moveAnimGif(framebuffer,x,y,20,20,1,4);
					if(smokeTimerCounter.next()){
						heroSmoke[1].getAnimCounter().next();
					}
				}
			}else if(hasShoot || shootAnim == 0 || shootAnim==1){
				// Shoot animation: shootAnim 0 and 1 show frames 1 and 2, later values frame 0. It
				// advances when shootAnimTimerCounter completes and restarts from 0 on a frame
				// that fired.
				if(shootAnim==0){
					PlayerLookManager.getHandle().getShootLook(armor!=null).moveAnimGif(framebuffer,x,y,20,20,actualDirection,3,1);
				}else if(shootAnim==1){
					PlayerLookManager.getHandle().getShootLook(armor!=null).moveAnimGif(framebuffer,x,y,20,20,actualDirection,3,2);
				}else{
					PlayerLookManager.getHandle().getShootLook(armor!=null).moveAnimGif(framebuffer,x,y,20,20,actualDirection,3,0);
				}
				if(shootAnimTimerCounter.next()){
					shootAnim++;
				}
				if(shootAnim>1 && shootedThisFrame){
					shootAnim = 0;
				}
			}else{
				if(PlayerLookManager.getHandle().getCurrentLookSwitch()==PlayerLookManager.LOOK_SWITCH_MOTO){
					PlayerLookManager.getHandle().getLook(armor!=null).moveAnimGif(framebuffer,x,y,40,40,actualDirection,4);
				}else{
					PlayerLookManager.getHandle().getLook(armor!=null).moveAnimGif(framebuffer,x,y,20,20,actualDirection,4);
				}
			}
			
			// Muzzle flash drawn 15 px out on the facing side, rotated by facing-1, until
			// flashionCounter completes.
			if(flashionShow){
				if(actualDirection==1){
					flashionSprite[weapon.getFlashion()].moveAnimGif(framebuffer,x,y+15,20,20,1,4,actualDirection-1);
				}else if(actualDirection==2){
					flashionSprite[weapon.getFlashion()].moveAnimGif(framebuffer,x,y-15,20,20,1,4,actualDirection-1);
				}else if(actualDirection==3){
					flashionSprite[weapon.getFlashion()].moveAnimGif(framebuffer,x+15,y,20,20,1,4,actualDirection-1);
				}else if(actualDirection==4){
					flashionSprite[weapon.getFlashion()].moveAnimGif(framebuffer,x-15,y,20,20,1,4,actualDirection-1);
				}
				if(flashionCounter.next()){
					this.flashionShow = false;
				}
			}
			
			// The follower is drawn only in the normal look while following and in a zone where it
			// can follow.
			if(isFollowed && isFollowedZone && PlayerLookManager.getHandle().getCurrentLookSwitch()==PlayerLookManager.LOOK_SWITCH_NORMAL){
				
				// It steps along the path only when the view scrolled or the sprite moved, and not
				// during knockback or a lunge.
				if(moveFollowerWithScrolling || x!=oldX || y!=oldY){
					if(reculDirection==0 && attackMoveDirection==0){
						setFollowerNextPosition();
					}
			
					// Follower walk frames advance together, when animCounter reads 0.
					if(animCounter.getCounter()==0){
						thrower.getAnimCounter().next();
						hacker.getAnimCounter().next();
						shade.getAnimCounter().next();
					}
				}
				// Type 1 and type 2 followers show their throw animation with the same frame rules
				// as the player; type 3 only walks.
				if(followerType==1){
					if(hasFollowerShoot || shootFollowerAnim == 0 || shootFollowerAnim==1){
						if(shootFollowerAnim==0){
							throwerShoot.moveAnimGif(framebuffer,this.followPathX[0],this.followPathY[0],20,20,this.followPathDirection[0],3,1);
						}else if(shootFollowerAnim==1){
							throwerShoot.moveAnimGif(framebuffer,this.followPathX[0],this.followPathY[0],20,20,this.followPathDirection[0],3,2);
						}else{
							throwerShoot.moveAnimGif(framebuffer,this.followPathX[0],this.followPathY[0],20,20,this.followPathDirection[0],3,0);
						}
						if(shootFollowerAnimTimerCounter.next()){
							shootFollowerAnim++;
						}
						if(shootFollowerAnim>1 && shootedFollowerThisFrame){
							shootFollowerAnim = 0;
						}
					}else{
						thrower.moveAnimGif(framebuffer,this.followPathX[0],this.followPathY[0],20,20,this.followPathDirection[0],4);
					}	
				}else if(followerType==3){
					hacker.moveAnimGif(framebuffer,this.followPathX[0],this.followPathY[0],20,20,this.followPathDirection[0],4);
				}else if(followerType==2){
					if(hasFollowerShoot || shootFollowerAnim == 0 || shootFollowerAnim==1){
						if(shootFollowerAnim==0){
							shadeShoot.moveAnimGif(framebuffer,this.followPathX[0],this.followPathY[0],20,20,this.followPathDirection[0],3,1);
						}else if(shootFollowerAnim==1){
							shadeShoot.moveAnimGif(framebuffer,this.followPathX[0],this.followPathY[0],20,20,this.followPathDirection[0],3,2);
						}else{
							shadeShoot.moveAnimGif(framebuffer,this.followPathX[0],this.followPathY[0],20,20,this.followPathDirection[0],3,0);
						}
						if(shootFollowerAnimTimerCounter.next()){
							shootFollowerAnim++;
						}
						if(shootFollowerAnim>1 && shootedFollowerThisFrame){
							shootFollowerAnim = 0;
						}
					}else{
						shade.moveAnimGif(framebuffer,this.followPathX[0],this.followPathY[0],20,20,this.followPathDirection[0],4);
					}	
				}
			}

			// Particles and foreground blocks are drawn over the player and follower, then enemy
			// highlights, effects and combat text on top.
			ParticleManager.getHandle().drawParticles(framebuffer);
			drawForegroundBlocks();

			ennManager.drawEnnemisHighlight(framebuffer,this.currentZonePos,currentZonePos+16,currentVerticalZonePos,currentVerticalZonePos+10,currentDepl,currentVerticalDepl,PlayerLookManager.getHandle().getCurrentLookSwitch()==PlayerLookManager.LOOK_SWITCH_MATRIX);
			
			SpecialEffectManager.getHandle().draw(framebuffer);
			
			sct.render(framebuffer,x+8,y);
			
			// HUD: life and mana, then the weapon icon and the four ammo counters.
			lifeContainer.draw(armor, player.getMana());
			
			if(weapon!=null){
				ItemManager.getHandle().draw(weapon.getSmallImageId(),5,20);
			}
		
			ItemManager.getHandle().draw(6,120,5);
			ItemManager.getHandle().draw(7,170,5);
			ItemManager.getHandle().draw(8,220,5);
			ItemManager.getHandle().draw(9,270,5);
			
			// Each counter reads clip:reserve for gun, shotgun, SMG and laser.
			TextGenerator.getHandle().drawText(framebuffer,""+player.getCurrentMunitionGun()+":"+player.getMunitionGun(),132,2,TextGenerator.COLOR_WHITE);
			TextGenerator.getHandle().drawText(framebuffer,""+player.getCurrentMunitionShotgun()+":"+player.getMunitionShotgun(),182,2,TextGenerator.COLOR_WHITE);
			TextGenerator.getHandle().drawText(framebuffer,""+player.getCurrentMunitionSMG()+":"+player.getMunitionSMG(),232,2,TextGenerator.COLOR_WHITE);
			TextGenerator.getHandle().drawText(framebuffer,""+player.getCurrentMunitionLazer()+":"+player.getMunitionLazer(),282,2,TextGenerator.COLOR_WHITE);
			
			// Item rows of up to 10 icons 5 px apart, with a second row 9 px lower. Trip mines
			// shift down 18 px when the grenade rows of a type 1 follower are also shown. Thirteen
			// mines draw 10 then 3.
			int addYForMines = 0;
			if(isFollowed && isFollowedZone && followerType==1 && PlayerLookManager.getHandle().getCurrentLookSwitch()==PlayerLookManager.LOOK_SWITCH_NORMAL){
				addYForMines = 18;
			}
			if(this.weapon!=null && weapon.getType()==Weapon.TYPE_TRIP_MINE){
				for (int i = 0; i < player.getCurrentTripMines() && i<10; i++) {
					ItemManager.getHandle().draw(99,60+(i*5),3+addYForMines);
				}
				for (int i = 10; i < player.getCurrentTripMines(); i++) {
					ItemManager.getHandle().draw(99,60+((i-10)*5),12+addYForMines);
				}
				
			}
			// Buffs tick here, once per frame, and can change life through lifeContainer.
			BuffManager.getHandle().manageBuffs(lifeContainer);
			BuffManager.getHandle().draw(framebuffer,isGameMap?zoneHeight:0);
			
			if(isFollowed && isFollowedZone  && followerType==1 && grenadeType==1 && PlayerLookManager.getHandle().getCurrentLookSwitch()==PlayerLookManager.LOOK_SWITCH_NORMAL){
				
				// Frag, flash and detonator counts use the same two-row layout at y 3 and 12.
				for (int i = 0; i < player.getCurrentGrenades() && i<10; i++) {
					ItemManager.getHandle().draw(24,60+(i*5),3);
				}
				for (int i = 10; i < player.getCurrentGrenades(); i++) {
					ItemManager.getHandle().draw(24,60+((i-10)*5),12);
				}
				
			}
			
			if(isFollowed && isFollowedZone && followerType==1 && grenadeType==0 && PlayerLookManager.getHandle().getCurrentLookSwitch()==PlayerLookManager.LOOK_SWITCH_NORMAL){
				
				for (int i = 0; i < player.getCurrentGrenadesFlash() && i<10; i++) {
					ItemManager.getHandle().draw(25,60+(i*5),3);
				}
				for (int i = 10; i < player.getCurrentGrenadesFlash(); i++) {
					ItemManager.getHandle().draw(25,60+((i-10)*5),12);
				}
			}
			
			if(isFollowed && isFollowedZone && followerType==1 && grenadeType==4 && PlayerLookManager.getHandle().getCurrentLookSwitch()==PlayerLookManager.LOOK_SWITCH_NORMAL){
				
				for (int i = 0; i < player.getCurrentGrenadesDetonator() && i<10; i++) {
					ItemManager.getHandle().draw(159,60+(i*5),3);
				}
				for (int i = 10; i < player.getCurrentGrenadesDetonator(); i++) {
					ItemManager.getHandle().draw(159,60+((i-10)*5),12);
				}
			}
			
			if(isFollowed && isFollowedZone && followerType==1 && PlayerLookManager.getHandle().getCurrentLookSwitch()==PlayerLookManager.LOOK_SWITCH_NORMAL){
				// Parsed as (cooldown 0 and selected) or not selected, so the selected grenade
				// icon hides during the cooldown and the others always show. A white frame marks
				// the selected type.
				if(throwCounter.getCounter()==0 && grenadeType==1 || grenadeType!=1 ){
					ItemManager.getHandle().draw(24,20,20);
				}
				if(throwCounter.getCounter()==0 && grenadeType==0 || grenadeType!=0 ){
					ItemManager.getHandle().draw(25,35,20);
				}
				if(throwCounter.getCounter()==0 && grenadeType==4 || grenadeType!=4 ){
					ItemManager.getHandle().draw(159,50,20);
				}
				
				if(grenadeType==1){
					surroundTile(20,20,10,10,255,255,255);
				}else if(grenadeType==0){
					surroundTile(35,20,10,10,255,255,255);
				}else{
					surroundTile(50,20,10,10,255,255,255);
				}
			}
			
			// Each available spell icon sits 15 px after the previous; the selected one hides
			// during the cooldown and is framed.
			int spellDepl = 0;
			
			if(isFollowed && isFollowedZone && followerType==2  && PlayerLookManager.getHandle().getCurrentLookSwitch()==PlayerLookManager.LOOK_SWITCH_NORMAL){
				if(throwCounter.getCounter()==0 || spellType!=2 ){
					ItemManager.getHandle().draw(26,20,20);
				}
				if(spellType==2){
					surroundTile(20,20,10,10,255,255,255);
				}
				
				spellDepl+=15;
			}
			
			if(isFollowed && isFollowedZone && followerType==2 && player.havePlagueSpell()  && PlayerLookManager.getHandle().getCurrentLookSwitch()==PlayerLookManager.LOOK_SWITCH_NORMAL){
				if(throwCounter.getCounter()==0 || spellType!=1 ){
					ItemManager.getHandle().draw(28,20+spellDepl,20);
				}
				if(spellType==1){
					surroundTile(20+spellDepl,20,10,10,255,255,255);
				}
				spellDepl+=15;
			}
			
			if(isFollowed && isFollowedZone && followerType==2 && player.haveFireballSpell()  && PlayerLookManager.getHandle().getCurrentLookSwitch()==PlayerLookManager.LOOK_SWITCH_NORMAL){
				if(throwCounter.getCounter()==0 || spellType!=3 ){
					ItemManager.getHandle().draw(27,20+spellDepl,20);
				}
				if(spellType==3){
					surroundTile(20+spellDepl,20,10,10,255,255,255);
				}
				
				spellDepl+=15;
			}
			
			
			// The first lightning of a chain is drawn from the follower's current position; all
			// are removed once no longer shown.
			for (int i = 0; i < lightnings.size(); i++) {
				lightning = (Lightning)lightnings.get(i);
				if(lightning.isFirst()){
					lightning.draw(framebuffer,this.followPathX[0]+10,this.followPathY[0]+10);
				}else{
					lightning.draw(framebuffer,-1,-1);
				}
				if(lightning.isShow()==false){
					lightnings.remove(lightning);
					i--;
				}
			}
			
			// In the desert on foot, each completion of hotCounter2 costs 2 life with no armor
			// passed, and each completion of hotCounter shows the warning.
			if(currentLevelName.equals("desert.xml") && isInMoto == false && hotCounter2.next()){
				if(hotCounter.next()){
					sct.add(NpcManager.getHandle().getText("CODE_STRING32"),ScrollingTextCombat.RED_TEXT,false);
				}
				if(lifeContainer.hit(2,null,player,sct)){
					isPlayerDead = true;
				}
			}
			
			
			TextGenerator.getHandle().render(framebuffer);
			
			// White-out fade: the fill value is -1 at flashBomb 10, then -18, -35 and so on down
			// to -154 at 1.
			if(flashBomb>0){
				framebuffer.fillRect(-1-(10-flashBomb)*17);
				flashBomb--;
			}
			
			// Mini map, shown once the FIND_THE_WEAPON quest is no longer UNKNOWN. One pixel per
			// zone cell, offset by startMap in x and 16 in y.
			if(isGameMap && noMap==false && player.getQuestManager().FIND_THE_WEAPON!=QuestManager.UNKNOWN){
				inGameMapSurface.blitSurface(framebuffer,this.inGameMapPosition);
				
				for (int i = 0; i < ennManager.getEnnemis().size(); i++) {
					Ennemi en = (Ennemi)ennManager.getEnnemis().get(i);
					if(en.isAlive()){
						for (int enX = 0; enX < en.getType().getSizeX(); enX++) {
							for (int enY = 0; enY < en.getType().getSizeY(); enY++) {
								// Each cell of a living enemy's footprint is a red pixel.
								SDLGfx.pixelRGBA(framebuffer,this.startMap+en.getZoneX()+enX,en.getZoneY()+16+enY,255, 0, 0, 255);
							}
						}
					}
				}
				
				// In the objective's zone a yellow circle is drawn there, its radius maxCounter
				// minus counter of objectiveCounter.
				if(NpcManager.getHandle().getZoneObjective().equals(this.currentLevelName)){
					if(objectiveSpeedCounter.next()){
						objectiveCounter.next();
					}
					SDLGfx.circleRGBA(framebuffer,this.startMap+NpcManager.getHandle().getZoneObjectiveX(),NpcManager.getHandle().getZoneObjectiveY()+16,objectiveCounter.getMaxCounter()-objectiveCounter.getCounter(),255,255,0,255);
				}
				
				
				// The parked vehicle is two yellow pixels wide.
				if(isInMoto ==false && norbVehicule.getZoneName().equals(this.currentLevelName)){
					SDLGfx.pixelRGBA(framebuffer,norbVehicule.getPosX()+this.startMap,norbVehicule.getPosY()+16,255,255,0,255);
					SDLGfx.pixelRGBA(framebuffer,norbVehicule.getPosX()+this.startMap+1,norbVehicule.getPosY()+16,255,255,0,255);
				}
				
				// The player's pixel blinks, toggled on each completion of clignoteCounter; on the
				// moto it is two pixels, side by side when facing left or right and stacked
				// otherwise.
				if(clignoteCounter.next()){
					clignote = !clignote;
				}
				
				if(clignote){
					
					if(isInMoto ==false){
						SDLGfx.pixelRGBA(framebuffer,this.startMap+posXInZone,posYInZone+16,255,255,0,255);
					}else{
						if(actualDirection==3 || actualDirection==4){
							
							SDLGfx.pixelRGBA(framebuffer,this.startMap+posXInZone,posYInZone+16,255,255,0,255);
							SDLGfx.pixelRGBA(framebuffer,this.startMap+posXInZone+1,posYInZone+16,255,255,0,255);
						}else{
							SDLGfx.pixelRGBA(framebuffer,this.startMap+posXInZone,posYInZone+16,255,255,0,255);
							SDLGfx.pixelRGBA(framebuffer,this.startMap+posXInZone,posYInZone+17,255,255,0,255);
						}
					}
				}
			}
			
			// Mana regains 1 per completion of manaRegenCounter up to 100; life regains 1 per
			// completion of healRegenCounter while below its maximum.
			if(player.getMana()<100){
				if(manaRegenCounter.next()){
					player.setMana(player.getMana()+1);
				}
			}
			//Heal regen
			if(lifeContainer.getLife()<lifeContainer.getMaxLife()){
				if(healRegenCounter.next()){
					lifeContainer.heal(1);
				}
			}
			
			// Rain is drawn last so it covers the HUD too.
			if(isRaining){
				DropParticlesManager.getHandle().rain(framebuffer);
			}
			
			// The finished frame is copied to the screen and paced by limitSpeed before any
			// dialogue blocks the loop.
			framebuffer.blitSurface(videoSurface); 
			videoSurface.flip();
			limitSpeed();
			
			// The screenshot is taken from framebuffer after the flip and numbered
			// screenshot0.bmp, screenshot1.bmp and so on.
			if(screenshot){
				screenshot = false;
			
				framebuffer.saveBMP("screenshot"+screenshotNum+".bmp");
				screenshotNum++;
			}
			
			boolean refresh = true;
			
			// Dialogue loop: blocks the game until the last page is confirmed.
			while (isTalking) {
				if(refresh){
					// On each page the scene is copied to tempSurface and the bubble drawn there,
					// so framebuffer keeps the clean scene for the next page.
					framebuffer.blitSurface(tempSurface); 
					TextGenerator.getHandle().renderNpcTalk(tempSurface,talkString,talkX,talkY,talkNpcId);
					tempSurface.blitSurface(videoSurface); 
					videoSurface.flip();
					refresh = false;
				}
				
				// Input is polled every 100 ms. inventoryAction is set to -1 first, so only a
				// confirm made during this poll reads as 5.
				try {Thread.sleep(100);} catch (InterruptedException e) {}
			
				inventoryAction = -1;
				manageEventText();
				
				// Confirm needs inventoryAction 5 and the actionOk result of this frame's
				// manageEvents.
				if(inventoryAction==5 && actionOk){
					TextGenerator.getHandle().removeTalks();
					
					// When more text follows, the next line of the same NPC is fetched; the ending
					// marker ends the process as above.
					if(moreText){
						talkString = NpcManager.getHandle().getNpcTalk(talkNpcId,player,this,lifeContainer);
						if(talkString!=null && talkString.equals("#ENDING_SEQUENCE#")){
							endingCinematic();
							ending(true);
							framebuffer.freeSurface();
							tempSurface.freeSurface();
							TarmakLogger.getHandle().release();
							SDLMain.quit();
							
							System.exit(0);
						}
								
						
						moreText = NpcManager.getHandle().isMoreText();
						cinematicSequenceId = NpcManager.getHandle().getAnimatedSequence();
					}else{
						isTalking = false;
					}
					
					refresh = true;
				}
			}
			// A cinematic asked for by the dialogue plays after the dialogue closes, and is then
			// cleared.
			if(cinematicSequenceId!=0){
				this.cinematicSequence(this.cinematicSequenceId);
				cinematicSequenceId = 0;
			}
			
			// Special effects step to their next animation frame on each completion of
			// specialEffectsCounter.
			if(specialEffectsCounter.next()){
				SpecialEffectManager.getHandle().nextAnim();
			}
			
		}
		
		// Shutdown after running turns false: ending() only when the intro was enabled, then the
		// logger, surfaces and SDL are released.
		if(intro)ending();
		
		//Release resources
		TarmakLogger.getHandle().release();	
		
		framebuffer.freeSurface ();
		tempSurface.freeSurface ();
		SDLMain.quit ();
	}
	
	/**
	 * Reads Tarmak.properties, applies it to a new TarmakMain, then calls init before run.
	 */
	public static void main(String[] args) {
		TarmakMain game = null;
		try {
			// Defaults: fullscreen, intro on, English (language 1).
			boolean windowed = false;
			boolean intro = true;
			int language = 1;
			int gameMode = 2;
			
			game = new TarmakMain();

			PropertyFileReader tarmakProperties = new PropertyFileReader();
			tarmakProperties.read("Tarmak.properties");

			// Only the exact string true turns on windowed mode, and only false turns off the
			// intro.
			if("true".equals(tarmakProperties.getPropertyString("windowed")))
			{
				windowed = true;
			}

			if("false".equals(tarmakProperties.getPropertyString("intro")))
			{
				intro = false;
			}

			// francais selects language 2 and english language 1; any other value keeps the
			// default 1.
			if("francais".equals(tarmakProperties.getPropertyString("language")))
			{
				language = 2;
			}

			if("english".equals(tarmakProperties.getPropertyString("language")))
			{
				language = 1;
			}
			
			// speed must be an integer. A missing or non-numeric value makes Integer.parseInt
			// throw NumberFormatException, so speed control is set to 0 and the bad-value message
			// printed.
			String speed = tarmakProperties.getPropertyString("speed");
			try
			{
				int speedInt= Integer.parseInt(speed);
				System.out.println("Speed parameter added:"+speedInt);
				
				game.setSpeedControlManagement(speedInt);
			}
			catch (NumberFormatException nfe)
			{
				System.out.println("Speed parameter added, bad value");
				
				game.setSpeedControlManagement(0);
			}
			
			// Music is on unless the property is exactly false.
			if("false".equals(tarmakProperties.getPropertyString("music")))
			{
				game.setMusic(false);
			}
			else
			{
				game.setMusic(true);
			}
			
			// init(windowed) must come before run, which draws with the surfaces and managers init
			// prepares.
			game.init(windowed);
			game.run(intro, language);
		} catch (Exception ex)
		{
			// Any Exception out of setup or the game is printed and appended to Error.log with a
			// timestamp and full stack trace. An IOException while writing the log is ignored.
			try {	
				ex.printStackTrace();
				FileWriter fw = new FileWriter("Error.log",true);
				String errorString = new Date(System.currentTimeMillis())+" : Error :";
				
				StringWriter sw = new StringWriter();
				PrintWriter pw = new PrintWriter(sw);
				ex.printStackTrace(pw);
				
				errorString+=sw.toString();
				
				fw.write(errorString);
				fw.flush();
				
				pw.close();
				sw.close();
				fw.close();
			
				ex.printStackTrace();	
			} catch (IOException e) {}
		}catch (Error err)
		{
			// Errors are not Exceptions, so they get their own handler that writes the same log
			// entry.
			err.printStackTrace();
			try {	
				FileWriter fw = new FileWriter("Error.log",true);
				String errorString = new Date(System.currentTimeMillis())+" : Error :";
				
				StringWriter sw = new StringWriter();
				PrintWriter pw = new PrintWriter(sw);
				err.printStackTrace(pw);
				
				errorString+=sw.toString();
				
				fw.write(errorString);
				fw.flush();
				
				pw.close();
				sw.close();
				fw.close();
			
				err.printStackTrace();	
			} catch (IOException e) {}
		}	

	}
	
}
