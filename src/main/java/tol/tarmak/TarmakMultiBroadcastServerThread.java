package tol.tarmak;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.MulticastSocket;
import java.net.NetworkInterface;
import java.util.Enumeration;

public class TarmakMultiBroadcastServerThread extends Thread {

	MulticastSocket mcs = null;
	DatagramPacket pack = null;
	String serverName = "Tarmak Multiplayer Server";
	String owner = "";

	public String getOwner() {
		return this.owner;
	}

	public void setOwner(String owner) {
		this.owner = owner;
	}

	public String getServerName() {
		return this.serverName;
	}

	public void setServerName(String serverName) {
		this.serverName = serverName;
	}

	public void run() {

		System.out.println("Tarmak Broadcast Server launched");

		// Builds the announcement packet: localAddr:serverName:owner
		try {
			// The socket is bound to the same port 6465 that the announcements are sent to.
			mcs = new MulticastSocket(6465);
			InetAddress localaddr = InetAddress.getLocalHost();
			// A host name that resolves to the loopback address would send remote clients to
			// themselves: the first IPv4 address of another network interface is announced then.
			for (Enumeration nis = NetworkInterface.getNetworkInterfaces(); localaddr.isLoopbackAddress() && nis.hasMoreElements();) {
				for (Enumeration addrs = ((NetworkInterface) nis.nextElement()).getInetAddresses(); localaddr.isLoopbackAddress() && addrs.hasMoreElements();) {
					InetAddress addr = (InetAddress) addrs.nextElement();
					if (addr instanceof Inet4Address && !addr.isLoopbackAddress()) localaddr = addr;
				}
			}
			// A colon inside serverName or owner gives more than three colon-separated fields.
			String message = localaddr.getHostAddress() + ":" + this.serverName + ":" + this.owner;
			System.out.println("Tarmak Broadcast Server Message To Send:" + message);
			pack = new DatagramPacket(message.getBytes(), message.getBytes().length, InetAddress.getByName("225.4.5.6"), 6465);

		} catch (IOException ioe) {
			ioe.printStackTrace();
			return;
		}

		// Announces the server every 5 seconds
		while (true) {

			try {
				// A time-to-live of 1 keeps each datagram within the local subnet.
				mcs.send(pack, (byte) 1);
			} catch (IOException ioe) {
				// A failed send is only printed, and the loop goes on announcing.
				ioe.printStackTrace();
			}
			try {
				Thread.sleep(5000);
			} catch (InterruptedException ie) {
			}

		}
	}
}
