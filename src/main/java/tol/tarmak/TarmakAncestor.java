package tol.tarmak;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.StringTokenizer;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import sdljava.SDLException;
import sdljava.SDLMain;
import sdljava.event.SDLEvent;
import sdljava.event.SDLKeyboardEvent;
import sdljava.video.SDLRect;
import sdljava.video.SDLSurface;
import sdljava.video.SDLVideo;

import sdljavax.gfx.SDLGfx;

import tol.utils.Ammo;
import tol.utils.Armor;
import tol.utils.ArmorManager;
import tol.utils.BackScrolling;
import tol.utils.Buff;
import tol.utils.BuffManager;
import tol.utils.CinematicManager;
import tol.utils.CinematicMovingObject;
import tol.utils.CollisionElement;
import tol.utils.Consumable;
import tol.utils.Counter;
import tol.utils.DropParticlesManager;
import tol.utils.Ennemi;
import tol.utils.EnnemisManager;
import tol.utils.GameZoneHandler;
import tol.utils.GlobalCellModifier;
import tol.utils.IdString;
import tol.utils.InventoryObject;
import tol.utils.ItemManager;
import tol.utils.LifeContainer;
import tol.utils.Lightning;
import tol.utils.MobType;
import tol.utils.MobTypeManager;
import tol.utils.MovingObjets;
import tol.utils.MultiChoiceInterface;
import tol.utils.NorbergVehicule;
import tol.utils.NpcManager;
import tol.utils.Option;
import tol.utils.OptionManager;
import tol.utils.ParticleManager;
import tol.utils.Player;
import tol.utils.PlayerLookManager;
import tol.utils.QuestManager;
import tol.utils.ScrollingTextCombat;
import tol.utils.SoundManager;
import tol.utils.SpecialEffectManager;
import tol.utils.Sprite;
import tol.utils.Star;
import tol.utils.TarmakLogger;
import tol.utils.TarmakRandom;
import tol.utils.TarmakZoneCell;
import tol.utils.TextGenerator;
import tol.utils.VendorManager;
import tol.utils.Weapon;
import tol.utils.WeaponManager;
import tol.utils.WorldObjectsManager;
import tol.utils.ZoneSprites;

/**
 * Base of the single-player game (TarmakMain) and of the multiplayer client (TarmakMulti): the
 * screen, the scroll state, the player, the zone grid, the counters, and the services their run
 * loops call (start-up, input, zone loading and drawing, collisions, save slots, prompts).
 * <p>
 * Screen: 320x200, a view of 16x10 tiles of 20 px. A tile (zx,zy) is drawn at
 * ((zx-currentZonePos)*20-currentDepl, (zy-currentVerticalZonePos)*20-currentVerticalDepl).
 * Directions: 1 down, 2 up, 3 right, 4 left.
 * <p>
 * Keys (SDL 1.2 syms): arrows move (and move menu cursors), Space or Enter act and confirm, Ctrl or
 * X fire, Shift strafe, Tab target, Alt or C follower action, G grenade/spell choice, I inventory,
 * Q quest log, M map, S statistics, N minimap, F12 screenshot, Escape closes a screen or quits.
 */
public class TarmakAncestor implements MultiChoiceInterface{

	// SDL 1.2 key syms
	static final int KEY_TAB = 9;
	static final int KEY_RETURN = 13;
	static final int KEY_ESCAPE = 27;
	static final int KEY_SPACE = 32;
	static final int KEY_C = 99;
	static final int KEY_G = 103;
	static final int KEY_I = 105;
	static final int KEY_M = 109;
	static final int KEY_N = 110;
	static final int KEY_Q = 113;
	static final int KEY_S = 115;
	static final int KEY_X = 120;
	static final int KEY_KP_ENTER = 271;
	static final int KEY_UP = 273;
	static final int KEY_DOWN = 274;
	static final int KEY_RIGHT = 275;
	static final int KEY_LEFT = 276;
	static final int KEY_F12 = 293;
	static final int KEY_RSHIFT = 303;
	static final int KEY_LSHIFT = 304;
	static final int KEY_RCTRL = 305;
	static final int KEY_LCTRL = 306;
	static final int KEY_RALT = 307;
	static final int KEY_LALT = 308;
	
	/**
	 * HW surface, HW accel, HW palette and double buffer, as TarmakWars; SDL_FULLSCREEN is added
	 * unless windowed.
	 */
	static final long VIDEO_FLAGS = 1610612993L;
	
	/**
	 * After this long with no key the hero takes a smoke break (isPause).
	 */
	static final long PAUSE_AFTER_MS = 15000;
	
	/**
	 * Trail length of the follower: it walks this many steps behind the player.
	 */
	static final int FOLLOW_PATH_LENGTH = 10;

	// SDL surfaces, sprites, screen
	SDLSurface videoSurface;
	SDLSurface framebuffer;
	SDLSurface tempSurface;
	SDLSurface inGameMapSurface;
	SDLRect inGameMapPosition;
	int startMap = 0;
	Sprite[] flashionSprite;
	Sprite[] heroSmoke;
	Star[] pol;
	double rot = 0;
	double dx = 0;
	double defddx = 0.0005;
	double ddx = defddx;
	double max = 0.02;

	// Scrolling, viewport, player position
	int currentZonePos = 0;
	int currentVerticalZonePos = 0;
	int currentDepl = 0;
	int currentVerticalDepl = 0;
	int backupCurrentDepl;
	int backupCurrentVerticalDepl;
	int backupCurrentZonePos;
	int backupCurrentZoneVerticalPos;
	int x;
	int y;
	int posX;
	int posY;
	int posXInZone;
	int posYInZone;
	int boxXStart = 3;
	int boxXLenght = 14;
	int boxYStart = 10;
	int boxYLenght = 10;

	// Level, world
	TarmakZoneCell[][] zone;
	int zoneWidth;
	int zoneHeight;
	TarmakZoneCell testCell;
	String currentLevelName = "";
	String currentLevelShowName = "";
	int currentLevelId;
	HashMap actionObjectsMap = new HashMap();
	/**
	 * The ennemiDrop of the cell each enemy placed in the zone starts on, by enemy; killEnnemi
	 * drops it.
	 */
	HashMap ennemiDrops = new HashMap();
	ArrayList spawnPoints = new ArrayList();
	ArrayList tripMines = new ArrayList();
	boolean outdoor = false;
	boolean isRaining = false;
	boolean noMap = false;
	boolean isGameMap = false;
	EnnemisManager ennManager;
	NorbergVehicule norbVehicule = new NorbergVehicule();
	int musicId = 0;
	long startTime;

	// Player state
	Player player = new Player();
	LifeContainer lifeContainer;
	Weapon weapon = null;
	Armor armor = null;
	ScrollingTextCombat sct = new ScrollingTextCombat();
	boolean invincible = false;
	boolean isPlayerDead = false;
	String gameName = null;
	int gameMode = 2;
	boolean isInMoto = false;

	// Input, movement, direction
	int moveDirection = 0;
	int moveVerticalDirection = 0;
	int actualDirection = 1;
	boolean strafing = false;
	boolean action = false;
	boolean actionOk;
	boolean chooseEnnemiForTarget = false;
	boolean fireAlternate = false;
	boolean shoot = false;
	int inventoryAction = 0;
	boolean running = true;
	boolean screenshot = false;
	int screenshotNum = 0;
	boolean isPause = false;
	int reculDirection = 0;
	int attackMoveDirection = 0;

	// Combat, shots, targeting
	boolean hasShoot = false;
	boolean shootedThisFrame = false;
	int shootAnim = 2;
	boolean flashionShow = false;
	Ennemi oldSelectedEnnemi = null;
	int selectNum = 0;
	ArrayList lightnings = new ArrayList();
	Ennemi en;
	CollisionElement ce;
	Weapon ennemiWeapon;
	Lightning lightning;
	int imageNum;
	int r1;
	int g1;
	int b1;
	int r2;
	int g2;
	int b2;
	int r3;
	int g3;
	int b3;

	// Follower
	boolean isFollowed = false;
	int followerType = 0;
	boolean isFollowedZone = true;
	boolean moveFollowerWithScrolling = false;
	int[] followPathX = new int[FOLLOW_PATH_LENGTH];
	int[] followPathY = new int[FOLLOW_PATH_LENGTH];
	int[] followPathDirection = new int[FOLLOW_PATH_LENGTH];
	boolean hasFollowerShoot = false;
	boolean shootedFollowerThisFrame = false;
	int shootFollowerAnim = 2;
	int spellType = 2;

	// Throw, grenade, mines
	MovingObjets throwObj;
	int grenadeType = 1;

	// Teleport
	boolean isTeleporting = false;
	int teleportPhase = 1;
	int teleportYPosition;
	int teleportIncDepl = 1;
	String teleportDestZone;
	String teleportDestFileName;

	// Popups, menus, dialogue
	boolean isInventory = false;
	boolean isQuestLog = false;
	boolean isMap = false;
	boolean isStats = false;
	int isVendor = 0;
	boolean somethingMovedOnPopup = false;
	int multiChoiceSelected = 0;
	/**
	 * Loop flag of the slot screen and of multichoice. It must be true whenever no prompt is
	 * running, since NPC prompts come later with nobody raising it.
	 */
	boolean multichoiceNotSelected = true;
	boolean isTalking = false;
	boolean moreText = false;
	int cinematicSequenceId = 0;

	// HUD
	boolean clignote = false;

	// Counters (a Counter(n) cycles 0..n)
	Counter animCounter = new Counter(5);
	Counter reculCounter = new Counter(10);
	Counter attackMoveCounter = new Counter(10);
	Counter keyDownCounter = new Counter(10);
	Counter talkCounter = new Counter(10);
	Counter shotCounter = new Counter(10);
	Counter shotReloadCounter = new Counter(50);
	Counter shotGrenadeLauncher = new Counter(5);
	Counter flashionCounter = new Counter(3);
	Counter shootAnimTimerCounter = new Counter(5);
	Counter shootFollowerAnimTimerCounter = new Counter(5);
	Counter selectEnnemiCounter = new Counter(100);
	Counter throwCounter = new Counter(50);
	Counter deadAnimCounter = new Counter(5);
	Counter smokeTimerCounter = new Counter(10);
	Counter motoFumeeCounter = new Counter(5);
	Counter hotCounter = new Counter(5);
	Counter hotCounter2 = new Counter(50);
	Counter manaRegenCounter = new Counter(50);
	Counter healRegenCounter = new Counter(100);
	Counter clignoteCounter = new Counter(10);
	Counter objectiveCounter = new Counter(5);
	Counter objectiveSpeedCounter = new Counter(5);
	Counter specialEffectsCounter = new Counter(10);
	
	// Settings, keys and time in game
	int lang = 1;
	boolean music = true;
	/**
	 * Sleep per frame in ms; 0 is the fastest mode.
	 */
	int speedControlManagement = 0;
	/**
	 * Keys held down, indexed by SDL sym; a key down for a key already held is a key repeat.
	 */
	boolean[] keysHeld = new boolean[512];
	/**
	 * Keys that went down during the last readEvents.
	 */
	boolean[] keysPressed = new boolean[512];
	long lastInputTime = System.currentTimeMillis();
	/**
	 * Time in game of the loaded slot, before this session.
	 */
	long loadedTimeInGame = 0;
	
	//----------------------------------------------------------------------------------------
	// Start-up and configuration
	//----------------------------------------------------------------------------------------
	
	/**
	 * Opens the 320x200 window (full screen unless windowed), makes the drawing surfaces and loads
	 * every manager the game needs before its first frame.
	 */
	public void init(boolean windowed) throws SDLException {
		SDLMain.init(65535L);
		SDLVideo.wmSetCaption("Tarmak","Tarmak");
		long flags = VIDEO_FLAGS;
		if(!windowed){
			flags |= SDLVideo.SDL_FULLSCREEN;
		}
		videoSurface = SDLVideo.setVideoMode(320,200,32,flags);
		framebuffer = SDLVideo.createRGBSurface(VIDEO_FLAGS,320,200,32,0,0,0,0);
		tempSurface = SDLVideo.createRGBSurface(VIDEO_FLAGS,320,200,32,0,0,0,0);
		
		ZoneSprites.getHandle().initializeFramebuffer(framebuffer);
		ZoneSprites.getHandle().load();
		PlayerLookManager.getHandle().load(framebuffer);
		ItemManager.getHandle().load(framebuffer);
		MobTypeManager.getHandle().load();
		SpecialEffectManager.getHandle().initialize(framebuffer);
		SoundManager.getHandle().init(music);
		// The first call fixes the surface cinematics are shown on.
		CinematicManager.getHandle(videoSurface);
		ennManager = new EnnemisManager(framebuffer);
		
		pol = new Star[30];
		for (int i = 0; i < pol.length; i++) {
			pol[i] = new Star(320,200,100,0);
		}
	}
	
	/**
	 * The language also picks the text file, on the first NpcManager.getHandle(language).
	 */
	public void setLang(int language){
		lang = language;
		NpcManager.getHandle(language);
	}
	
	public void setSpeedControlManagement(int speed){
		speedControlManagement = speed;
	}
	
	/**
	 * Must come before init, which hands it to SoundManager.
	 */
	public void setMusic(boolean music){
		this.music = music;
	}
	
	/**
	 * Sleeps speedControlManagement ms; 0 turns the delay off.
	 */
	public void limitSpeed(){
		if(speedControlManagement!=0){
			try {Thread.sleep(speedControlManagement);} catch (InterruptedException e) {}
		}
	}
	
	//----------------------------------------------------------------------------------------
	// Input
	//----------------------------------------------------------------------------------------
	
	/**
	 * Reads the pending events. Movement, fire and strafe follow the keys held now; action,
	 * target, follower action, confirm (inventoryAction 5) and left/right (3/4) last one call
	 * and come only from a fresh press, never from a key repeat. Returns true on a fresh press
	 * of the action key.
	 */
	public boolean manageEvents() throws SDLException {
		action = false;
		chooseEnnemiForTarget = false;
		fireAlternate = false;
		inventoryAction = 0;
		
		boolean fresh = readEvents(false);
		
		moveDirection = 0;
		moveVerticalDirection = 0;
		if(isHeld(KEY_RIGHT)){
			moveDirection+=2;
		}
		if(isHeld(KEY_LEFT)){
			moveDirection-=2;
		}
		if(isHeld(KEY_DOWN)){
			moveVerticalDirection+=2;
		}
		if(isHeld(KEY_UP)){
			moveVerticalDirection-=2;
		}
		shoot = isHeld(KEY_LCTRL) || isHeld(KEY_RCTRL) || isHeld(KEY_X);
		strafing = isHeld(KEY_LSHIFT) || isHeld(KEY_RSHIFT);
		
		// Walking ends the shooting pose.
		if(moveDirection!=0 || moveVerticalDirection!=0){
			hasShoot = false;
			hasFollowerShoot = false;
		}
		
		if(System.currentTimeMillis()-lastInputTime>PAUSE_AFTER_MS){
			isPause = true;
		}
		return fresh;
	}
	
	/**
	 * Input of the modal talk box: the action key confirms (inventoryAction 5) and actionOk tells
	 * a fresh press. Closing a talk starts talkCounter, during which the action key is ignored.
	 */
	public void manageEventText() throws SDLException {
		actionOk = readEvents(true);
		if(actionOk){
			inventoryAction = 5;
			if(!moreText){
				talkCounter.next();
			}
		}
	}
	
	/**
	 * Held now, or pressed during the last read: a tap shorter than a frame still counts once.
	 */
	boolean isHeld(int sym){
		return keysHeld[sym] || keysPressed[sym];
	}
	
	/**
	 * Drains the SDL queue. Returns true when the action key was freshly pressed. With textOnly
	 * only the action key and quitting count; the held keys are still tracked.
	 */
	boolean readEvents(boolean textOnly) throws SDLException {
		boolean fresh = false;
		keysPressed = new boolean[512];
		SDLEvent event = SDLEvent.pollEvent();
		while(event!=null){
			if(event.getType()==12){
				running = false;
				isTalking = false;
			}else if(event.getType()==2 || event.getType()==3){
				int sym = ((SDLKeyboardEvent)event).getSym();
				boolean down = event.getType()==2;
				boolean repeat = false;
				if(sym>=0 && sym<keysHeld.length){
					repeat = down && keysHeld[sym];
					keysHeld[sym] = down;
					keysPressed[sym] |= down;
				}
				if(down){
					lastInputTime = System.currentTimeMillis();
					isPause = false;
				}
				if(down && !repeat){
					if(sym==KEY_SPACE || sym==KEY_RETURN || sym==KEY_KP_ENTER){
						fresh = true;
					}else if(!textOnly){
						keyPressed(sym);
					}
				}
			}
			event = SDLEvent.pollEvent();
		}
		if(fresh && !textOnly){
			inventoryAction = 5;
			if(talkCounter.getCounter()==0){
				action = true;
			}
		}
		return fresh;
	}
	
	/**
	 * One fresh key press, other than the action key.
	 */
	void keyPressed(int sym){
		if(sym==KEY_LEFT){
			inventoryAction = 3;
		}else if(sym==KEY_RIGHT){
			inventoryAction = 4;
		}else if(sym==KEY_TAB){
			chooseEnnemiForTarget = true;
		}else if(sym==KEY_LALT || sym==KEY_RALT || sym==KEY_C){
			fireAlternate = true;
		}else if(sym==KEY_G){
			// Thrower: grenade 1, flash 0, detonator 4. Caster: lightning 2, plague 1 and
			// fireball 3 once their books are held.
			if(followerType==1){
				grenadeType = grenadeType==1?0:grenadeType==0?4:1;
			}else if(followerType==2){
				if(spellType==2 && player.havePlagueSpell()){
					spellType = 1;
				}else if((spellType==2 || spellType==1) && player.haveFireballSpell()){
					spellType = 3;
				}else{
					spellType = 2;
				}
			}
		}else if(sym==KEY_I){
			isInventory = !isInventory;
			somethingMovedOnPopup = true;
			multiChoiceSelected = 0;
		}else if(sym==KEY_Q){
			isQuestLog = !isQuestLog;
			somethingMovedOnPopup = true;
		}else if(sym==KEY_M){
			isMap = !isMap;
			somethingMovedOnPopup = true;
		}else if(sym==KEY_S){
			isStats = !isStats;
			somethingMovedOnPopup = true;
		}else if(sym==KEY_N){
			isGameMap = !isGameMap;
		}else if(sym==KEY_F12){
			screenshot = true;
		}else if(sym==KEY_ESCAPE){
			if(isInventory || isQuestLog || isMap || isStats || isVendor>0){
				isInventory = false;
				isQuestLog = false;
				isMap = false;
				isStats = false;
				isVendor = 0;
				// the next shop opens on its goods, at the top
				vendorBuying = true;
				vendorMessage = "";
				multiChoiceSelected = 0;
			}else{
				running = false;
			}
		}
	}
	
	/**
	 * Drops the key presses queued while a screen did not read them; only the held keys and a
	 * quit request are kept.
	 */
	void flushEvents() throws SDLException {
		SDLEvent event = SDLEvent.pollEvent();
		while(event!=null){
			if(event.getType()==12){
				running = false;
			}else if(event.getType()==2 || event.getType()==3){
				int sym = ((SDLKeyboardEvent)event).getSym();
				if(sym>=0 && sym<keysHeld.length){
					keysHeld[sym] = event.getType()==2;
				}
			}
			event = SDLEvent.pollEvent();
		}
	}
	
	//----------------------------------------------------------------------------------------
	// Levels
	//----------------------------------------------------------------------------------------
	
	/**
	 * Loads zones/fileName and enters it at the cell whose entryID is entryId, or else (entryId
	 * -1 for a new game) at the start cell. With neither the player keeps the position the caller
	 * gave. Enemies placed in
	 * the zone are created, per-zone state is reset and the look follows lookSwitch (0 normal, 1
	 * matrix, 2 robot, 3 moto). Optional root attributes besides width, height and outdoor:
	 * rain="true", noMap="true", noFollower="true" and music="track".
	 * restart is true when a game starts or restarts in the zone (slot, new game, teleport,
	 * respawn): the text queue is then dropped too.
	 */
	public void loadLevel(String zoneName,String fileName,int entryId,EnnemisManager em,boolean restart,int lookSwitch) throws SDLException {
		currentLevelShowName = zoneName;
		currentLevelName = fileName;
		currentLevelId = entryId;
		
		framebuffer.fillRect(0);
		TextGenerator.getHandle().drawText(framebuffer,"Loading ...",160,95,TextGenerator.COLOR_WHITE,false,TextGenerator.ALIGN_CENTER);
		framebuffer.blitSurface(videoSurface);
		videoSurface.flip();
		
		actionObjectsMap = new HashMap();
		ennemiDrops = new HashMap();
		spawnPoints = new ArrayList();
		tripMines = new ArrayList();
		lightnings = new ArrayList();
		em.clearEnnemis();
		OptionManager.getHandle().clear();
		SpecialEffectManager.getHandle().clear();
		ParticleManager.getHandle().reload();
		DropParticlesManager.getHandle().clear();
		if(restart){
			TextGenerator.getHandle().clear();
		}
		oldSelectedEnnemi = null;
		reculDirection = 0;
		attackMoveDirection = 0;
		
		TarmakZoneCell entryCell = null;
		TarmakZoneCell startCell = null;
		int zoneMusic = -1;
		FileInputStream fis = null;
		try {
			TarmakLogger.getHandle().log("Opening level "+fileName);
			fis = new FileInputStream("zones/"+fileName);
			Document doc = newDocumentBuilderFactory().newDocumentBuilder().parse(fis);
			Element root = doc.getDocumentElement();
			
			zoneWidth = Integer.parseInt(root.getAttribute("width"));
			zoneHeight = Integer.parseInt(root.getAttribute("height"));
			outdoor = root.getAttribute("outdoor").equals("true");
			isRaining = root.getAttribute("rain").equals("true");
			noMap = root.getAttribute("noMap").equals("true");
			isFollowedZone = !root.getAttribute("noFollower").equals("true");
			if(root.getAttribute("music").length()>0){
				zoneMusic = Integer.parseInt(root.getAttribute("music"));
			}
			
			// zone[row][column]: each column element is one x, its zonecells fill y from 0.
			zone = new TarmakZoneCell[zoneHeight][zoneWidth];
			int col = 0;
			NodeList columns = root.getChildNodes();
			for (int k = 0; k < columns.getLength(); k++) {
				Node columnNode = columns.item(k);
				if(columnNode.getNodeName().equals("column")){
					int row = 0;
					NodeList cells = columnNode.getChildNodes();
					for (int j = 0; j < cells.getLength(); j++) {
						Node cellNode = cells.item(j);
						if(cellNode.getNodeName().equals("zonecell")){
							TarmakZoneCell cell = new TarmakZoneCell();
							cell.updateWithNode(cellNode,actionObjectsMap);
							cell.setSpawnX(col);
							cell.setSpawnY(row);
							zone[row][col] = cell;
							
							if(cell.getMobId().length()>0 && NpcManager.getHandle().generateEnnemi(player,cell.getMobId())){
								em.popEnnemi(Integer.parseInt(cell.getMobId()),col,row,cell.getEnnemiGroupId());
								if(cell.getEnnemiDrop().length()>0){
									ennemiDrops.put(em.getEnnemis().get(em.getEnnemis().size()-1),cell.getEnnemiDrop());
								}
							}
							if(cell.getEnnemiSpawnId().length()>0){
								spawnPoints.add(cell);
							}
							if(entryCell==null && entryId!=-1 && cell.getEntryID()==entryId){
								entryCell = cell;
							}
							if(startCell==null && cell.isStart()){
								startCell = cell;
							}
							row++;
						}
					}
					col++;
				}
			}
		} catch (Exception e) {
			TarmakLogger.getHandle().log("Error loading level "+fileName+": "+e,TarmakLogger.IMPORTANT);
			throw new SDLException("Cannot load zone "+fileName,e);
		} finally {
			if(fis!=null){
				try {fis.close();} catch (Exception e) {}
			}
		}
		
		if(entryCell==null){
			entryCell = startCell;
		}
		if(entryCell!=null){
			placePlayer(entryCell.getSpawnX(),entryCell.getSpawnY());
		}
		setFollowerPath();
		
		if(lookSwitch==PlayerLookManager.LOOK_SWITCH_MATRIX){
			PlayerLookManager.getHandle().changeLook(PlayerLookManager.MATRIX_LOOK);
		}else if(lookSwitch==PlayerLookManager.LOOK_SWITCH_ROBOT){
			PlayerLookManager.getHandle().changeLook(PlayerLookManager.ROBOT_LOOK);
		}else if(lookSwitch==PlayerLookManager.LOOK_SWITCH_MOTO || isInMoto){
			PlayerLookManager.getHandle().changeLook(PlayerLookManager.MOTO_LOOK);
		}else{
			changeLookForWeapon();
		}
		
		buildMinimap();
		
		if(zoneMusic>=0 && zoneMusic!=musicId){
			SoundManager.getHandle().playMusic(zoneMusic);
			musicId = zoneMusic;
		}
	}
	
	/**
	 * Puts the player on tile (tileX,tileY), the view centred on it as far as the zone allows.
	 */
	void placePlayer(int tileX,int tileY){
		posXInZone = tileX;
		posYInZone = tileY;
		centerView(tileX,tileY);
		x = (posXInZone-currentZonePos)*20;
		y = (posYInZone-currentVerticalZonePos)*20;
	}
	
	/**
	 * The view starts 8 tiles left and 5 tiles up of the tile, clamped to the zone (as TarmakMain
	 * does when the player leaves the bike). Example: zoneWidth 30 and tile 27 give 19, clamped to
	 * 14.
	 */
	void centerView(int tileX,int tileY){
		currentDepl = 0;
		currentVerticalDepl = 0;
		if(zoneWidth<=16){
			currentZonePos = 0;
		}else{
			currentZonePos = Math.max(0,Math.min(tileX-8,zoneWidth-16));
		}
		if(zoneHeight<=10){
			currentVerticalZonePos = 0;
		}else{
			currentVerticalZonePos = Math.max(0,Math.min(tileY-5,zoneHeight-10));
		}
	}
	
	/**
	 * Look of the current weapon, as SaveManager maps it: none base, melee 1, gun 2, shotgun 3,
	 * SMG, lazer and assault 4.
	 */
	void changeLookForWeapon(){
		int look = PlayerLookManager.BASE_LOOK;
		if(weapon!=null){
			if(weapon.getType()==Weapon.TYPE_CORPSE){
				look = PlayerLookManager.MELEE_LOOK;
			}else if(weapon.getType()==Weapon.TYPE_GUN){
				look = PlayerLookManager.GUN_LOOK;
			}else if(weapon.getType()==Weapon.TYPE_SHOTGUN){
				look = PlayerLookManager.SHOTGUN_LOOK;
			}else if(weapon.getType()==Weapon.TYPE_SMG || weapon.getType()==Weapon.TYPE_LAZER || weapon.getType()==Weapon.TYPE_ASSAULT){
				look = PlayerLookManager.SMG_LOOK;
			}
		}
		PlayerLookManager.getHandle().changeLook(look);
	}
	
	/**
	 * One pixel per tile: walls light grey, exits green, NPCs and sellers yellow, ground dark
	 * grey. Shown right-aligned, 16 px from the top.
	 */
	void buildMinimap() throws SDLException {
		inGameMapSurface = SDLVideo.createRGBSurface(VIDEO_FLAGS,zoneWidth,zoneHeight,32,0,0,0,0);
		for (int zy = 0; zy < zoneHeight; zy++) {
			for (int zx = 0; zx < zoneWidth; zx++) {
				TarmakZoneCell cell = zone[zy][zx];
				if(cell==null){
					continue;
				}
				if(cell.isExit()){
					SDLGfx.pixelRGBA(inGameMapSurface,zx,zy,0,200,0,255);
				}else if(cell.getType()==TarmakZoneCell.BLOCK && (cell.getNpcId()!=0 || cell.getSelledId()!=0)){
					SDLGfx.pixelRGBA(inGameMapSurface,zx,zy,230,230,0,255);
				}else if(cell.getType()==TarmakZoneCell.BLOCK && !cell.isWalkableBlock()){
					SDLGfx.pixelRGBA(inGameMapSurface,zx,zy,180,180,180,255);
				}else{
					SDLGfx.pixelRGBA(inGameMapSurface,zx,zy,60,60,60,255);
				}
			}
		}
		startMap = 320-zoneWidth-5;
		inGameMapPosition = new SDLRect(startMap,16);
	}
	
	static DocumentBuilderFactory newDocumentBuilderFactory() throws Exception {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		// No external entities in game files
		factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		return factory;
	}
	
	/**
	 * Draws ground and blocks of the view (one tile more on each side, for the scroll offset),
	 * moves the visible rolling carpets, and returns one CollisionElement per shown, non-walkable
	 * block, linked to its cell. In the matrix look the ground is left out, so the star field
	 * drawn before shows through.
	 */
	public ArrayList drawBlocksAndGround() throws SDLException {
		ArrayList collisionElements = new ArrayList();
		boolean matrixLook = PlayerLookManager.getHandle().getCurrentLookSwitch()==PlayerLookManager.LOOK_SWITCH_MATRIX;
		TarmakZoneCell cell;
		int screenX;
		int screenY;
		for (int zx = Math.max(0,currentZonePos-1); zx <= currentZonePos+16 && zx < zoneWidth; zx++) {
			for (int zy = Math.max(0,currentVerticalZonePos-1); zy <= currentVerticalZonePos+10 && zy < zoneHeight; zy++) {
				cell = zone[zy][zx];
				if(cell==null){
					continue;
				}
				screenX = (zx-currentZonePos)*20-currentDepl;
				screenY = (zy-currentVerticalZonePos)*20-currentVerticalDepl;
				
				if(!matrixLook){
					if(cell.isBlood()){
						ZoneSprites.getHandle().draw(framebuffer,cell.getBloodTextureId(),1,screenX,screenY);
					}else if(cell.getId()>-1 && cell.getRollingCarpetDirection()>0){
						ZoneSprites.getHandle().drawRollingCarpet(framebuffer,cell.getId(),screenX,screenY,cell.getRollingCarpetDirection(),cell.getRollingCarpetSpeed(),cell.getRollingCarpetCounter());
						// A disabled carpet is drawn still. The offset wraps at one tile.
						if(!cell.isDisabled()){
							cell.setRollingCarpetCounter(cell.getRollingCarpetCounter()+cell.getRollingCarpetSpeed());
							if(cell.getRollingCarpetCounter()>=20){
								cell.setRollingCarpetCounter(cell.getRollingCarpetCounter()-20);
							}
						}
					}else if(cell.getId()>-1){
						ZoneSprites.getHandle().draw(framebuffer,cell.getId(),1,screenX,screenY);
					}
				}
				
				if(cell.getType()==TarmakZoneCell.BLOCK && cell.isBlockShow()){
					// A used world object shows its "used" texture.
					if(cell.getWorldObjectId()>0 && cell.getWorldObjectUsedId()>0 && WorldObjectsManager.getHandle().isObjectUsed(cell.getWorldObjectId())){
						ZoneSprites.getHandle().draw(framebuffer,cell.getWorldObjectUsedId(),2,screenX,screenY);
					}else{
						ZoneSprites.getHandle().draw(framebuffer,cell.getBlockId(),2,screenX,screenY);
					}
					if(!cell.isWalkableBlock()){
						CollisionElement blockElement = new CollisionElement();
						blockElement.setRect(new SDLRect(screenX,screenY,20,20));
						blockElement.setLinkedObject(cell);
						blockElement.setShootOver(cell.isShootOver());
						collisionElements.add(blockElement);
					}
					if(cell.isIStripMine()){
						ItemManager.getHandle().draw(99,screenX+5,screenY+5);
					}
				}
			}
		}
		ZoneSprites.getHandle().nextAnim();
		return collisionElements;
	}
	
	/**
	 * Redraws the shown foreground blocks of the view over the actors.
	 */
	public void drawForegroundBlocks() throws SDLException {
		TarmakZoneCell cell;
		for (int zx = Math.max(0,currentZonePos-1); zx <= currentZonePos+16 && zx < zoneWidth; zx++) {
			for (int zy = Math.max(0,currentVerticalZonePos-1); zy <= currentVerticalZonePos+10 && zy < zoneHeight; zy++) {
				cell = zone[zy][zx];
				if(cell!=null && cell.getType()==TarmakZoneCell.BLOCK && cell.isBlockShow() && cell.isForeground()){
					ZoneSprites.getHandle().draw(framebuffer,cell.getBlockId(),2,(zx-currentZonePos)*20-currentDepl,(zy-currentVerticalZonePos)*20-currentVerticalDepl);
				}
			}
		}
	}
	
	/**
	 * Frame of width x height at (x,y).
	 */
	public void surroundTile(int x,int y,int width,int height,int r,int g,int b) throws SDLException {
		SDLGfx.rectangleRGBA(framebuffer,x,y,x+width,y+height,r,g,b,255);
	}
	
	/**
	 * Shows tile (zoneX,zoneY) for timer frames of 30 ms, framed, then puts the view and the frame
	 * in progress back as they were.
	 */
	public void cameraZoom(int zoneX,int zoneY,int timer) throws SDLException {
		int savedZonePos = currentZonePos;
		int savedVerticalZonePos = currentVerticalZonePos;
		int savedDepl = currentDepl;
		int savedVerticalDepl = currentVerticalDepl;
		framebuffer.blitSurface(tempSurface);
		
		centerView(zoneX,zoneY);
		for (int i = 0; i < timer; i++) {
			framebuffer.fillRect(0);
			drawBlocksAndGround();
			ennManager.drawEnnemis(framebuffer,currentZonePos,currentZonePos+16,currentVerticalZonePos,currentVerticalZonePos+10,0,0,PlayerLookManager.getHandle().getCurrentLookSwitch()==PlayerLookManager.LOOK_SWITCH_MATRIX);
			drawForegroundBlocks();
			surroundTile((zoneX-currentZonePos)*20,(zoneY-currentVerticalZonePos)*20,20,20,255,255,255);
			framebuffer.blitSurface(videoSurface);
			videoSurface.flip();
			try {Thread.sleep(30);} catch (InterruptedException e) {}
		}
		
		currentZonePos = savedZonePos;
		currentVerticalZonePos = savedVerticalZonePos;
		currentDepl = savedDepl;
		currentVerticalDepl = savedVerticalDepl;
		tempSurface.blitSurface(framebuffer);
	}
	
	//----------------------------------------------------------------------------------------
	// Keeping screen-space objects in place while the view scrolls
	//----------------------------------------------------------------------------------------
	
	/**
	 * Shifts shots and throws (and the throws' targets) left by depl, as the view moved right.
	 */
	public void moveXShoots(ArrayList shots,ArrayList throwed,int depl){
		MovingObjets mo;
		for (int i = 0; i < shots.size(); i++) {
			mo = (MovingObjets)shots.get(i);
			mo.setX(mo.getX()-depl);
		}
		for (int i = 0; i < throwed.size(); i++) {
			mo = (MovingObjets)throwed.get(i);
			mo.setX(mo.getX()-depl);
			mo.setDestX(mo.getDestX()-depl);
		}
	}
	
	public void moveYShoots(ArrayList shots,ArrayList throwed,int depl){
		MovingObjets mo;
		for (int i = 0; i < shots.size(); i++) {
			mo = (MovingObjets)shots.get(i);
			mo.setY(mo.getY()-depl);
		}
		for (int i = 0; i < throwed.size(); i++) {
			mo = (MovingObjets)throwed.get(i);
			mo.setY(mo.getY()-depl);
			mo.setDestY(mo.getDestY()-depl);
		}
	}
	
	public void moveFollowerX(int depl){
		for (int i = 0; i < followPathX.length; i++) {
			followPathX[i]-=depl;
		}
	}
	
	public void moveFollowerY(int depl){
		for (int i = 0; i < followPathY.length; i++) {
			followPathY[i]-=depl;
		}
	}
	
	public void moveLightningsX(int depl){
		for (int i = 0; i < lightnings.size(); i++) {
			((Lightning)lightnings.get(i)).moveX(depl);
		}
	}
	
	public void moveLightningsY(int depl){
		for (int i = 0; i < lightnings.size(); i++) {
			((Lightning)lightnings.get(i)).moveY(depl);
		}
	}
	
	//----------------------------------------------------------------------------------------
	// Collisions
	//----------------------------------------------------------------------------------------
	
	/**
	 * First element whose rectangle overlaps (x,y,w,h), or null.
	 */
	public CollisionElement checkCollision(int x,int y,int w,int h,ArrayList elements){
		return ennManager.checkCollision(x,y,w,h,elements,false);
	}
	
	/**
	 * With isShoot, elements a shot flies over are skipped.
	 */
	public CollisionElement checkCollision(int x,int y,int w,int h,ArrayList elements,boolean isShoot){
		return ennManager.checkCollision(x,y,w,h,elements,isShoot);
	}
	
	/**
	 * True when the player's collision box, with the sprite at (x,y), overlaps an enemy on
	 * screen.
	 */
	public boolean checkEnnemiCollision(int x,int y,ArrayList ennemisOnScreen){
		return ennManager.checkCollision(x+boxXStart,y+boxYStart,boxXLenght,boxYLenght,ennemisOnScreen,false)!=null;
	}
	
	//----------------------------------------------------------------------------------------
	// Save slots
	//----------------------------------------------------------------------------------------
	
	/**
	 * Writes save/gameName.sav: the Save element (zone, entry, date, time in game, mode,
	 * follower, objective, bosses seen) around the save strings of the player, the world objects
	 * and the vehicle. SaveManager reads the same file for the slot screen.
	 */
	public void save(String gameName){
		StringBuffer sb = new StringBuffer();
		sb.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
		sb.append("<Save currentLevelName=\"").append(currentLevelName);
		sb.append("\" currentLevelShowName=\"").append(currentLevelShowName);
		sb.append("\" currentLevelId=\"").append(currentLevelId);
		sb.append("\" date=\"").append(new SimpleDateFormat("dd/MM/yy HH:mm").format(new Date()));
		sb.append("\" totalTimeInGame=\"").append(loadedTimeInGame+System.currentTimeMillis()-startTime);
		sb.append("\" gameMode=\"").append(gameMode);
		sb.append("\" isFollowed=\"").append(isFollowed);
		sb.append("\" followerType=\"").append(followerType);
		sb.append("\" grenadeType=\"").append(grenadeType);
		sb.append("\" spellType=\"").append(spellType);
		sb.append("\" zoneObjective=\"").append(NpcManager.getHandle().getZoneObjective());
		sb.append("\" zoneObjectiveX=\"").append(NpcManager.getHandle().getZoneObjectiveX());
		sb.append("\" zoneObjectiveY=\"").append(NpcManager.getHandle().getZoneObjectiveY());
		sb.append("\" seenBoss=\"").append(player.isSeenBossBlackmask()).append(";").append(player.isSeenBossNotorious());
		sb.append(";").append(player.isSeenBossSewers()).append(";").append(player.isSeenBossCandymen());
		sb.append(";").append(player.isSeenBossJapanese()).append(";").append(player.isSeenBossConcrete());
		sb.append("\">\n");
		sb.append(player.getSaveString(weapon,armor));
		sb.append(WorldObjectsManager.getHandle().getSaveString());
		sb.append(norbVehicule.getSaveString());
		sb.append("</Save>\n");
		
		try {
			new File("save").mkdirs();
			FileWriter fw = new FileWriter("save/"+gameName+".sav");
			fw.write(sb.toString());
			fw.close();
			TarmakLogger.getHandle().log("Game saved in "+gameName,TarmakLogger.IMPORTANT);
			TextGenerator.getHandle().add(NpcManager.getHandle().getText("GAME_SAVED"),-1,-1,100,TextGenerator.COLOR_WHITE,true,false);
		} catch (Exception e) {
			TarmakLogger.getHandle().log("Error saving "+gameName+": "+e,TarmakLogger.IMPORTANT);
		}
	}
	
	/**
	 * Reads save/gameName.sav as save() writes it. The caller then enters currentLevelName at
	 * currentLevelId.
	 */
	public void load(String gameName){
		FileInputStream fis = null;
		try {
			fis = new FileInputStream("save/"+gameName+".sav");
			Element root = newDocumentBuilderFactory().newDocumentBuilder().parse(fis).getDocumentElement();
			
			currentLevelName = root.getAttribute("currentLevelName");
			currentLevelShowName = root.getAttribute("currentLevelShowName");
			currentLevelId = intAttribute(root,"currentLevelId",-1);
			loadedTimeInGame = Long.parseLong(root.getAttribute("totalTimeInGame").length()>0?root.getAttribute("totalTimeInGame"):"0");
			gameMode = intAttribute(root,"gameMode",2);
			isFollowed = root.getAttribute("isFollowed").equals("true");
			followerType = intAttribute(root,"followerType",0);
			grenadeType = intAttribute(root,"grenadeType",1);
			spellType = intAttribute(root,"spellType",2);
			NpcManager.getHandle().setZoneObjective(root.getAttribute("zoneObjective"));
			NpcManager.getHandle().setZoneObjectiveX(intAttribute(root,"zoneObjectiveX",0));
			NpcManager.getHandle().setZoneObjectiveY(intAttribute(root,"zoneObjectiveY",0));
			String[] seenBoss = (root.getAttribute("seenBoss")+";;;;;;").split(";",-1);
			player.setSeenBossBlackmask(seenBoss[0].equals("true"));
			player.setSeenBossNotorious(seenBoss[1].equals("true"));
			player.setSeenBossSewers(seenBoss[2].equals("true"));
			player.setSeenBossCandymen(seenBoss[3].equals("true"));
			player.setSeenBossJapanese(seenBoss[4].equals("true"));
			player.setSeenBossConcrete(seenBoss[5].equals("true"));
			
			weapon = null;
			armor = null;
			NodeList children = root.getChildNodes();
			for (int i = 0; i < children.getLength(); i++) {
				if(!(children.item(i) instanceof Element)){
					continue;
				}
				Element e = (Element)children.item(i);
				if(e.getNodeName().equals("Player")){
					loadPlayer(e);
				}else if(e.getNodeName().equals("AlreadyUsedWorldObjects")){
					StringTokenizer sk = new StringTokenizer(e.getAttribute("value"),";");
					for (int id = 0; sk.hasMoreTokens() && id < WorldObjectsManager.ARRAY_SIZE; id++) {
						WorldObjectsManager.getHandle().setAlreadyUsed(id,sk.nextToken().equals("true"));
					}
				}else if(e.getNodeName().equals("GlobalObjectId")){
					HashMap map = new HashMap();
					NodeList entries = e.getElementsByTagName("Entry");
					for (int j = 0; j < entries.getLength(); j++) {
						Element entry = (Element)entries.item(j);
						GlobalCellModifier gcm = new GlobalCellModifier();
						gcm.setSwitchDisabled(entry.getAttribute("switchDisabled").equals("true"));
						gcm.setSwitchVisible(entry.getAttribute("switchVisible").equals("true"));
						gcm.setBlockId(intAttribute(entry,"blockId",-1));
						gcm.setActionChangeIdNewId(intAttribute(entry,"actionChangeIdNewId",0));
						map.put(entry.getAttribute("key"),gcm);
					}
					WorldObjectsManager.getHandle().setGlobalObjectId(map);
				}else if(e.getNodeName().equals("Vehicule")){
					norbVehicule.setType(intAttribute(e,"type",NorbergVehicule.MOTO_TYPE));
					norbVehicule.setZoneName(e.getAttribute("zoneName"));
					norbVehicule.setPosX(intAttribute(e,"posX",norbVehicule.getPosX()));
					norbVehicule.setPosY(intAttribute(e,"posY",norbVehicule.getPosY()));
				}
			}
			
			if(lifeContainer!=null){
				lifeContainer.setMaxLife(player.getLife());
				lifeContainer.setLife(player.getLife());
			}
			if(weapon!=null){
				shotCounter.setMaxCounter(weapon.getSpeed());
			}
			changeLookForWeapon();
		} catch (Exception e) {
			TarmakLogger.getHandle().log("Error loading "+gameName+": "+e,TarmakLogger.IMPORTANT);
		} finally {
			if(fis!=null){
				try {fis.close();} catch (Exception e) {}
			}
		}
	}
	
	/**
	 * The Player element of a save: stats and ammo, quests, inventory and kill stats.
	 */
	void loadPlayer(Element p){
		player.setLevel(intAttribute(p,"level",1));
		player.setMoney(intAttribute(p,"money",0));
		player.setLife(intAttribute(p,"life",100));
		player.setMana(intAttribute(p,"mana",0));
		player.setExp(intAttribute(p,"exp",0));
		player.setSkulltulas(intAttribute(p,"skulltulas",0));
		player.setMunitionGun(intAttribute(p,"munitionGun",0));
		player.setMunitionShotgun(intAttribute(p,"munitionShotgun",0));
		player.setMunitionSMG(intAttribute(p,"munitionSMG",0));
		player.setMunitionLazer(intAttribute(p,"munitionLazer",0));
		player.setCurrentMunitionGun(intAttribute(p,"currentMunitionGun",0));
		player.setCurrentMunitionShotgun(intAttribute(p,"currentMunitionShotgun",0));
		player.setCurrentMunitionSMG(intAttribute(p,"currentMunitionSMG",0));
		player.setCurrentMunitionLazer(intAttribute(p,"currentMunitionLazer",0));
		player.setCurrentGrenades(intAttribute(p,"currentGrenades",0));
		player.setCurrentGrenadesFlash(intAttribute(p,"currentGrenadesFlash",0));
		player.setCurrentTripMines(intAttribute(p,"currentTripMines",0));
		player.setCurrentGrenadesDetonator(intAttribute(p,"currentGrenadesDetonator",0));
		
		// Quest statuses go to the QuestManager field of the same name.
		QuestManager qm = new QuestManager();
		NodeList quests = p.getElementsByTagName("Quest");
		for (int i = 0; i < quests.getLength(); i++) {
			Element q = (Element)quests.item(i);
			try {
				QuestManager.class.getField(q.getAttribute("name")).setInt(qm,Integer.parseInt(q.getAttribute("status")));
			} catch (Exception e) {
				TarmakLogger.getHandle().log("Unknown quest "+q.getAttribute("name"));
			}
		}
		player.setQuestManager(qm);
		
		ArrayList inventory = new ArrayList();
		NodeList objects = p.getElementsByTagName("Object");
		for (int i = 0; i < objects.getLength(); i++) {
			Element o = (Element)objects.item(i);
			int objectType = intAttribute(o,"objectType",0);
			boolean current = o.getAttribute("current").length()>0;
			InventoryObject io = null;
			if(objectType==1){
				Weapon wp = WeaponManager.getHandle().getWeapon(intAttribute(o,"id",0));
				if(wp!=null && current){
					weapon = wp;
				}
				io = wp;
			}else if(objectType==2){
				Armor a = ArmorManager.getHandle().getArmor(intAttribute(o,"id",0));
				if(a!=null){
					a = (Armor)a.getCopy();
					a.setCurrentHp(intAttribute(o,"currentHp",a.getHp()));
					if(current){
						armor = a;
					}
				}
				io = a;
			}else if(objectType==3 || objectType==6){
				io = new InventoryObject(o.getAttribute("name"),objectType);
			}else if(objectType==4){
				Consumable c = new Consumable(intAttribute(o,"consumableType",1));
				c.setNbr(intAttribute(o,"nbr",1));
				io = c;
			}else if(objectType==7){
				Buff b = new Buff(intAttribute(o,"type",1));
				b.setNbr(intAttribute(o,"nbr",1));
				io = b;
			}
			if(io!=null){
				inventory.add(io);
			}
		}
		player.setInventory(inventory);
		
		HashMap kills = new HashMap();
		int totalKill = 0;
		NodeList stats = p.getElementsByTagName("Stat");
		for (int i = 0; i < stats.getLength(); i++) {
			Element s = (Element)stats.item(i);
			int number = intAttribute(s,"number",0);
			kills.put(s.getAttribute("id"),Integer.valueOf(number));
			totalKill+=number;
		}
		player.setKillCounter(kills);
		player.setTotalKill(totalKill);
	}
	
	static int intAttribute(Element e,String name,int defaultValue){
		if(e.getAttribute(name).length()==0){
			return defaultValue;
		}
		return Integer.parseInt(e.getAttribute(name));
	}
	
	//----------------------------------------------------------------------------------------
	// Prompts and the new-game start
	//----------------------------------------------------------------------------------------
	
	/**
	 * Modal choice box over the current frame: up and down move, the action key picks. Returns
	 * the chosen element, and leaves the frame and multichoiceNotSelected as they were.
	 */
	public String multichoice(ArrayList names) throws SDLException {
		multiChoiceSelected = 0;
		inventoryAction = 0;
		somethingMovedOnPopup = true;
		framebuffer.blitSurface(tempSurface);
		
		int boxHeight = names.size()*15+10;
		int boxY = 100-boxHeight/2;
		
		while(multichoiceNotSelected && running){
			manageEvents();
			
			if(somethingMovedOnPopup){
				somethingMovedOnPopup = false;
				tempSurface.blitSurface(framebuffer);
				TextGenerator.getHandle().drawBox(framebuffer,60,boxY,200,boxHeight,true,20,20,140);
				for (int i = 0; i < names.size(); i++) {
					TextGenerator.getHandle().drawText(framebuffer,(String)names.get(i),160,boxY+5+i*15,TextGenerator.COLOR_WHITE,false,TextGenerator.ALIGN_CENTER);
					// Arrows on both sides of the selected row, as on the slot screen.
					if(multiChoiceSelected==i){
						drawRowArrows(70,250,boxY+5+i*15);
					}
				}
			}
			
			// Same debounce as the slot screen: a move registers while keyDownCounter is 0.
			if(moveVerticalDirection<0 && keyDownCounter.getCounter()==0){
				if(multiChoiceSelected>0){
					multiChoiceSelected--;
				}
				keyDownCounter.next();
				somethingMovedOnPopup = true;
			}
			if(moveVerticalDirection>0 && keyDownCounter.getCounter()==0){
				if(multiChoiceSelected<names.size()-1){
					multiChoiceSelected++;
				}
				keyDownCounter.next();
				somethingMovedOnPopup = true;
			}
			if(keyDownCounter.getCounter()!=0){
				keyDownCounter.next();
			}
			
			if(inventoryAction==5){
				multichoiceNotSelected = false;
			}
			
			framebuffer.blitSurface(videoSurface);
			videoSurface.flip();
			limitSpeed();
		}
		multichoiceNotSelected = true;
		action = false;
		inventoryAction = 0;
		tempSurface.blitSurface(framebuffer);
		return (String)names.get(multiChoiceSelected);
	}
	
	/**
	 * New game: the hero walks into the start zone under the intro text (INTRO1).
	 */
	public void introCinematic() throws SDLException {
		CinematicManager cm = CinematicManager.getHandle(videoSurface);
		cm.clearActors();
		cm.setZone(GameZoneHandler.getHandle().getFileName(GameZoneHandler.getHandle().getStartZoneName()));
		cm.setBlockStartX(0);
		cm.setBlockStartY(0);
		cm.addMovingActor(new CinematicMovingObject(1,PlayerLookManager.getHandle().getLook(PlayerLookManager.BASE_LOOK),1,5,8,5,3));
		cm.addText(NpcManager.getHandle().getText("INTRO1"),160,20,TextGenerator.COLOR_WHITE,TextGenerator.ALIGN_CENTER);
		cm.renderAnimation(CinematicManager.BLOCK_BACKGROUND,true,30);
		cm.clearActors();
		flushEvents();
	}
	
	/**
	 * The controls, one page per text TUTORIAL1, TUTORIAL2, ... (until a key is missing), each
	 * closed with the action key. The texts come in the language the game started with.
	 */
	public void tutorial(int language) throws SDLException {
		flushEvents();
		for (int page = 1; running; page++) {
			String text = NpcManager.getHandle().getText("TUTORIAL"+page);
			if(text.equals("TUTORIAL"+page)){
				break;
			}
			framebuffer.fillRect(0);
			TextGenerator.getHandle().drawBox(framebuffer,10,20,300,160,true);
			StringTokenizer lines = new StringTokenizer(text,"|");
			for (int line = 0; lines.hasMoreTokens(); line++) {
				TextGenerator.getHandle().drawText(framebuffer,lines.nextToken(),20,30+line*12,TextGenerator.COLOR_WHITE);
			}
			framebuffer.blitSurface(videoSurface);
			videoSurface.flip();
			
			inventoryAction = 0;
			while(inventoryAction!=5 && running){
				manageEvents();
				try {Thread.sleep(20);} catch (InterruptedException e) {}
			}
		}
		action = false;
		inventoryAction = 0;
	}
	
	//----------------------------------------------------------------------------------------
	// Follower
	//----------------------------------------------------------------------------------------
	
	/**
	 * The whole trail at the player, for a fresh start in a zone.
	 */
	public void setFollowerPath(){
		for (int i = 0; i < followPathX.length; i++) {
			followPathX[i] = x;
			followPathY[i] = y;
			followPathDirection[i] = actualDirection;
		}
	}
	
	/**
	 * One step of the trail: the follower (index 0) takes the next point, the player's place and
	 * facing go at the end.
	 */
	public void setFollowerNextPosition(){
		for (int i = 0; i < followPathX.length-1; i++) {
			followPathX[i] = followPathX[i+1];
			followPathY[i] = followPathY[i+1];
			followPathDirection[i] = followPathDirection[i+1];
		}
		followPathX[followPathX.length-1] = x;
		followPathY[followPathY.length-1] = y;
		followPathDirection[followPathDirection.length-1] = actualDirection;
	}
	
	//----------------------------------------------------------------------------------------
	// Combat
	//----------------------------------------------------------------------------------------
	
	/**
	 * A target among the live enemies on screen that can be fought (agroRange above 0, not a
	 * destructible). With onlyAgro the nearest one in combat; otherwise entry selectNum of the
	 * list sorted by distance, so repeated presses walk through them. Null when there is none.
	 */
	public Ennemi selectEnnemiForFollower(ArrayList ennemisOnScreen,boolean onlyAgro){
		ArrayList candidates = new ArrayList();
		for (int i = 0; i < ennemisOnScreen.size(); i++) {
			Object linked = ((CollisionElement)ennemisOnScreen.get(i)).getLinkedObject();
			if(linked instanceof Ennemi){
				Ennemi e = (Ennemi)linked;
				if(e.isAlive() && !e.isDying() && e.getType().getAgroRange()>0 && e.getType().getType()!=MobType.DESTRUCTIBLE_OBJECTS && e.getType().getType()!=MobType.DESTRUCTIBLE_OBJECTS_EXPLOSIVE && (!onlyAgro || e.isInCombat())){
					candidates.add(e);
				}
			}
		}
		if(candidates.size()==0){
			return null;
		}
		Collections.sort(candidates,new Comparator(){
			public int compare(Object o1,Object o2){
				return distanceToPlayer((Ennemi)o1)-distanceToPlayer((Ennemi)o2);
			}
		});
		if(onlyAgro){
			return (Ennemi)candidates.get(0);
		}
		return (Ennemi)candidates.get(selectNum%candidates.size());
	}
	
	/**
	 * Squared screen distance between the enemy and the player.
	 */
	int distanceToPlayer(Ennemi e){
		int ex = (e.getZoneX()-currentZonePos)*20+e.getDeplX()-currentDepl-x;
		int ey = (e.getZoneY()-currentVerticalZonePos)*20+e.getDeplY()-currentVerticalDepl-y;
		return ex*ex+ey*ey;
	}
	
	/**
	 * Fills the clip of the current weapon from its reserve, as far as the reserve goes: gun 1,
	 * shotgun 2, SMG 3 and assault 5 (shared), lazer 4 and 6 (shared). Nothing for other types.
	 * The caller starts the reload delay.
	 */
	public void reloadWeapon(){
		if(weapon==null){
			return;
		}
		int type = weapon.getType();
		int clip;
		int reserve;
		if(type==Weapon.TYPE_GUN){
			clip = player.getCurrentMunitionGun();
			reserve = player.getMunitionGun();
		}else if(type==Weapon.TYPE_SHOTGUN){
			clip = player.getCurrentMunitionShotgun();
			reserve = player.getMunitionShotgun();
		}else if(type==Weapon.TYPE_SMG || type==Weapon.TYPE_ASSAULT){
			clip = player.getCurrentMunitionSMG();
			reserve = player.getMunitionSMG();
		}else if(type==Weapon.TYPE_LAZER || type==Weapon.TYPE_ASSAULT_LAZER){
			clip = player.getCurrentMunitionLazer();
			reserve = player.getMunitionLazer();
		}else{
			return;
		}
		// Example: clip 12, 2 left and 5 in reserve give 7 in the clip and 0 in reserve.
		int moved = Math.max(0,Math.min(weapon.getRoundInClip()-clip,reserve));
		if(moved==0){
			return;
		}
		clip+=moved;
		reserve-=moved;
		if(type==Weapon.TYPE_GUN){
			player.setCurrentMunitionGun(clip);
			player.setMunitionGun(reserve);
		}else if(type==Weapon.TYPE_SHOTGUN){
			player.setCurrentMunitionShotgun(clip);
			player.setMunitionShotgun(reserve);
		}else if(type==Weapon.TYPE_SMG || type==Weapon.TYPE_ASSAULT){
			player.setCurrentMunitionSMG(clip);
			player.setMunitionSMG(reserve);
		}else{
			player.setCurrentMunitionLazer(clip);
			player.setMunitionLazer(reserve);
		}
		SoundManager.getHandle().playSound(SoundManager.RELOAD);
	}
	
	/**
	 * One projectile at its screen position, from the items sheet. The player's: lazer 117, 119,
	 * 121, 123 and missile 50, 52, 54, 56 (with a three-colour trail) for directions up, right,
	 * down, left; shotgun 160; others 33. An enemy's: 33 for shoot type 1, else 149 plus its
	 * shoot direction.
	 */
	public void drawShoot(MovingObjets shot) throws SDLException {
		int direction = shot.getDirection();
		if(!shot.isPlayerObject()){
			imageNum = 33;
			if(shot.getLaunchedBy() instanceof Ennemi && ((Ennemi)shot.getLaunchedBy()).getType().getShootType()!=1){
				imageNum = 149+shot.getEnnemiShootDirection();
			}
		}else if(shot.getWeaponType()==Weapon.TYPE_MISSILE){
			imageNum = direction==2?50:direction==3?52:direction==1?54:56;
			r1 = 240; g1 = 231; b1 = 72;
			r2 = 226; g2 = 221; b2 = 128;
			r3 = 220; g3 = 220; b3 = 190;
			// The trail runs back from the centre of the missile, one 3 px segment per colour.
			int tx = direction==3?-1:direction==4?1:0;
			int ty = direction==1?-1:direction==2?1:0;
			int cx = shot.getX()+5;
			int cy = shot.getY()+5;
			int[][] colours = {{r1,g1,b1},{r2,g2,b2},{r3,g3,b3}};
			for (int i = 0; i < 3; i++) {
				int from = 5+i*3;
				SDLGfx.lineRGBA(framebuffer,cx+tx*from,cy+ty*from,cx+tx*(from+2),cy+ty*(from+2),colours[i][0],colours[i][1],colours[i][2],255);
			}
		}else if(shot.getWeaponType()==Weapon.TYPE_LAZER || shot.getWeaponType()==Weapon.TYPE_ASSAULT_LAZER){
			imageNum = direction==2?117:direction==3?119:direction==1?121:123;
		}else if(shot.getWeaponType()==Weapon.TYPE_SHOTGUN){
			imageNum = 160;
		}else{
			imageNum = 33;
		}
		ItemManager.getHandle().draw(imageNum,shot.getX(),shot.getY());
	}
	
	/**
	 * dmg off the enemy's life, shown over it (crit in its colour), which puts it in combat and
	 * spills blood. Enemies that can only be shot while stunned take nothing otherwise. At zero
	 * life it dies (see killEnnemi). A dying or dead enemy is left alone. x, y (impact point) and
	 * flag are not needed here.
	 */
	public void hitEnnemi(Ennemi en,int dmg,boolean crit,boolean flag,int x,int y,int direction,ArrayList ennemisOnScreen,CollisionElement ce){
		if(en==null || !en.isAlive() || en.isDying()){
			return;
		}
		if(en.getType().isOnlyShotWhileStunned() && !en.isStunned()){
			return;
		}
		en.setLife(en.getLife()-dmg);
		en.getSct().add(""+dmg,ScrollingTextCombat.COMBAT_TEXT,crit);
		en.setInCombat(true);
		ParticleManager.getHandle().generatedBloodParticle(en,direction,currentDepl,currentVerticalDepl,currentZonePos,currentVerticalZonePos);
		if(en.getLife()<=0){
			killEnnemi(en,ennemisOnScreen,ce);
		}
	}
	
	/**
	 * An enemy at zero life: the dying animation and sound (EnnemisManager.killEnnemi), out of the
	 * frame's list and the selection, experience (a level up refills and raises the life bar),
	 * kill statistics, quest progress, blood on its tile, its money, the quest object its cell's
	 * ennemiDrop names and, by chance, a life (1 in 10) or an ammo pick-up for the current weapon
	 * (1 in 10). Explosive objects blow up.
	 */
	void killEnnemi(Ennemi en,ArrayList ennemisOnScreen,CollisionElement ce){
		ennManager.killEnnemi(en);
		if(ennemisOnScreen!=null && ce!=null){
			ennemisOnScreen.remove(ce);
		}
		en.setSelected(false);
		if(oldSelectedEnnemi==en){
			oldSelectedEnnemi = null;
		}
		
		if(player.addExp(en.getType().getExp()) && lifeContainer!=null){
			lifeContainer.setMaxLife(player.getLife());
			lifeContainer.setLife(player.getLife());
			sct.add("Level "+player.getLevel()+"!",ScrollingTextCombat.COMBAT_TEXT,true);
		}
		String id = en.getType().getId();
		Integer kills = (Integer)player.getKillCounter().get(id);
		player.getKillCounter().put(id,Integer.valueOf(kills==null?1:kills.intValue()+1));
		player.setTotalKill(player.getTotalKill()+1);
		String questText = NpcManager.getHandle().killedEnnemi(player,id);
		if(questText!=null){
			TextGenerator.getHandle().add(questText,-1,-1,150,TextGenerator.COLOR_WHITE,true,false);
		}
		
		int zx = en.getZoneX();
		int zy = en.getZoneY();
		if(zone!=null && zy>=0 && zy<zoneHeight && zx>=0 && zx<zoneWidth && zone[zy][zx]!=null && zone[zy][zx].getType()==TarmakZoneCell.GROUND){
			zone[zy][zx].setBlood(true);
		}
		int screenX = (zx-currentZonePos)*20+en.getDeplX()-currentDepl;
		int screenY = (zy-currentVerticalZonePos)*20+en.getDeplY()-currentVerticalDepl;
		if(en.getType().getMoneyDrop()>0){
			OptionManager.getHandle().add(new Option(OptionManager.MONEY_OPTION,screenX,screenY+5,en.getType().getMoneyDrop(),null,DROP_TIMER));
		}
		String drop = (String)ennemiDrops.remove(en);
		if(drop!=null){
			OptionManager.getHandle().add(new Option(OptionManager.QUEST_OPTION,screenX+5,screenY,0,drop,DROP_TIMER));
		}
		int roll = TarmakRandom.getHandle().getRandom(100);
		if(roll<10){
			OptionManager.getHandle().add(new Option(OptionManager.LIFE_OPTION,screenX+10,screenY+5,0,null,DROP_TIMER));
		}else if(roll<20 && weapon!=null && (weapon.getType()==Weapon.TYPE_GUN || weapon.getType()==Weapon.TYPE_SHOTGUN || weapon.getType()==Weapon.TYPE_SMG || weapon.getType()==Weapon.TYPE_ASSAULT)){
			OptionManager.getHandle().add(new Option(OptionManager.AMMO_OPTION,screenX+10,screenY+5,weapon.getId(),null,DROP_TIMER));
		}
		
		if(en.getType().getType()==MobType.DESTRUCTIBLE_OBJECTS_EXPLOSIVE){
			generateExplosion(zx,zy,SpecialEffectManager.EFFECT_EXPLOSION,ennemisOnScreen,1);
		}
	}
	
	/**
	 * Frames a dropped pick-up stays on the ground.
	 */
	static final int DROP_TIMER = 500;
	
	/**
	 * A blast centred on tile (zoneX,zoneY) of radius size, from generateExplosion to the frame
	 * manageExplosion drops it. radius is the ring reached so far (-1: none yet).
	 */
	static class Explosion {
		TarmakZoneCell[][] zone;
		int zoneX;
		int zoneY;
		int effectType;
		int size;
		int power;
		int radius = -1;
		int frames = 0;
		ArrayList hit = new ArrayList();
		boolean playerHit = false;
	}
	
	/**
	 * Blasts in progress.
	 */
	ArrayList explosions = new ArrayList();
	
	/**
	 * Frames between two rings of a blast.
	 */
	static final int EXPLOSION_RING_FRAMES = 2;
	
	/**
	 * Id of the weapon whose damage a blast deals: the grenade.
	 */
	static final int EXPLOSION_WEAPON_ID = 15;
	
	public void generateExplosion(int zoneX,int zoneY,int effectType,ArrayList ennemisOnScreen,int size){
		generateExplosion(zoneX,zoneY,effectType,ennemisOnScreen,size,1);
	}
	
	/**
	 * Starts a blast of Manhattan radius size on tile (zoneX,zoneY) with the effect effectType
	 * (SpecialEffectManager: 1 explosion, 2 gas) and the grenade sound. manageExplosion spreads it
	 * one ring at a time over the ground tiles; whatever stands there, enemies and the player
	 * alike, takes the grenade's damage times power once.
	 */
	public void generateExplosion(int zoneX,int zoneY,int effectType,ArrayList ennemisOnScreen,int size,int power){
		Explosion e = new Explosion();
		e.zone = zone;
		e.zoneX = zoneX;
		e.zoneY = zoneY;
		e.effectType = effectType;
		e.size = size;
		e.power = power;
		explosions.add(e);
		SoundManager.getHandle().playSound(SoundManager.GRENADE,SoundManager.CHANNEL_EXPLOSIONS);
	}
	
	/**
	 * Every frame: each blast reaches its next ring every EXPLOSION_RING_FRAMES frames, shows its
	 * effect on the ring's ground tiles and hurts, once per blast, the enemies on screen (linked
	 * Ennemi objects only) and the player standing on them. Blasts of a zone left behind are
	 * dropped.
	 */
	public void manageExplosion(ArrayList ennemisOnScreen) throws SDLException {
		for (int i = 0; i < explosions.size(); i++) {
			Explosion e = (Explosion)explosions.get(i);
			if(e.zone!=zone || e.radius>=e.size){
				explosions.remove(i);
				i--;
				continue;
			}
			if(e.frames++%EXPLOSION_RING_FRAMES!=0){
				continue;
			}
			e.radius++;
			for (int zx = e.zoneX-e.radius; zx <= e.zoneX+e.radius; zx++) {
				for (int zy = e.zoneY-e.radius; zy <= e.zoneY+e.radius; zy++) {
					if(Math.abs(zx-e.zoneX)+Math.abs(zy-e.zoneY)==e.radius && zx>=0 && zy>=0 && zx<zoneWidth && zy<zoneHeight && zone[zy][zx]!=null && zone[zy][zx].getType()==TarmakZoneCell.GROUND){
						blastTile(e,zx,zy,ennemisOnScreen);
					}
				}
			}
		}
	}
	
	/**
	 * One tile of a blast: the effect, then the damage to what stands on it and was not hit yet.
	 */
	void blastTile(Explosion e,int zx,int zy,ArrayList ennemisOnScreen){
		int screenX = (zx-currentZonePos)*20-currentDepl;
		int screenY = (zy-currentVerticalZonePos)*20-currentVerticalDepl;
		SpecialEffectManager.getHandle().addEffect(e.effectType,screenX,screenY);
		
		// The list shrinks as enemies die, so a copy is walked.
		ArrayList onScreen = ennemisOnScreen==null?new ArrayList():new ArrayList(ennemisOnScreen);
		for (int i = 0; i < onScreen.size(); i++) {
			CollisionElement target = (CollisionElement)onScreen.get(i);
			if(target.getLinkedObject() instanceof Ennemi){
				Ennemi enn = (Ennemi)target.getLinkedObject();
				if(!e.hit.contains(enn) && zx>=enn.getZoneX() && zx<enn.getZoneX()+enn.getType().getSizeX() && zy>=enn.getZoneY() && zy<enn.getZoneY()+enn.getType().getSizeY()){
					e.hit.add(enn);
					hitEnnemi(enn,explosionDamage(e),false,true,screenX,screenY,0,ennemisOnScreen,target);
				}
			}
		}
		
		if(!e.playerHit && zx==posXInZone && zy==posYInZone && !isPlayerDead){
			e.playerHit = true;
			int dmg = explosionDamage(e);
			sct.add(""+dmg,ScrollingTextCombat.COMBAT_TEXT,false);
			if(!invincible && lifeContainer.hit(dmg,armor,player,sct)){
				isPlayerDead = true;
			}
			if(lifeContainer.isArmorDestroyed()){
				armor = null;
			}
		}
	}
	
	/**
	 * The grenade's damage (weapon EXPLOSION_WEAPON_ID) times the blast's power; 15 times power
	 * without that weapon.
	 */
	int explosionDamage(Explosion e){
		Weapon grenade = WeaponManager.getHandle().getWeapon(EXPLOSION_WEAPON_ID);
		return (grenade==null?15:grenade.getRandomDmg())*e.power;
	}
	
	/**
	 * On: riding the bike, in its look (40 px sprite, double speed, no firing). Off: on foot, in
	 * the look of the current weapon. The bike's place is kept by the caller.
	 */
	public void switchMotoState(boolean on){
		isInMoto = on;
		if(on){
			PlayerLookManager.getHandle().changeLook(PlayerLookManager.MOTO_LOOK);
		}else{
			changeLookForWeapon();
		}
	}
	

	//----------------------------------------------------------------------------------------
	// Screens
	//----------------------------------------------------------------------------------------
	
	/**
	 * Rows a list of the inventory, the shop or the teleporters shows at once; the list scrolls
	 * with its cursor.
	 */
	static final int SCREEN_ROWS = 10;
	
	/**
	 * Life a small, medium and big medkit heal (Consumable types 1 to 3), and mana a dose of
	 * mana pills gives (type 4), up to the 100 the mana bar shows.
	 */
	static final int[] CONSUMABLE_EFFECT = {0,25,50,100,30};
	
	/**
	 * Ammo one purchase adds, by Ammo type 1 to 8 (gun, shotgun, SMG, laser, grenades, trip
	 * mines, flash, detonator), as much as the pick-ups give. Grenade stocks stop at MAX_GRENADES,
	 * as the grenade pick-up caps them.
	 */
	static final int[] AMMO_PER_PURCHASE = {0,18,16,30,20,10,5,5,5};
	static final int MAX_GRENADES = 20;
	
	/**
	 * World objects that are teleport pads: once used, the map offers travel to their zone.
	 */
	static final int[] TELEPORT_PADS = {WorldObjectsManager.TELEPORT_KCLUB,WorldObjectsManager.TELEPORT_LAB,WorldObjectsManager.TELEPORT_NOTORIOUS,WorldObjectsManager.TELEPORT_STRAWFORD,WorldObjectsManager.TELEPORT_CANDYMAN,WorldObjectsManager.TELEPORT_CARYARD,WorldObjectsManager.TELEPORT_WD,WorldObjectsManager.TELEPORT_FACTORY,WorldObjectsManager.TELEPORT_CLAN,WorldObjectsManager.TELEPORT_STRAWFORD0};
	
	/**
	 * Shop state: the buy list (true) or the sell list, and the line telling the last purchase or
	 * refusal; Escape sets them back for the next shop.
	 */
	boolean vendorBuying = true;
	String vendorMessage = "";
	
	/**
	 * Zone name to the world object id of its teleport pad, read once from the registry's zones.
	 */
	HashMap teleportPads = null;
	
	/**
	 * The player's objects with their icons, the equipped weapon and armor in yellow, and the
	 * details of the selected one. Up and down select; the action key equips a weapon or an
	 * armor, or uses a consumable or a buff; left and right go to the map and the quest log; I or
	 * Escape closes.
	 */
	public void inventory() throws SDLException {
		if(somethingMovedOnPopup){
			somethingMovedOnPopup = false;
			multiChoiceSelected = 0;
		}
		ArrayList objects = player.getInventory();
		moveScreenCursor(objects.size());
		if(inventoryAction==5 && objects.size()>0){
			useObject((InventoryObject)objects.get(multiChoiceSelected));
			objects = player.getInventory();
			multiChoiceSelected = Math.min(multiChoiceSelected,Math.max(0,objects.size()-1));
		}
		
		drawScreenTop("SCREEN_INVENTORY",true);
		int first = Math.max(0,multiChoiceSelected-SCREEN_ROWS+1);
		for (int i = first; i < objects.size() && i < first+SCREEN_ROWS; i++) {
			InventoryObject io = (InventoryObject)objects.get(i);
			int rowY = 25+(i-first)*12;
			ItemManager.getHandle().draw(objectIcon(io),40,rowY+2);
			TextGenerator.getHandle().drawText(framebuffer,io.getInventoryName(),55,rowY,io==weapon || io==armor?TextGenerator.COLOR_YELLOW:TextGenerator.COLOR_WHITE);
			if(i==multiChoiceSelected){
				drawRowArrows(30,285,rowY);
			}
		}
		if(objects.size()==0){
			TextGenerator.getHandle().drawText(framebuffer,NpcManager.getHandle().getText("SCREEN_EMPTY"),160,80,TextGenerator.COLOR_GREY,false,TextGenerator.ALIGN_CENTER);
		}else{
			TextGenerator.getHandle().drawText(framebuffer,objectDetails((InventoryObject)objects.get(multiChoiceSelected)),160,155,TextGenerator.COLOR_LIGHT_GREY,false,TextGenerator.ALIGN_CENTER);
		}
		drawScreenHelp("SCREEN_INVENTORY_KEYS");
		screenTabs(0);
		showScreen();
	}
	
	/**
	 * A weapon is equipped (with its clip loaded and its look), an armor put on, a medkit or mana
	 * pills taken, a buff started unless one of its kind still runs. Quest objects do nothing.
	 */
	void useObject(InventoryObject io){
		if(io instanceof Weapon){
			weapon = (Weapon)io;
			shotCounter.setMaxCounter(weapon.getSpeed());
			// A melee weapon has no clip to load.
			if(weapon.getType()!=Weapon.TYPE_CORPSE){
				reloadWeapon();
			}
			if(PlayerLookManager.getHandle().getCurrentLookSwitch()==PlayerLookManager.LOOK_SWITCH_NORMAL){
				changeLookForWeapon();
			}
		}else if(io instanceof Armor){
			armor = (Armor)io;
		}else if(io instanceof Consumable){
			Consumable c = (Consumable)io;
			if(c.getConsumableType()==Consumable.MANA_PILLS){
				player.setMana(Math.min(100,player.getMana()+CONSUMABLE_EFFECT[Consumable.MANA_PILLS]));
			}else if(c.getConsumableType()<CONSUMABLE_EFFECT.length){
				lifeContainer.heal(CONSUMABLE_EFFECT[c.getConsumableType()]);
			}
			player.removeObject(c);
		}else if(io instanceof Buff){
			BuffManager buffs = BuffManager.getHandle();
			int running = buffs.getNumBuffs();
			buffs.addBuff(new Buff(((Buff)io).getType()));
			if(buffs.getNumBuffs()>running){
				player.removeObject(io);
			}
		}
	}
	
	/**
	 * The items.gif icon of an object, as the found-object messages show it.
	 */
	static int objectIcon(InventoryObject io){
		switch (io.getObjectType()) {
		case 1: return ((Weapon)io).getSmallImageId();
		case 2: return 21;
		case 3: return QuestManager.getQuestItemIcon(io.getName());
		case 4: return ((Consumable)io).getConsumableType()==Consumable.MANA_PILLS?17:16;
		case 5: return 19;
		case 7: return 61+((Buff)io).getType();
		default: return 58;
		}
	}
	
	/**
	 * One line on the selected object: damage and range of a weapon, protection and state of an
	 * armor, what a consumable or a buff gives.
	 */
	static String objectDetails(InventoryObject io){
		NpcManager texts = NpcManager.getHandle();
		if(io instanceof Weapon){
			Weapon wp = (Weapon)io;
			return texts.getText("SCREEN_DAMAGE")+" "+wp.getMinDmg()+"-"+wp.getMaxDmg()+"   "+(wp.isRanged() && wp.getRange()>0?texts.getText("SCREEN_RANGE")+" "+wp.getRange():texts.getText("SCREEN_MELEE"));
		}else if(io instanceof Armor){
			Armor a = (Armor)io;
			return texts.getText("SCREEN_PROTECTION")+" "+a.getReduction()+"   "+a.getCurrentHp()+"/"+a.getHp();
		}else if(io instanceof Consumable){
			int type = ((Consumable)io).getConsumableType();
			return texts.getText(type==Consumable.MANA_PILLS?"SCREEN_MANA":"SCREEN_LIFE")+" "+(type<CONSUMABLE_EFFECT.length?CONSUMABLE_EFFECT[type]:0);
		}else if(io instanceof Buff){
			return io.getName()+" "+((Buff)io).getValue();
		}
		return "";
	}
	
	/**
	 * The shop of seller isVendor: its goods and prices, or, after right, what the player can
	 * sell, for half the price. The action key buys or sells the selected row, left and right
	 * switch list, Escape closes the shop (isVendor back to 0).
	 */
	public void vendor() throws SDLException {
		if(inventoryAction==3 || inventoryAction==4){
			vendorBuying = inventoryAction==3;
			vendorMessage = "";
			multiChoiceSelected = 0;
		}
		ArrayList goods = vendorBuying?vendorGoods():player.getInventorySell();
		moveScreenCursor(goods.size());
		if(inventoryAction==5 && goods.size()>0){
			InventoryObject io = (InventoryObject)goods.get(multiChoiceSelected);
			if(vendorBuying){
				buy(io);
			}else{
				sell(io);
				goods = player.getInventorySell();
				multiChoiceSelected = Math.min(multiChoiceSelected,Math.max(0,goods.size()-1));
			}
		}
		
		drawScreenTop("SCREEN_SHOP",false);
		TextGenerator.getHandle().drawText(framebuffer,NpcManager.getHandle().getText("SCREEN_BUY"),120,14,vendorBuying?TextGenerator.COLOR_YELLOW:TextGenerator.COLOR_GREY,false,TextGenerator.ALIGN_CENTER);
		TextGenerator.getHandle().drawText(framebuffer,NpcManager.getHandle().getText("SCREEN_SELL"),200,14,vendorBuying?TextGenerator.COLOR_GREY:TextGenerator.COLOR_YELLOW,false,TextGenerator.ALIGN_CENTER);
		int first = Math.max(0,multiChoiceSelected-SCREEN_ROWS+1);
		for (int i = first; i < goods.size() && i < first+SCREEN_ROWS; i++) {
			InventoryObject io = (InventoryObject)goods.get(i);
			int rowY = 30+(i-first)*12;
			ItemManager.getHandle().draw(objectIcon(io),40,rowY+2);
			TextGenerator.getHandle().drawText(framebuffer,io.getInventoryName(),55,rowY,TextGenerator.COLOR_WHITE);
			TextGenerator.getHandle().drawText(framebuffer,(vendorBuying?io.getPrice():io.getPrice()/2)+" $",275,rowY,TextGenerator.COLOR_WHITE,false,TextGenerator.ALIGN_RIGHT);
			if(i==multiChoiceSelected){
				drawRowArrows(30,285,rowY);
			}
		}
		if(goods.size()==0){
			TextGenerator.getHandle().drawText(framebuffer,NpcManager.getHandle().getText("SCREEN_EMPTY"),160,80,TextGenerator.COLOR_GREY,false,TextGenerator.ALIGN_CENTER);
		}
		TextGenerator.getHandle().drawText(framebuffer,vendorMessage,160,160,TextGenerator.COLOR_WHITE,false,TextGenerator.ALIGN_CENTER);
		drawScreenHelp("SCREEN_SHOP_KEYS");
		showScreen();
	}
	
	/**
	 * The goods of the shop, for the game mode.
	 */
	ArrayList vendorGoods(){
		ArrayList goods = VendorManager.getHandle().getVendorList(isVendor,gameMode);
		goods.removeAll(Collections.singleton(null));
		return goods;
	}
	
	/**
	 * Buying takes the price, when the player has it: ammo goes to the reserves, any other good
	 * into the inventory (a fresh armor, medkit or buff; a weapon only once).
	 */
	void buy(InventoryObject io){
		NpcManager texts = NpcManager.getHandle();
		if(player.getMoney()<io.getPrice()){
			vendorMessage = texts.getText("SCREEN_NO_MONEY");
			return;
		}
		if(io instanceof Weapon && player.getInventory().contains(io)){
			vendorMessage = texts.getText("SCREEN_OWNED");
			return;
		}
		player.setMoney(player.getMoney()-io.getPrice());
		if(io instanceof Ammo){
			addAmmo(((Ammo)io).getAmmoType());
		}else if(io instanceof Armor){
			player.addObject(((Armor)io).getCopy());
		}else if(io instanceof Consumable){
			player.addObject(new Consumable(((Consumable)io).getConsumableType()));
		}else if(io instanceof Buff){
			player.addObject(new Buff(((Buff)io).getType()));
		}else{
			player.addObject(io);
		}
		vendorMessage = texts.getText("SCREEN_BOUGHT")+" "+io.getName();
	}
	
	void addAmmo(int ammoType){
		int more = AMMO_PER_PURCHASE[ammoType];
		switch (ammoType) {
		case Ammo.GUN_AMMO: player.setMunitionGun(player.getMunitionGun()+more); break;
		case Ammo.SHOTGUN_AMMO: player.setMunitionShotgun(player.getMunitionShotgun()+more); break;
		case Ammo.SMG_AMMO: player.setMunitionSMG(player.getMunitionSMG()+more); break;
		case Ammo.LAZER_AMMO: player.setMunitionLazer(player.getMunitionLazer()+more); break;
		case Ammo.GRENADES: player.setCurrentGrenades(Math.min(MAX_GRENADES,player.getCurrentGrenades()+more)); break;
		case Ammo.TRIP_MINES: player.setCurrentTripMines(Math.min(MAX_GRENADES,player.getCurrentTripMines()+more)); break;
		case Ammo.GRENADES_FLASH: player.setCurrentGrenadesFlash(Math.min(MAX_GRENADES,player.getCurrentGrenadesFlash()+more)); break;
		case Ammo.GRENADES_DETONATOR: player.setCurrentGrenadesDetonator(Math.min(MAX_GRENADES,player.getCurrentGrenadesDetonator()+more)); break;
		}
	}
	
	/**
	 * Selling gives half the price back; a weapon or armor sold is taken off first.
	 */
	void sell(InventoryObject io){
		player.setMoney(player.getMoney()+io.getPrice()/2);
		player.removeObject(io);
		if(io==weapon && !player.getInventory().contains(io)){
			weapon = null;
			if(PlayerLookManager.getHandle().getCurrentLookSwitch()==PlayerLookManager.LOOK_SWITCH_NORMAL){
				changeLookForWeapon();
			}
		}
		if(io==armor && !player.getInventory().contains(io)){
			armor = null;
		}
		vendorMessage = NpcManager.getHandle().getText("SCREEN_SOLD")+" "+io.getName();
	}
	
	/**
	 * The quests under way, by chapter, each with the face block of the one who gave it. Up and
	 * down scroll; left and right go to the inventory and the map; Q or Escape closes.
	 */
	public void questLog(Player p) throws SDLException {
		if(somethingMovedOnPopup){
			somethingMovedOnPopup = false;
			multiChoiceSelected = 0;
		}
		ArrayList quests = new ArrayList(p.getQuestManager().getCurrentQuests(p));
		Collections.sort(quests,new Comparator(){
			public int compare(Object o1,Object o2){
				return ((IdString)o1).getNumber()-((IdString)o2).getNumber();
			}
		});
		moveScreenCursor(quests.size());
		
		drawScreenTop("SCREEN_QUESTS",true);
		int rowY = 20;
		int chapter = 0;
		for (int i = multiChoiceSelected; i < quests.size() && rowY < 170; i++) {
			IdString quest = (IdString)quests.get(i);
			if(quest.getNumber()!=chapter){
				chapter = quest.getNumber();
				TextGenerator.getHandle().drawText(framebuffer,NpcManager.getHandle().getText("SCREEN_CHAPTER")+" "+chapter,160,rowY,TextGenerator.COLOR_YELLOW,false,TextGenerator.ALIGN_CENTER);
				rowY += 12;
			}
			ZoneSprites.getHandle().draw(framebuffer,quest.getId(),2,30,rowY);
			StringTokenizer lines = new StringTokenizer(quest.getString(),"|");
			int lineY = rowY;
			while(lines.hasMoreTokens()){
				TextGenerator.getHandle().drawText(framebuffer,lines.nextToken(),55,lineY,TextGenerator.COLOR_WHITE);
				lineY += 10;
			}
			rowY = Math.max(rowY+24,lineY+4);
		}
		if(quests.size()==0){
			TextGenerator.getHandle().drawText(framebuffer,NpcManager.getHandle().getText("SCREEN_NO_QUEST"),160,80,TextGenerator.COLOR_GREY,false,TextGenerator.ALIGN_CENTER);
		}
		drawScreenHelp("SCREEN_QUESTS_KEYS");
		screenTabs(1);
		showScreen();
	}
	
	/**
	 * The zone as the minimap shows it, as large as fits, with the live enemies in red, the
	 * objective, the bike and the blinking player in yellow; beside it the teleporters whose pad
	 * was used, where the action key starts the travel to the selected one. Left and right go to
	 * the quest log and the inventory; M or Escape closes.
	 */
	public void showMap() throws SDLException {
		if(somethingMovedOnPopup){
			somethingMovedOnPopup = false;
			multiChoiceSelected = 0;
		}
		ArrayList teleporters = unlockedTeleporters();
		moveScreenCursor(teleporters.size());
		
		drawScreenTop("SCREEN_MAP",true);
		String zoneName = NpcManager.getHandle().getText(GameZoneHandler.getHandle().getScreenName(currentLevelShowName));
		TextGenerator.getHandle().drawText(framebuffer,zoneName,160,12,TextGenerator.COLOR_LIGHT_GREY,false,TextGenerator.ALIGN_CENTER);
		if(noMap || inGameMapSurface==null){
			TextGenerator.getHandle().drawText(framebuffer,NpcManager.getHandle().getText("SCREEN_NO_MAP"),105,90,TextGenerator.COLOR_GREY,false,TextGenerator.ALIGN_CENTER);
		}else{
			// Tiles of scale px, centred in the box (25,25)-(185,185).
			int scale = Math.max(1,Math.min(160/zoneWidth,160/zoneHeight));
			int left = 105-zoneWidth*scale/2;
			int top = 105-zoneHeight*scale/2;
			java.nio.ByteBuffer tiles = inGameMapSurface.getPixelData();
			for (int zy = 0; zy < zoneHeight; zy++) {
				for (int zx = 0; zx < zoneWidth; zx++) {
					int p = (zy*zoneWidth+zx)*4;
					SDLGfx.boxRGBA(framebuffer,left+zx*scale,top+zy*scale,left+zx*scale+scale-1,top+zy*scale+scale-1,tiles.get(p+2)&255,tiles.get(p+1)&255,tiles.get(p)&255,255);
				}
			}
			for (int i = 0; i < ennManager.getEnnemis().size(); i++) {
				Ennemi e = (Ennemi)ennManager.getEnnemis().get(i);
				if(e.isAlive()){
					SDLGfx.boxRGBA(framebuffer,left+e.getZoneX()*scale,top+e.getZoneY()*scale,left+(e.getZoneX()+e.getType().getSizeX())*scale-1,top+(e.getZoneY()+e.getType().getSizeY())*scale-1,255,0,0,255);
				}
			}
			if(NpcManager.getHandle().getZoneObjective().equals(currentLevelName)){
				if(objectiveSpeedCounter.next()){
					objectiveCounter.next();
				}
				SDLGfx.circleRGBA(framebuffer,left+NpcManager.getHandle().getZoneObjectiveX()*scale+scale/2,top+NpcManager.getHandle().getZoneObjectiveY()*scale+scale/2,(objectiveCounter.getMaxCounter()-objectiveCounter.getCounter()+1)*scale,255,255,0,255);
			}
			if(!isInMoto && norbVehicule.getZoneName().equals(currentLevelName)){
				SDLGfx.boxRGBA(framebuffer,left+norbVehicule.getPosX()*scale,top+norbVehicule.getPosY()*scale,left+norbVehicule.getPosX()*scale+2*scale-1,top+norbVehicule.getPosY()*scale+scale-1,255,255,0,255);
			}
			if(clignoteCounter.next()){
				clignote = !clignote;
			}
			if(clignote){
				SDLGfx.boxRGBA(framebuffer,left+posXInZone*scale,top+posYInZone*scale,left+posXInZone*scale+scale-1,top+posYInZone*scale+scale-1,255,255,0,255);
			}
		}
		
		if(teleporters.size()>0){
			TextGenerator.getHandle().drawText(framebuffer,NpcManager.getHandle().getText("SCREEN_TELEPORTERS"),245,30,TextGenerator.COLOR_YELLOW,false,TextGenerator.ALIGN_CENTER);
			int first = Math.max(0,multiChoiceSelected-SCREEN_ROWS+1);
			for (int i = first; i < teleporters.size() && i < first+SCREEN_ROWS; i++) {
				int rowY = 45+(i-first)*12;
				TextGenerator.getHandle().drawText(framebuffer,NpcManager.getHandle().getText(GameZoneHandler.getHandle().getScreenName((String)teleporters.get(i))),245,rowY,TextGenerator.COLOR_WHITE,false,TextGenerator.ALIGN_CENTER);
				if(i==multiChoiceSelected){
					drawRowArrows(196,294,rowY);
				}
			}
			if(inventoryAction==5){
				startTeleport((String)teleporters.get(multiChoiceSelected));
			}
		}
		drawScreenHelp(teleporters.size()>0?"SCREEN_MAP_TELEPORT_KEYS":"SCREEN_MAP_KEYS");
		screenTabs(2);
		showScreen();
	}
	
	/**
	 * Names of the zones whose teleport pad the player used, in the registry's order.
	 */
	ArrayList unlockedTeleporters(){
		if(teleportPads==null){
			teleportPads = new HashMap();
			for (int i = 1; i < GameZoneHandler.getHandle().getZonesNames().size(); i++) {
				String zoneName = GameZoneHandler.getHandle().getZonesNames().get(i);
				try {
					NodeList cells = newDocumentBuilderFactory().newDocumentBuilder().parse(new File("zones/"+GameZoneHandler.getHandle().getFileName(zoneName))).getElementsByTagName("zonecell");
					for (int j = 0; j < cells.getLength(); j++) {
						int objectId = intAttribute((Element)cells.item(j),"worldObjectId",0);
						for (int k = 0; k < TELEPORT_PADS.length; k++) {
							if(objectId==TELEPORT_PADS[k]){
								teleportPads.put(zoneName,Integer.valueOf(objectId));
							}
						}
					}
				} catch (Exception e) {
					TarmakLogger.getHandle().log("Error reading the teleport pads of "+zoneName+": "+e,TarmakLogger.IMPORTANT);
				}
			}
		}
		ArrayList unlocked = new ArrayList();
		for (int i = 1; i < GameZoneHandler.getHandle().getZonesNames().size(); i++) {
			Object zoneName = GameZoneHandler.getHandle().getZonesNames().get(i);
			if(teleportPads.containsKey(zoneName) && WorldObjectsManager.getHandle().isObjectUsed(((Integer)teleportPads.get(zoneName)).intValue())){
				unlocked.add(zoneName);
			}
		}
		return unlocked;
	}
	
	/**
	 * Closes the map and starts the beam that TarmakMain.run carries out: the player rises, the
	 * zone loads at its arrival cell (entry 999) and the player comes down there.
	 */
	void startTeleport(String zoneName){
		teleportDestZone = zoneName;
		teleportDestFileName = GameZoneHandler.getHandle().getFileName(zoneName);
		teleportYPosition = y;
		teleportIncDepl = 1;
		teleportPhase = 1;
		isTeleporting = true;
		isMap = false;
		SoundManager.getHandle().playSound(SoundManager.TELEPORT);
	}
	
	/**
	 * The player sheet: level and experience, life, mana, money, ammo, zombeers, time in game,
	 * mode, and the kills in all and by enemy. S or Escape closes.
	 */
	public void showStats() throws SDLException {
		NpcManager texts = NpcManager.getHandle();
		TextGenerator tg = TextGenerator.getHandle();
		drawScreenTop("SCREEN_STATS",false);
		long seconds = (loadedTimeInGame+System.currentTimeMillis()-startTime)/1000;
		String[] lines = {
			texts.getText("CODE_STRING19")+" "+player.getLevel(),
			texts.getText("SCREEN_EXP")+" "+player.getExp()+" / "+player.getLevelExp(player.getLevel()+1),
			texts.getText("SCREEN_LIFE")+" "+lifeContainer.getLife()+" / "+lifeContainer.getMaxLife(),
			texts.getText("SCREEN_MANA")+" "+player.getMana(),
			texts.getText("SCREEN_MONEY")+" "+player.getMoney()+" $",
			texts.getText("SCREEN_AMMO")+" "+player.getCurrentMunitionGun()+":"+player.getMunitionGun()+"  "+player.getCurrentMunitionShotgun()+":"+player.getMunitionShotgun()+"  "+player.getCurrentMunitionSMG()+":"+player.getMunitionSMG()+"  "+player.getCurrentMunitionLazer()+":"+player.getMunitionLazer(),
			texts.getText("SCREEN_ZOMBEERS")+" "+player.getSkulltulas(),
			texts.getText("SCREEN_TIME")+" "+seconds/3600+":"+seconds/60%60+":"+seconds%60,
			texts.getText("SCREEN_MODE")+" "+(gameMode==1?"HARD":"NORMAL"),
			texts.getText("SCREEN_KILLS")+" "+player.getTotalKill()};
		for (int i = 0; i < lines.length; i++) {
			tg.drawText(framebuffer,lines[i],25,25+i*14,TextGenerator.COLOR_WHITE);
		}
		int rowY = 25;
		java.util.Iterator kills = player.getKillCounter().entrySet().iterator();
		while(kills.hasNext() && rowY < 170){
			java.util.Map.Entry kill = (java.util.Map.Entry)kills.next();
			MobType mob = MobTypeManager.getHandle().getMobType(String.valueOf(kill.getKey()));
			tg.drawText(framebuffer,mob==null?String.valueOf(kill.getKey()):mob.getName(),190,rowY,TextGenerator.COLOR_WHITE);
			tg.drawText(framebuffer,String.valueOf(kill.getValue()),295,rowY,TextGenerator.COLOR_WHITE,false,TextGenerator.ALIGN_RIGHT);
			rowY += 12;
		}
		drawScreenHelp("SCREEN_STATS_KEYS");
		showScreen();
	}
	
	/**
	 * Clears the screen and draws the title, the money and, on the three tabbed screens, the
	 * arrows to the neighbouring tabs.
	 */
	void drawScreenTop(String titleKey,boolean tabs) throws SDLException {
		framebuffer.fillRect(0);
		TextGenerator.getHandle().drawText(framebuffer,NpcManager.getHandle().getText(titleKey),160,1,TextGenerator.COLOR_YELLOW,false,TextGenerator.ALIGN_CENTER);
		TextGenerator.getHandle().drawText(framebuffer,player.getMoney()+" $",310,1,TextGenerator.COLOR_WHITE,false,TextGenerator.ALIGN_RIGHT);
		if(tabs){
			ItemManager.getHandle().draw(100,300,95);
			ItemManager.getHandle().draw(101,10,95);
		}
	}
	
	void drawScreenHelp(String keysKey) throws SDLException {
		TextGenerator.getHandle().drawText(framebuffer,NpcManager.getHandle().getText(keysKey),160,185,TextGenerator.COLOR_GREY,false,TextGenerator.ALIGN_CENTER);
	}
	
	/**
	 * The arrows of the selected row, as the slot screen draws them.
	 */
	void drawRowArrows(int leftX,int rightX,int rowY) throws SDLException {
		SDLGfx.lineRGBA(framebuffer,leftX,rowY+4,leftX,rowY+8,255,255,255,255);
		SDLGfx.lineRGBA(framebuffer,leftX+1,rowY+5,leftX+1,rowY+7,255,255,255,255);
		SDLGfx.pixelRGBA(framebuffer,leftX+2,rowY+6,255,255,255,255);
		SDLGfx.lineRGBA(framebuffer,rightX,rowY+4,rightX,rowY+8,255,255,255,255);
		SDLGfx.lineRGBA(framebuffer,rightX-1,rowY+5,rightX-1,rowY+7,255,255,255,255);
		SDLGfx.pixelRGBA(framebuffer,rightX-2,rowY+6,255,255,255,255);
	}
	
	/**
	 * Up and down move multiChoiceSelected within the list, one row a press or every
	 * keyDownCounter cycle while held, as on the slot screen.
	 */
	void moveScreenCursor(int size){
		if(moveVerticalDirection<0 && keyDownCounter.getCounter()==0){
			multiChoiceSelected--;
			keyDownCounter.next();
		}else if(moveVerticalDirection>0 && keyDownCounter.getCounter()==0){
			multiChoiceSelected++;
			keyDownCounter.next();
		}else if(keyDownCounter.getCounter()!=0){
			keyDownCounter.next();
		}
		multiChoiceSelected = Math.max(0,Math.min(multiChoiceSelected,size-1));
	}
	
	/**
	 * Left and right (inventoryAction 3 and 4) go round the tabs inventory (0), quest log (1) and
	 * map (2), as TarmakMulti does after questLog and showMap.
	 */
	void screenTabs(int current){
		if(inventoryAction==3 || inventoryAction==4){
			int next = (current+(inventoryAction==4?1:2))%3;
			isInventory = next==0;
			isQuestLog = next==1;
			isMap = next==2;
			somethingMovedOnPopup = true;
		}
	}
	
	/**
	 * The run loop goes on to its next frame right after a screen, so the screen shows itself.
	 */
	void showScreen() throws SDLException {
		framebuffer.blitSurface(videoSurface);
		videoSurface.flip();
		limitSpeed();
	}
	
	//----------------------------------------------------------------------------------------
	// Cinematics
	//----------------------------------------------------------------------------------------
	
	/**
	 * Before the title screen: the hero walks into the night under the story lines (INTRO_TEXT).
	 * Returns false when Escape or a quit skips it, and the title screen with it.
	 */
	public boolean intro() throws SDLException {
		CinematicManager cm = newScene(false);
		cm.addMovingActor(new CinematicMovingObject(1,PlayerLookManager.getHandle().getLook(PlayerLookManager.BASE_LOOK),0,6,7,6,3));
		addLines(cm,"INTRO_TEXT",50);
		return holdScene(cm,CinematicManager.COLOR_BACKGROUND,SCENE_MS,null) && running;
	}
	
	/**
	 * The longest a scene waits for Space or Enter; the title screen alone waits for ever.
	 */
	static final long SCENE_MS = 15000;
	
	/**
	 * The scene manager emptied; with zoneView its background is the current view of the zone.
	 */
	CinematicManager newScene(boolean zoneView){
		CinematicManager cm = CinematicManager.getHandle(videoSurface);
		cm.clearActors();
		if(zoneView){
			cm.setZone(zone);
			cm.setBlockStartX(currentZonePos);
			cm.setBlockStartY(currentVerticalZonePos);
		}
		return cm;
	}
	
	/**
	 * The hero at his cell of the view, walking to the cell (destX,destY) of the view, or
	 * standing when it is his own (-1 keeps that coordinate).
	 */
	void addHero(CinematicManager cm,int destX,int destY){
		int hx = heroCellX();
		int hy = heroCellY();
		cm.addMovingActor(new CinematicMovingObject(1,PlayerLookManager.getHandle().getLook(armor!=null),hx,hy,destX<0?hx:destX,destY<0?hy:destY,actualDirection));
	}
	
	/**
	 * The hero's cell in the view, as the cinematic grid has it (the view's pixel scroll dropped).
	 */
	int heroCellX(){
		return Math.max(0,Math.min(15,(x+currentDepl+10)/20));
	}
	
	int heroCellY(){
		return Math.max(0,Math.min(9,(y+currentVerticalDepl+10)/20));
	}
	
	/**
	 * The text of key, one centred line per "|" part, from y down.
	 */
	void addLines(CinematicManager cm,String key,int y){
		StringTokenizer lines = new StringTokenizer(NpcManager.getHandle().getText(key),"|");
		for (int i = 0; lines.hasMoreTokens(); i++) {
			cm.addText(lines.nextToken(),160,y+i*12,TextGenerator.COLOR_WHITE,TextGenerator.ALIGN_CENTER);
		}
	}
	
	/**
	 * Plays the scene set in cm: the actors walk to their cells, then the last frame stays (the
	 * landscape scrolling behind when scroll is set) until Space or Enter, Escape, a quit, or maxMs
	 * (0: no limit). The scene and its speech boxes are then cleared, and the keys pressed meanwhile
	 * dropped. Returns false when Escape ended it.
	 */
	boolean holdScene(CinematicManager cm,int backgroundType,long maxMs,BackScrolling scroll) throws SDLException {
		cm.renderAnimation(backgroundType,true);
		boolean wasRunning = running;
		boolean escape = false;
		long end = System.currentTimeMillis()+maxMs;
		while(maxMs==0 || System.currentTimeMillis()<end){
			boolean escapeHeld = keysHeld[KEY_ESCAPE];
			if(readEvents(true) || (wasRunning && !running)){
				break;
			}
			if(keysPressed[KEY_ESCAPE] && !escapeHeld){
				escape = true;
				break;
			}
			if(scroll!=null){
				scroll.scrollLeft(null);
				scroll.show(titleSurface);
			}
			cm.renderAnimation(backgroundType,true,1);
		}
		cm.clearActors();
		TextGenerator.getHandle().removeTalks();
		flushEvents();
		return !escape;
	}
	
	/**
	 * The title screen's background, which the landscape scrolls on.
	 */
	SDLSurface titleSurface;
	
	/**
	 * The title over a city landscape scrolling by, until Space or Enter (or Escape).
	 */
	public void presentationScreen() throws SDLException {
		BackScrolling scroll = new BackScrolling("images/title.gif",640);
		titleSurface = SDLVideo.createRGBSurface(VIDEO_FLAGS,320,200,32,0,0,0,0);
		scroll.show(titleSurface);
		CinematicManager cm = newScene(false);
		cm.setBackground(titleSurface);
		cm.addText("TARMAK",160,20,TextGenerator.COLOR_YELLOW,TextGenerator.ALIGN_CENTER);
		addLines(cm,"TITLE_PRESS_KEY",187);
		holdScene(cm,CinematicManager.SURFACE_BACKGROUND,0,scroll);
	}
	
	/**
	 * The brothel, once its price is chosen: a black screen and the lines of SEX_SCENE.
	 */
	public void sexCinematic() throws SDLException {
		CinematicManager cm = newScene(false);
		addLines(cm,"SEX_SCENE",80);
		holdScene(cm,CinematicManager.COLOR_BACKGROUND,SCENE_MS,null);
	}
	
	/**
	 * After the final talk: in the current zone the hero walks down out of the view under the
	 * lines of ENDING_SCENE.
	 */
	public void endingCinematic() throws SDLException {
		CinematicManager cm = newScene(true);
		addHero(cm,-1,9);
		addLines(cm,"ENDING_SCENE",10);
		holdScene(cm,CinematicManager.BLOCK_BACKGROUND,SCENE_MS,null);
	}
	
	/**
	 * The end screen: ENDING_COMPLETED when the game is won, ENDING_QUIT when the player quits.
	 */
	public void ending(boolean completed) throws SDLException {
		CinematicManager cm = newScene(false);
		addLines(cm,completed?"ENDING_COMPLETED":"ENDING_QUIT",80);
		holdScene(cm,CinematicManager.COLOR_BACKGROUND,SCENE_MS,null);
	}
	
	public void ending() throws SDLException {
		ending(false);
	}
	
	/**
	 * A boss met for the first time (mob mobId, the enemy en when the caller just found it): in
	 * the current view it stands facing the hero and says the text of key in a speech box.
	 */
	void bossScene(String mobId,String key) throws SDLException {
		CinematicManager cm = newScene(true);
		addHero(cm,-1,-1);
		int bx = 12;
		int by = 4;
		int size = 1;
		int direction = 1;
		if(en!=null && en.getType().getId().equals(mobId)){
			bx = Math.max(0,Math.min(15,en.getZoneX()-currentZonePos));
			by = Math.max(0,Math.min(9,en.getZoneY()-currentVerticalZonePos));
			size = en.getType().getSizeX();
			direction = en.getDirection();
		}
		cm.addMovingActor(new CinematicMovingObject(2,MobTypeManager.getHandle().get(mobId),bx,by,bx,by,direction,size*20,size*20));
		TextGenerator.getHandle().add(NpcManager.getHandle().getText(key),bx*20+size*10,by*20,-1,TextGenerator.COLOR_WHITE,true,true);
		holdScene(cm,CinematicManager.BLOCK_BACKGROUND,SCENE_MS,null);
	}
	
	public void blackMaskBossCinematic() throws SDLException {
		bossScene("51","BOSS_BLACKMASK");
	}
	
	public void notoriousBossCinematic() throws SDLException {
		bossScene("41","BOSS_NOTORIOUS");
	}
	
	public void sewersBossHydraCinematic() throws SDLException {
		bossScene("85","BOSS_SEWERS");
	}
	
	public void candymenBossCinematic() throws SDLException {
		bossScene("30","BOSS_CANDYMEN");
	}
	
	public void japaneseBossCinematic() throws SDLException {
		bossScene("91","BOSS_JAPANESE");
	}
	
	public void concreteBossCinematic() throws SDLException {
		bossScene("73","BOSS_CONCRETE");
	}
	
	/**
	 * The scene a talk queued. BLACKMASK_SEQUENCE (after the dealer hands over the package): a
	 * Blackmask (mob 51) walks in from the far side of the view up to the hero and warns him.
	 * Other ids play nothing.
	 */
	public void cinematicSequence(int id) throws SDLException {
		if(id!=CinematicManager.BLACKMASK_SEQUENCE){
			return;
		}
		CinematicManager cm = newScene(true);
		addHero(cm,-1,-1);
		int hx = heroCellX();
		int hy = heroCellY();
		int from = hx<8?15:0;
		int to = hx<8?hx+2:hx-2;
		cm.addMovingActor(new CinematicMovingObject(2,MobTypeManager.getHandle().get("51"),from,hy,to,hy,hx<8?4:3));
		cm.renderAnimation(CinematicManager.BLOCK_BACKGROUND,true);
		TextGenerator.getHandle().add(NpcManager.getHandle().getText("BLACKMASK_SEQUENCE"),to*20+10,hy*20,-1,TextGenerator.COLOR_WHITE,true,true);
		holdScene(cm,CinematicManager.BLOCK_BACKGROUND,SCENE_MS,null);
	}
}
