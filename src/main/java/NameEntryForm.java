/*
 * Lets the player edit a name prefilled from PlayerSettings.playerName; confirming passes the text
 * to menu.saveName and shows the menu again.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextField;

public class NameEntryForm extends InfoForm
{
 TextField nameField = null;
 
 public NameEntryForm(String title)
 {
  super(title);
  // The field accepts at most 8 characters of any kind.
  nameField = new TextField("Name: ",PlayerSettings.playerName, 8,TextField.ANY);
  addCommand(new Command("Confirm", Command.BACK, 1));
  append(nameField);
  
 }
 public void commandAction(Command c, Displayable d)
{
 menu.saveName(nameField.getString());
 menu.show();
}

}
