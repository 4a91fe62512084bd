/*
 * Tracks the progress of each quest as a public int field holding one of four status constants,
 * and turns that state into the player's quest log and a saved-game fragment. getCurrentQuests
 * walks a fixed series of conditions over these fields, plus a few inventory checks on the passed
 * Player, and collects one IdString per active log line. getQuestItemIcon is a standalone lookup
 * from an item name to an icon number. getSaveString writes every status field as a Quest element.
 * Both instance methods only read the status fields; anything that advances a quest assigns the
 * public fields directly.
 */
package tol.utils;

import java.util.ArrayList;

public class QuestManager {

    /**
     * Status values. Every quest field starts at UNKNOWN, and the code only ever compares them
     * with ==, so no order of progression between the four values is enforced here.
     */
    public static final int UNKNOWN=1;
    public static final int ON_GOING=2;
    public static final int DONE=3;
    /**
     * Only some quests are checked for this value in getCurrentQuests, each getting its own log
     * text separate from the ON_GOING one.
     */
    public static final int BEFORE_REWARD=4;

    //teleport trigger
    public int TELEPORT_KCLUB=UNKNOWN;

    /**
     * The TELEPORT_ and BOSS_ fields are never read by getCurrentQuests; in this class they are
     * only written out by getSaveString.
     */
    public int TELEPORT_LAB=UNKNOWN;
    public int TELEPORT_NOTORIOUS=UNKNOWN;
    public int TELEPORT_STRAWFORD=UNKNOWN;
    public int TELEPORT_CANDYMAN=UNKNOWN;
    public int TELEPORT_CARYARD=UNKNOWN;
    public int TELEPORT_WD=UNKNOWN;
    public int TELEPORT_FACTORY=UNKNOWN;
    public int TELEPORT_CLAN=UNKNOWN;
    public int TELEPORT_STRAWFORD0=UNKNOWN;
    public int BOSS_FACTORY=UNKNOWN;
    public int BOSS_NOTORIOUS=UNKNOWN;
    public int BOSS_CANDYMAN=UNKNOWN;

    //glassbox
    public int KILL_THE_RATS=UNKNOWN;
    /**
     * Each field below is checked on its own in getCurrentQuests, so a quest that the log expects
     * to see reach DONE must be set to DONE before any follow-up quest can appear.
     */
    public int KILL_THE_ZOMBIE=UNKNOWN;
    public int FIND_THE_K_CLUB=UNKNOWN;
    public int TALK_TO_MAGE=UNKNOWN;
    public int TALK_TO_BARMAN=UNKNOWN;
    public int FIND_THE_WEAPON=UNKNOWN;

    //nime quests
    public int FIND_BEGSBIE=UNKNOWN;
    public int FIND_THEJUNKIE=UNKNOWN;
    public int KILL_THE_WITNESS=UNKNOWN;

    //dope exchange

    public int DRUG_GET=UNKNOWN;
    public int DRUG_DELIVERY=UNKNOWN;

    //reporter

    public int SHADE_AFTER_LIST=UNKNOWN;

    //doc mission

    public int FIND_THE_NEUROTROPIN=UNKNOWN;
    public int FIND_DATAKID=UNKNOWN;
    public int FIND_CYBERDECK=UNKNOWN;
    public int ENTER_PETES=UNKNOWN;

    public int GET_THROWER=UNKNOWN;
    public int ENTER_MATRIX_DATA=UNKNOWN;

    public int ENTER_STRAWFORD=UNKNOWN;

    public int CRUSH_THE_CLAN=UNKNOWN;

    /**
     * OPEN_METRO_STATION and the three FIND_SKULLTULAS fields have no log entry in
     * getCurrentQuests and appear only in the saved output.
     */
    public int OPEN_METRO_STATION=UNKNOWN;

    public int FIND_SKULLTULAS=UNKNOWN;
    public int FIND_SKULLTULAS_2=UNKNOWN;
    public int FIND_SKULLTULAS_3=UNKNOWN;


    public int GREEDO_MISSION1=UNKNOWN;
    public int GREEDO_MISSION2=UNKNOWN;

    public int SUSHI_MISSION=UNKNOWN;
    public int FUSE_MISSION=UNKNOWN;

    public int STRAWFORD_GREEDO_NOTE=UNKNOWN;
    public int BEGSBIE_GREEDO=UNKNOWN;

    /**
     * Holds the list most recently returned by getCurrentQuests. It is replaced, not cleared, on
     * each call, so a list a caller already holds is not emptied by a later call.
     */
    ArrayList ret = new ArrayList();

    /**
     * Each if below is tested independently from top to bottom, so several entries can appear at
     * once, and their order in the list follows the order of the tests. Every entry pairs the
     * block id of the NPC to visit with the text found under a QUESTn key, plus a trailing number
     * from 1 to 5. The player is dereferenced only when SHADE_AFTER_LIST is DONE, ENTER_PETES is
     * ON_GOING or ENTER_STRAWFORD is ON_GOING, because && short-circuits. With every field still
     * UNKNOWN, no test passes and an empty list comes back without touching the player.
     */
    public ArrayList getCurrentQuests(Player player){
        // A fresh list per call keeps entries from earlier calls from piling up.
        ret = new ArrayList();

        if (KILL_THE_RATS==ON_GOING)
            ret.add(new IdString(NpcManager.getHandle().getNpcBlockId(NpcManager.CUTHROAD_RAT_GUY),NpcManager.getHandle().getText("QUEST1"),1));

        if (KILL_THE_ZOMBIE==ON_GOING)
            ret.add(new IdString(NpcManager.getHandle().getNpcBlockId(NpcManager.CUTHROAD_ZOMBIE_GUY),NpcManager.getHandle().getText("QUEST2"),1));

        if (FIND_THE_K_CLUB==ON_GOING)
            ret.add(new IdString(NpcManager.getHandle().getNpcBlockId(NpcManager.GUY_OUTSIDE_START),NpcManager.getHandle().getText("QUEST3"),1));

        // These two entries appear as soon as FIND_THE_K_CLUB is DONE, even before either talk
        // quest has started. With the mage DONE and the barman still UNKNOWN, only the QUEST5 line
        // shows.
        if ((TALK_TO_MAGE==UNKNOWN || TALK_TO_MAGE==ON_GOING) && FIND_THE_K_CLUB==DONE)
            ret.add(new IdString(NpcManager.getHandle().getNpcBlockId(NpcManager.MAGE),NpcManager.getHandle().getText("QUEST4"),1));

        if ((TALK_TO_BARMAN==UNKNOWN || TALK_TO_BARMAN==ON_GOING) && FIND_THE_K_CLUB==DONE)
            ret.add(new IdString(NpcManager.getHandle().getNpcBlockId(NpcManager.BARMAN),NpcManager.getHandle().getText("QUEST5"),1));

        // This offers the next step only while FIND_THE_WEAPON is still UNKNOWN. Once
        // FIND_THE_WEAPON becomes ON_GOING, this line drops out and QUEST7 takes its place.
        if (TALK_TO_BARMAN==DONE && TALK_TO_MAGE==DONE && FIND_THE_WEAPON ==UNKNOWN)
            ret.add(new IdString(NpcManager.getHandle().getNpcBlockId(NpcManager.SHADE),NpcManager.getHandle().getText("QUEST6"),1));

        if (FIND_THE_WEAPON ==ON_GOING)
            ret.add(new IdString(NpcManager.getHandle().getNpcBlockId(NpcManager.SHADE),NpcManager.getHandle().getText("QUEST7"),1));

        if (FIND_BEGSBIE==ON_GOING)
            ret.add(new IdString(NpcManager.getHandle().getNpcBlockId(NpcManager.SHADE),NpcManager.getHandle().getText("QUEST8"),1));

        if (FIND_THEJUNKIE==ON_GOING)
            ret.add(new IdString(NpcManager.getHandle().getNpcBlockId(NpcManager.BEGSBIE),NpcManager.getHandle().getText("QUEST9"),1));

        // One test covers both drug stages, so the QUEST10 line appears at most once even if both
        // fields are ON_GOING.
        if (DRUG_GET==ON_GOING || DRUG_DELIVERY==ON_GOING)
            ret.add(new IdString(NpcManager.getHandle().getNpcBlockId(NpcManager.ZIGGIE),NpcManager.getHandle().getText("QUEST10"),1));

        // Follows the hand-off pattern used through the rest of the method: a DONE quest combined
        // with an UNKNOWN successor shows an entry pointing at the next NPC. Here Begsbie shows
        // QUEST11, then QUEST12 while the witness quest is ON_GOING, then QUEST13 at
        // BEFORE_REWARD.
        if (DRUG_DELIVERY==DONE && KILL_THE_WITNESS==UNKNOWN)
            ret.add(new IdString(NpcManager.getHandle().getNpcBlockId(NpcManager.BEGSBIE),NpcManager.getHandle().getText("QUEST11"),1));

        if (KILL_THE_WITNESS==ON_GOING)
            ret.add(new IdString(NpcManager.getHandle().getNpcBlockId(NpcManager.BEGSBIE),NpcManager.getHandle().getText("QUEST12"),1));

        if (KILL_THE_WITNESS==BEFORE_REWARD)
            ret.add(new IdString(NpcManager.getHandle().getNpcBlockId(NpcManager.BEGSBIE),NpcManager.getHandle().getText("QUEST13"),1));

        // After KILL_THE_WITNESS is DONE, Shade holds the log through SHADE_AFTER_LIST's UNKNOWN,
        // ON_GOING and BEFORE_REWARD stages, with texts QUEST14 to QUEST16.
        if (KILL_THE_WITNESS==DONE && SHADE_AFTER_LIST==UNKNOWN)
            ret.add(new IdString(NpcManager.getHandle().getNpcBlockId(NpcManager.SHADE),NpcManager.getHandle().getText("QUEST14"),1));

        if (SHADE_AFTER_LIST==ON_GOING)
            ret.add(new IdString(NpcManager.getHandle().getNpcBlockId(NpcManager.SHADE),NpcManager.getHandle().getText("QUEST15"),1));

        if (SHADE_AFTER_LIST==BEFORE_REWARD)
            ret.add(new IdString(NpcManager.getHandle().getNpcBlockId(NpcManager.SHADE),NpcManager.getHandle().getText("QUEST16"),1));

        // This reuses the QUEST4 text and MAGE. It stays hidden while the player holds "Ram
        // Key", even if FIND_THE_NEUROTROPIN has not started.
        if (SHADE_AFTER_LIST==DONE &&!player.isObject("Ram Key") && FIND_THE_NEUROTROPIN ==UNKNOWN)
            ret.add(new IdString(NpcManager.getHandle().getNpcBlockId(NpcManager.MAGE),NpcManager.getHandle().getText("QUEST4"),1));

        // From here on the trailing number passed to IdString rises above 1, taking the values 2
        // to 5 in later entries.
        if (FIND_THE_NEUROTROPIN ==ON_GOING)
            ret.add(new IdString(NpcManager.getHandle().getNpcBlockId(NpcManager.MAGE),NpcManager.getHandle().getText("QUEST17"),2));

        if (FIND_THE_NEUROTROPIN ==BEFORE_REWARD)
            ret.add(new IdString(NpcManager.getHandle().getNpcBlockId(NpcManager.MAGE),NpcManager.getHandle().getText("QUEST18"),2));

        // The same hand-off chain continues through FIND_DATAKID and FIND_CYBERDECK. Shade gives
        // QUEST19 to QUEST22, and the datakid NPC gives QUEST23.
        if (FIND_THE_NEUROTROPIN ==DONE && FIND_DATAKID==UNKNOWN)
            ret.add(new IdString(NpcManager.getHandle().getNpcBlockId(NpcManager.SHADE),NpcManager.getHandle().getText("QUEST19"),2));

        if (FIND_DATAKID==ON_GOING)
            ret.add(new IdString(NpcManager.getHandle().getNpcBlockId(NpcManager.SHADE),NpcManager.getHandle().getText("QUEST20"),3));

        if (FIND_DATAKID==BEFORE_REWARD)
            ret.add(new IdString(NpcManager.getHandle().getNpcBlockId(NpcManager.SHADE),NpcManager.getHandle().getText("QUEST21"),3));

        if (FIND_DATAKID==DONE && FIND_CYBERDECK==UNKNOWN)
            ret.add(new IdString(NpcManager.getHandle().getNpcBlockId(NpcManager.SHADE),NpcManager.getHandle().getText("QUEST22"),3));

        if (FIND_CYBERDECK==ON_GOING)
            ret.add(new IdString(NpcManager.getHandle().getNpcBlockId(NpcManager.DATAKID_NOTORIOUS),NpcManager.getHandle().getText("QUEST23"),4));

        // The Petes entry disappears once the player holds "Shoes", even though ENTER_PETES can
        // still be ON_GOING.
        if (ENTER_PETES==ON_GOING && !player.isObject("Shoes"))
            ret.add(new IdString(NpcManager.getHandle().getNpcBlockId(NpcManager.PETES_BOUNCER),NpcManager.getHandle().getText("QUEST24"),2));

        if (GET_THROWER==ON_GOING)
            ret.add(new IdString(NpcManager.getHandle().getNpcBlockId(NpcManager.THROWER),NpcManager.getHandle().getText("QUEST25"),2));

        // Both Greedo missions can be listed together, each with its own ON_GOING and
        // BEFORE_REWARD text.
        if (GREEDO_MISSION1==ON_GOING)
            ret.add(new IdString(NpcManager.getHandle().getNpcBlockId(NpcManager.GREEDO),NpcManager.getHandle().getText("QUEST26"),3));

        if (GREEDO_MISSION2==ON_GOING)
            ret.add(new IdString(NpcManager.getHandle().getNpcBlockId(NpcManager.GREEDO),NpcManager.getHandle().getText("QUEST27"),3));

        if (GREEDO_MISSION1==BEFORE_REWARD)
            ret.add(new IdString(NpcManager.getHandle().getNpcBlockId(NpcManager.GREEDO),NpcManager.getHandle().getText("QUEST28"),3));

        if (GREEDO_MISSION2==BEFORE_REWARD)
            ret.add(new IdString(NpcManager.getHandle().getNpcBlockId(NpcManager.GREEDO),NpcManager.getHandle().getText("QUEST29"),3));

        if (ENTER_MATRIX_DATA==ON_GOING)
            ret.add(new IdString(NpcManager.getHandle().getNpcBlockId(NpcManager.SHADE),NpcManager.getHandle().getText("QUEST30"),4));

        if (ENTER_MATRIX_DATA==BEFORE_REWARD)
            ret.add(new IdString(NpcManager.getHandle().getNpcBlockId(NpcManager.SHADE),NpcManager.getHandle().getText("QUEST31"),4));

        // QUEST34 is also the text chosen for ENTER_STRAWFORD when the sewers key is held. If both
        // conditions hold, the list carries two Shade entries with the same text.
        if (STRAWFORD_GREEDO_NOTE==ON_GOING)
            ret.add(new IdString(NpcManager.getHandle().getNpcBlockId(NpcManager.SHADE),NpcManager.getHandle().getText("QUEST34"),4));

        if (STRAWFORD_GREEDO_NOTE==BEFORE_REWARD)
            ret.add(new IdString(NpcManager.getHandle().getNpcBlockId(NpcManager.SHADE),NpcManager.getHandle().getText("QUEST40"),4));

        if (BEGSBIE_GREEDO==ON_GOING)
            ret.add(new IdString(NpcManager.getHandle().getNpcBlockId(NpcManager.BEGSBIE),NpcManager.getHandle().getText("QUEST39"),4));

        // For an ON_GOING ENTER_STRAWFORD, exactly one of this entry and the next is added,
        // depending on whether the player holds "Strawford Sewers Key": without the key it is
        // QUEST33, with the key it is QUEST34.
        if (ENTER_STRAWFORD==ON_GOING && !player.isObject("Strawford Sewers Key"))
            ret.add(new IdString(NpcManager.getHandle().getNpcBlockId(NpcManager.SHADE),NpcManager.getHandle().getText("QUEST33"),4));

        if (ENTER_STRAWFORD==ON_GOING && player.isObject("Strawford Sewers Key"))
            ret.add(new IdString(NpcManager.getHandle().getNpcBlockId(NpcManager.SHADE),NpcManager.getHandle().getText("QUEST34"),4));

        if (SUSHI_MISSION==ON_GOING)
            ret.add(new IdString(NpcManager.getHandle().getNpcBlockId(NpcManager.MAITRE_SUSHI),NpcManager.getHandle().getText("QUEST35"),4));

        if (FUSE_MISSION==ON_GOING)
            ret.add(new IdString(NpcManager.getHandle().getNpcBlockId(NpcManager.EDDIE),NpcManager.getHandle().getText("QUEST36"),4));

        // The clan quest entries are the only ones here that carry the number 5.
        if (CRUSH_THE_CLAN==ON_GOING)
            ret.add(new IdString(NpcManager.getHandle().getNpcBlockId(NpcManager.SHADE),NpcManager.getHandle().getText("QUEST37"),5));

        if (CRUSH_THE_CLAN==BEFORE_REWARD)
            ret.add(new IdString(NpcManager.getHandle().getNpcBlockId(NpcManager.SHADE),NpcManager.getHandle().getText("QUEST38"),5));

        // The same object stays referenced by the ret field until the next call.
        return ret;
    }

    /**
     * Matches the name with case-sensitive equals against each name in turn, and the first match
     * wins. Matching is exact and never by prefix, so "Sewers Key" gives 71 while "Strawford
     * Sewers Key" gives 72. Any name not listed, such as "sushi" in lower case, falls through to
     * 20. A null name throws NullPointerException, since equals is called on it.
     */
    public static int getQuestItemIcon(String objectName){
        if (objectName.equals("Ram Key"))
            return 65;

        if (objectName.equals("Shoes"))
            return 66;

        if (objectName.equals("Acid"))
            return 67;

        if (objectName.equals("Neurotropin sample"))
            return 68;

        if (objectName.equals("Dope"))
            return 69;

        if (objectName.equals("Cyberdeck T1000"))
            return 70;

        if (objectName.equals("Sewers Key"))
            return 71;

        if (objectName.equals("Strawford Sewers Key"))
            return 72;

        if (objectName.equals("Boss Head"))
            return 102;

        if (objectName.equals("Ram Moto Key"))
            return 108;

        if (objectName.equals("Fireball Spell Book"))
            return 138;

        if (objectName.equals("Plague Spell Book"))
            return 139;

        if (objectName.equals("Rapper Key 2"))
            return 140;

        if (objectName.equals("Rappers Boss Keycard"))
            return 143;

        if (objectName.equals("Rappers Key 1"))
            return 142;

        if (objectName.equals("Rappers Roof Key"))
            return 141;

        if (objectName.equals("Candyman Key"))
            return 144;

        if (objectName.equals("Red Tuna"))
            return 146;

        if (objectName.equals("Sushi"))
            return 145;

        if (objectName.equals("Fuse"))
            return 147;

        return 20;
    }

    /**
     * Builds a tab-indented fragment with no XML declaration, opening and closing a Quests
     * element, with one Quest element for each of the 43 status fields. Each status is appended as
     * a decimal int, so a KILL_THE_RATS value of DONE is written as status="3". The name attribute
     * is a literal string, not taken from the field, so renaming a field leaves its saved name
     * unchanged unless the string is edited too.
     */
    public String getSaveString(){
        StringBuffer ret= new StringBuffer();

        ret.append("\t\t<Quests>\n");

        // The element order is fixed by the sequence of appends and does not follow the order of
        // the field declarations. For example, TELEPORT_STRAWFORD is written after
        // TELEPORT_CARYARD.
        ret.append("\t\t\t<Quest name=\"TELEPORT_KCLUB\" status=\"");
        ret.append(TELEPORT_KCLUB);
        ret.append("\"/>\n");

        ret.append("\t\t\t<Quest name=\"TELEPORT_LAB\" status=\"");
        ret.append(TELEPORT_LAB);
        ret.append("\"/>\n");

        ret.append("\t\t\t<Quest name=\"TELEPORT_NOTORIOUS\" status=\"");
        ret.append(TELEPORT_NOTORIOUS);
        ret.append("\"/>\n");

        ret.append("\t\t\t<Quest name=\"TELEPORT_CANDYMAN\" status=\"");
        ret.append(TELEPORT_CANDYMAN);
        ret.append("\"/>\n");

        ret.append("\t\t\t<Quest name=\"TELEPORT_CARYARD\" status=\"");
        ret.append(TELEPORT_CARYARD);
        ret.append("\"/>\n");

        ret.append("\t\t\t<Quest name=\"TELEPORT_STRAWFORD\" status=\"");
        ret.append(TELEPORT_STRAWFORD);
        ret.append("\"/>\n");

        ret.append("\t\t\t<Quest name=\"TELEPORT_STRAWFORD0\" status=\"");
        ret.append(TELEPORT_STRAWFORD0);
        ret.append("\"/>\n");

        ret.append("\t\t\t<Quest name=\"TELEPORT_WD\" status=\"");
        ret.append(TELEPORT_WD);
        ret.append("\"/>\n");

        ret.append("\t\t\t<Quest name=\"TELEPORT_FACTORY\" status=\"");
        ret.append(TELEPORT_FACTORY);
        ret.append("\"/>\n");

        ret.append("\t\t\t<Quest name=\"TELEPORT_CLAN\" status=\"");
        ret.append(TELEPORT_CLAN);
        ret.append("\"/>\n");

        ret.append("\t\t\t<Quest name=\"BOSS_CANDYMAN\" status=\"");
        ret.append(BOSS_CANDYMAN);
        ret.append("\"/>\n");

        ret.append("\t\t\t<Quest name=\"BOSS_FACTORY\" status=\"");
        ret.append(BOSS_FACTORY);
        ret.append("\"/>\n");

        ret.append("\t\t\t<Quest name=\"BOSS_NOTORIOUS\" status=\"");
        ret.append(BOSS_NOTORIOUS);
        ret.append("\"/>\n");

        ret.append("\t\t\t<Quest name=\"KILL_THE_RATS\" status=\"");
        ret.append(KILL_THE_RATS);
        ret.append("\"/>\n");

        ret.append("\t\t\t<Quest name=\"KILL_THE_ZOMBIE\" status=\"");
        ret.append(KILL_THE_ZOMBIE);
        ret.append("\"/>\n");

        ret.append("\t\t\t<Quest name=\"FIND_THE_K_CLUB\" status=\"");
        ret.append(FIND_THE_K_CLUB);
        ret.append("\"/>\n");

        ret.append("\t\t\t<Quest name=\"TALK_TO_MAGE\" status=\"");
        ret.append(TALK_TO_MAGE);
        ret.append("\"/>\n");

        ret.append("\t\t\t<Quest name=\"TALK_TO_BARMAN\" status=\"");
        ret.append(TALK_TO_BARMAN);
        ret.append("\"/>\n");

        ret.append("\t\t\t<Quest name=\"FIND_THE_WEAPON\" status=\"");
        ret.append(FIND_THE_WEAPON);
        ret.append("\"/>\n");

        ret.append("\t\t\t<Quest name=\"FIND_BEGSBIE\" status=\"");
        ret.append(FIND_BEGSBIE);
        ret.append("\"/>\n");

        ret.append("\t\t\t<Quest name=\"FIND_THEJUNKIE\" status=\"");
        ret.append(FIND_THEJUNKIE);
        ret.append("\"/>\n");

        ret.append("\t\t\t<Quest name=\"KILL_THE_WITNESS\" status=\"");
        ret.append(KILL_THE_WITNESS);
        ret.append("\"/>\n");

        ret.append("\t\t\t<Quest name=\"DRUG_GET\" status=\"");
        ret.append(DRUG_GET);
        ret.append("\"/>\n");

        ret.append("\t\t\t<Quest name=\"DRUG_DELIVERY\" status=\"");
        ret.append(DRUG_DELIVERY);
        ret.append("\"/>\n");

        ret.append("\t\t\t<Quest name=\"SHADE_AFTER_LIST\" status=\"");
        ret.append(SHADE_AFTER_LIST);
        ret.append("\"/>\n");

        ret.append("\t\t\t<Quest name=\"FIND_THE_NEUROTROPIN\" status=\"");
        ret.append(FIND_THE_NEUROTROPIN);
        ret.append("\"/>\n");

        ret.append("\t\t\t<Quest name=\"FIND_DATAKID\" status=\"");
        ret.append(FIND_DATAKID);
        ret.append("\"/>\n");

        ret.append("\t\t\t<Quest name=\"FIND_CYBERDECK\" status=\"");
        ret.append(FIND_CYBERDECK);
        ret.append("\"/>\n");

        ret.append("\t\t\t<Quest name=\"ENTER_PETES\" status=\"");
        ret.append(ENTER_PETES);
        ret.append("\"/>\n");

        ret.append("\t\t\t<Quest name=\"GET_THROWER\" status=\"");
        ret.append(GET_THROWER);
        ret.append("\"/>\n");

        ret.append("\t\t\t<Quest name=\"ENTER_MATRIX_DATA\" status=\"");
        ret.append(ENTER_MATRIX_DATA);
        ret.append("\"/>\n");

        ret.append("\t\t\t<Quest name=\"ENTER_STRAWFORD\" status=\"");
        ret.append(ENTER_STRAWFORD);
        ret.append("\"/>\n");

        ret.append("\t\t\t<Quest name=\"CRUSH_THE_CLAN\" status=\"");
        ret.append(CRUSH_THE_CLAN);
        ret.append("\"/>\n");

        ret.append("\t\t\t<Quest name=\"OPEN_METRO_STATION\" status=\"");
        ret.append(OPEN_METRO_STATION);
        ret.append("\"/>\n");

        ret.append("\t\t\t<Quest name=\"FIND_SKULLTULAS\" status=\"");
        ret.append(FIND_SKULLTULAS);
        ret.append("\"/>\n");

        ret.append("\t\t\t<Quest name=\"FIND_SKULLTULAS_2\" status=\"");
        ret.append(FIND_SKULLTULAS_2);
        ret.append("\"/>\n");
        // Each Quest line needs the closing quote and "/>" append, or the element is left
        // unterminated.
        ret.append("\t\t\t<Quest name=\"FIND_SKULLTULAS_3\" status=\"");
        ret.append(FIND_SKULLTULAS_3);
        ret.append("\"/>\n");

        ret.append("\t\t\t<Quest name=\"GREEDO_MISSION1\" status=\"");
        ret.append(GREEDO_MISSION1);
        ret.append("\"/>\n");

        ret.append("\t\t\t<Quest name=\"GREEDO_MISSION2\" status=\"");
        ret.append(GREEDO_MISSION2);
        ret.append("\"/>\n");
        ret.append("\t\t\t<Quest name=\"SUSHI_MISSION\" status=\"");
        ret.append(SUSHI_MISSION);
        ret.append("\"/>\n");

        ret.append("\t\t\t<Quest name=\"FUSE_MISSION\" status=\"");
        ret.append(FUSE_MISSION);
        ret.append("\"/>\n");

        ret.append("\t\t\t<Quest name=\"STRAWFORD_GREEDO_NOTE\" status=\"");
        ret.append(STRAWFORD_GREEDO_NOTE);
        ret.append("\"/>\n");

        ret.append("\t\t\t<Quest name=\"BEGSBIE_GREEDO\" status=\"");
        ret.append(BEGSBIE_GREEDO);
        ret.append("\"/>\n");

        // The closing tag uses the same two-tab indent as the opening one, so the block nests at a
        // fixed depth inside whatever output surrounds it.
        ret.append("\t\t</Quests>\n");

        return ret.toString();
    }
}
