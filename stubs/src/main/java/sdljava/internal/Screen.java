// Part of the stand-in for the sdljava SDL binding (its own helper, not sdljava API): the window
// (JFrame + Canvas, Java2D), the shown frame and the raw SDL 1.2 event queue shared by
// sdljava.video and sdljava.event. The game must not call it; tests may call push().
package sdljava.internal;

import java.awt.Canvas;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GraphicsEnvironment;
import java.awt.RenderingHints;
import java.awt.Toolkit;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;
import java.util.Set;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import javax.swing.JFrame;

/**
 * Headless (no display, java.awt.headless=true, or the window can't be made): no window, flip
 * keeps a copy, and only push()ed events arrive. The window is scaled by -Dsdljava.scale=N
 * (default 1, nearest neighbour); mouse positions are given in video-surface pixels.
 */
public final class Screen {
    private static final ArrayBlockingQueue<int[]> QUEUE = new ArrayBlockingQueue<>(128); // SDL's cap
    private static final Set<Integer> HELD = ConcurrentHashMap.newKeySet();
    private static final int SCALE = Math.max(1, Integer.getInteger("sdljava.scale", 1));
    private static final Object LOCK = new Object();
    private static volatile JFrame frame;
    private static volatile Canvas canvas;
    private static BufferedImage front; // the last frame shown (guarded by LOCK)
    private static volatile String title = "";
    private static int closeRequests;
    private static volatile int generation; // bumped by close(), so SDLEvent drops its repeat state

    private Screen() {
    }

    /**
     * Queues one raw event, as the window's listeners do; SDLEvent.pollEvent returns it, headless
     * too. type: 2 KEYDOWN, 3 KEYUP (code = SDL 1.2 key sym), 4 MOUSEMOTION, 5/6 MOUSEBUTTONDOWN/UP
     * (code = button 1..5), 12 QUIT; x, y: mouse position in surface pixels (0 for keys).
     * Returns false when the queue (128 events) is full and the event was dropped.
     */
    public static boolean push(int type, int code, int x, int y) {
        return QUEUE.offer(new int[] {type, code, x, y});
    }

    /** Takes the oldest raw event {type, code, x, y}, or null. For SDLEvent. */
    public static int[] poll() {
        return QUEUE.poll();
    }

    /** Counts close() calls; SDLEvent resets key repeat when it changes. */
    public static int generation() {
        return generation;
    }

    public static void setTitle(String t) {
        title = t == null ? "" : t;
        JFrame f = frame;
        if (f != null) EventQueue.invokeLater(() -> f.setTitle(title));
    }

    /** Opens (or resizes) the w x h window; returns false when running headless. */
    public static boolean open(int w, int h) {
        synchronized (LOCK) {
            front = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        }
        if (GraphicsEnvironment.isHeadless()) return false;
        try {
            if (EventQueue.isDispatchThread()) build(w, h);
            else EventQueue.invokeAndWait(() -> build(w, h));
            return true;
        } catch (Exception | Error e) {
            System.err.println("sdljava stand-in: no window (" + e + "), running headless");
            close();
            return false;
        }
    }

    /** Shows w x h ARGB pixels (alpha ignored) at once, and keeps them for repaints. */
    public static void present(int[] px, int w, int h) {
        synchronized (LOCK) {
            if (front == null || front.getWidth() != w || front.getHeight() != h) {
                front = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
            }
            int[] d = ((DataBufferInt) front.getRaster().getDataBuffer()).getData();
            for (int i = 0; i < d.length; i++) d[i] = px[i] & 0xFFFFFF;
        }
        Canvas c = canvas;
        if (c == null) return;
        Graphics g = c.getGraphics();
        if (g == null) return;
        try {
            draw(g);
        } finally {
            g.dispose();
        }
        Toolkit.getDefaultToolkit().sync();
    }

    /** Closes the window and forgets queued events, held keys and key repeat. Safe to call more than once. */
    public static void close() {
        JFrame f = frame;
        frame = null;
        canvas = null;
        if (f != null) f.dispose();
        QUEUE.clear();
        HELD.clear();
        generation++;
    }

    private static void build(int w, int h) {
        if (frame == null) {
            JFrame f = new JFrame(title);
            Canvas c = new Canvas() {
                @Override public void paint(Graphics g) { draw(g); }
                @Override public void update(Graphics g) { draw(g); }
            };
            c.setBackground(Color.BLACK);
            c.setFocusTraversalKeysEnabled(false);
            Input in = new Input();
            c.addKeyListener(in);
            c.addMouseListener(in);
            c.addMouseMotionListener(in);
            c.addMouseWheelListener(in);
            c.addFocusListener(in);
            f.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
            f.addWindowListener(new WindowAdapter() {
                @Override public void windowClosing(WindowEvent e) {
                    // SDL_QUIT; the game may ignore it, so a second close ends the program
                    if (++closeRequests > 1) System.exit(0);
                    push(12, 0, 0, 0);
                }
            });
            f.setResizable(false);
            f.add(c);
            frame = f;
            canvas = c;
        }
        canvas.setPreferredSize(new Dimension(w * SCALE, h * SCALE));
        frame.pack();
        frame.setVisible(true);
        canvas.requestFocus();
    }

    private static void draw(Graphics g) {
        synchronized (LOCK) {
            if (front == null) return;
            ((Graphics2D) g).setRenderingHint(RenderingHints.KEY_INTERPOLATION,
                    RenderingHints.VALUE_INTERPOLATION_NEAREST_NEIGHBOR);
            g.drawImage(front, 0, 0, front.getWidth() * SCALE, front.getHeight() * SCALE, null);
        }
    }

    /** AWT input to raw SDL events. Runs on the event dispatch thread. */
    private static final class Input extends MouseAdapter implements KeyListener, FocusListener {
        @Override public void keyPressed(KeyEvent e) {
            int s = KeyMap.sym(e.getKeyCode(), e.getKeyLocation());
            if (s != 0 && HELD.add(s)) push(2, s, 0, 0); // an auto-repeat of a held key is dropped
        }

        @Override public void keyReleased(KeyEvent e) {
            int s = KeyMap.sym(e.getKeyCode(), e.getKeyLocation());
            if (HELD.remove(s)) push(3, s, 0, 0);
        }

        @Override public void keyTyped(KeyEvent e) {
        }

        @Override public void focusGained(FocusEvent e) {
        }

        @Override public void focusLost(FocusEvent e) {
            for (int s : HELD) push(3, s, 0, 0);
            HELD.clear();
        }

        @Override public void mousePressed(MouseEvent e) {
            e.getComponent().requestFocus();
            button(5, e);
        }

        @Override public void mouseReleased(MouseEvent e) {
            button(6, e);
        }

        @Override public void mouseMoved(MouseEvent e) {
            push(4, 0, x(e), y(e));
        }

        @Override public void mouseDragged(MouseEvent e) {
            mouseMoved(e);
        }

        @Override public void mouseWheelMoved(MouseWheelEvent e) {
            if (e.getWheelRotation() == 0) return;
            int b = e.getWheelRotation() < 0 ? 4 : 5;
            push(5, b, x(e), y(e));
            push(6, b, x(e), y(e));
        }

        private static void button(int type, MouseEvent e) {
            int b = e.getButton();
            if (b != MouseEvent.NOBUTTON) push(type, b <= 3 ? b : b + 2, x(e), y(e)); // extra buttons: X1 6, X2 7
        }

        private static int x(MouseEvent e) {
            BufferedImage f = front;
            return clamp(e.getX() / SCALE, f == null ? 0 : f.getWidth() - 1);
        }

        private static int y(MouseEvent e) {
            BufferedImage f = front;
            return clamp(e.getY() / SCALE, f == null ? 0 : f.getHeight() - 1);
        }

        private static int clamp(int v, int max) {
            return Math.max(0, Math.min(v, max));
        }
    }
}
