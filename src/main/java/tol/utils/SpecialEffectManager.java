package tol.utils;

import java.util.ArrayList;

import sdljava.SDLException;
import sdljava.video.SDLSurface;

/**
 * This manager handle "special" effects like flash, 
 * explosions and other non-typical animation.
 */
public class SpecialEffectManager    {

    private static SpecialEffectManager handle=null;
    
    public static final int EFFECT_FLASH=0;
    public static final int EFFECT_EXPLOSION=1;
    public static final int EFFECT_GAZ=2;
    public static final int EFFECT_TELEPORT=3;
    public static final int EFFECT_MOTO_FUMEE=4;
    
    public ArrayList effect=new ArrayList();
    
    Counter timer=new Counter(10);

    /**
     * Indexed by the EFFECT_ constants, so its size must cover the highest one. initialize() must
     * run before draw() or drawSmoke().
     */
    Sprite[] effectSprites=new Sprite[5];
    Sprite smoke;
    
    SpecialEffect currentEffect;
    
    /** Creates a new instance of SpecialEffectManager */
    private SpecialEffectManager ()  {
                
    }
    
    public static SpecialEffectManager getHandle()   {

        if (handle==null)    {
            handle=new SpecialEffectManager();
        }
        
        return (handle);
        
    }    
    
    public void initialize(SDLSurface framebuffer) throws SDLException {

        effectSprites[EFFECT_FLASH]=new Sprite(framebuffer, "images/explosions1.gif", 3);
        effectSprites[EFFECT_EXPLOSION]=new Sprite(framebuffer, "images/explosions2.gif", 3);
        effectSprites[EFFECT_GAZ]=new Sprite(framebuffer, "images/explosions3.gif", 3);
        effectSprites[EFFECT_TELEPORT]=new Sprite(framebuffer, "images/teleports2.gif", 3);
        // The moto smoke sheet is loaded with 4 as its last argument; the other sheets use 3.
        effectSprites[EFFECT_MOTO_FUMEE]=new Sprite(framebuffer, "images/motofumee.gif", 4);
        smoke=new Sprite(framebuffer, "images/smoke.gif", 3);
        
    }
    
    /** 
     * Add an effect in the effect list. (The default way).
     * Be sure to call draw() periodically to clear old effect in queue!
     * @param effectType The effect type, see constants
     * @param x The x position of the effect
     * @param y The y position of the effect
     */
    public void addEffect(int effectType, int x, int y)    {

        // The default effect timer is 4.
        SpecialEffect newEffect=new SpecialEffect(effectType, x, y);
        newEffect.setTimer(4);        
        effect.add(newEffect);
        
    }    
    
    public void addEffect(int effectType, int x, int y, int timer)    {
        
        SpecialEffect newEffect=new SpecialEffect(effectType, x, y);
        newEffect.setTimer(timer);        
        effect.add(newEffect);
        
    }
    
    /**
     * Draw all effect in queue. This is also this method who "clear" the
     * queue calling timer.next() on every draw. So every effect in this queue
     * dont miss THIS draw beside the timer will be up (ex: you want an effect
     * on 7 draw, this method will do this for you). If you want a "special"
     * effect, just be sure not to call this method if you dont want to draw
     * it!
     * @param framebuffer The screen
     */
    public boolean draw(SDLSurface framebuffer) throws SDLException {

        // Animation frames and expiry advance only on ticks where the counter fires; between
        // ticks, effects are redrawn unchanged.
        if (timer.next()) {
            
            // Only flash, explosion and gas advance here; teleport and moto smoke are not
            // advanced.
            effectSprites[EFFECT_FLASH].getAnimCounter().next();
            effectSprites[EFFECT_EXPLOSION].getAnimCounter().next();
            effectSprites[EFFECT_GAZ].getAnimCounter().next();    
            
            for (int i=0;i<effect.size();i++)   {
                
                currentEffect=(SpecialEffect)effect.get(i);
                
                if (currentEffect.isTimer())    {
                    // i-- keeps the loop from skipping the effect that moves into the removed
                    // index.
                    effect.remove(currentEffect);
                    i--;
                }
                
            }
            
        }    
            
        for (int i=0;i<effect.size();i++)   {
            
            currentEffect=(SpecialEffect)effect.get(i);
            // The frame is 4 minus timer mod 5. For example, timer 4 gives frame 0 and timer 1
            // gives frame 3.
            effectSprites[currentEffect.getType()].moveAnimGif(framebuffer, currentEffect.getX(), currentEffect.getY(), 20, 20, 1, 4, 4-(currentEffect.getTimer()%5));
            
        }
        
        // Returns true while any effect is still queued.
        if (effect.size()>0)    {
            return (true);
        } else {
            return (false);
        }
        
    }
    
    public void drawSmoke(SDLSurface framebuffer, int x, int y) throws SDLException {

        // The smoke frame changes only through nextAnim(), not through draw().
        smoke.moveAnimGif(framebuffer, x, y, 20, 40, 1, 4);
        
    }    
    
    public void nextAnim()  {
        smoke.getAnimCounter().next();
    }    
    
    /**
     * Subtracts depl, so effects shift against the scroll. For example, x 100 with depl 3 becomes
     * 97.
     */
    public void moveX(int depl) {
        
        for (int i=0;i<effect.size();i++)   {
            currentEffect=(SpecialEffect)effect.get(i);
            currentEffect.setX(currentEffect.getX()-depl);
        }
        
    }
    
    public void moveY(int depl) {
        
        for (int i=0;i<effect.size();i++)   {
            currentEffect=(SpecialEffect)effect.get(i);
            currentEffect.setY(currentEffect.getY()-depl);
        }
        
    }    

    public Sprite[] getEffectSprites() {
        return effectSprites;
    }

    public void setEffectSprites(Sprite[] effectSprites) {
        this.effectSprites = effectSprites;
    }

    public void clear() {
        effect.clear();
    }

}
