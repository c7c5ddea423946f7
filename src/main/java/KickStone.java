/*
 * Builds every screen on the first startApp, registers each as a menu item and shows the splash
 * screen, which later hands over to the menu. destroyApp saves the high scores before the MIDlet
 * reports itself destroyed.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class KickStone extends MIDlet {
    HighScoreForm scores;

    public void startApp() {
	// On a resume after pauseApp the screens already exist, and the display keeps the current one.
	if ( scores != null ) return;
	Display display = Display.getDisplay( this );

	GameCanvas game = new GameCanvas();

	// Assigning scores marks setup as done, so later startApp calls return early.
	scores = new HighScoreForm( "Best players", "ClickManiaDB" );

	ConfigList conf = new ConfigList();
	conf.selectItem( PlayerSettings.difficulty );

	InfoForm guide = new InfoForm( "Guide" );
	guide.append( "In the game ClickPiXXX the player\u00b4s aim is to remove all stones from the gaming field. By clicking on the stone, the whole area of neighbour stones with the same colour as the selected stone will disappear. To disappear, the stone must have at least one neighbour with the same colour as itself. The game is controled with direction darts, the selected stone is marked with active button." );

	InfoForm about = new InfoForm( "About" );
	about.append(GameConfig.aboutText );

	// One item is visible at a time, and the seven slots hold exactly the seven items added below;
	// addItem drops any item beyond capacity.
	MenuCanvas mainMenu = new MenuCanvas( 1, 7, display, this );
	mainMenu.addItem( "hra", "Game", game, MenuCanvas.STANDARD_ITEM );
	mainMenu.addItem( "konfig", "Configuration", conf, MenuCanvas.STANDARD_ITEM );
	mainMenu.addItem( "navod", "Guide", guide, MenuCanvas.STANDARD_ITEM );
	mainMenu.addItem( "skore", "Best players", scores, MenuCanvas.SCORES_ITEM );
	mainMenu.addItem( "ohre", "About", about, MenuCanvas.STANDARD_ITEM );
	// End and Back have no screen: the menu's key handler deals with End, and Back only returns to
	// the screen that was left through the menu.
	mainMenu.addItem( "koniec", "End", null, MenuCanvas.EXIT_ITEM );
	mainMenu.addItem( "navrat", "Back", null, MenuCanvas.BACK_ITEM );

	SplashCanvas splashScreen = new SplashCanvas( mainMenu );
	try {
	    display.setCurrent( splashScreen );	    
	} catch ( Exception e ) {
	}
    }

    public void pauseApp() {
    }

    public void destroyApp(boolean unconditional) {
	scores.saveAndClose();
	notifyDestroyed();
    }

    public void quit() {
	destroyApp( true );
    }
}
