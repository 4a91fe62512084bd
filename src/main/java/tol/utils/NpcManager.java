/*
 * Runs NPC dialogue and the quest progress it drives, from one shared instance that loads the
 * translated text table and NPC portraits when it is created. A talk goes through getNpcTalk,
 * which reads the player's quest states, picks the first matching branch for that NPC, and may
 * advance quests, give or take items and money, or flag world cells in the global object table
 * before it returns the text. Other results of the talk are left in fields for the caller to read
 * afterwards, such as the extra-text flag, the follower choice, the NPC switch, the animated
 * sequence and the zone objective; several getters clear their field as they read it. killedEnnemi
 * and generateEnnemi work on the same quest states, so a kill can move a quest to BEFORE_REWARD
 * and a quest's state decides whether an enemy spawns.
 */
package tol.utils;

import java.util.ArrayList;

import sdljava.SDLException;
import sdljava.image.SDLImage;
import sdljava.video.SDLSurface;

public class NpcManager {
	//Id des npcs
	public static final int GUY_OUTSIDE_START=1;
	public static final int CUTHROAD_RAT_GUY=5;
	public static final int CUTHROAD_ZOMBIE_GUY=6;
	public static final int PETES_BOUNCER=7;
	public static final int STRAWFORD_SECRETARY=8;
	public static final int SHADE=10;
	public static final int BARMAN=11;
	public static final int MAGE=12;
	public static final int FLIC_ENTREE_TEMOIN=13;
	public static final int LIVREUR_DROGUE=14;
	public static final int ZIGGIE=15;
	public static final int BEGSBIE=16;
	public static final int VENDEUR_NEUROTROPIN=17;
	public static final int DATAKID_NOTORIOUS=18;
	public static final int GUY_CARYARD=19;
	public static final int RAM_COMPUTER=20;
	public static final int BLACK_DEVANT_NOTORIOUS=21;
	public static final int THROWER=22;
	public static final int ACCESS_RECOGNITION_SYSTEM=23;
	public static final int STRAWDORD_DATASYSTEM=24;
	public static final int METRO_HOLDER=25;
	public static final int HOT_DOG=26;
	public static final int BLANKA=27;
	public static final int GREEDO=28;
	public static final int MAITRE_SUSHI=29;
	public static final int EDDIE=30;
	
	/**
	 * Sizes faces, so ids 0 to 30 are valid indexes; an id of 31 or more makes getNpcFace throw
	 * ArrayIndexOutOfBoundsException.
	 */
	public static final int MAX_NPC=31;
	/**
	 * Shared instance, created by whichever getHandle call runs first and returned by every later
	 * call.
	 */
	private static NpcManager handle=null;
	/**
	 * Follower choice from the last talk: 1, 2 or 3 from the THROWER, MAGE and DATAKID_NOTORIOUS
	 * follow answers, -1 for a stay answer, 0 otherwise; getSwitchFollower hands it out once and
	 * resets it to 0.
	 */
	int switchFollower=0;
	boolean switchShowCell=false;
	/**
	 * Raised by the first DATAKID_NOTORIOUS meeting and by the THROWER purchase; getNpcTalk does
	 * not reset it, only getSwitchNpc clears it.
	 */
	boolean switchNpc=false;
	/**
	 * Reset to false at the start of each talk and set by branches whose text goes on; isMoreText
	 * reads it without clearing.
	 */
	boolean moreText=false;
	boolean reloadZone=false;
	int language=1;
	/**
	 * Reset to 0 on every talk; only the drug courier's final handover sets it to 1.
	 */
	int animatedSequence=0;
	
	
	/**
	 * Zone file name of the current objective, with its X and Y below; talks and kills overwrite
	 * it, and an empty string clears it while X and Y keep their last values.
	 */
	String zoneObjective="";
	int zoneObjectiveX=0;
	int zoneObjectiveY=0;
	
	/**
	 * Plain accessors; the objective is normally written by getNpcTalk and killedEnnemi rather
	 * than through these setters.
	 */
	public String getZoneObjective() {
		return zoneObjective;
	}

	public void setZoneObjective(String zoneObjective) {
		this.zoneObjective = zoneObjective;
	}
	public int getZoneObjectiveX() {
		return zoneObjectiveX;
	}

	public void setZoneObjectiveX(int zoneObjectiveX) {
		this.zoneObjectiveX = zoneObjectiveX;
	}
	public int getZoneObjectiveY() {
		return zoneObjectiveY;
	}

	public void setZoneObjectiveY(int zoneObjectiveY) {
		this.zoneObjectiveY = zoneObjectiveY;
	}
	/**
	 * Field initializers run before the constructor body, so this reader exists when the
	 * constructor calls read on it.
	 */
	PropertyFileReader texts=new PropertyFileReader();
	/**
	 * A language of 2 reads the French text file and any other value reads the default one. All
	 * portrait loads share one try block, so if one throws SDLException the loads after it are
	 * skipped, their entries stay null, and the exception is only printed.
	 */
	private NpcManager(int language){
		
		if(language==2) texts.read("conf/texts_french.txt");
			else texts.read("conf/texts.txt");
		try{
			faces[DATAKID_NOTORIOUS]=SDLImage.load("images/ramFace.gif");
			faces[PETES_BOUNCER]=SDLImage.load("images/BouncerFace.gif");
			faces[SHADE]=SDLImage.load("images/ShadeFace.gif");
			faces[BARMAN]=SDLImage.load("images/SidFace.gif");
			faces[MAGE]=SDLImage.load("images/ShazamFace.gif");
			faces[ZIGGIE]=SDLImage.load("images/ZiggieFace.gif");
			faces[BEGSBIE]=SDLImage.load("images/BegsbieFace.gif");
			faces[BLACK_DEVANT_NOTORIOUS]=SDLImage.load("images/NotoriousFace.gif");
			faces[THROWER]=SDLImage.load("images/MolotovFace.gif");
			faces[METRO_HOLDER]=SDLImage.load("images/DDFace.gif");
			faces[BLANKA]=SDLImage.load("images/BlankaFace.gif");
			faces[GREEDO]=SDLImage.load("images/GreedoFace.gif");
			faces[MAITRE_SUSHI]=SDLImage.load("images/MiyagiFace.gif");
			faces[EDDIE]=SDLImage.load("images/EddieFace.gif");
		}catch(SDLException sdle){
			sdle.printStackTrace();
		}
	}
	/**
	 * Although declared after the constructor, this initializer runs before the constructor body,
	 * so the array is ready to be filled. Only fourteen ids get a portrait; the rest stay null.
	 */
	SDLSurface[] faces=new SDLSurface[MAX_NPC];
	/**
	 * Returns null for ids without a portrait, for example CUTHROAD_RAT_GUY or HOT_DOG.
	 */
	public SDLSurface getNpcFace(int npcId){
		return(faces[npcId]);
	}
	/**
	 * A key missing from the text table comes back as the key itself, so an absent translation
	 * shows the key instead of null.
	 */
	public String getText(String key){
		String ret=texts.getProperty(key);
		if(ret!=null) return(ret);
		return(key);
	}
	/**
	 * Creates the instance with language 1 if none exists; an instance made earlier with another
	 * language is kept as it is.
	 */
	public static NpcManager getHandle(){
		if(handle==null){
			handle=new NpcManager(1);
		}
		return(handle);
	}
	/**
	 * The language only matters on the first call; later calls return the existing instance
	 * whatever they pass.
	 */
	public static NpcManager getHandle(int language){
		if(handle==null){
			handle=new NpcManager(language);
		}
		return(handle);
	}
	/**
	 * Each NPC has an if-else chain over quest states in which the first matching test wins, so
	 * the order of the tests is part of the quest logic. The return value is the text to show; it
	 * is "" when no branch returns, and null for VENDEUR_NEUROTROPIN or PETES_BOUNCER when none of
	 * their states match.
	 */
	public String getNpcTalk(int npcId, Player p,MultiChoiceInterface mci,LifeContainer lc) throws SDLException{
		// Resetting these three first makes the flags read after the call describe only this talk;
		// switchNpc and the zone objective are not reset here.
		moreText=false;
		animatedSequence=0;
		setSwitchFollower(0);
		// First talk with FIND_THE_K_CLUB UNKNOWN: the quest becomes ON_GOING, moreText is set and
		// the objective points at CuththroatSquare.xml at (22, 43); later talks only pick text by
		// state.
		if(npcId==GUY_OUTSIDE_START){
			if(p.getQuestManager().FIND_THE_K_CLUB==QuestManager.UNKNOWN){
				p.getQuestManager().FIND_THE_K_CLUB=QuestManager.ON_GOING;
				moreText=true;
				zoneObjective="CuththroatSquare.xml";
				zoneObjectiveX=22;
				zoneObjectiveY=43;
				return(getText("GUY_OUTSIDE_START1"));
			}else if(p.getQuestManager().FIND_THE_K_CLUB==QuestManager.ON_GOING){
				return(getText("GUY_OUTSIDE_START2"));
			}else if(p.getQuestManager().FIND_THE_K_CLUB==QuestManager.DONE){
				return(getText("GUY_OUTSIDE_START3"));
			}
		}else if(npcId==BARMAN){
			// BARMAN, MAGE and SHADE all run this same check, so talking to any one of them
			// completes FIND_THE_K_CLUB and clears the objective.
			if(p.getQuestManager().FIND_THE_K_CLUB!=QuestManager.DONE){
				zoneObjective="";
				p.getQuestManager().FIND_THE_K_CLUB=QuestManager.DONE;
			}
			if(p.getQuestManager().TALK_TO_BARMAN==QuestManager.UNKNOWN||
			   p.getQuestManager().TALK_TO_BARMAN==QuestManager.ON_GOING){
				// BEFORE_REWARD is a middle state here. The first talk plays BARMAN1 with moreText,
				// and the next one plays BARMAN2 and closes the step at DONE.
				p.getQuestManager().TALK_TO_BARMAN=QuestManager.BEFORE_REWARD;
				moreText=true;
				return(getText("BARMAN1"));
			}else if(p.getQuestManager().TALK_TO_BARMAN==QuestManager.BEFORE_REWARD){
				p.getQuestManager().TALK_TO_BARMAN=QuestManager.DONE;
				return(getText("BARMAN2"));
			}else if(p.getQuestManager().FIND_DATAKID==QuestManager.ON_GOING){
				return(getText("BARMAN3"));
			}else if(p.getQuestManager().FIND_DATAKID==QuestManager.DONE){
				return(getText("BARMAN4"));
			}else return(getText("BARMAN2"));
		} else if(npcId==MAGE){
			if(p.getQuestManager().FIND_THE_K_CLUB!=QuestManager.DONE){
				zoneObjective="";
				p.getQuestManager().FIND_THE_K_CLUB=QuestManager.DONE;
			}
			if(p.getQuestManager().TALK_TO_MAGE==QuestManager.UNKNOWN||
					   p.getQuestManager().TALK_TO_MAGE==QuestManager.ON_GOING){
						p.getQuestManager().TALK_TO_MAGE=QuestManager.DONE;
						return(getText("MAGE1"));
			}else if(p.getQuestManager().FIND_THE_NEUROTROPIN==QuestManager.UNKNOWN&&
					p.getQuestManager().SHADE_AFTER_LIST==QuestManager.DONE){
				p.getQuestManager().FIND_THE_NEUROTROPIN=QuestManager.ON_GOING;
				zoneObjective="newuptown.xml";
				zoneObjectiveX=5;
				zoneObjectiveY=78;
				return(getText("MAGE2"));
			}else if(p.getQuestManager().FIND_THE_NEUROTROPIN==QuestManager.ON_GOING){
				return(getText("MAGE2"));
			}else if(p.getQuestManager().FIND_THE_NEUROTROPIN==QuestManager.BEFORE_REWARD){
				p.getQuestManager().FIND_THE_NEUROTROPIN=QuestManager.DONE;
				return(getText("MAGE4"));
			}else if(p.getQuestManager().FIND_THE_NEUROTROPIN==QuestManager.DONE){
				// Choix : le mage suit le joueur ou reste sur place
				ArrayList followList =new ArrayList();
				followList.add(getHandle().getText("CODE_STRING52"));
				followList.add(getHandle().getText("CODE_STRING53"));
				String choice=mci.multichoice(followList);
				// The answer is compared with the same translated string that was offered, so the
				// match works in both languages; getHandle() here returns this instance once the
				// shared one exists.
				if(choice.equals(getHandle().getText("CODE_STRING52"))){
					setSwitchFollower(2);
					return(getText("MAGE5"));
				}else{
					setSwitchFollower(-1);
					return(getText("MAGE6"));
				}
			}else return(getText("MAGE1"));
		} else if(npcId==SHADE){
			if(p.getQuestManager().FIND_THE_K_CLUB!=QuestManager.DONE){
				zoneObjective="";
				p.getQuestManager().FIND_THE_K_CLUB=QuestManager.DONE;
			}
			// SHADE1 plays while either first talk is still UNKNOWN; SHADE2 needs both DONE.
			if(p.getQuestManager().TALK_TO_MAGE==QuestManager.UNKNOWN||
					   p.getQuestManager().TALK_TO_BARMAN==QuestManager.UNKNOWN){
						return(getText("SHADE1"));
			}else if(p.getQuestManager().TALK_TO_MAGE==QuestManager.DONE&&
					p.getQuestManager().TALK_TO_BARMAN==QuestManager.DONE&&
					p.getQuestManager().FIND_THE_WEAPON==QuestManager.UNKNOWN){
				p.getQuestManager().FIND_THE_WEAPON=QuestManager.ON_GOING;
				zoneObjective="";
				moreText=true;
				return(getText("SHADE2"));
			}else if(p.getQuestManager().FIND_THE_WEAPON==QuestManager.ON_GOING&&
					!p.isObject("Pipe")){
				return(getText("SHADE3"));
			}else if(p.getQuestManager().FIND_THE_WEAPON==QuestManager.ON_GOING&&
					p.isObject("Pipe")){
				p.getQuestManager().FIND_THE_WEAPON=QuestManager.DONE;
				p.getQuestManager().FIND_BEGSBIE=QuestManager.ON_GOING;
				// Rend visibles les cellules 6000 a 6018
				for(int i=0;i<19;i++){
					// The key is "60" plus i padded to two digits, so i=5 gives "6005" and i=12
					// gives "6012".
					GlobalCellModifier gcm=(GlobalCellModifier)WorldObjectsManager.getHandle().getGlobalObjectId().get("60"+((i<10)?"0"+i:i+""));
					// An existing modifier is reused so flags already set on it stay; a new one is
					// made only when the key has no entry, and put stores it back.
					if(gcm==null) gcm=new GlobalCellModifier();
					gcm.setSwitchVisible(true);	
					WorldObjectsManager.getHandle().getGlobalObjectId().put("60"+((i<10)?"0"+i:i+""),gcm);
				}
				
				zoneObjective="CuththroatSquare.xml";
				zoneObjectiveX=58;
				zoneObjectiveY=60;
				moreText=true;
				return(getText("SHADE4"));
			}else if(p.getQuestManager().FIND_BEGSBIE==QuestManager.ON_GOING){
				return(getText("SHADE5"));
			}else if((p.getQuestManager().FIND_BEGSBIE==QuestManager.DONE)&&
					p.getQuestManager().KILL_THE_WITNESS!=QuestManager.DONE){
				return(getText("SHADE8"));
			}else if( p.getQuestManager().KILL_THE_WITNESS==QuestManager.DONE&&
					p.getQuestManager().SHADE_AFTER_LIST==QuestManager.UNKNOWN){
				p.getQuestManager().SHADE_AFTER_LIST=QuestManager.ON_GOING;
				p.addObject(new InventoryObject("Transponder",6));
				moreText=true;
				zoneObjective="caryard.xml";
				zoneObjectiveX=10;
				zoneObjectiveY=16;
				return(getText("SHADE6"));
			}else if(p.getQuestManager().SHADE_AFTER_LIST==QuestManager.ON_GOING){
				return(getText("SHADE7"));
			}else if(p.getQuestManager().SHADE_AFTER_LIST==QuestManager.BEFORE_REWARD&&
					p.getQuestManager().KILL_THE_WITNESS==QuestManager.DONE){
				p.getQuestManager().SHADE_AFTER_LIST=QuestManager.DONE;
				moreText=true;
				return(getText("SHADE9"));
			} else if(p.getQuestManager().SHADE_AFTER_LIST==QuestManager.DONE&&
					!p.isObject("Ram Key")&&
					p.getQuestManager().FIND_THE_NEUROTROPIN!=QuestManager.DONE){
				return(getText("SHADE20"));
			}else if(p.getQuestManager().SHADE_AFTER_LIST==QuestManager.DONE&&
					!p.isObject("Ram Key")&&
					p.getQuestManager().FIND_THE_NEUROTROPIN==QuestManager.DONE){
				p.getQuestManager().FIND_DATAKID=QuestManager.ON_GOING;
				p.addObject(new InventoryObject("Ram Key",3));
				zoneObjective="CuththroatSquare.xml";
				zoneObjectiveX=35;
				zoneObjectiveY=62;
				moreText=true;
				return(getText("SHADE10"));
			}else if(p.getQuestManager().FIND_DATAKID==QuestManager.ON_GOING){
				return(getText("SHADE11"));
			}else if(p.getQuestManager().FIND_DATAKID==QuestManager.BEFORE_REWARD){
				return(getText("SHADE12"));
			}else if(p.getQuestManager().FIND_DATAKID==QuestManager.DONE&&
					p.getQuestManager().FIND_CYBERDECK==QuestManager.UNKNOWN){
				return(getText("SHADE13"));
			}else if(p.getQuestManager().FIND_DATAKID==QuestManager.DONE&&
					p.getQuestManager().FIND_CYBERDECK==QuestManager.ON_GOING&&
					!p.isObject("Cyberdeck T1000")){
				return(getText("SHADE14"));
			}else if(p.getQuestManager().FIND_DATAKID==QuestManager.DONE&&
					p.getQuestManager().FIND_CYBERDECK==QuestManager.ON_GOING&&
					p.isObject("Cyberdeck T1000")){
				return(getText("SHADE23"));
			}else if(p.getQuestManager().FIND_CYBERDECK==QuestManager.BEFORE_REWARD){
				zoneObjective="";
				p.getQuestManager().FIND_CYBERDECK=QuestManager.DONE;
				moreText=true;
				return(getText("SHADE15"));
			}else if(p.getQuestManager().ENTER_STRAWFORD==QuestManager.UNKNOWN&&p.getQuestManager().FIND_CYBERDECK==QuestManager.DONE){
				p.getQuestManager().ENTER_STRAWFORD=QuestManager.ON_GOING;
				moreText=true;
				return(getText("SHADE16"));
			}else if(p.getQuestManager().STRAWFORD_GREEDO_NOTE==QuestManager.ON_GOING){
				p.getQuestManager().STRAWFORD_GREEDO_NOTE=QuestManager.BEFORE_REWARD;
				return(getText("SHADE24"));
			}else if(p.getQuestManager().STRAWFORD_GREEDO_NOTE==QuestManager.BEFORE_REWARD){
				return(getText("SHADE24"));
			}else if(p.getQuestManager().ENTER_STRAWFORD==QuestManager.ON_GOING&&
					!p.isObject("Strawford Sewers Key")){
				return(getText("SHADE17"));
			}else if(p.getQuestManager().ENTER_STRAWFORD==QuestManager.ON_GOING&&
					p.isObject("Strawford Sewers Key")&&
					p.getQuestManager().ENTER_MATRIX_DATA==QuestManager.UNKNOWN){
				p.getQuestManager().ENTER_STRAWFORD=QuestManager.DONE;
				p.getQuestManager().ENTER_MATRIX_DATA=QuestManager.ON_GOING;
				return(getText("SHADE16"));
			}else if(p.getQuestManager().ENTER_MATRIX_DATA==QuestManager.ON_GOING){
				return(getText("SHADE16"));
			}else if(p.getQuestManager().ENTER_MATRIX_DATA==QuestManager.BEFORE_REWARD){
				p.getQuestManager().ENTER_STRAWFORD=QuestManager.DONE;
				p.getQuestManager().ENTER_MATRIX_DATA=QuestManager.DONE;
				p.getQuestManager().CRUSH_THE_CLAN=QuestManager.ON_GOING;
				moreText=true;
				return(getText("SHADE18"));
			}else if(p.getQuestManager().CRUSH_THE_CLAN==QuestManager.ON_GOING){
				return(getText("SHADE19"));
			}else if(p.getQuestManager().CRUSH_THE_CLAN==QuestManager.BEFORE_REWARD){
				p.getQuestManager().CRUSH_THE_CLAN=QuestManager.DONE;
				moreText=true;
				return(getText("SHADE21"));
			}else if(p.getQuestManager().CRUSH_THE_CLAN==QuestManager.DONE){
				return(getText("SHADE22"));
			}
			else return("I sense a soul in search of answers");
		}else if(npcId==LIVREUR_DROGUE){
			// ZIGGIE sets DRUG_GET to ON_GOING. The next talk here moves it to BEFORE_REWARD and
			// the one after closes it, gives "Dope", starts the delivery and sets animatedSequence
			// to 1.
			if(p.getQuestManager().DRUG_GET==QuestManager.UNKNOWN){
				return(getText("LIVREUR_DROGUE1"));
			}else if(p.getQuestManager().DRUG_GET==QuestManager.ON_GOING){
				p.getQuestManager().DRUG_GET=QuestManager.BEFORE_REWARD;
				moreText=true;
				return(getText("LIVREUR_DROGUE2"));
			}else if(p.getQuestManager().DRUG_GET==QuestManager.BEFORE_REWARD){
				p.getQuestManager().DRUG_GET=QuestManager.DONE;
				p.getQuestManager().DRUG_DELIVERY=QuestManager.ON_GOING;
				p.getInventory().add(new InventoryObject("Dope",3));
				animatedSequence=1;
				zoneObjective="CuththroatSquare.xml";
				zoneObjectiveX=28;
				zoneObjectiveY=25;
				return(getText("LIVREUR_DROGUE3"));
			}else return(getText("LIVREUR_DROGUE4"));
		}else if(npcId==ZIGGIE){
			if(p.getQuestManager().FIND_THEJUNKIE==QuestManager.UNKNOWN){
				return(getText("ZIGGIE1"));
			}else if(p.getQuestManager().FIND_THEJUNKIE==QuestManager.ON_GOING){
				p.getQuestManager().FIND_THEJUNKIE=QuestManager.DONE;
				p.getQuestManager().DRUG_GET=QuestManager.ON_GOING;
				moreText=true;
				zoneObjective="newuptown.xml";
				zoneObjectiveX=47;
				zoneObjectiveY=18;
				return(getText("ZIGGIE2"));
			}else if(p.getQuestManager().DRUG_GET==QuestManager.ON_GOING){
				return(getText("ZIGGIE3"));
			}else if((p.getQuestManager().DRUG_DELIVERY==QuestManager.ON_GOING)&&!p.isObject("Dope")){
				return(getText("ZIGGIE3"));
			}else if((p.getQuestManager().DRUG_DELIVERY==QuestManager.ON_GOING)&&p.isObject("Dope")){
				p.getQuestManager().DRUG_DELIVERY=QuestManager.DONE;
				zoneObjective="CuththroatSquare.xml";
				zoneObjectiveX=58;
				zoneObjectiveY=60;
				p.removeObject("Dope");
				return(getText("ZIGGIE4"));
			}else{
				return(getText("ZIGGIE5"));
			}
		}else if(npcId==BEGSBIE){
			if(p.getQuestManager().FIND_BEGSBIE==QuestManager.UNKNOWN){
				return(getText("BEGSBIE1"));
			}
			else if(p.getQuestManager().FIND_BEGSBIE==QuestManager.ON_GOING){
				p.getQuestManager().FIND_BEGSBIE=QuestManager.DONE;
				zoneObjective="CuththroatSquare.xml";
				zoneObjectiveX=28;
				zoneObjectiveY=25;
				moreText=true;
				return(getText("BEGSBIE2"));
			}else if(p.getQuestManager().FIND_THEJUNKIE==QuestManager.UNKNOWN){
				p.getQuestManager().FIND_THEJUNKIE=QuestManager.ON_GOING;
				moreText=true;
				return(getText("BEGSBIE3"));
			}else if(p.getQuestManager().FIND_THEJUNKIE==QuestManager.ON_GOING||
						p.getQuestManager().DRUG_DELIVERY==QuestManager.ON_GOING||
						p.getQuestManager().DRUG_GET==QuestManager.ON_GOING){
				return(getText("BEGSBIE4"));
			}else if(p.getQuestManager().DRUG_DELIVERY==QuestManager.DONE&&
					p.getQuestManager().KILL_THE_WITNESS==QuestManager.UNKNOWN){
				p.getQuestManager().KILL_THE_WITNESS=QuestManager.ON_GOING;
				p.setMoney(p.getMoney()+100);
				GlobalCellModifier gcm=(GlobalCellModifier)WorldObjectsManager.getHandle().getGlobalObjectId().get("1080");
				if(gcm==null) gcm=new GlobalCellModifier();
				gcm.setSwitchVisible(true);
				WorldObjectsManager.getHandle().getGlobalObjectId().put("1080",gcm);
				zoneObjective="newuptown.xml";
				zoneObjectiveX=17;
				zoneObjectiveY=25;
				moreText=true;
				return(getText("BEGSBIE5"));
			} else if(p.getQuestManager().KILL_THE_WITNESS==QuestManager.ON_GOING){
				return(getText("BEGSBIE6"));
			}else if(p.getQuestManager().KILL_THE_WITNESS==QuestManager.BEFORE_REWARD){
				p.getQuestManager().KILL_THE_WITNESS=QuestManager.DONE;
				zoneObjective="";
				return(getText("BEGSBIE7"));
			}else if(p.getQuestManager().STRAWFORD_GREEDO_NOTE==QuestManager.BEFORE_REWARD){
				p.getQuestManager().STRAWFORD_GREEDO_NOTE=QuestManager.DONE;
				p.getQuestManager().BEGSBIE_GREEDO=QuestManager.ON_GOING;
				return(getText("BEGSBIE9"));
			} else if(p.getQuestManager().BEGSBIE_GREEDO==QuestManager.ON_GOING){
				return(getText("BEGSBIE9"));
			}else{
				return(getText("BEGSBIE8"));
			}
		}else if(npcId==FLIC_ENTREE_TEMOIN){
			// Text only: the witness officer changes no state.
			if(p.getQuestManager().KILL_THE_WITNESS==QuestManager.UNKNOWN||p.getQuestManager().KILL_THE_WITNESS==QuestManager.ON_GOING){
				return(getText("FLIC_ENTREE_TEMOIN1"));
			}else if(p.getQuestManager().KILL_THE_WITNESS==QuestManager.BEFORE_REWARD){
				return(getText("FLIC_ENTREE_TEMOIN2"));
			}else if(p.getQuestManager().KILL_THE_WITNESS==QuestManager.DONE){
				return(getText("FLIC_ENTREE_TEMOIN3"));
			}
		}else if(npcId==VENDEUR_NEUROTROPIN){
			// FIND_THE_NEUROTROPIN is started by MAGE; holding "Neurotropin sample" moves it to
			// BEFORE_REWARD for MAGE to close.
			if(p.getQuestManager().FIND_THE_NEUROTROPIN==QuestManager.UNKNOWN){
				return(getText("VENDEUR_NEUROTROPIN1"));
			}else if((p.getQuestManager().FIND_THE_NEUROTROPIN==QuestManager.ON_GOING)&&!p.isObject("Neurotropin sample")){
				return(getText("VENDEUR_NEUROTROPIN2"));
			}else if((p.getQuestManager().FIND_THE_NEUROTROPIN==QuestManager.ON_GOING)&&p.isObject("Neurotropin sample")){
				p.getQuestManager().FIND_THE_NEUROTROPIN=QuestManager.BEFORE_REWARD;
				return(getText("VENDEUR_NEUROTROPIN3"));
			}else return(null);
		}else if(npcId==CUTHROAD_RAT_GUY){
			// UNKNOWN becomes ON_GOING on the first talk. killedEnnemi moves ON_GOING to
			// BEFORE_REWARD when enemy "8" dies, and the talk at BEFORE_REWARD pays 100 and closes
			// at DONE. KILL_THE_ZOMBIE follows the same cycle with enemy "7" and a reward of 50.
			if(p.getQuestManager().KILL_THE_RATS==QuestManager.UNKNOWN){
				p.getQuestManager().KILL_THE_RATS=QuestManager.ON_GOING;
				return(getText("RAT1"));
			}else if(p.getQuestManager().KILL_THE_RATS==QuestManager.ON_GOING){
				return(getText("RAT2"));
			}else if(p.getQuestManager().KILL_THE_RATS==QuestManager.BEFORE_REWARD){
				p.getQuestManager().KILL_THE_RATS=QuestManager.DONE;
				p.setMoney(p.getMoney()+100);
				return(getText("RAT3"));
			}else if(p.getQuestManager().KILL_THE_RATS==QuestManager.DONE){
				return(getText("RAT4"));
			}
		}else if(npcId==CUTHROAD_ZOMBIE_GUY){
			if(p.getQuestManager().KILL_THE_ZOMBIE==QuestManager.UNKNOWN){
				p.getQuestManager().KILL_THE_ZOMBIE=QuestManager.ON_GOING;
				return(getText("GUY_WIFE1"));
			}else if(p.getQuestManager().KILL_THE_ZOMBIE==QuestManager.ON_GOING){
				return(getText("GUY_WIFE2"));
			}else if(p.getQuestManager().KILL_THE_ZOMBIE==QuestManager.BEFORE_REWARD){
				p.getQuestManager().KILL_THE_ZOMBIE=QuestManager.DONE;
				p.setMoney(p.getMoney()+50);
				return(getText("GUY_WIFE3"));
			}else if(p.getQuestManager().KILL_THE_ZOMBIE==QuestManager.DONE){
				return(getText("GUY_WIFE4"));
			}
		}else if(npcId==STRAWFORD_SECRETARY){
			// Always the same text, whatever the quest states.
			return(getText("STRAWFORD_SECRETARY"));
		}else if(npcId==DATAKID_NOTORIOUS){
			// Any FIND_DATAKID other than DONE, including BEFORE_REWARD set by RAM_COMPUTER, counts
			// as the first meeting. It closes the step, reveals cells 1050 and 1051 and raises
			// switchNpc for the caller.
			if(p.getQuestManager().FIND_DATAKID!=QuestManager.DONE){
				p.getQuestManager().FIND_DATAKID=QuestManager.DONE;
				GlobalCellModifier gcm=(GlobalCellModifier)WorldObjectsManager.getHandle().getGlobalObjectId().get("1050");
				if(gcm==null) gcm=new GlobalCellModifier();
				gcm.setSwitchVisible(true);
				WorldObjectsManager.getHandle().getGlobalObjectId().put("1050",gcm);
				gcm=(GlobalCellModifier)WorldObjectsManager.getHandle().getGlobalObjectId().get("1051");
				if(gcm==null) gcm=new GlobalCellModifier();
				gcm.setSwitchVisible(true);
				WorldObjectsManager.getHandle().getGlobalObjectId().put("1051",gcm);
				switchNpc=true;
				zoneObjective="";
				return(getText("RAM1"));
			}else if(p.getQuestManager().FIND_CYBERDECK==QuestManager.UNKNOWN){
				p.getQuestManager().FIND_CYBERDECK=QuestManager.ON_GOING;
				zoneObjective="CuththroatSquare.xml";
				zoneObjectiveX=13;
				zoneObjectiveY=52;
				moreText=true;
				return(getText("RAM2"));
			}else if(p.getQuestManager().FIND_CYBERDECK==QuestManager.ON_GOING&&!p.isObject("Cyberdeck T1000")){
				return(getText("RAM2"));
			}else if(p.getQuestManager().FIND_CYBERDECK==QuestManager.ON_GOING&&p.isObject("Cyberdeck T1000")){
				p.getQuestManager().FIND_CYBERDECK=QuestManager.BEFORE_REWARD;
				zoneObjective="";
				return(getText("RAM3"));
			}else if((p.getQuestManager().FIND_CYBERDECK==QuestManager.DONE)||
					(p.getQuestManager().FIND_CYBERDECK==QuestManager.BEFORE_REWARD)){
				// Choix : Ram suit le joueur ou reste sur place
				ArrayList followList =new ArrayList();
				followList.add(getText("FOLLOW_ME"));
				followList.add(getText("STAY_HERE"));
				String choice=mci.multichoice(followList);
				if(choice.equals(getText("FOLLOW_ME"))){
					setSwitchFollower(3);
					return(getText("RAM4"));
				}else{
					setSwitchFollower(-1);
					return(getText("RAM5"));
				}
			}
		}else if(npcId==ACCESS_RECOGNITION_SYSTEM){
			// Reaching this NPC moves SHADE_AFTER_LIST from ON_GOING to BEFORE_REWARD and still
			// shows the matching text below; SHADE later turns BEFORE_REWARD into DONE.
			if(p.getQuestManager().SHADE_AFTER_LIST==QuestManager.ON_GOING){
				p.getQuestManager().SHADE_AFTER_LIST=QuestManager.BEFORE_REWARD;
				zoneObjective="";
			}
			// ARS2 is shown once the matrix data step has reached BEFORE_REWARD or DONE; otherwise
			// ARS.
			if(p.getQuestManager().ENTER_MATRIX_DATA==QuestManager.BEFORE_REWARD||
						p.getQuestManager().ENTER_MATRIX_DATA==QuestManager.DONE){
				return(getText("ARS2"));
			}
			else return(getText("ARS"));
		}else if(npcId==GUY_CARYARD){
			// The text only depends on whether SHADE_AFTER_LIST has left UNKNOWN.
			if(p.getQuestManager().SHADE_AFTER_LIST==QuestManager.UNKNOWN)
				return(getText("GUY_CARYARD1"));
			else return(getText("GUY_CARYARD2"));
		}else if(npcId==RAM_COMPUTER){
			// Acts only while FIND_DATAKID is ON_GOING, moving it to BEFORE_REWARD and showing
			// cells "1052" and "1053"; the text is the same either way.
			if(p.getQuestManager().FIND_DATAKID==QuestManager.ON_GOING){
				p.getQuestManager().FIND_DATAKID=QuestManager.BEFORE_REWARD;
				GlobalCellModifier gcm=(GlobalCellModifier)WorldObjectsManager.getHandle().getGlobalObjectId().get("1052");
				if(gcm==null) gcm=new GlobalCellModifier();
				gcm.setSwitchVisible(true);
				WorldObjectsManager.getHandle().getGlobalObjectId().put("1052",gcm);
				gcm=(GlobalCellModifier)WorldObjectsManager.getHandle().getGlobalObjectId().get("1053");
				if(gcm==null) gcm=new GlobalCellModifier();
				gcm.setSwitchVisible(true);
				WorldObjectsManager.getHandle().getGlobalObjectId().put("1053",gcm);
				zoneObjective="CuththroatSquare.xml";
				zoneObjectiveX=52;
				zoneObjectiveY=49;
			}
			return(getText("RAM_COMPUTER"));
		}else if(npcId==BLACK_DEVANT_NOTORIOUS){
			return(getText("BDN"));
		}else if(npcId==PETES_BOUNCER){
			// The first talk starts ENTER_PETES; holding "Shoes" on a later talk closes it.
			if(p.getQuestManager().ENTER_PETES==QuestManager.UNKNOWN){
				p.getQuestManager().ENTER_PETES=QuestManager.ON_GOING;
				moreText=true;
				return(getText("BOUNCER1"));
			}
			else if(p.getQuestManager().ENTER_PETES==QuestManager.ON_GOING&&!p.isObject("Shoes"))
				return(getText("BOUNCER2"));
			else if(p.getQuestManager().ENTER_PETES==QuestManager.ON_GOING&&p.isObject("Shoes")){
				p.getQuestManager().ENTER_PETES=QuestManager.DONE;
				return(getText("BOUNCER3"));
			}else return(null);
		}else if(npcId==THROWER){
			if(p.getQuestManager().GET_THROWER==QuestManager.UNKNOWN){
				p.getQuestManager().GET_THROWER=QuestManager.ON_GOING;
				moreText=true;
				return(getText("THROWER1"));
			}else if(p.getQuestManager().GET_THROWER==QuestManager.ON_GOING&&p.getMoney()<500){
				return(getText("THROWER2"));
			}else if(p.getQuestManager().GET_THROWER==QuestManager.ON_GOING&&p.getMoney()>=500){
				// Choix : payer 500 ou refuser
				ArrayList followList =new ArrayList();
				followList.add(getHandle().getText("CODE_STRING54"));
				followList.add(getHandle().getText("CODE_STRING55"));
				String choice=mci.multichoice(followList);
				if(choice.equals(getHandle().getText("CODE_STRING54"))){
					// On payment 500 is taken (650 leaves 150), both grenade counts are set to 20,
					// cells "1054" and "1055" are made visible and switchNpc is raised.
					p.getQuestManager().GET_THROWER=QuestManager.DONE;		
					p.setMoney(p.getMoney()-500);
					p.setCurrentGrenades(20);
					p.setCurrentGrenadesFlash(20);
					GlobalCellModifier gcm=(GlobalCellModifier)WorldObjectsManager.getHandle().getGlobalObjectId().get("1054");
					if(gcm==null) gcm=new GlobalCellModifier();
					gcm.setSwitchVisible(true);
					WorldObjectsManager.getHandle().getGlobalObjectId().put("1054",gcm);
					gcm=(GlobalCellModifier)WorldObjectsManager.getHandle().getGlobalObjectId().get("1055");
					if(gcm==null) gcm=new GlobalCellModifier();
					gcm.setSwitchVisible(true);
					WorldObjectsManager.getHandle().getGlobalObjectId().put("1055",gcm);
					switchNpc=true;
					return(getText("THROWER3"));
				}else{
					return(getText("THROWER6"));
				}
			}else if(p.getQuestManager().GET_THROWER==QuestManager.DONE){
				// After the purchase every talk offers the follow choice; a follow answer sets
				// switchFollower to 1.
				ArrayList followList =new ArrayList();
				followList.add(getText("FOLLOW_ME"));
				followList.add(getText("STAY_HERE"));
				String choice=mci.multichoice(followList);
				if(choice.equals(getText("FOLLOW_ME"))){
					setSwitchFollower(1);
					return(getText("THROWER4"));
				}else{
					setSwitchFollower(-1);
					return(getText("THROWER5"));
				}
			}
		}
		else if(npcId==STRAWDORD_DATASYSTEM){
			if(p.getQuestManager().ENTER_MATRIX_DATA==QuestManager.UNKNOWN||
					p.getQuestManager().ENTER_MATRIX_DATA==QuestManager.ON_GOING){
				// Moving to BEFORE_REWARD lets SHADE close ENTER_MATRIX_DATA at DONE and open
				// CRUSH_THE_CLAN on the next talk there.
				p.getQuestManager().ENTER_MATRIX_DATA=QuestManager.BEFORE_REWARD;
				// Desactive les cellules 1060 et 1061
				GlobalCellModifier gcm=(GlobalCellModifier)WorldObjectsManager.getHandle().getGlobalObjectId().get("1060");
				if(gcm==null) gcm=new GlobalCellModifier();
				// Unlike the other cell changes, this one disables the cells instead of making
				// them visible.
				gcm.setSwitchDisabled(true);
				WorldObjectsManager.getHandle().getGlobalObjectId().put("1060",gcm);
				gcm=(GlobalCellModifier)WorldObjectsManager.getHandle().getGlobalObjectId().get("1061");
				if(gcm==null) gcm=new GlobalCellModifier();
				gcm.setSwitchDisabled(true);
				WorldObjectsManager.getHandle().getGlobalObjectId().put("1061",gcm);
				return(getText("MATRIX1"));
			}else return(getText("MATRIX2"));
		}
		else if(npcId==HOT_DOG){
			// Refills life to its maximum on every talk, with no quest check.
			lc.setLife(lc.getMaxLife());
			return(getText("HOT_DOG"));
		}
		else if(npcId==METRO_HOLDER){
			// Needs "Boss Head" in the inventory. Setting OPEN_METRO_STATION to DONE keeps cell 10000
			// from being disabled again.
			if(p.isObject("Boss Head")&&p.getQuestManager().OPEN_METRO_STATION!=QuestManager.DONE){
				p.getQuestManager().OPEN_METRO_STATION=QuestManager.DONE;
				// Desactive la cellule 10000
				GlobalCellModifier gcm=(GlobalCellModifier)WorldObjectsManager.getHandle().getGlobalObjectId().get("10000");
				if(gcm==null) gcm=new GlobalCellModifier();
				gcm.setSwitchDisabled(true);
				WorldObjectsManager.getHandle().getGlobalObjectId().put("10000",gcm);
				moreText=true;
				return(getText("METRO_HOLDER2"));
			}else if(p.getQuestManager().OPEN_METRO_STATION==QuestManager.DONE){
				return(getText("METRO_HOLDER3"));
			}else return(getText("METRO_HOLDER1"));
		}else if(npcId==BLANKA){
			// The thresholds are totals of p.getSkulltulas(): stage one ends at 4, stage two at 8
			// and stage three at 10, each stage starting the next.
			if(p.getQuestManager().FIND_SKULLTULAS==QuestManager.UNKNOWN){
				p.getQuestManager().FIND_SKULLTULAS=QuestManager.ON_GOING;
				moreText=true;
				return(getText("BLANKA1"));
			}else if(p.getQuestManager().FIND_SKULLTULAS==QuestManager.ON_GOING&&p.getSkulltulas()<4){
				// Progress text is built from two translated parts around the count, for example
				// CODE_STRING59 + "3" + CODE_STRING56.
				return(getHandle().getText("CODE_STRING59")+p.getSkulltulas()+getHandle().getText("CODE_STRING56"));
			}else if(p.getQuestManager().FIND_SKULLTULAS==QuestManager.ON_GOING&&p.getSkulltulas()>=4){
				p.getQuestManager().FIND_SKULLTULAS=QuestManager.DONE;p.getQuestManager().FIND_SKULLTULAS_2=QuestManager.ON_GOING;
				// The reward weapon is looked up by id in WeaponManager and 20 trip mines are set.
				p.addObject(WeaponManager.getHandle().getWeapon(124));
				p.setCurrentTripMines(20);
				return(getText("BLANKA2"));
			}else if(p.getQuestManager().FIND_SKULLTULAS_2==QuestManager.ON_GOING&&p.getSkulltulas()<8){
				return(getHandle().getText("CODE_STRING59")+p.getSkulltulas()+getHandle().getText("CODE_STRING57"));
			}else if(p.getQuestManager().FIND_SKULLTULAS_2==QuestManager.ON_GOING&&p.getSkulltulas()>=8){
				p.getQuestManager().FIND_SKULLTULAS_2=QuestManager.DONE;p.getQuestManager().FIND_SKULLTULAS_3=QuestManager.ON_GOING;
				p.addObject(WeaponManager.getHandle().getWeapon(125));
				return(getText("BLANKA3"));
			}else if(p.getQuestManager().FIND_SKULLTULAS_3==QuestManager.ON_GOING&&p.getSkulltulas()<10){
				return(getHandle().getText("CODE_STRING59")+p.getSkulltulas()+getHandle().getText("CODE_STRING58"));
			}else if(p.getQuestManager().FIND_SKULLTULAS_3==QuestManager.ON_GOING&&p.getSkulltulas()>=10){
				p.getQuestManager().FIND_SKULLTULAS_3=QuestManager.DONE;
				p.addObject(ArmorManager.getHandle().getArmor(4).getCopy());
				Weapon w=WeaponManager.getHandle().getWeapon(118);
				// The laser reserve is set to 900 and the current clip to the weapon's rounds per
				// clip.
				p.addObject(w);p.setMunitionLazer(900);p.setCurrentMunitionLazer(w.getRoundInClip());
				return(getText("BLANKA4"));
			}else return(getText("BLANKA5"));
		}else if(npcId==GREEDO){
			// GREEDO's chain starts only after BEGSBIE has set BEGSBIE_GREEDO to ON_GOING;
			// otherwise GREEDO1 is shown.
			if(p.getQuestManager().BEGSBIE_GREEDO==QuestManager.ON_GOING){
				p.getQuestManager().BEGSBIE_GREEDO=QuestManager.DONE;
				p.getQuestManager().GREEDO_MISSION1=QuestManager.ON_GOING;
				moreText=true;
				return(getText("GREEDO2"));
			}else if(p.getQuestManager().GREEDO_MISSION1==QuestManager.ON_GOING){
				return(getText("GREEDO3"));
			}else if(p.getQuestManager().GREEDO_MISSION1==QuestManager.BEFORE_REWARD){
				// Each mission's BEFORE_REWARD comes from killedEnnemi, for enemy "87" in the
				// first mission and "88" in the second.
				p.getQuestManager().GREEDO_MISSION1=QuestManager.DONE;
				moreText=true;
				return(getText("GREEDO4"));
			}else if(p.getQuestManager().GREEDO_MISSION2==QuestManager.UNKNOWN&&
					p.getQuestManager().GREEDO_MISSION1==QuestManager.DONE){
				p.getQuestManager().GREEDO_MISSION2=QuestManager.ON_GOING;
				return(getText("GREEDO5"));
			}else if(p.getQuestManager().GREEDO_MISSION2==QuestManager.ON_GOING){
				return(getText("GREEDO6"));
			}else if(p.getQuestManager().GREEDO_MISSION2==QuestManager.BEFORE_REWARD){
				p.getQuestManager().GREEDO_MISSION2=QuestManager.DONE;
				// This key is what lets SHADE close ENTER_STRAWFORD and start the matrix data
				// step.
				p.addObject(new InventoryObject("Strawford Sewers Key",3));
				// Rend visible la cellule 8000
				GlobalCellModifier gcm=(GlobalCellModifier)WorldObjectsManager.getHandle().getGlobalObjectId().get("8000");
				if(gcm==null) gcm=new GlobalCellModifier();
				gcm.setSwitchVisible(true);
				WorldObjectsManager.getHandle().getGlobalObjectId().put("8000",gcm);
				return(getText("GREEDO7"));
			}else if(p.getQuestManager().GREEDO_MISSION2==QuestManager.DONE){
				return(getText("GREEDO8"));
			}else return(getText("GREEDO1"));
		}else if(npcId==MAITRE_SUSHI){
			// MAITRE_SUSHI swaps "Red Tuna" for "Sushi", and EDDIE swaps that "Sushi" for "Fuse";
			// each closes its own mission so the swap happens once.
			if(p.getQuestManager().SUSHI_MISSION!=QuestManager.DONE&&!p.isObject("Red Tuna")){
				return(getText("MAITRE_SUSHI1"));
			}else if(p.getQuestManager().SUSHI_MISSION!=QuestManager.DONE&&p.isObject("Red Tuna")){
				p.getQuestManager().SUSHI_MISSION=QuestManager.DONE;
				p.removeObject("Red Tuna");
				p.addObject(new InventoryObject("Sushi",3));
				return(getText("MAITRE_SUSHI2"));
			}else return(getText("MAITRE_SUSHI3"));
		}else if(npcId==EDDIE){
			if(p.getQuestManager().FUSE_MISSION!=QuestManager.DONE&&!p.isObject("Sushi")){
				return(getText("EDDIE1"));
			}else if(p.getQuestManager().FUSE_MISSION!=QuestManager.DONE&&p.isObject("Sushi")){
				p.getQuestManager().FUSE_MISSION=QuestManager.DONE;
				p.removeObject("Sushi");
				p.addObject(new InventoryObject("Fuse",3));
				return(getText("EDDIE2"));
			}else return(getText("EDDIE3"));
		}
		// Reached when no branch returned: an id with no branch, or an NPC whose chain matched
		// none of its tests.
		return("");
	}
	/**
	 * A kill that moves a quest to BEFORE_REWARD returns the quest's text joined by a space to
	 * CODE_STRING60; other kills return null, even when they change state, as "57", "30", "41" and
	 * "73" do.
	 */
	public String killedEnnemi(Player p,String ennemiId){
		if(ennemiId.equals("7")&&p.getQuestManager().KILL_THE_ZOMBIE==QuestManager.ON_GOING){
			p.getQuestManager().KILL_THE_ZOMBIE=QuestManager.BEFORE_REWARD;
			return(getHandle().getText("QUEST2")+" "+getHandle().getText("CODE_STRING60"));
		}
		else if(ennemiId.equals("8")&&p.getQuestManager().KILL_THE_RATS==QuestManager.ON_GOING){
			p.getQuestManager().KILL_THE_RATS=QuestManager.BEFORE_REWARD;
			return(getHandle().getText("QUEST1")+" "+getHandle().getText("CODE_STRING60"));
		}
		else if(ennemiId.equals("63")&&p.getQuestManager().KILL_THE_WITNESS==QuestManager.ON_GOING){
			p.getQuestManager().KILL_THE_WITNESS=QuestManager.BEFORE_REWARD;
			zoneObjective="";
			return(getHandle().getText("QUEST12")+" "+getHandle().getText("CODE_STRING60"));
		}else if(ennemiId.equals("57")){
			p.getQuestManager().BOSS_FACTORY=QuestManager.DONE;
			zoneObjective="";
		}
		// These checks sit outside the first chain, so they run for every id; "30" and "41" close
		// their boss quests whatever their earlier state.
		if(ennemiId.equals("30")){
			p.getQuestManager().BOSS_CANDYMAN=QuestManager.DONE;
		}
		if(ennemiId.equals("41")){
			p.getQuestManager().BOSS_NOTORIOUS=QuestManager.DONE;
		}
		// The guard keeps a later kill of "73" from moving CRUSH_THE_CLAN back to BEFORE_REWARD
		// once it is BEFORE_REWARD or DONE.
		if(ennemiId.equals("73")&& p.getQuestManager().CRUSH_THE_CLAN!=QuestManager.BEFORE_REWARD&&p.getQuestManager().CRUSH_THE_CLAN!=QuestManager.DONE){
			p.getQuestManager().CRUSH_THE_CLAN=QuestManager.BEFORE_REWARD;
		}
		if(ennemiId.equals("87")){
			// Sets GREEDO_MISSION1 to BEFORE_REWARD without checking its value; generateEnnemi
			// only spawns "87" while it is ON_GOING.
			p.getQuestManager().GREEDO_MISSION1=QuestManager.BEFORE_REWARD;return(getHandle().getText("QUEST26")+" "+getHandle().getText("CODE_STRING60"));
		}
		// Like "87", this sets BEFORE_REWARD without checking the current state; generateEnnemi
		// spawns "88" only while GREEDO_MISSION2 is ON_GOING.
		if(ennemiId.equals("88")){
			p.getQuestManager().GREEDO_MISSION2=QuestManager.BEFORE_REWARD;return(getHandle().getText("QUEST27")+" "+getHandle().getText("CODE_STRING60"));
		}
		return(null);
	}
	/**
	 * Decides whether an enemy with this id may spawn. Kill targets return false once their quest
	 * is at BEFORE_REWARD or DONE, so they do not reappear. "64", "87", "89", "88" and "90" spawn
	 * only while their quest is ON_GOING, and every other id spawns.
	 */
	public boolean generateEnnemi(Player p,String ennemiId){
		// Once the quest reaches BEFORE_REWARD or DONE the enemy stays gone; while it is UNKNOWN
		// or ON_GOING the chain ends in true.
		if(ennemiId.equals("7")&&(p.getQuestManager().KILL_THE_ZOMBIE==QuestManager.BEFORE_REWARD||p.getQuestManager().KILL_THE_ZOMBIE==QuestManager.DONE))
			return(false);
		else if(ennemiId.equals("8")&&(p.getQuestManager().KILL_THE_RATS==QuestManager.BEFORE_REWARD||p.getQuestManager().KILL_THE_RATS==QuestManager.DONE))
			return(false);
		else if(ennemiId.equals("63")&&(p.getQuestManager().KILL_THE_WITNESS==QuestManager.BEFORE_REWARD||p.getQuestManager().KILL_THE_WITNESS==QuestManager.DONE))
			return(false);
		else if(ennemiId.equals("64")){
			if(p.getQuestManager().DRUG_DELIVERY==QuestManager.ON_GOING)
				return(true);
			else return(false);
		}
		else if(ennemiId.equals("51")&&p.getQuestManager().BOSS_FACTORY==QuestManager.DONE) return(false);
		else if(ennemiId.equals("41")&&p.getQuestManager().BOSS_NOTORIOUS==QuestManager.DONE) return(false);
		else if(ennemiId.equals("47")&&p.isObject("Acid")) return(false);
		
		else if(ennemiId.equals("87")) {
			// "87" and "89" share the first Greedo mission's window, "88" and "90" the second's.
			if(p.getQuestManager().GREEDO_MISSION1==QuestManager.ON_GOING) return(true);
			else return(false);
		}
		else if(ennemiId.equals("89")) {
			if(p.getQuestManager().GREEDO_MISSION1==QuestManager.ON_GOING) return(true);
			else return(false);
		}
		
		else if(ennemiId.equals("88")){
			if(p.getQuestManager().GREEDO_MISSION2==QuestManager.ON_GOING)
				return(true);
			else return(false);
		}
		else if(ennemiId.equals("90")) {
			if(p.getQuestManager().GREEDO_MISSION2==QuestManager.ON_GOING) return(true);
			else return(false);
		}
		else return(true);
	}
	/**
	 * Ids with no case, such as HOT_DOG, METRO_HOLDER and BLANKA, get 1; ACCESS_RECOGNITION_SYSTEM
	 * and STRAWDORD_DATASYSTEM share 2188.
	 */
	public int getNpcBlockId(int npcId){
		switch(npcId){
		case GUY_OUTSIDE_START: return(2174);
		case BEGSBIE: return(101);
		case MAITRE_SUSHI: return(2981);
		case EDDIE: return(2942);
		case GREEDO: return(2971);
		case CUTHROAD_RAT_GUY: return(2167);
		case FLIC_ENTREE_TEMOIN: return(2183);
		case PETES_BOUNCER: return(2180);
		case DATAKID_NOTORIOUS: return(2184);
		case BLACK_DEVANT_NOTORIOUS: return(2185);
		case THROWER: return(2186);
		case ACCESS_RECOGNITION_SYSTEM: return(2188);
		case STRAWDORD_DATASYSTEM: return(2188);
		case LIVREUR_DROGUE: return(2162);
		case VENDEUR_NEUROTROPIN: return(2160);
		case ZIGGIE: return(2177);
		case STRAWFORD_SECRETARY: return(2165);
		case RAM_COMPUTER: return(2187);
		case GUY_CARYARD: return(2168);
		case CUTHROAD_ZOMBIE_GUY: return(2179);
		case MAGE: return(2182);
		case BARMAN: return(2170);
		case SHADE: return(2163);
		default: return(1);
		}
	}

	/**
	 * Read-and-clear: a second call returns 0 unless a talk or the setter has set the value again.
	 */
	public int getSwitchFollower() {
		int saveSwitchFollower=switchFollower;
		switchFollower=0;
		return saveSwitchFollower;
	}

	public void setSwitchFollower(int switchFollower) {
		this.switchFollower = switchFollower;
	}
	public void setSwitchShowCell(boolean switchShowCell) {
		this.switchShowCell = switchShowCell;
	}
	/**
	 * Read-and-clear like getSwitchFollower; it is only set through setSwitchShowCell.
	 */
	public boolean getSwitchShowCell() {
		boolean saveSwitchShowCell=switchShowCell;
		switchShowCell=false;
		return saveSwitchShowCell;
	}
	public void setSwitchNpc(boolean switchNpc) {
		this.switchNpc = switchNpc;
	}
	/**
	 * Read-and-clear, so the caller sees a switch raised by a talk only once.
	 */
	public boolean getSwitchNpc() {
		boolean saveSwitchNpc=switchNpc;
		switchNpc=false;
		return saveSwitchNpc;
	}
	/**
	 * Not cleared on read; the value stays until the next getNpcTalk resets it.
	 */
	public boolean isMoreText() {
		return moreText;
	}
	/**
	 * Read-and-clear: it returns the flag and resets it to false.
	 */
	public boolean isReloadZone(){
		boolean saveReload=reloadZone;
		reloadZone=false;
		return(saveReload);
	}

	/**
	 * Read without clearing; getNpcTalk resets it to 0 at the start of each talk.
	 */
	public int getAnimatedSequence() {
		return animatedSequence;
	}

	public void setAnimatedSequence(int animatedSequence) {
		this.animatedSequence = animatedSequence;
	}
}
