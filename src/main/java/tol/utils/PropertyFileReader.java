/*
 * Loads key=value lines from a text file into a map plus an ordered key list, then answers lookups
 * from them.
 */
package tol.utils;

import java.io.FileReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.StringTokenizer;

public class PropertyFileReader {

	HashMap properties = new HashMap();
	ArrayList keys = new ArrayList();
	
	/**
	 * Reads the whole file in 1024-char chunks, drops carriage returns and splits on newlines,
	 * with StringTokenizer skipping blank lines. The key is the text before the first '=' and the
	 * value is everything after it, untrimmed, so "a=b=c" gives key "a" and value "b=c". A line
	 * without '=' makes substring throw and is skipped. A repeated key keeps its last value but
	 * appears twice in keys, and repeated calls add to the same map. Any other error is logged,
	 * and whatever was parsed stays.
	 */
	public void read(String fileName){
		FileReader fr = null;
		try {
			fr = new FileReader(fileName);
			char [] buffer = new char[1024];
			int readBytes = fr.read(buffer);
			StringBuffer fileSB = new StringBuffer();
			while (readBytes != -1) {
				fileSB.append(new String(buffer,0, readBytes));
				readBytes = fr.read(buffer);
			}
			String file = fileSB.toString().replaceAll("\\r","");
			StringTokenizer sk = new StringTokenizer(file,"\n");
			while (sk.hasMoreTokens()) {
				String line = sk.nextToken();
				try {
					String key = line.substring(0,line.indexOf("="));
					String value = line.substring(line.indexOf("=")+1,line.length());
					properties.put(key, value);
					keys.add(key);
				} catch (StringIndexOutOfBoundsException sioobe) {}
			}
		}
		catch (Exception e) {
			TarmakLogger.getHandle().log("Error while reading  "+fileName+":"+e.getMessage(), TarmakLogger.IMPORTANT);
		}
		finally {
			if (fr != null) {
				try {fr.close();} catch (Exception e) {}
			}
		}
	}
	
	/**
	 * Returns a marker text instead of null for a missing key, while getProperty returns null.
	 */
	public String getPropertyString (String key) {
		String s =  (String)properties.get(key);
		if (s == null)
			s = "NOT FOUND!";
		return s;
	}

	public String getProperty(String key) {
		return (String)properties.get(key);		
	}

	public ArrayList getKeys() {
		return keys;	
	}
}
