/*
 * Offers the three difficulty levels as an exclusive list. Its only command, Back, stores the
 * chosen index as the player's difficulty and shows the menu again.
 */
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

public class ConfigList extends List implements CommandListener, MenuAware {
    MenuCanvas menu = null;

    public ConfigList() {
	super( "Configuration", Choice.EXCLUSIVE );
	append( GameConfig.LEVEL_NAMES[ 0 ], null );
	append( GameConfig.LEVEL_NAMES[ 1 ], null );
	append( GameConfig.LEVEL_NAMES[ 2 ], null );

	addCommand( new Command( "Back", Command.BACK, 1 ) );
	super.setCommandListener( this );
    }

    public void commandAction( Command c, Displayable d ) {
	// The index 0 to 2 is read by GameCanvas.attachMenu when the next game starts, where it widens
	// the range of stone colours.
	PlayerSettings.difficulty = getSelectedIndex();
	menu.show();
    }

    public void attachMenu( MenuCanvas m ) {
	menu = m;
    }

    public void selectItem( int index ) {
	setSelectedIndex( index, true );
    }
}
