package tol.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * This unitity class will extract out all info dialogs from zones
 * it will replace them with an object name INFO_OBJECTX where x is a number
 * and the thing scope will have a output  
 * 
 *  INFO_OBJECTX=text to show in scope
 *  
 *  The modified zones will have a .tmp thing after the zone.
 * 
 *
 */
public class TextInfoExtractor {

	/**
	 * Maps each generated id to the text it replaced. It is a HashMap, so the output file lists
	 * entries in no particular id order.
	 */
	HashMap textExtraction = new HashMap();
	
	//width and height of zones
    int zoneWidth;
    int zoneHeight;
		
	/**
	 * The returned handle is not kept; extract fetches it again on every use.
	 */
	public TextInfoExtractor()
	{
		//TODO remove this and the heap needed
	GameZoneHandler.getHandle();
	}
	
	/**
	 * Processes every zone in turn. A failure in one zone is logged and skipped, and the output
	 * file is still written from the zones that succeeded.
	 */
	public void extract()
	{
		for(int i = 0; i < GameZoneHandler.getHandle().getZonesNames().size(); i++)
		{
		
		String zoneName = GameZoneHandler.getHandle().getZonesNames().get(i);
		
		System.out.println("Zone Name Found :" + zoneName);
		
		String zoneFileName = GameZoneHandler.getHandle().getFileName(zoneName);
		
		System.out.println("File Zone Name :" + zoneFileName);
		
		//lets pull in this zone file	
		HashMap before = (HashMap) textExtraction.clone();
									   
		try
		{
		    //use the file name to load in our zone file
		    loadZoneInfoObjects(zoneFileName);
		}
		catch(Exception e)
		{
		System.out.println("Error loading zone: " + e);	
		// the ids of a zone left without its .tmp file are not listed
		textExtraction = before;
		}
		}
		generateOutputFile();	
	}
	
	/**
	 * Writes one id=text line per entry to textExtraction.txt in the working directory, replacing
	 * any earlier file. The text is encoded with the platform default charset.
	 */
	public void generateOutputFile()
	{
	try
	{	
	Iterator it = textExtraction.entrySet().iterator();
	int counter = 0;
	File f = new File("textExtraction.txt");
	FileOutputStream os = new FileOutputStream(f);  
	while(it.hasNext())
	{
		Map.Entry e = (Map.Entry) it.next();
		System.out.println(e.getKey() + "=" + e.getValue());		
		String line = e.getKey() + "=" + e.getValue() + "\n";
		os.write(line.getBytes());
		counter++;  
	}
	os.flush();
	os.close();
	
	// counter counts map entries and each generated id is a fresh key, so the two numbers printed
	// here always agree.
	System.out.println("Items found:" + counter + " normal:" + INFO_OBJECT_COUNTER);
	}
	catch(Exception e)
	{
	System.out.println("ERROR GENERATING OUTPUT:" + e.getMessage());	
	e.printStackTrace();
	}
	}
	
	/**
	 * Suffix for the next generated id. It is shared by all zones and never reset, so ids stay
	 * unique across one run: for example INFO_OBJECT0 and INFO_OBJECT1 in the first zone, then
	 * INFO_OBJECT2 in the next.
	 */
	int INFO_OBJECT_COUNTER = 0;
	
	
	/**
	 * The file is opened twice. The raw text is kept so the edit keeps the file's layout apart
	 * from the replaced values, while the DOM parse only locates the infoObject attributes. Any
	 * exception leaves this zone without a .tmp file.
	 */
	public void loadZoneInfoObjects(String zoneFileName) throws Exception
	{
		//load file as xml
	
		   //open file with inputstream
		   FileInputStream fis = new FileInputStream("zones/" + zoneFileName);
		   FileReader fr = new FileReader("zones/" + zoneFileName);
		   
		   char buffer[] = new char[1024];
	   
		   int readBytes = fr.read(buffer);
	   //read out data into simple text
	   
           StringBuffer fileSB = new StringBuffer();
		   
		   while(readBytes != -1)
		   {			   
			   fileSB.append(buffer,0,readBytes);
	           readBytes = fr.read(buffer); 
		   }
		   fr.close();
		   
		   boolean needSave = false;
		   
		   
		   
		   //parse xml to make sure we ge all good info
		   //external entities and DTDs are not loaded
		        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		        // setFeature throws if the parser does not support one of these features, which
		        // aborts this zone before anything is parsed.
		        factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		        factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		        factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		        Document doc = 
		            factory.
		                newDocumentBuilder().
		                    parse(fis);
		    

		        NodeList rootChilds = doc.getChildNodes();
		        
		        for(int i = 0; i < rootChilds.getLength(); i++)
		        {
		            Node n = rootChilds.item(i);
		            // The zone element is matched ignoring case, while column and zonecell must
		            // match exactly.
		            if(n.getNodeName().equalsIgnoreCase("zone"))
		            {
		               
		                //this is the zone node level
		                //grab out the width and height of the zone
		            	zoneWidth = Integer.parseInt(n.getAttributes().getNamedItem("width").getNodeValue());
		            	zoneHeight = Integer.parseInt(n.getAttributes().getNamedItem("height").getNodeValue());
		                
		                int widthCounter =0;
		                int heightCounter = 0;
		                		                
		                //TODO: drop the use of columns, there isnt really any reason to have them
		                
		                //loop up the columns and cells to load out the info about the cells
		                widthCounter = 0;            
		                NodeList elementChilds = n.getChildNodes();
		                
		                
		                for(int k = 0; k < elementChilds.getLength(); k++)
		                {
		                    Node cCol = elementChilds.item(k);
		                    if(cCol.getNodeName().equals("column"))
		                    {
		                   	    heightCounter = 0;
		                    	
		                        //loop up the cells and palces them in the array
		                        NodeList colChilds = cCol.getChildNodes();
		                        for(int j = 0; j < colChilds.getLength(); j++)
		                        {
		                    	    Node n2 = colChilds.item(j);
		                    	    if(n2.getNodeName().equals("zonecell"))
		                            {
		                        	    TarmakZoneCell tz = new TarmakZoneCell();
		                        	    		                        	    
		                        	    //look for a infoObject attribute
		                        	    if(n2.getAttributes().getNamedItem("infoObject") != null)
		                        	    {
		                        	    	String actionInfoObject = n2.getAttributes().getNamedItem("infoObject").getNodeValue();
		                        	    	
		                        	    	// Values that already start with INFO_OBJECT are left
		                        	    	// alone, so running the tool over converted zones does
		                        	    	// not extract the ids themselves.
		                        	    	if(!actionInfoObject.startsWith("INFO_OBJECT"))
		                        	    	{
		                        	    	
		                        	    		System.out.println("Found info object:" + actionInfoObject + ":");		                        	    		
		                        	    		
		                        	    		//get a Info object id
		                        	    		String id = "INFO_OBJECT" + INFO_OBJECT_COUNTER++;
		                        	    		
		                        	    		
		                        	    		textExtraction.put(id,actionInfoObject);
		                        	    		
		                        	    		//now we need to replace the data item to match the id
		                        	    		String attribute = "infoObject=\"" + TarmakZoneCell.escape(actionInfoObject) + "\"";
		                        	    		int startIndex = fileSB.indexOf(attribute);
		                        	    		// The attribute is searched as the Editor writes it,
		                        	    		// escapes included, so the same text elsewhere stays.
		                        	    		// The first occurrence is replaced each time: the cells
		                        	    		// before this one are already done. Example:
		                        	    		// infoObject="Hello" becomes infoObject="INFO_OBJECT0".
		                        	    		fileSB = fileSB.replace(startIndex,startIndex + attribute.length(),"infoObject=\"" + id + "\"");
		                        	    		
		                        	    		needSave = true;
		                        	    		
		                        	    	}
		                        	    }
		                        	    
		                        	    
		                        	    heightCounter = heightCounter + 1;
		                            }
		                        }
		                	widthCounter = widthCounter + 1;
		                    }
		                }
		            }
		        }
		        fis.close();
		        
		        //if the file is modified, save it to a .tmp file 
		        
		        if(needSave)
		        {
		        // The original zone file is never changed. The edited copy goes beside it with
		        // .tmp appended, and is written only when at least one value was replaced.
		        FileWriter fw = new FileWriter("zones/" + zoneFileName + ".tmp");
		        
		        fw.write(fileSB.toString());
		        
		        fw.flush();
		        
		        fw.close();
		        }
		    
		}
	
	public static void main(String args[])
	{
		//create TOLTextInfo and start the extract
		TextInfoExtractor tie = new TextInfoExtractor();
		
		tie.extract();
	}
}
