/*
 * Builds a summary of each of five save slots at construction by parsing the XML files slot0.sav
 * to slot4.sav in the save folder. For each slot it reads attributes of the root Save element, the
 * Player element's level and money, and the inventory weapon marked current, which it looks up
 * through WeaponManager to pick a look type. Any failure while reading a slot leaves that slot
 * inactive. The single instance from getHandle then serves the stored SaveSlot objects by index.
 */
package tol.utils;

import java.io.FileInputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Reads the save files and keeps a summary of each save slot.
 */
public class SaveManager    {

    /**
     * Created on the first getHandle call, so all five files are read once at that moment and
     * never reread.
     */
    private static SaveManager handle=null;
    /**
     * Fixed at five entries to match the constructor's loop bound, so 0 to 4 are the only valid
     * slot numbers.
     */
    SaveSlot[] saveSlots=new SaveSlot[5];
    
    private SaveManager ()  {
            
        TarmakLogger.getHandle().log("Loading game slots ...");

        for (int slNum=0;slNum<5;slNum++) {
            // The slot object is created before the try block, so every entry is non-null even
            // when its file is missing or broken.
            saveSlots[slNum]=new SaveSlot();
            FileInputStream fis=null;
            
            try {
            
                fis=new FileInputStream("save/slot"+slNum+".sav");
                DocumentBuilderFactory dbf=DocumentBuilderFactory.newInstance();
                // These two standard SAX features turn off external general and parameter
                // entities, and the next call keeps entity references unexpanded while the file is
                // parsed.
                dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
                dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                dbf.setExpandEntityReferences(false);
                Document doc=dbf.newDocumentBuilder().parse(fis);
                                
                // Set as soon as parsing succeeds; a later exception, such as a non-numeric
                // attribute, still reaches the catch and turns the slot back to inactive.
                saveSlots[slNum].setActive(true);
                
                TarmakLogger.getHandle().log("Game "+slNum+" active");

                // These are the document's top-level nodes, so only a Save element at the root is
                // read; its name is matched ignoring case, unlike the child names below.
                NodeList rootChilds=doc.getChildNodes();
                
                for (int i=0;i<rootChilds.getLength();i++)   {
                    
                    Node n=rootChilds.item(i);
                                        
                    if (n.getNodeName().equalsIgnoreCase("Save")) {
                                                
                        // Each attribute is optional: a missing one keeps the SaveSlot default,
                        // while a present but malformed number throws and marks the whole slot
                        // inactive.
                        if (n.getAttributes().getNamedItem("currentLevelName")!=null)  {
                            saveSlots[slNum].setZone(n.getAttributes().getNamedItem("currentLevelName").getNodeValue());
                        }
                        
                        if (n.getAttributes().getNamedItem("currentLevelShowName")!=null)  {
                            saveSlots[slNum].setZoneScreen(n.getAttributes().getNamedItem("currentLevelShowName").getNodeValue());
                        }                                                
                        
                        if (n.getAttributes().getNamedItem("date")!=null)  {
                            saveSlots[slNum].setDate(n.getAttributes().getNamedItem("date").getNodeValue());
                        }
                        
                        if (n.getAttributes().getNamedItem("totalTimeInGame")!=null)  {
                            saveSlots[slNum].setTotalTimeInGame(Long.parseLong(n.getAttributes().getNamedItem("totalTimeInGame").getNodeValue()));
                        }
                        
                        if (n.getAttributes().getNamedItem("gameMode")!=null)  {
                            saveSlots[slNum].setGameMode(Integer.parseInt(n.getAttributes().getNamedItem("gameMode").getNodeValue()));
                        }                                            
                        
                        NodeList elementChilds=n.getChildNodes();
                        
                        for (int k=0;k<elementChilds.getLength();k++)   {
                            
                            Node cCol=elementChilds.item(k);
                            
                            // Player, Inventory and Object are matched case-sensitively; if
                            // several Player elements exist, the last one's level and money win.
                            if (cCol.getNodeName().equals("Player")) {
                                
                                if (cCol.getAttributes().getNamedItem("level")!=null)
                                    saveSlots[slNum].setLevel(Integer.parseInt(cCol.getAttributes().getNamedItem("level").getNodeValue()));
                                if (cCol.getAttributes().getNamedItem("money")!=null)
                                    saveSlots[slNum].setMoney(Integer.parseInt(cCol.getAttributes().getNamedItem("money").getNodeValue()));
                                    
                                NodeList colChilds=cCol.getChildNodes();
     
                                Node n2=null;
                                
                                for (int j=0;j<colChilds.getLength();j++)   {
                                    
                                    n2=colChilds.item(j);
                                    
                                    if (n2.getNodeName().equals("Inventory")) {
                                        
                                        NodeList colChildsInventory=n2.getChildNodes();
                                        Node n3=null;
                                        
                                        for (int l=0;l<colChildsInventory.getLength();l++)  {
                                            
                                            n3=colChildsInventory.item(l);
                                            
                                            if (n3.getNodeName().equals("Object")) {
                                    
                                                // objectType is required on every Object: without it
                                                // getNamedItem returns null, the call throws, and
                                                // the slot becomes inactive.
                                                int objectType=Integer.parseInt(n3.getAttributes().getNamedItem("objectType").getNodeValue());
                                                
                                                // Object type 1 is a weapon
                                                if (objectType==1)  {
                                                    
                                                    // Only the presence of the current attribute is
                                                    // tested, not its value; if several weapons carry
                                                    // it, the last one decides the look type. The id
                                                    // attribute is then required.
                                                    if (n3.getAttributes().getNamedItem("current")!=null)  {
                                                    
                                                        Weapon tmpWeapon=WeaponManager.getHandle().getWeapon(Integer.parseInt(n3.getAttributes().getNamedItem("id").getNodeValue()));
                                                        
                                                        // Map the current weapon type to the player's look type
                                                        if (tmpWeapon==null) {
                                                            saveSlots[slNum].setLookType(0);
                                                        } else {
                                                            // Corpse gives 1, gun 2, shotgun 3, and SMG, assault
                                                            // and lazer all give 4; any other type leaves the
                                                            // look type as it was, 0 by default or a value set
                                                            // by an earlier current weapon.
                                                            if (tmpWeapon.getType()==Weapon.TYPE_CORPSE)
                                                                saveSlots[slNum].setLookType(1);
                                                            if (tmpWeapon.getType()==Weapon.TYPE_GUN)
                                                                saveSlots[slNum].setLookType(2);
                                                            if (tmpWeapon.getType()==Weapon.TYPE_SHOTGUN)
                                                                saveSlots[slNum].setLookType(3);
                                                            if (tmpWeapon.getType()==Weapon.TYPE_SMG   
                                                             || tmpWeapon.getType()==Weapon.TYPE_ASSAULT)
                                                                saveSlots[slNum].setLookType(4);
                                                            if (tmpWeapon.getType()==Weapon.TYPE_LAZER)
                                                                saveSlots[slNum].setLookType(4);
                                                        }
                                                    }
                                                    
                                                }
                                                    
                                            }
                                            
                                        }
                                        
                                    }
                                    
                                }                                    
                                
                            }
                        
                        }
                        
                    }
                    
                }
                
            } catch (Exception ex) {
                // Any exception in this slot, from a missing file to a bad number, lands here, and
                // the loop still goes on to read the remaining slots.
                TarmakLogger.getHandle().log("Game "+slNum+" inactive");
                saveSlots[slNum].setActive(false);    // If the file could not be read, this save slot is not active.
            } finally {
                // fis stays null when the file could not be opened, so only an opened stream is
                // closed, and a failure while closing is ignored.
                if (fis!=null) {
                    try {fis.close();} catch (Exception e) {}
                }
            }
            
        }

    }    
    
    /**
     * Returns the shared instance, building it and reading all save files on the first call.
     */
    public static SaveManager getHandle()   {

        if (handle==null)    {
            handle=new SaveManager();
        }    
        
        return (handle);
        
    }    

    /**
     * slotNum must be 0 to 4; other values throw ArrayIndexOutOfBoundsException. The stored object
     * itself is returned, so changes to it are seen by later callers.
     */
    public SaveSlot getSlot(int slotNum) {
        return saveSlots[slotNum];
    }
    
}
