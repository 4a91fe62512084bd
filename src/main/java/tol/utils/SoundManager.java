/*
 * Loads every sound effect into an array indexed by the constants below, records music file paths,
 * and adds named sounds listed in conf/sounds.conf, all inside init, which must run before
 * anything is played. Sound calls hand a preloaded chunk to SDL_mixer on a chosen channel, and
 * shooting, dying and explosion sounds add a counter offset to a base channel so consecutive
 * effects of one kind can land on different channels. Music is played one track at a time, each
 * new track replacing the last, and every music call does nothing when init was given false.
 */
package tol.utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

import sdljava.SDLException;
import sdljava.mixer.MixChunk;
import sdljava.mixer.MixMusic;
import sdljava.mixer.SDLMixer;

/**
 * A sound manager, able to handle all kind of noises in Tarmak.
 */
public class SoundManager   {

    /**
     * Sizes of the sounds and musicNames arrays; each constant below must stay under its count,
     * and a new sound needs both a new index and a load in init.
     */
    public static final int NUM_SOUNDS=27;
    public static final int NUM_MUSICS=9;
    
    public static final int SOUND_LITTLE_GUN=0;
    public static final int SOUND_MEDIUM_GUN=1;
    public static final int SOUND_MAGNUM=2;
    public static final int SOUND_KATANA=3;
    public static final int SOUND_KNIVE=4;
    public static final int SOUND_SHOTGUN=5;
    public static final int DIE_GUY1=6;
    public static final int DIE_GUY2=7;
    public static final int DIE_GUY3=8;
    public static final int DIE_GUY4=9;
    public static final int DIE_GIRL1=10;
    public static final int GRENADE=11;
    public static final int BLIP=12;
    public static final int DIE_MACHINE=13;
    public static final int SOUND_MISSILE=14;
    public static final int RELOAD=15;
    public static final int EMPTY_GUN=16;
    public static final int SOUND_LASER=17;
    public static final int SOUND_LASER2=18;
    public static final int DIE_RAT=19;
    public static final int PH4T_L3WT=20;
    public static final int MATRIX=21;
    public static final int TELEPORT=22;
    public static final int MOTO=23;
    public static final int LOST_THE_LEAD=24;
    public static final int TAKEN_THE_LEAD=25;
    public static final int MEGAMAN=26;
     
    public static final int MUSIC1=0;
    public static final int MUSIC2=1;
    public static final int MUSIC3=2;
    public static final int MUSIC_INTRO=3;
    public static final int MUSIC_CANTINA=4;
    public static final int MUSIC_MATRIX=5;
    public static final int MUSIC_JAP=6;
    public static final int MUSIC_LAPINOUS=7;
    public static final int MUSIC_CONCRETE=8;
    
    /**
     * Base channels for playSound(int, int), spaced four apart; any other channel number is used
     * unchanged.
     */
    public static final int CHANNEL_SHOOT=1;
    public static final int CHANNEL_DIE=5;
    public static final int CHANNEL_EXPLOSIONS=9;

    /**
     * Each counter supplies the offset added to its base channel and advances on every sound of
     * that kind.
     */
    Counter chanelShootCounter=new Counter(3);
    Counter chanelDieCounter=new Counter(3);
    Counter chanelExplosionsCounter=new Counter(3);
    
    boolean musicPlaying=false;
    
    int oldMusic=MUSIC1;
    /**
     * Set by init; when false, the musicNames entries stay null and playMusic, musiPause and
     * musiResume do nothing.
     */
    boolean playMusic=true;
        
    private static SoundManager handle=null;
        
    MixChunk[] sounds=new MixChunk[NUM_SOUNDS];
            
    String[] musicNames=new String[NUM_MUSICS];
    MixMusic music=null;
    
    /**
     * Maps each key from conf/sounds.conf to its loaded chunk.
     */
    HashMap externalSound=new HashMap();
        
    /**
     * A field rather than a local, so it holds the channel last computed by playSound(int, int)
     * between calls.
     */
    int channel;
    
    /** Creates a new instance of SoundManager */
    private SoundManager ()  {
                   
    }
    
    public static SoundManager getHandle()  {

        if (handle==null)    {
            handle=new SoundManager();
        }    
        
        return (handle);
        
    }
        
    /**
     * Must be called once before any play method; until then every entry of sounds is null.
     */
    public void init(boolean playMusic) {

        this.playMusic=playMusic;

        try {
                                    
            // Arguments are output frequency, sample format, output channel count and chunk size,
            // as in SDL_mixer's open-audio call; 32 mixing channels are then allocated, and
            // channel -1 applies volume 32, out of SDL_mixer's maximum of 128, to all of them.
            SDLMixer.openAudio(44100, 32784, 2, 8192);
            SDLMixer.allocateChannels(32);
            SDLMixer.volume(-1, 32);
            
            // A failing load throws SDLException to the outer catch, which skips every step after
            // it, including the music paths and external sounds.
            sounds[SOUND_LITTLE_GUN]=SDLMixer.loadWAV("audio/"+"Gun_small.wav");
            sounds[SOUND_MEDIUM_GUN]=SDLMixer.loadWAV("audio/"+"Gun_medium.wav");
            sounds[SOUND_MAGNUM]=SDLMixer.loadWAV("audio/"+"44magnum.wav");
            sounds[SOUND_KATANA]=SDLMixer.loadWAV("audio/"+"KATANA.WAV");
            sounds[SOUND_KNIVE]=SDLMixer.loadWAV("audio/"+"KNIFE.WAV");
            sounds[SOUND_SHOTGUN]=SDLMixer.loadWAV("audio/"+"Shotgun1.wav");
            sounds[SOUND_MISSILE]=SDLMixer.loadWAV("audio/"+"launcher.wav");
            sounds[DIE_GUY1]=SDLMixer.loadWAV("audio/"+"AIE.WAV");
            sounds[DIE_GUY2]=SDLMixer.loadWAV("audio/"+"AIE2.WAV");
            sounds[DIE_GUY3]=SDLMixer.loadWAV("audio/"+"CHUCK.WAV");
            sounds[DIE_GUY4]=SDLMixer.loadWAV("audio/"+"EUAHEU.WAV");
            sounds[DIE_GIRL1]=SDLMixer.loadWAV("audio/"+"OOOH.WAV");
            sounds[GRENADE]=SDLMixer.loadWAV("audio/"+"Grenade.WAV");
            sounds[BLIP]=SDLMixer.loadWAV("audio/"+"BLIP.WAV");
            sounds[DIE_MACHINE]=SDLMixer.loadWAV("audio/"+"ESPARK1.wav");
            sounds[RELOAD]=SDLMixer.loadWAV("audio/"+"Gun_Reload.wav");
            sounds[EMPTY_GUN]=SDLMixer.loadWAV("audio/"+"Gun_Cock.wav");
            sounds[SOUND_LASER]=SDLMixer.loadWAV("audio/"+"laser.wav");
            sounds[SOUND_LASER2]=SDLMixer.loadWAV("audio/"+"laser2.wav");
            sounds[DIE_RAT]=SDLMixer.loadWAV("audio/"+"rat2.wav");
            sounds[PH4T_L3WT]=SDLMixer.loadWAV("audio/"+"fatloot.wav");
            sounds[MATRIX]=SDLMixer.loadWAV("audio/"+"matrix.wav");
            sounds[TELEPORT]=SDLMixer.loadWAV("audio/"+"teleport.wav");
            sounds[MOTO]=SDLMixer.loadWAV("audio/"+"moto.wav");
            sounds[LOST_THE_LEAD]=SDLMixer.loadWAV("audio/"+"lostthelead.wav");
            sounds[TAKEN_THE_LEAD]=SDLMixer.loadWAV("audio/"+"takenthelead.wav");
            sounds[MEGAMAN]=SDLMixer.loadWAV("audio/"+"megaman2.wav");
            
            if (playMusic)  {
                                
                musicNames[MUSIC1]="audio/"+"tol1.mp3";
                musicNames[MUSIC2]="audio/"+"tol2.mp3";
                musicNames[MUSIC3]="audio/"+"tol3.mp3";
                // The intro and cantina entries point to the same file.
                musicNames[MUSIC_INTRO]="audio/"+"tarmak.mp3";
                musicNames[MUSIC_CANTINA]="audio/"+"tarmak.mp3";
                musicNames[MUSIC_MATRIX]="audio/"+"tollos5.mp3";
                musicNames[MUSIC_JAP]="audio/"+"japanese.mp3";
                musicNames[MUSIC_LAPINOUS]="audio/"+"tarmak6.mp3";
                musicNames[MUSIC_CONCRETE]="audio/"+"concrete.mp3";
                
            }

            // External sound files ...
            try {
                
                // A failure here is logged and stops the remaining external sounds, but those
                // loaded before it are kept and the built-in sounds are unaffected.
                PropertyFileReader soundFileReader=new PropertyFileReader();
                soundFileReader.read("conf/sounds.conf");
                
                ArrayList soundKeys=soundFileReader.getKeys();
                
                for (int i=0;i<soundKeys.size();i++)    {
                 
                    String key=(String)soundKeys.get(i);
                    String value=soundFileReader.getPropertyString(key);
                    
                    // Each value is taken as the path of a WAV file, and the loaded chunk is
                    // stored under its key.
                    externalSound.put(key, SDLMixer.loadWAV(value));
                    
                }
                
            } catch (Exception er)  {
                TarmakLogger.getHandle().log("Error loading sound "+er.toString(), TarmakLogger.IMPORTANT);
            }

        } catch (SDLException ex) {
            ex.printStackTrace();
        }
                
    }

    /**
     * Returns a blank entry followed by every external sound key, in HashMap iteration order,
     * which is not sorted.
     */
    public Vector getExternalSoundList() {
        
        Iterator it=externalSound.keySet().iterator();
        Vector ret=new Vector();
        ret.addElement("");
        
        while (it.hasNext()) {
            String key=(String)it.next();
            
            ret.addElement(key);
        }
        
        return (ret);
    }
    
    /**
     * For the three base channels the counter is advanced first and then its value is added, so
     * CHANNEL_DIE becomes 5 plus the die counter's current value; other channel numbers pass
     * through as given.
     */
    public void playSound(int type, int chan)  {

        channel=chan;
        
        if (channel==CHANNEL_DIE)   {
            
            chanelDieCounter.next();
            channel+=chanelDieCounter.getCounter();
        
        }
        
        if (channel==CHANNEL_EXPLOSIONS)    {
            
            chanelExplosionsCounter.next();
            channel+=chanelExplosionsCounter.getCounter();
            
        }        
        
        if (channel==CHANNEL_SHOOT) {
            
            chanelShootCounter.next();
            channel+=chanelShootCounter.getCounter();
            
        }
        
        try {
            // A loop count of 0 plays the chunk once; SDL errors are printed, not passed on.
            SDLMixer.playChannel(channel, sounds[type], 0);
        } catch (SDLException ex ) {
            ex.printStackTrace();
        }
        
    }

    public void playSound(int type)  {

        try {
            // Always uses channel 13, so a new sound there replaces one still playing on that
            // channel.
            SDLMixer.playChannel(13, sounds[type], 0);
        } catch (Exception ex ) {
            ex.printStackTrace();
        }
    }

    public void playExternalSound(String soundKey)  {

        try {
            // An unknown key yields null from the map; any resulting exception is logged and
            // printed rather than thrown.
            SDLMixer.playChannel(13, (MixChunk)externalSound.get(soundKey), 0);
        } catch (Exception ex ) {
            TarmakLogger.getHandle().log("Error playing sound:"+ex.getMessage(), TarmakLogger.IMPORTANT);
            ex.printStackTrace();
        }
    }
    
    public void playMusic(int type) {
        
        if (playMusic)  {
            try {
                SDLMixer.haltMusic();
                // The halted track is freed before the next one takes its place.
                if (music!=null)
                    SDLMixer.freeMusic(music);
                // type indexes musicNames, so it must be one of the MUSIC constants; -1 loops the
                // track forever, and it fades in over 4000 milliseconds.
                music=SDLMixer.loadMUS(musicNames[type]);
                SDLMixer.fadeInMusic(music,-1, 4000);
            } catch (Exception er) {
                er.printStackTrace();
                TarmakLogger.getHandle().log("Error with music thread:"+er.getMessage(), TarmakLogger.IMPORTANT);
            }
        }    
        
    }

    /**
     * Pause and resume act only on the current music and are skipped when music is disabled.
     */
    public void musiPause() {

        if (playMusic)  {
            SDLMixer.pauseMusic();
        }    
        
    }
    
    public void musiResume()    {
    
        if (playMusic)  {
            SDLMixer.resumeMusic();
        }    
        
    }
    
}
