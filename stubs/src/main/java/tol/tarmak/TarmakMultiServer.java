package tol.tarmak;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import tol.utils.GameZoneHandler;

/**
 * Stand-in for the multiplayer game server, which is not in the repository: only its LAN
 * announcer, TarmakMultiBroadcastServerThread, is. It answers the line protocol that
 * TarmakMultiClient speaks (one reply line per request line, ':' between fields, '!' between
 * records) on TCP port 6464, for any number of clients on one map, and keeps no more than the
 * client needs: each player's position, life, skin, name, frags and corpse, the shots (which it
 * moves, ends and hits players with, since the client never moves a shot), and the map's pickups.
 * <p>
 * Run it from the game-data folder: it reads conf/zones.xml (through GameZoneHandler), the zone
 * file under zones/ and conf/weapons.xml (damage per weapon id). Options:
 * <pre>
 *   -port N          TCP port (default 6464; 0 picks a free one)
 *   -map ZONE        zone name of conf/zones.xml (default WestSideMultiplayer)
 *   -announce OWNER  also start TarmakMultiBroadcastServerThread with this owner (LAN multicast)
 * </pre>
 * Life is owned here: 100 at REGISTER and SPAWN, lowered by hits, set by H, never taken from P.
 * A kill also earns the killer FRAG_MONEY, handed over once, in the money field of the killer's
 * next R reply ("life:money"), which TarmakMulti adds to the player's money.
 * <p>
 * The game tick, TICK_MS, is one game frame, TarmakMain's pause per frame with the shipped speed
 * setting (speed=20 in Tarmak.properties). TarmakMulti has no pause of its own and runs one frame
 * per R (its per-frame sync), so each connection's R is answered no sooner than one tick after
 * its previous R reply: this paces walking, animations and the menus' key repeat as in TarmakMain.
 * Shots move one frame a tick; ticks run lazily, before a request is answered, one per tick
 * elapsed. Shots stop at wall cells (type other than 1, unless walkable or shootOver).
 */
public class TarmakMultiServer implements Runnable {
	/** The game tick, in ms: one game frame (see the class comment). */
	static final int TICK_MS = 20;
	/** Money a killer earns per frag. */
	static final int FRAG_MONEY = 100;
	static final int SHOT_TTL = 80, PICKUP_RESPAWN_MS = 15000, DEFAULT_DAMAGE = 10;

	static class Client {
		String id, name, skin = "0";
		int x, y, zone, vzone, dir = 1, depl, vdepl, armorId, crit;
		int life = 100, frags, corpseX, corpseY, money; // money: earned, not yet in an R reply
		boolean positioned;
		Client(String id) { this.id = id; name = "Player" + id; }
		int worldX() { return zone * 20 + depl + x; }
		int worldY() { return vzone * 20 + vdepl + y; }
	}

	static class Shot {
		// x y width height xMove yMove xdelay ydelay melee direction weaponType grenadeType bounced meleeMax meleeCounter
		int[] f = new int[15];
		String owner;
		int age;
		Set<String> hit = new HashSet<String>();
	}

	final ServerSocket serverSocket;
	String mapName, mapXml;
	boolean outdoor;
	int width = 16, height = 10;
	boolean[][] wall = new boolean[16][10];
	List<int[]> spawns = new ArrayList<int[]>(); // {entryId, column, row}
	int spawnCursor;
	List<int[]> pickups = new ArrayList<int[]>(); // {id, x, y, type, subType}
	Map<Integer, Long> takenUntil = new HashMap<Integer, Long>();
	Map<Integer, int[]> damage = new HashMap<Integer, int[]>(); // weapon id -> {min, max}
	Map<String, Client> clients = new LinkedHashMap<String, Client>();
	List<Shot> shots = new ArrayList<Shot>();
	int nextClientId = 1;
	long lastTick = System.currentTimeMillis();

	public TarmakMultiServer(int port, String zoneName) throws IOException {
		mapName = zoneName;
		String file = GameZoneHandler.getHandle().getFileName(zoneName);
		mapXml = file != null ? file : zoneName + ".xml";
		try {
			loadMap(parse("zones/" + mapXml));
		} catch (Exception e) {
			System.out.println("No map zones/" + mapXml + " (" + e + "): an empty 16x10 map is used");
		}
		if (spawns.isEmpty()) {
			spawns.add(new int[] {-1, 2, 2});
			spawns.add(new int[] {-1, Math.max(2, width - 3), Math.max(2, height - 3)});
		}
		try {
			for (Element w : children(parse("conf/weapons.xml").getDocumentElement(), "weapon"))
				damage.put(Integer.valueOf(w.getAttribute("id")), new int[] {Integer.parseInt(w.getAttribute("minDmg")), Integer.parseInt(w.getAttribute("maxDmg"))});
		} catch (Exception e) {
			System.out.println("No conf/weapons.xml (" + e + "): every hit takes " + DEFAULT_DAMAGE);
		}
		serverSocket = new ServerSocket(port);
	}

	static Document parse(String path) throws Exception {
		DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
		f.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		f.setFeature("http://xml.org/sax/features/external-general-entities", false);
		return f.newDocumentBuilder().parse(new File(path));
	}

	static List<Element> children(Node parent, String name) {
		List<Element> ret = new ArrayList<Element>();
		NodeList nl = parent.getChildNodes();
		for (int i = 0; i < nl.getLength(); i++)
			if (nl.item(i).getNodeName().equalsIgnoreCase(name))
				ret.add((Element) nl.item(i));
		return ret;
	}

	static int intAttr(Element e, String name) {
		String v = e.getAttribute(name);
		return v.isEmpty() ? 0 : Integer.parseInt(v);
	}

	/** Columns in document order, cells of a column top to bottom, as the Editor saves them. */
	void loadMap(Document doc) {
		Element zone = doc.getDocumentElement();
		outdoor = "true".equals(zone.getAttribute("outdoor"));
		List<Element> columns = children(zone, "column");
		width = columns.size();
		height = width == 0 ? 0 : children(columns.get(0), "zonecell").size();
		wall = new boolean[width][height];
		List<int[]> starts = new ArrayList<int[]>();
		for (int col = 0; col < width; col++) {
			List<Element> cells = children(columns.get(col), "zonecell");
			for (int row = 0; row < cells.size() && row < height; row++) {
				Element c = cells.get(row);
				wall[col][row] = !"1".equals(c.getAttribute("type")) && !"true".equals(c.getAttribute("walkable")) && !"true".equals(c.getAttribute("shootOver"));
				if (intAttr(c, "entryID") > 0) spawns.add(new int[] {intAttr(c, "entryID"), col, row});
				if ("true".equals(c.getAttribute("start"))) starts.add(new int[] {-1, col, row});
				if (intAttr(c, "multiOptionType") > 0)
					pickups.add(new int[] {pickups.size() + 1, col * 20, row * 20, intAttr(c, "multiOptionType"), intAttr(c, "multiOptionSubType")});
			}
		}
		if (spawns.isEmpty()) spawns.addAll(starts);
	}

	public int getPort() {
		return serverSocket.getLocalPort();
	}

	public void close() throws IOException {
		serverSocket.close();
	}

	/** Accepts clients until close(), one daemon thread each. */
	public void run() {
		while (!serverSocket.isClosed()) {
			try {
				final Socket s = serverSocket.accept();
				Thread t = new Thread(() -> serve(s), "TarmakMultiServer " + s.getRemoteSocketAddress());
				t.setDaemon(true);
				t.start();
			} catch (IOException e) {
				if (!serverSocket.isClosed()) e.printStackTrace();
			}
		}
	}

	/**
	 * End of stream without DISCONNECT (as TarmakMultiClient.main ends) drops the player too.
	 * An R waits, outside the lock, until one tick after this connection's previous R reply.
	 */
	void serve(Socket s) {
		String[] registered = {null};
		try (Socket socket = s) {
			socket.setTcpNoDelay(true);
			BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
			Writer out = new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8);
			String line;
			long nextSync = System.nanoTime();
			while ((line = in.readLine()) != null) {
				boolean sync = line.startsWith("R:");
				for (long wait; sync && (wait = nextSync - System.nanoTime()) > 0;)
					Thread.sleep(wait / 1000000, (int) (wait % 1000000));
				out.write(handle(line, registered) + "\n");
				out.flush();
				if (sync) nextSync = System.nanoTime() + TICK_MS * 1000000L;
			}
		} catch (IOException | InterruptedException e) {
			// the connection is gone: same as end of stream
		}
		synchronized (this) {
			if (registered[0] != null) clients.remove(registered[0]);
		}
	}

	/** One reply line for one request line; registered[0] is the id REGISTER gave this connection. */
	synchronized String handle(String line, String[] registered) {
		tick();
		String[] t = line.split(":", -1);
		Client c = t.length > 1 ? clients.get(t[1]) : null;
		if (c == null && registered[0] != null) c = clients.get(registered[0]);
		try {
			switch (t[0]) {
			case "PING": return "PONG";
			case "MAP": return mapName + ":" + mapXml + ":" + outdoor;
			case "REGISTER":
				c = new Client(String.valueOf(nextClientId++));
				clients.put(c.id, c);
				registered[0] = c.id;
				return c.id;
			case "O": return options();
			case "HO":
				takenUntil.put(Integer.valueOf(t[1]), System.currentTimeMillis() + PICKUP_RESPAWN_MS);
				return "OK";
			case "SA": return addShot(t);
			case "S": return shots();
			case "Z": {
				StringBuilder sb = new StringBuilder();
				for (Client o : clients.values()) sb.append(sb.length() > 0 ? "!" : "").append(o.name).append(':').append(o.frags);
				return sb.toString();
			}
			case "E": {
				StringBuilder sb = new StringBuilder();
				for (Client o : clients.values())
					if (o.positioned)
						sb.append(sb.length() > 0 ? "!" : "").append(o.id).append(':').append(o.x).append(':').append(o.y).append(':').append(o.zone).append(':').append(o.vzone).append(':')
							.append(o.dir).append(':').append(o.depl).append(':').append(o.vdepl).append(':').append(o.life).append(':').append(o.skin).append(':').append(o.name).append(':')
							.append(o.corpseX).append(':').append(o.corpseY).append(':').append(o.armorId);
				return sb.toString();
			}
			case "DISCONNECT":
				if (c != null) clients.remove(c.id);
				return "BYE";
			}
			if (c == null) return "ERR";
			switch (t[0]) {
			case "SPAWN": {
				int[] sp = spawns.get(spawnCursor++ % spawns.size());
				c.zone = clamp(sp[1] - 8, 0, Math.max(0, width - 16));
				c.vzone = clamp(sp[2] - 5, 0, Math.max(0, height - 10));
				c.x = (sp[1] - c.zone) * 20;
				c.y = (sp[2] - c.vzone) * 20;
				c.depl = c.vdepl = 0;
				c.life = 100;
				c.positioned = true;
				return sp[0] + ":" + sp[1] + ":" + sp[2] + ":" + c.zone + ":" + c.vzone;
			}
			case "R": {
				int money = c.money;
				c.money = 0;
				return c.life + ":" + money;
			}
			case "H":
				if (c.life > 0) c.life = clamp(Integer.parseInt(t[2]), 0, 100);
				return "OK";
			case "P": // life (t[9]) is the client's stale value and tp (t[10]) is local: both ignored
				c.x = Integer.parseInt(t[2]); c.y = Integer.parseInt(t[3]);
				c.zone = Integer.parseInt(t[4]); c.vzone = Integer.parseInt(t[5]);
				c.dir = Integer.parseInt(t[6]);
				c.depl = Integer.parseInt(t[7]); c.vdepl = Integer.parseInt(t[8]);
				c.armorId = Integer.parseInt(t[11]); c.crit = Integer.parseInt(t[12]);
				c.positioned = true;
				return "OK";
			case "I":
				c.skin = clean(t[2], "0");
				c.name = clean(line.substring(t[0].length() + t[1].length() + t[2].length() + 3), "Player" + c.id);
				return "OK";
			}
		} catch (RuntimeException e) {
			return "ERR";
		}
		return "ERR";
	}

	static int clamp(int v, int min, int max) {
		return Math.max(min, Math.min(max, v));
	}

	/** Fields may hold no separator and no newline, and may not be empty. */
	static String clean(String s, String dflt) {
		s = s.replaceAll("[:!\r\n]", "_").trim();
		return s.isEmpty() ? dflt : s;
	}

	String options() {
		StringBuilder sb = new StringBuilder();
		long now = System.currentTimeMillis();
		for (int[] p : pickups) {
			Long until = takenUntil.get(p[0]);
			if (until == null || until <= now)
				sb.append(sb.length() > 0 ? "!" : "").append(p[0]).append(':').append(p[1]).append(':').append(p[2]).append(':').append(p[3]).append(':').append(p[4]);
		}
		return sb.toString();
	}

	String addShot(String[] t) {
		if (t.length < 17 || t[16].isEmpty()) return "ERR";
		Shot s = new Shot();
		for (int i = 0; i < 15; i++) s.f[i] = Integer.parseInt(t[i + 1]);
		s.owner = clean(t[16], "0");
		shots.add(s);
		return "OK";
	}

	String shots() {
		StringBuilder sb = new StringBuilder();
		for (Shot s : shots) {
			if (sb.length() > 0) sb.append('!');
			for (int v : s.f) sb.append(v).append(':');
			sb.append(s.owner);
		}
		return sb.toString();
	}

	/** Runs the ticks due since the last call (at most 100); with no shot there is nothing to move. */
	void tick() {
		long now = System.currentTimeMillis();
		int due = (int) Math.min(100, (now - lastTick) / TICK_MS);
		lastTick = due == 100 || shots.isEmpty() ? now : lastTick + due * TICK_MS;
		for (int i = 0; i < due && !shots.isEmpty(); i++) step();
	}

	/** One game frame: each axis moves once every delay+1 frames, then the shot may hit or end. */
	void step() {
		for (Iterator<Shot> it = shots.iterator(); it.hasNext();) {
			Shot s = it.next();
			int[] f = s.f;
			boolean melee = f[8] == 1;
			if (s.age % (f[6] + 1) == 0) f[0] += f[4];
			if (s.age % (f[7] + 1) == 0) f[1] += f[5];
			s.age++;
			if (melee) f[14]++;
			boolean ended = melee ? f[14] > Math.max(1, f[13]) : s.age > SHOT_TTL || hitsWall(f);
			for (Client c : clients.values()) {
				if (ended || c.id.equals(s.owner) || c.life <= 0 || !c.positioned || s.hit.contains(c.id)) continue;
				int cx = c.worldX(), cy = c.worldY();
				if (f[0] < cx + 20 && cx < f[0] + f[2] && f[1] < cy + 20 && cy < f[1] + f[3]) {
					s.hit.add(c.id);
					hurt(c, f[10], s.owner);
					ended = !melee;
				}
			}
			if (ended) it.remove();
		}
	}

	boolean hitsWall(int[] f) {
		int col = Math.floorDiv(f[0] + f[2] / 2, 20), row = Math.floorDiv(f[1] + f[3] / 2, 20);
		return col < 0 || row < 0 || col >= width || row >= height || wall[col][row];
	}

	/** Damage as the single-player game rolls it; a kill leaves a corpse, frags and pays the shooter. */
	void hurt(Client victim, int weaponId, String ownerId) {
		Client owner = clients.get(ownerId);
		int[] d = damage.get(weaponId);
		int dmg = d == null ? DEFAULT_DAMAGE : d[0] + (int) ((d[1] - d[0] + 1) * Math.random());
		if (owner != null && Math.random() * 100 > 85 - owner.crit) dmg = (int) (dmg * 1.5);
		victim.life = Math.max(0, victim.life - dmg);
		if (victim.life == 0) {
			victim.corpseX = Math.max(1, victim.worldX());
			victim.corpseY = Math.max(1, victim.worldY());
			if (owner != null) {
				owner.frags++;
				owner.money += FRAG_MONEY;
			}
		}
	}

	public static void main(String[] args) throws IOException {
		int port = 6464;
		String map = "WestSideMultiplayer", announce = null, usage = "usage: TarmakMultiServer [-port N] [-map ZONE] [-announce OWNER]";
		if (args.length % 2 != 0) throw new IllegalArgumentException(usage);
		for (int i = 0; i < args.length; i += 2) {
			if (args[i].equals("-port")) port = Integer.parseInt(args[i + 1]);
			else if (args[i].equals("-map")) map = args[i + 1];
			else if (args[i].equals("-announce")) announce = args[i + 1];
			else throw new IllegalArgumentException(usage);
		}
		TarmakMultiServer server = new TarmakMultiServer(port, map);
		if (announce != null) {
			TarmakMultiBroadcastServerThread announcer = new TarmakMultiBroadcastServerThread();
			announcer.setOwner(clean(announce, "owner"));
			announcer.setDaemon(true);
			announcer.start();
		}
		System.out.println("TarmakMultiServer: map " + server.mapName + " (" + server.mapXml + ", " + server.width + "x" + server.height + ", "
				+ server.spawns.size() + " spawns, " + server.pickups.size() + " pickups) on port " + server.getPort());
		server.run();
	}
}
