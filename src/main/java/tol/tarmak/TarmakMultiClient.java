/*
 * Talks to a game server over one TCP socket using one-line text commands. The server address
 * either comes from the first field of a colon-separated multicast announcement or is set
 * directly. initialize must run first: it connects, retrying until it succeeds, and fetches the
 * map. register then stores the id that most later commands carry as their second field. Each
 * request method writes one line through TarmakMultiLib and then reads exactly one reply line,
 * even when the reply is ignored, which keeps requests and replies paired on the shared socket.
 * Multi-record replies separate records with "!" and fields with ":".
 */
package tol.tarmak;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.MulticastSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.StringTokenizer;

import sdljava.video.SDLRect;

import tol.utils.CollisionElement;
import tol.utils.MovingObjets;
import tol.utils.MultiPlayerPosition;
import tol.utils.MultiplayerOption;
import tol.utils.TarmakLogger;

public class TarmakMultiClient {
	/**
	 * Defaults; serverIp is replaced by setConnectionInfo or findConnectionInfo before initialize
	 * connects, while the port stays fixed.
	 */
	String serverIp = "127.0.0.1";
	int serverPort = 6464;
	/**
	 * The map fields keep these defaults until getMapFromServer overwrites all three.
	 */
	String map = "WestSideMultiplayer";
	String mapXml = "";
	boolean outdoor = false;
	/**
	 * Stays empty until register, so a command sent earlier carries an empty id, for example "E:".
	 */
	String clientId = "";
	
	public void setConnectionInfo(String ip) {
		this.serverIp = ip;
	}
	
	public void findConnectionInfo() {
		MulticastSocket s = null;
		try {
			s = new MulticastSocket(6465);
		    s.joinGroup(InetAddress.getByName("225.4.5.6"));
		    byte[] buf = new byte[1024];
		    DatagramPacket pack = new DatagramPacket(buf, buf.length);
		    s.receive(pack);
		    // Only the received length is decoded, using the platform default charset; a datagram
		    // longer than the 1024-byte buffer is cut off.
		    String receiveAnswer = new String(pack.getData(), 0, pack.getLength());
		    StringTokenizer sk = new StringTokenizer(receiveAnswer, ":");
		    String receivedAddress = sk.nextToken();
		    String receivedServerName = sk.nextToken();
		    String receivedOwner = sk.nextToken();
		    System.out.println("Address received :" + receivedAddress + " for server " + receivedServerName + " created by " + receivedOwner);
		    serverIp = receivedAddress;
		    s.leaveGroup(InetAddress.getByName("225.4.5.6"));
		    s.close();
		}catch(IOException ioe) {
			ioe.printStackTrace();
		}finally {
			// Also covers the exception path; closing an already closed socket has no effect, so
			// the earlier close is harmless.
			if (s != null) s.close();
		}
	    
	    
	}
	
	/**
	 * Blocks until a TCP connection succeeds; the map is fetched only after a "PONG", and an
	 * IOException from fetching it propagates to the caller.
	 */
	public boolean initialize() throws IOException {
		connectionSocket = getConnectionSocket();
		if(ping()) {
			getMapFromServer();
			return true;
		}
		
		return false;	
	}
	
	/**
	 * Any reply other than exactly "PONG", or an IOException while writing or reading, gives
	 * false.
	 */
	public boolean ping() {
		try {
			TarmakLogger.getHandle().log("Pinging Server");
			TarmakMultiLib.getHandle().writeToSocket("PING", connectionSocket);
			response = TarmakMultiLib.getHandle().readFromSocket(connectionSocket);
			
			if(response.equals("PONG")) {
				return true;
			}
		}catch(IOException ioe) {
			ioe.printStackTrace();
		}
		return false;
	}
	
	/**
	 * Expects "name:xml:outdoor"; outdoor becomes true only for the exact text "true".
	 * StringTokenizer skips empty fields, so an empty name or xml shifts the later fields left.
	 */
	public void getMapFromServer() throws IOException {
		TarmakLogger.getHandle().log("Retrieving Map From Server");
		TarmakMultiLib.getHandle().writeToSocket("MAP", connectionSocket);
		response = TarmakMultiLib.getHandle().readFromSocket(connectionSocket);
		TarmakLogger.getHandle().log("Response From Map:" + response);
		StringTokenizer sk = new StringTokenizer(response, ":");
		map = sk.nextToken();
		mapXml = sk.nextToken();
		outdoor = sk.nextToken().equals("true");
		
		TarmakLogger.getHandle().log("Map:" + map + "  MapXml:" + mapXml + "  Outdoor:" + outdoor);
	}
	
	public void register(String mobTypeId) throws IOException {
		TarmakLogger.getHandle().log("Registering");
		TarmakMultiLib.getHandle().writeToSocket("REGISTER:", connectionSocket);
		// The whole reply line becomes the id sent with later commands.
		clientId = TarmakMultiLib.getHandle().readFromSocket(connectionSocket);
		TarmakLogger.getHandle().log("Response From Map:" + clientId);
	}
	/**
	 * Expects five integers id:x:y:zone:verticalZone; for example "3:40:60:2:1" gives id 3, x 40,
	 * y 60, zone 2 and vertical zone 1. A non-numeric field throws NumberFormatException.
	 */
	public MultiPlayerPosition getSpawnPosition() throws IOException {
		TarmakLogger.getHandle().log("Retrieving Spawn Point");
		TarmakMultiLib.getHandle().writeToSocket("SPAWN:" + clientId, connectionSocket);
		response = TarmakMultiLib.getHandle().readFromSocket(connectionSocket);
		TarmakLogger.getHandle().log("Response From Map:" + response);
		StringTokenizer sk = new StringTokenizer(response, ":");
		MultiPlayerPosition spawnPos = new MultiPlayerPosition();
		spawnPos.setId(Integer.parseInt(sk.nextToken()));
		spawnPos.setPosX(Integer.parseInt(sk.nextToken()));
		spawnPos.setPosY(Integer.parseInt(sk.nextToken()));
		spawnPos.setCurrentZonePos(Integer.parseInt(sk.nextToken()));
		spawnPos.setCurrentVerticalZonePos(Integer.parseInt(sk.nextToken()));
	
		TarmakLogger.getHandle().log(spawnPos.toString());
		return spawnPos;
	}
	/**
	 * life and toAddMoney are overwritten by each synchronizeWithServer call, and callers read
	 * them through the getters.
	 */
	int life = 100;
	int toAddMoney = 0;
	/**
	 * Sends "R:<id>" and expects "life:money"; both integers replace the stored values.
	 */
	public void synchronizeWithServer() throws IOException {
		StringBuffer sb = new StringBuffer();
		sb.append("R:");
		sb.append(clientId);
		TarmakMultiLib.getHandle().writeToSocket(sb.toString(), connectionSocket);
		StringTokenizer sk = new StringTokenizer(TarmakMultiLib.getHandle().readFromSocket(connectionSocket), ":");
		life = Integer.parseInt(sk.nextToken());
		toAddMoney = Integer.parseInt(sk.nextToken());
	}
	public void warnHeal(int life) throws IOException {
		StringBuffer sb = new StringBuffer();
		sb.append("H:");
		sb.append(clientId);
		sb.append(":");
		sb.append(life);
		TarmakMultiLib.getHandle().writeToSocket(sb.toString(), connectionSocket);
		// The acknowledgement is read and discarded so the next request gets its own reply.
		TarmakMultiLib.getHandle().readFromSocket(connectionSocket);
	}
	/**
	 * Field order is fixed; for id 7, x 5, y 10, zones 3 and 0, direction 2, offsets 4 and 0, life
	 * 100, tp true, armor 0 and crit 0, it sends "P:7:5:10:3:0:2:4:0:100:1:0:0".
	 */
	public void notifyServerForPosition(int x,int y,int currentZonePos,int currentVerticalZonePos,int direction,int cdepl,int cverdepl, int life, boolean tp, int armorId, int critEffect) throws IOException{
		TarmakLogger.getHandle().log("Notifying server for position");
		StringBuffer sb = new StringBuffer();
		sb.append("P:");
		sb.append(clientId);
		sb.append(":");
		sb.append(x);
		sb.append(":");
		sb.append(y);
		sb.append(":");
		sb.append(currentZonePos);
		sb.append(":");
		sb.append(currentVerticalZonePos);
		sb.append(":");
		sb.append(direction);
		sb.append(":");
		sb.append(cdepl);
		sb.append(":");
		sb.append(cverdepl);
		sb.append(":");
		sb.append(life);
		sb.append(":");
		sb.append((tp?1:0));
		sb.append(":");
		sb.append(armorId);
		sb.append(":");
		sb.append(critEffect);
		TarmakMultiLib.getHandle().writeToSocket(sb.toString(), connectionSocket);
		TarmakMultiLib.getHandle().readFromSocket(connectionSocket);
	}
	/**
	 * skinid and name are inserted unescaped, so a colon inside either adds fields to the line.
	 */
	public void notifyServerInformation(String skinid, String name) throws IOException{
		TarmakLogger.getHandle().log("Notifying server for informations");
		StringBuffer sb = new StringBuffer();
		sb.append("I:");
		sb.append(clientId);
		sb.append(":");
		sb.append(skinid);
		sb.append(":");
		sb.append(name);
		TarmakMultiLib.getHandle().writeToSocket(sb.toString(), connectionSocket);
		TarmakMultiLib.getHandle().readFromSocket(connectionSocket);
	}


	/**
	 * Keys are "skin:x:y", so each corpse is appended to corpses once for the life of this client,
	 * and corpses only grows.
	 */
	HashMap alreadyKnownCorpses = new HashMap();
	ArrayList corpses = new ArrayList();
	/**
	 * Each "!"-separated record must carry all 14 fields in the order parsed below. The player's
	 * own record is left out of the returned list, but its corpse fields are still processed. endX
	 * and endY do not affect the result.
	 */
	public ArrayList getEnnemis(int startX, int endX, int startY, int endY, int playerDepl, int playerVerticalDepl) throws IOException {
		ArrayList ennemisOnScreen = new ArrayList();
		TarmakMultiLib.getHandle().writeToSocket("E:" + clientId, connectionSocket);
		response = TarmakMultiLib.getHandle().readFromSocket(connectionSocket);
		if (response == null || response.equals("")){
			return ennemisOnScreen;
		}
		
		StringTokenizer sk = new StringTokenizer(response, "!");
		while(sk.hasMoreTokens()) {
			String ennemiPosition = sk.nextToken();
			StringTokenizer sk2 = new StringTokenizer(ennemiPosition, ":");
			CollisionElement ce = new CollisionElement();
			MultiPlayerPosition ennemiPos = new MultiPlayerPosition();
			ennemiPos.setUserId(sk2.nextToken());
			ennemiPos.setX(Integer.parseInt(sk2.nextToken()));
			ennemiPos.setY(Integer.parseInt(sk2.nextToken()));
			ennemiPos.setCurrentZonePos(Integer.parseInt(sk2.nextToken()));
			ennemiPos.setCurrentVerticalZonePos(Integer.parseInt(sk2.nextToken()));
			ennemiPos.setDirection(Integer.parseInt(sk2.nextToken()));
			ennemiPos.setCurrentDepl(Integer.parseInt(sk2.nextToken()));
			ennemiPos.setCurrentVerticalDepl(Integer.parseInt(sk2.nextToken()));
			ennemiPos.setLife(Integer.parseInt(sk2.nextToken()));
			ennemiPos.setSkinId(sk2.nextToken());
			ennemiPos.setName(sk2.nextToken());
			ennemiPos.setCorpseX(Integer.parseInt(sk2.nextToken()));
			ennemiPos.setCorpseY(Integer.parseInt(sk2.nextToken()));
			ennemiPos.setArmorId(Integer.parseInt(sk2.nextToken()));
			
			
			if(!ennemiPos.getUserId().equals(clientId)) {
				// Screen position is the zone offset times 20, plus the in-zone coordinate, minus
				// the player's scroll, plus the enemy's own offset: zone 12, startX 10, x 5,
				// playerDepl 3 and currentDepl 2 give (2*20)+5-3+2 = 44.
				ce.setRect(new SDLRect(((ennemiPos.getCurrentZonePos()-startX) * 20) + (ennemiPos.getX()) - (playerDepl) + ennemiPos.getCurrentDepl(), ((ennemiPos.getCurrentVerticalZonePos()-startY) * 20) + (ennemiPos.getY()) - (playerVerticalDepl) + ennemiPos.getCurrentVerticalDepl(), 20, 20));
				ce.setDirection(ennemiPos.getDirection());
				ce.setLinkedObject(ennemiPos);
				ennemisOnScreen.add(ce);
			}

			// A corpse counts only when both coordinates are positive; zero on either axis means
			// no corpse.
			if(ennemiPos.getCorpseX() > 0 && ennemiPos.getCorpseY() > 0){
				Object isInCollection = alreadyKnownCorpses.get(ennemiPos.getSkinId() + ":" + ennemiPos.getCorpseX() + ":" + ennemiPos.getCorpseY());
				if(isInCollection == null){
					MultiplayerOption corpse = new MultiplayerOption();
					corpse.setX(ennemiPos.getCorpseX());
					corpse.setY(ennemiPos.getCorpseY());
					corpse.setSkin(ennemiPos.getSkinId());
					corpses.add(corpse);
					System.out.println("New corpse added");
					
					alreadyKnownCorpses.put(ennemiPos.getSkinId() + ":" + ennemiPos.getCorpseX() + ":" + ennemiPos.getCorpseY(), "OK");		
				}
			}
		}
		return ennemisOnScreen;
	}
	/**
	 * Each record adds a two-element list made of its first two fields; further fields are
	 * ignored, and a record with fewer than two throws NoSuchElementException.
	 */
	public ArrayList getStatistics() throws IOException {
		ArrayList statLines = new ArrayList();
		TarmakMultiLib.getHandle().writeToSocket("Z:" + clientId, connectionSocket);
		response = TarmakMultiLib.getHandle().readFromSocket(connectionSocket);
		if(response != null && !response.equals("")) {
			StringTokenizer sk = new StringTokenizer(response, "!");
			while(sk.hasMoreTokens()) {
				String statLine = sk.nextToken();
				StringTokenizer sk2 = new StringTokenizer(statLine, ":");
				ArrayList line = new ArrayList();
				line.add(sk2.nextToken());
				line.add(sk2.nextToken());
				statLines.add(line);
			}
			return statLines;
		}else{
			return statLines;
		}
	}
	/**
	 * Each "!" record is passed whole to MovingObjets to parse.
	 */
	public ArrayList getShots() throws IOException {
		ArrayList shots = new ArrayList();
		TarmakMultiLib.getHandle().writeToSocket("S:" + clientId, connectionSocket);
		response = TarmakMultiLib.getHandle().readFromSocket(connectionSocket);
		if(response != null && !response.equals("")) {
			StringTokenizer sk = new StringTokenizer(response, "!");
			while(sk.hasMoreTokens()) {
				shots.add(new MovingObjets(sk.nextToken()));
			}
			return shots;
		}else{
			return shots;
		}
	}
	/**
	 * Unlike most other commands, "O:" carries no client id; each record needs five integers
	 * id:x:y:type:subType.
	 */
	public ArrayList getOptions() throws IOException {
		ArrayList options = new ArrayList();
		TarmakMultiLib.getHandle().writeToSocket("O:", connectionSocket);
		response = TarmakMultiLib.getHandle().readFromSocket(connectionSocket);
		if(response != null && !response.equals("")) {
			StringTokenizer sk = new StringTokenizer(response, "!");
			while(sk.hasMoreTokens()) {
				StringTokenizer sk2 = new StringTokenizer(sk.nextToken(), ":");
				MultiplayerOption mo = new MultiplayerOption();
				mo.setId(Integer.parseInt(sk2.nextToken()));
				mo.setX(Integer.parseInt(sk2.nextToken()));
				mo.setY(Integer.parseInt(sk2.nextToken()));
				mo.setType(Integer.parseInt(sk2.nextToken()));
				mo.setSubType(Integer.parseInt(sk2.nextToken()));
				options.add(mo);
			}
			return options;
		}else{
			return options;
		}
	}
	public void hitOption(int optionId) throws IOException {
		TarmakMultiLib.getHandle().writeToSocket("HO:" + optionId, connectionSocket);
		// The reply is stored in response but not inspected.
		response = TarmakMultiLib.getHandle().readFromSocket(connectionSocket);
	}
	public void addShot(MovingObjets mo) throws IOException {
		TarmakMultiLib.getHandle().writeToSocket("SA:" + mo.toString(), connectionSocket);
		response = TarmakMultiLib.getHandle().readFromSocket(connectionSocket);
	}
	/**
	 * The socket is closed even when the write or the read throws.
	 */
	public void disconnect() throws IOException {
		try {
			TarmakMultiLib.getHandle().writeToSocket("DISCONNECT:" + clientId, connectionSocket);
			TarmakMultiLib.getHandle().readFromSocket(connectionSocket);
		} finally {
			connectionSocket.close();
		}
	}
	/**
	 * Set by initialize; every request method uses this one socket.
	 */
	Socket connectionSocket = null;
	/**
	 * Holds the latest reply; each request overwrites it.
	 */
	String response;
	Socket ret = null;
	// Retries until the server accepts the connection
	private Socket getConnectionSocket () {
		while (true) {
			try {
				// A failed attempt's exception is discarded and the loop retries at once with no
				// pause, so the method returns only a connected socket.
				ret = new Socket (serverIp, serverPort);
				break;
			}catch (IOException ioe) {
			}
		}
		return ret;
	}
	public String getMap() {
		return map;
	}
	public String getMapXml() {
		return mapXml;
	}
	
	/**
	 * Runs the handshake in order: discover (unless the server's address is the first argument),
	 * connect and fetch the map, then, once the server has answered the ping, register and ask for
	 * a spawn point. Debug logging is on, so each step and reply is printed (and appended to
	 * Tarmak.log).
	 */
	public static void main (String [] args) {
		TarmakLogger.getHandle().setDebug(true);
		TarmakMultiClient client = new TarmakMultiClient();
		if (args.length > 0) client.setConnectionInfo(args[0]); else
		client.findConnectionInfo();
		try {
			if (client.initialize()) {
				client.register("1");
				client.getSpawnPosition();
			}
		}catch(IOException ioe) {
			ioe.printStackTrace();
		}
		
	}
	
	public String getClientId() {
		return clientId;
	}
	public void setClientId(String clientId) {
		this.clientId = clientId;
	}
	public int getLife() {
		return life;
	}
	public void setLife(int life) {
		this.life = life;
	}
	public int getToAddMoney() {
		return toAddMoney;
	}
	public void setToAddMoney(int toAddMoney) {
		this.toAddMoney = toAddMoney;
	}
	/**
	 * Returns the live list, so the caller sees corpses added by later getEnnemis calls.
	 */
	public ArrayList getCorpses() {
		return corpses;
	}
	/**
	 * Replacing the list leaves alreadyKnownCorpses untouched, so corpses seen before are not
	 * added to the new list again.
	 */
	public void setCorpses(ArrayList corpses) {
		this.corpses = corpses;
	}
}
