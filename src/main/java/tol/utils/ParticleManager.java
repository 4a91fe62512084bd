/*
 * Simulates and draws small pixel particles in three separate lists: shot debris (white, half
 * transparent), gun discharge (yellow) and spray, which blood particles also use (red). The
 * generate methods only append Particle objects; manageParticles must be called each tick to move
 * them and drop finished ones, and drawParticles paints what remains. Each particle moves under a
 * per-tick vertical acceleration and is removed on its second bounce. reload discards all three
 * lists at once.
 */
package tol.utils;

import java.util.ArrayList;

import sdljava.video.SDLSurface;

import sdljavax.gfx.SDLGfx;

public class ParticleManager {
    private static ParticleManager handle = null;

    private ParticleManager() {
        super();
    }

    ArrayList shootParticles = new ArrayList();
    ArrayList gunParticles = new ArrayList();
    ArrayList sprayParticles = new ArrayList();

    public static ParticleManager getHandle() {
        if (handle == null) {
            handle = new ParticleManager();
        }
        return handle;
    }

    /**
     * Replaces the lists instead of clearing them, so particles from before the reload are never
     * updated or drawn again.
     */
    public void reload() {
        shootParticles = new ArrayList();
        gunParticles = new ArrayList();
        sprayParticles = new ArrayList();
    }

    /**
     * generateShootParticles
     * @param x
     * @param y
     * @param bulletXDepl
     * @param bulletYDepl
     * @param outdoor
     */
    public void generateShootParticles(int x, int y, int bulletXDepl, int bulletYDepl, boolean outdoor) {
        // Three particles of size 1, each with a random velocity offset; outdoor disables the
        // 10-pixel start offset.
        generateParticles(x, y, bulletXDepl, bulletYDepl, 3, shootParticles, true, 1, outdoor);
    }

    /**
     * generate Particles for a Guns discharge
     * @param x
     * @param y
     * @param direction
     */
    public void generateGunParticles(int x, int y, int direction) {
        // Turns a direction into velocity (2*direction, -4); for example direction -1 gives a
        // particle moving left at 2 pixels per tick while rising 4.
        generateGunParticles(x, y, 2 * direction, -4);
    }

    /**
     * generate Particles for a Guns discharge
     * @param x
     * @param y
     * @param bulletXDepl
     * @param bulletYDepl
     */
    public void generateGunParticles(int x, int y, int bulletXDepl, int bulletYDepl) {
        // A single size-3 particle, shifted by (+10, +20) from the given point.
        Particle p1 = new Particle(x + 10, y + 20, bulletXDepl, bulletYDepl, 3);
        p1.setHorizontalParticle(true);
        gunParticles.add(p1);
    }

    public void generateSprayParticles(int x, int y, int deplX) {
        Particle p1 = new Particle(x, y, deplX, 0, 1);
        p1.setHorizontalParticle(true);
        sprayParticles.add(p1);
    }

    /**
     * Directions 1 to 4 map to fixed velocities; any other value leaves (0, 0), which
     * generateParticles treats as the upward vertical case.
     */
    public void generatedBloodParticle(Ennemi en, int direction, int deplX, int deplY, int startX, int startY) {
        int particleXDirection = 0;
        int particleYDirection = 0;
        if (direction == 3) {
            particleXDirection = 2;
            particleYDirection = -2;
        }
        if (direction == 4) {
            particleXDirection = -2;
            particleYDirection = -2;
        }
        if (direction == 2) {
            particleXDirection = 0;
            particleYDirection = -4;
        }
        if (direction == 1) {
            particleXDirection = 0;
            particleYDirection = 2;
        }
        // Converts zone coordinates to pixels at 20 per zone, adds the enemy's offset and
        // subtracts the view offset; for example zoneX 12, startX 10, enemy deplX 5 and deplX 3
        // give 2*20+5-3 = 42. Five size-1 particles go into the spray list with indoor offsets.
        generateParticles(
            (en.getZoneX() - startX) * 20 + en.getDeplX() - deplX,
            (en.getZoneY() - startY) * 20 + en.getDeplY() - deplY,
            particleXDirection, particleYDirection, 5, sprayParticles, true, 1, false
        );
    }

    public void generateParticles(int x, int y, int bulletXDepl, int bulletYDepl, int num, ArrayList toSaveArray, boolean addRandom, int size, boolean outdoor) {
        int xMove = 0;
        int yMove = 0;
        int xDepl = 0;
        int yDepl = 0;
        boolean horizontalParicle = true;
        // The larger velocity component picks the axis. For bulletXDepl=5 and bulletYDepl=1, the
        // horizontal branch gives xMove -2 (against the shot), yMove -4 and, indoors, a start
        // offset of +10 on x. Ties, including (0, 0), take the vertical branch.
        if (Math.abs(bulletXDepl) > Math.abs(bulletYDepl)) { //gun shooting left or right
            if (bulletXDepl > 0) {
                xMove = -2;
                if (!outdoor) {
                    xDepl = 10;
                }
            } else {
                xMove = 2;
                if (!outdoor) {
                    xDepl = -10;
                }
            }
            yMove = -4;
        } else {                        //gun shooting  up or down
            // Only a downward shot makes non-horizontal particles, which are pushed back upward by
            // manageParticle; an upward or zero shot keeps horizontal particles falling with yMove
            // 2.
            if (bulletYDepl > 0) {
                yMove = 4;
                if (!outdoor) {
                    yDepl = 10;
                }
                horizontalParicle = false;
            } else {
                yMove = 2;
                if (!outdoor) {
                    yDepl = -10;
                }
            }
            // (int)(Math.random()*3) gives 0, 1 or 2, so each random term adds -1, 0 or +1.
            xMove = (int)(Math.random() * 3) - 1;
        }
        Particle p1;
        for (int i = 0; i < num; i++) {
            if (addRandom) {
                p1 = new Particle(x + xDepl, y + yDepl, xMove + (int)(Math.random() * 3) - 1, yMove + (int)(Math.random() * 3) - 1, size);
            } else {
                p1 = new Particle(x + xDepl, y + yDepl, xMove, yMove, size);
            }
            p1.setHorizontalParticle(horizontalParicle);
            toSaveArray.add(p1);
        }
    }


    public void manageParticles() {
        Particle p;
        for (int i = 0; i < shootParticles.size(); i++) {
            p = (Particle)shootParticles.get(i);
            // Removing at i shifts later particles down, so i is decremented to avoid skipping
            // one.
            if (!manageParticle(p)) {
                shootParticles.remove(i);
                i--;
            }
        }

        for (int i = 0; i < gunParticles.size(); i++) {
            p = (Particle)gunParticles.get(i);
            if (!manageParticle(p)) {
                gunParticles.remove(i);
                i--;
            }
        }

        for (int i = 0; i < sprayParticles.size(); i++) {
            p = (Particle)sprayParticles.get(i);
            if (!manageParticle(p)) {
                sprayParticles.remove(i);
                i--;
            }
        }
    }

    /**
     * @param p
     * @return false once the particle has bounced twice and should be removed
     */
    private boolean manageParticle(Particle p) {
        p.setX(p.getX() + p.getXMove());
        p.setY(p.getY() + p.getYMove());
        if (p.isHorizontalParticle()) {
            // Horizontal particles gain 1 of downward speed each tick and bounce once y reaches
            // getStartY()+30. The reversed speed is capped at -8, so a particle hitting at yMove
            // 10 rebounds at -8.
            p.setYMove(p.getYMove() + 1);
            if (p.getY() >= p.getStartY() + 30) {
                p.setBounceCounter(p.getBounceCounter() + 1);
                p.setYMove(-p.getYMove());
                if (p.getYMove() < -8) {
                    p.setYMove(-8);
                }
                // On the second bounce the particle is dropped; the first one only reverses it.
                if (p.getBounceCounter() == 2) {
                    return false;
                }
            }
        } else {
            // Non-horizontal particles accelerate upward instead and bounce at getStartY()-30,
            // with the rebound speed capped at 5.
            p.setYMove(p.getYMove() - 1);
            if (p.getY() <= p.getStartY() - 30) {
                p.setBounceCounter(p.getBounceCounter() + 1);
                p.setYMove(-p.getYMove());
                if (p.getYMove() > 5) {
                    p.setYMove(5);
                }
                if (p.getBounceCounter() == 2) {
                    return false;
                }
            }
        }
        return true;
    }

    public void drawParticles(SDLSurface framebuffer) {
        Particle p;

        for (int i = 0; i < shootParticles.size(); i++) {
            p = (Particle)shootParticles.get(i);
            // Each particle is drawn as a horizontal run of getSize() pixels starting at its x.
            for (int j = 0; j < p.getSize(); j++) {
                SDLGfx.pixelRGBA(framebuffer, p.getX() + j, p.getY(), 255, 255, 255, 150);
            }
        }

        for (int i = 0; i < gunParticles.size(); i++) {
            p = (Particle)gunParticles.get(i);
            for (int j = 0; j < p.getSize(); j++) {
                SDLGfx.pixelRGBA(framebuffer, p.getX() + j, p.getY(), 255, 242, 0, 255);
            }
        }

        for (int i = 0; i < sprayParticles.size(); i++) {
            p = (Particle)sprayParticles.get(i);
            for (int j = 0; j < p.getSize(); j++) {
                SDLGfx.pixelRGBA(framebuffer, p.getX() + j, p.getY(), 255, 0, 0, 255);
            }
        }

    }

}
