import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.rms.RecordStore;

/** manages highscore records in a recordset 
  * the store contains 9 scores: 3 scores for 3 levels 
  */
public class HighScoreForm extends Form
                            implements CommandListener,
                                       MenuAware
{
 /**
  * Set by attachMenu; commandAction needs it, so attachMenu must be called before the Back command
  * is used.
  */
 MenuCanvas controller = null;
 
 /** recordStore where scores are stored */
 RecordStore recordStore = null;
 
 boolean storeOpen = false;
 final int levelCount = 3;

 /**
  * Slot i holds rank i%3 of level i/3, so slot 4 is second place of level 1; its record id is
  * slot+1.
  */
 String names[] = new String[levelCount*levelCount];
 int    scores[] = new int[levelCount*levelCount];
 
 /** index of the modified slot */
 int    currentSlot ;
 
 /** flag indicating for each level if changes occurred */
 boolean slotChanged[] = new boolean[levelCount];
 
 String storeName;
 
 public HighScoreForm( String title, String scoreStoreName)
 {
  super(title);
  storeName = scoreStoreName;
  addCommand(new Command("Back", Command.BACK, 1));
  super.setCommandListener(this);
  
  for (int i=0;i<levelCount;i++) slotChanged[i]=false;
  
  refresh();
 }
 
 public void commandAction(Command c, Displayable d) 
 {
  // Null until attachMenu has been called.
  controller.show();
 }
 
 public void attachMenu(MenuCanvas c)
 {
  controller = c;
  showScores(); 
 }

public void refresh()
{
 openStore();
 initRecords(); 
}

public void saveAndClose()
{
 saveRecords();
 closeStore();
}

public boolean openStore()
{
 // Passing true creates the store if it is absent; on failure later record calls throw and are
 // silently ignored.
 try { recordStore = RecordStore.openRecordStore(storeName, true);
       storeOpen = true;
     }
  catch (Exception e)
  {  
    storeOpen = false;
  }
 return storeOpen;
}

public void closeStore()
{
 try {recordStore.closeRecordStore();}
 catch (Exception e)
 {
 }
 storeOpen=false;
}

public void showScores()
{
 int currentLevel = PlayerSettings.difficulty;
 String s = GameConfig.LEVEL_NAMES[currentLevel]+"\n\n";
 
 int i = currentLevel*levelCount;
 int end=i+levelCount;
 for (;i<end;i++)
 {
  s += scores[i]+": "+names[i]+"\n";
 }
 // Drop the previous text so the form always holds exactly one item.
 if (size()>0) delete(0);
 append (s);
}

public void initRecords()
{
 try 
 { /* fill names and scores with default values*/
   for (int i=0;i<levelCount*levelCount;i++)
   { names[i] = "--------";
     scores[i] = 0;
   } 
  /* if RMS store not empty, read record values*/
  if (recordStore.getNumRecords() >0)
  { 
   int i=0;
   for (i=0;i<levelCount*levelCount;i++)
   { // retrieve the score record of the i-th slot
     byte[] recordData = new byte[recordStore.getRecordSize(i+1)];
     recordStore.getRecord(i+1, recordData, 0); // record ids start at 1
     String record = new String(recordData);
     // Only the first ':' splits the record, so a name may itself contain ':'.
     scores[i] = Integer.parseInt(record.substring(0,record.indexOf(':')));
     names [i] = record.substring(record.indexOf(':')+1);
   }
   // read last selected level from the record following the score records
    byte[] recordData = new byte[recordStore.getRecordSize(i+1)];
    recordStore.getRecord(i+1, recordData, 0);
    String record = new String(recordData);
    // Record 10, after the nine score records, holds the selected level.
    PlayerSettings.difficulty= Integer.parseInt(record);
  }
  else
  { /* RMS store is empty, initialize records*/ 
    int i;
   for (i=0;i<levelCount*levelCount;i++)
   { // store the default score
     byte[] recordData = (scores[i]+":"+names[i]).getBytes();
     recordStore.addRecord(recordData, 0, recordData.length);
   }
   // add last selected level as the last record
   byte[] recordData = "0".getBytes();
   recordStore.addRecord(recordData, 0, recordData.length);
  } 
 }// outer try
 catch (Exception e){}
}//initRecords

public void saveRecords()
{
 try 
 { /* stores all new values into RMS*/
   int i;
   // Only levels flagged by insertScore are rewritten; the level record is always written.
   for (i=0;i<levelCount*levelCount;i++)
   { if (slotChanged[i/levelCount])
     { byte[] recordData = (scores[i]+":"+names[i]).getBytes();
       recordStore.setRecord(i+1, recordData, 0, recordData.length);
     }
   }
   // save selected level in the last record
   byte[] recordData =String.valueOf(PlayerSettings.difficulty).getBytes(); 
   // i is 9 here, so this writes record 10.
   recordStore.setRecord(i+1,  recordData, 0, recordData.length); 
 }// outer try
 catch (Exception e)
 {   
 }
}//saveRecords

/** checks playerscore against the stored scores of a level
*@param playerScore the score to check
*@param level the level whose scores are checked
*@return the slot index of the new entry or -1 if not qualified 
*/
public int insertScore(int playerScore, int level)
{
 int end=level*levelCount+levelCount; // slot in recordset following entries of 'level' 
 for (int i=level*levelCount; i<end; i++)
 {
  // Strict comparison: a score equal to a stored entry ranks below it.
  if (scores[i] < playerScore)
  {// score position found, move lower records down and insert new score
   for (int j=end-2; j>=i; j--) // end-2 = level*3+1
   {
    names[j+1]=names[j]; // lowest record is overwritten here
    scores[j+1]=scores[j];
   }
   scores[i]=playerScore;
   // The name stays blank until setPlayerName fills the slot kept in currentSlot.
   names[i]="";
   currentSlot=i;
   slotChanged[level] = true;
   return i;
  }// if
 }// for
 return -1; // not a highscore, no change
}// insertScore

/**
 * Writes to the slot of the last successful insertScore; after a -1 result it targets an older
 * slot.
 */
public void setPlayerName(String s){names[currentSlot] = s; PlayerSettings.playerName =s;}
 
}// class HighScoreForm
