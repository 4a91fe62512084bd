package tol.tarmak;

import java.awt.Frame;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.util.List;

import sdljava.internal.Screen;
import tol.utils.PropertyFileReader;

/**
 * The game in a child JVM of a test (cwd: the copy of data/ the build makes), driven through the
 * stand-in's input queue. Commands on stdin, one answer line each on stdout, starting with "> ":
 * "down SYM" / "up SYM" (a key, SDL 1.2 sym), "get FIELD..." (values of TarmakAncestor fields, or
 * paths on from them through public fields and getters: "player.money", "player.inventory.size"),
 * "where" (the game methods running now, innermost first), "pixel X Y" (framebuffer r,g,b),
 * "shown X Y" (the same on the screen, the last frame shown), "frames" (open windows).
 * With the argument "main" it runs TarmakMain.main, the README's command; with "multi ADDRESS
 * NAME" it starts a windowed TarmakMulti as its main does, on the server at ADDRESS; otherwise it
 * starts a TarmakMain as main does, with the speed of Tarmak.properties, windowed and without intro.
 */
public class GameDriver {
	static TarmakAncestor game;
	static Thread gameThread;

	public static void main(String[] args) throws Exception {
		gameThread = Thread.currentThread();
		Thread commands = new Thread(GameDriver::readCommands);
		commands.setDaemon(true);
		commands.start();
		if (args.length > 0 && args[0].equals("main")) {
			TarmakMain.main(new String[0]);
		} else if (args.length > 0 && args[0].equals("multi")) {
			game = new TarmakMulti(args[2], "1");
			game.init(true);
			((TarmakMulti) game).run(false, 1, args[1]);
		} else {
			PropertyFileReader properties = new PropertyFileReader();
			properties.read("Tarmak.properties");
			game = new TarmakMain();
			game.setSpeedControlManagement(Integer.parseInt(properties.getPropertyString("speed")));
			game.setMusic(false);
			game.init(true);
			((TarmakMain) game).run(false, 1);
		}
		answer("ended");
	}

	static synchronized void answer(String s) {
		System.out.println("> " + s);
		System.out.flush();
	}

	/**
	 * A field of the game, or a path into it: "player.exp", "zone.5.12.disabled",
	 * "ennManager.ennemis.0.life" (a number indexes an array or a list; null past its end).
	 */
	static Object value(String path) {
		try {
			Object o = game;
			for (String name : path.split("\\.")) {
				if (o == null) {
					return null;
				}
				if (name.matches("\\d+")) {
					int i = Integer.parseInt(name);
					if (o instanceof List) {
						o = i < ((List<?>) o).size() ? ((List<?>) o).get(i) : null;
					} else {
						o = i < Array.getLength(o) ? Array.get(o, i) : null;
					}
				} else {
					o = member(o, name);
				}
			}
			return o;
		} catch (Exception e) {
			return "error:" + e;
		}
	}

	/**
	 * A field of o's class or its superclasses (the JDK's are closed), or else its getter: "money", "inventory".
	 */
	static Object member(Object o, String name) throws Exception {
		for (Class<?> c = o.getClass(); c != null && !c.getName().startsWith("java."); c = c.getSuperclass()) {
			try {
				Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				return f.get(o);
			} catch (NoSuchFieldException e) {
				// in a superclass
			}
		}
		String n = Character.toUpperCase(name.charAt(0)) + name.substring(1);
		for (String getter : new String[] {"get" + n, "is" + n, name}) {
			try {
				return o.getClass().getMethod(getter).invoke(o);
			} catch (NoSuchMethodException e) {
				// the next form
			}
		}
		throw new NoSuchFieldException(name);
	}

	static void readCommands() {
		try {
			BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
			String line;
			while ((line = in.readLine()) != null) {
				String[] a = line.trim().split(" +");
				StringBuilder sb = new StringBuilder();
				if (a[0].equals("down") || a[0].equals("up")) {
					Screen.push(a[0].equals("down") ? 2 : 3, Integer.parseInt(a[1]), 0, 0);
				} else if (a[0].equals("get")) {
					for (int i = 1; i < a.length; i++) {
						sb.append(a[i]).append('=').append(game == null ? null : value(a[i])).append(' ');
					}
				} else if (a[0].equals("where")) {
					for (StackTraceElement e : gameThread.getStackTrace()) {
						if (e.getClassName().startsWith("tol.tarmak.")) {
							sb.append(e.getMethodName()).append('<');
						}
					}
				} else if (a[0].equals("pixel") || a[0].equals("shown")) {
					ByteBuffer b = (a[0].equals("pixel") ? game.framebuffer : game.videoSurface).getPixelData();
					int i = (Integer.parseInt(a[2]) * 320 + Integer.parseInt(a[1])) * 4;
					sb.append(b.get(i + 2) & 255).append(',').append(b.get(i + 1) & 255).append(',').append(b.get(i) & 255);
				} else if (a[0].equals("frames")) {
					for (Frame f : Frame.getFrames()) {
						if (f.isVisible()) {
							sb.append(f.getTitle()).append(' ').append(f.getWidth()).append('x').append(f.getHeight()).append(';');
						}
					}
				}
				answer(sb.toString().trim());
			}
		} catch (Exception e) {
			answer("error " + e);
		}
	}
}
