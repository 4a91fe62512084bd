/*
 * A single logger, created lazily, that appends timestamped lines to Tarmak.log in the working
 * folder and echoes them to the console. Entries of type IMPORTANT are always written, while DEBUG
 * entries, the default for the one-argument log, are written only while debug is switched on.
 * release closes the file, but later entries still print to the console because printing happens
 * before the file write.
 */
package tol.utils;

import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class TarmakLogger
{
	public static TarmakLogger handle = null;
	public final static int DEBUG = 1;
	public final static int IMPORTANT = 2;
	FileWriter fw;
	boolean isDebug = false;

	private TarmakLogger()
	{
		try
		{
		fw = new FileWriter("Tarmak.log",true);
		}
		catch (IOException e)
		{
			// Without the file (a read-only folder, say) entries go to the console only.
			e.printStackTrace();
		}
	}

	public static TarmakLogger getHandle()
	{
		if (handle == null)
		{
			handle = new TarmakLogger();
		}
		return handle;
	}

	public void log(String logString) {
		log(logString,DEBUG);
	}

	public void log(String logString, int type) {
		if(isDebug || type==IMPORTANT) {
			StringBuffer sb = new StringBuffer();
			sb.append(new SimpleDateFormat("dd/MM/yyyy hh:mm:ss").format(new Date()));
			sb.append(">");
			sb.append(logString);
			sb.append("\n\r");
			System.out.println(sb.toString());
			try
			{
				if (fw != null)
				{
					fw.write(sb.toString());
					// Each entry is flushed so the file holds it even if release is never called.
					fw.flush();
				}
			}
			catch (IOException ioe)
			{
				ioe.printStackTrace();
			}
		}
	}
	
	public void setDebug(boolean on) {
		isDebug = on;
	}

	public boolean switchDebug() {
		isDebug = !isDebug;
		return isDebug;
	}
	public void release()
	{
		try
		{
			if (fw != null)
				fw.close();
		}
		catch (IOException ioe)
		{
			ioe.printStackTrace();
		}
	}
}
