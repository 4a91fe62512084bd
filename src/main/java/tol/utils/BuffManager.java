/*
 * Singleton that holds the active buffs, with at most one per type. manageBuffs is meant to be
 * called once per tick. It ages each buff, rebuilds the speed, crit and health totals, applies and
 * reverts the max-life change of HP boosts on the LifeContainer, and drops buffs that have
 * expired. draw shows one icon per active buff.
 */
package tol.utils;

import java.util.ArrayList;

import sdljava.SDLException;
import sdljava.video.SDLSurface;

public class BuffManager
{
	private static BuffManager handle = null;
	
	ArrayList buffs = new ArrayList();
	
	int totalSpeedEffect = 0;
	int totalCritEffect = 0;
	int totalHealthEffect = 0;
	
	/**
	 * b and heldBuff are reused scratch references, not state.
	 */
	Buff heldBuff;
	Buff b;
	
	private BuffManager()
	{
		
	}
	
	public static final BuffManager getHandle()
	{
		if (handle == null)
			handle = new BuffManager();
		
		return handle;
	}
	
	public void addBuff(Buff b)
	{
		// A buff whose type is already active is silently ignored, so the existing one is not
		// refreshed and keeps its remaining duration.
		for (int i=0;i<buffs.size();i++)
		{
			heldBuff = (Buff)buffs.get(i);
			if (heldBuff.getType() == b.getType())
				return;
		}
		
		buffs.add(b);
	}

	public int getNumBuffs()
	{
		return buffs.size();
	}
	
	public void manageBuffs(LifeContainer lc)
	{
		// The totals are rebuilt from scratch each tick. The getters therefore reflect the last
		// manageBuffs call, and values set through the setters last only until then.
		totalSpeedEffect = 0;
		totalHealthEffect = 0;
		totalCritEffect = 0;
		
		for (int i=0;i<buffs.size();i++)
		{
			b = (Buff)buffs.get(i);
			
			// Duration is counted in calls to this method. A new Buff starts at 5000.
			b.setDuration(b.getDuration() -1);
						
			if (b.getType() == Buff.SPEED_BOOST)
				totalSpeedEffect +=b.getValue();
			if (b.getType() == Buff.CRIT_BOOST)
				totalCritEffect +=b.getValue();
			if (b.getType() == Buff.HP_BOOST)
			{
				totalHealthEffect +=b.getValue();
				// The HP boost raises max life and current life only once, on the buff's first
				// tick. Life is then clamped to the new maximum.
				if (b.isFirstTick())
				{
					lc.setMaxLife(lc.getMaxLife()+b.getValue());
					
					lc.setLife(lc.getLife()+b.getValue());
					if (lc.getLife() > lc.getMaxLife())
						lc.setLife(lc.getMaxLife());
					
					b.setFirstTick(false);
				}
			}
				
			
			// A buff that reaches 0 has still counted towards the totals on this last tick.
			if (b.getDuration() <=0)
			{
				if (b.getType() == Buff.HP_BOOST)
				{
					// Only max life is lowered back. Current life is cut just when it now exceeds
					// the maximum. Example: at 105/105 with a +5 boost, expiry gives 100/100.
					lc.setMaxLife(lc.getMaxLife()-b.getValue());
					
					if (lc.getLife() > lc.getMaxLife())
						lc.setLife(lc.getMaxLife());
				}
				
				buffs.remove(b);
				// Removing an element shifts the later buffs down one index, so stepping back
				// keeps the next buff from being skipped.
				i--;
			}
		}
	}
	
	public void draw(SDLSurface framebuffer, int moveY) throws SDLException
	{
		for (int i=0;i<buffs.size();i++)
		{
			b = (Buff)buffs.get(i);
			// Once a buff's duration is 100 or less, it is hidden whenever the duration is
			// divisible by 4, which makes it blink. The icon id is 58 plus the type, and icons run
			// leftwards from x 305 in 15-pixel steps.
			if (b.getDuration() > 100 || b.getDuration() % 4 != 0)
				ItemManager.getHandle().draw(58+b.getType(), 305-i*15, 20+moveY);
		}
	}

	/**
	 * Method getTotalCritEffect.
	 * @return int
	 */
	public int getTotalCritEffect()
	{
		return totalCritEffect;
	}

	/**
	 * Method setTotalCritEffect.
	 * @param totalCritEffect
	 */
	public void setTotalCritEffect(int totalCritEffect)
	{
		this.totalCritEffect = totalCritEffect;
	}

	/**
	 * Method getTotalHealthEffect.
	 * @return int
	 */
	public int getTotalHealthEffect()
	{
		return totalHealthEffect;
	}

	/**
	 * Method setTotalHealthEffect.
	 * @param totalHealthEffect
	 */
	public void setTotalHealthEffect(int totalHealthEffect)
	{
		this.totalHealthEffect = totalHealthEffect;
	}

	/**
	 * Method getTotalSpeedEffect.
	 * @return int
	 */
	public int getTotalSpeedEffect()
	{
		return totalSpeedEffect;
	}

	/**
	 * Method setTotalSpeedEffect.
	 * @param totalSpeedEffect
	 */
	public void setTotalSpeedEffect(int totalSpeedEffect)
	{
		this.totalSpeedEffect = totalSpeedEffect;
	}

}
