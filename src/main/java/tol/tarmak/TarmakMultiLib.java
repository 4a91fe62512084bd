package tol.tarmak;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.Socket;
import java.util.HashMap;

/**
 * Shared helper for line-based exchanges. Every message is one line, so message text must not
 * contain a newline.
 */
public class TarmakMultiLib {
	private static TarmakMultiLib handle = null;
	private TarmakMultiLib() {
		
	}
	public static TarmakMultiLib getHandle(){
		if(handle==null) {
			handle = new TarmakMultiLib();
		}
		return handle;
	}

	/**
	 * Appends the newline the peer reads lines by, and flushes at once.
	 */
	public void writeToSocket (String message, Socket s) throws IOException {
		BufferedWriter bw = new BufferedWriter (new OutputStreamWriter (s.getOutputStream ()));
		bw.write (message + "\n");
		bw.flush ();
	}
	int readBytes = 0;
	byte [] buffer = new byte[1024];
	DataInputStream br;
	HashMap readers = new HashMap();
	/**
	 * Returns one line without its terminator, or null at end of stream. Each socket keeps its
	 * reader, so lines it has read ahead are returned by the next calls.
	 */
	public String readFromSocket (Socket s) throws IOException {
		BufferedReader br;
		synchronized (readers) {
			br = (BufferedReader) readers.get(s);
			if(br==null) {
				br = new BufferedReader (new InputStreamReader (s.getInputStream ()));
				readers.put(s, br);
			}
		}
		return br.readLine();
	}
}
