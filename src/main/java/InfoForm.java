/*
 * Wraps a Form whose Back command, or any other command, returns to the menu set by attachMenu;
 * its creator appends the text.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

public class InfoForm extends Form implements CommandListener, MenuAware {
    MenuCanvas menu = null;

    public InfoForm( String label ) {
	super( label );
	addCommand( new Command( "Back", Command.BACK, 1 ) );
	super.setCommandListener( this );
    }

    public void commandAction( Command c, Displayable d ) {
	menu.show();
    }

    public void attachMenu( MenuCanvas m ) {
	menu = m;
    }
}
