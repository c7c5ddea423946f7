/*
 * Shows an image menu one item at a time over a background and opens the screen bound to the
 * selected item. Items keep their insertion index; the exit and back positions and the scores
 * screen are recorded as the items are added. Navigation skips the Back item unless showMenu(true)
 * was called. In that case the cursor starts on Back, and FIRE returns to the screen that was
 * left. Other screens get this menu through MenuAware.attachMenu just before they are shown.
 */
import com.nokia.mid.ui.FullCanvas;

import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class MenuCanvas extends FullCanvas {
    private int visibleCount;
    private int capacity;

    /**
     * Parallel arrays indexed by item position; an image stays null when its resource fails to
     * load.
     */
    private Image[] itemImages = null;
    private Displayable[] itemScreens = null;
    private KickStone midlet = null;
    /**
     * The screen that FIRE on Back returns to; set by showMenu.
     */
    private Displayable previousScreen = null;
    private Displayable scoreScreen = null;

    private int itemCount;
    private int cursor;
    private int width, height;
    Image buffer;
    Display display;
    Image background;
    
    int backIndex = -1, quitIndex = -1;
    boolean exiting = false;

    boolean starPressed = false;
    int cheatProgress = 0;

    public final static int STANDARD_ITEM = 0;
    public final static int EXIT_ITEM = 1;
    public final static int BACK_ITEM = 2;
    public final static int SCORES_ITEM = 3;

    public MenuCanvas( int visibleCount, int capacity, Display display, 
	KickStone midlet ) {
	this.visibleCount = visibleCount;
	this.capacity = capacity;
	this.display = display;
	this.midlet = midlet;
	itemCount = 0;
	cursor = 0;
	width = getWidth();
	height = getHeight();
	itemImages = new Image[ capacity ];
	itemScreens = new Displayable[ capacity ];

	try {
	    background = Image.createImage( "/midp/back.png" );
	} catch ( IOException e ) {
	    background = null;
	}
	buffer = Image.createImage( width, height );
    }

    public void paint( Graphics g ) {

	int x = 0, y = 0;
	Graphics b = buffer.getGraphics();
	if ( background != null ) {
	    x = (width - background.getWidth()) / 2;
	    y = (height - background.getHeight()) / 2;
	    // The clip keeps drawing inside the background's area; without a background nothing is
	    // clipped and items are drawn from the origin.
	    b.setClip( x, y, 
		background.getWidth(), background.getHeight() );
	}
	
	if ( background != null )
	    b.drawImage( background, x, y, 0 );
	b.setColor( 0 , 0, 0 );
	int localVisibleCount = visibleCount;
	boolean repeated = false;

	for ( int i = 0; i < localVisibleCount;
	    i++ ) {
	    int p = ( cursor + i ) % capacity;
	    p = ( p < 0 ) ? itemCount - 1 : p;

	    if ( !exiting && p == backIndex && i == -1 ) 
		p = ( p - 1 < 0 ) ? itemCount - 1 : p - 1;

	    if ( !exiting && p == backIndex && i == localVisibleCount - 2 )
		p = ( p + 1 >= visibleCount ) ? 0 : p + 1;

	    // The back item is hidden unless the menu was opened from a running game
	    if ( p == backIndex && !exiting && !repeated ) {
		repeated = true;
		localVisibleCount++;
	    }
		else if ( itemImages[ p ] != null ) {		
		    b.drawImage( itemImages[ p ], x + 11, 
			y, 0 );
		}
	}

	g.drawImage( buffer, 0, 0, 0 );
    }

    public void addItem( String image, String label, Displayable item, 
	int itemType ) {
	if ( itemCount < capacity ) {
	    switch ( itemType ) {
		case EXIT_ITEM : quitIndex = itemCount; break;
		case BACK_ITEM : backIndex = itemCount; break;
		// Only the scores screen is kept separately, because insertScore and saveName need it.
		case SCORES_ITEM : scoreScreen = item; break;
	    }

	    itemScreens[ itemCount ] = item;
	    try {
		itemImages[ itemCount ] = Image.createImage( "/midp/" + 
		    image + ".png" );
	    } catch ( IOException e ) {
		itemImages[ itemCount ] = null;
	    }
	    itemCount++;
	}
    }


    private void selectNext() {
	// Example with seven items and Back at index 6: from 5 the cursor reaches 6, which is skipped
	// to 0 unless exiting.
	cursor = ( cursor + 1 ) % itemCount;    
	if ( !exiting && cursor == backIndex )
	    cursor = ( cursor + 1 ) % itemCount;    	
	repaint();
    }

    private void selectPrevious() {
	// From 0 this wraps to the last index, and if that is Back outside exit mode it steps once
	// more.
	cursor = ( cursor - 1 < 0 ) ? itemCount - 1 : cursor - 1;
	if ( !exiting && cursor == backIndex )
	    cursor = ( cursor - 1 < 0 ) ? itemCount - 1 : cursor - 1;
	repaint();
    }

    private void activate() {
	// Leaving exit mode hides Back again for the next visit.
	if ( exiting && cursor == backIndex ) {
	    exiting = false;
	    display.setCurrent( previousScreen );
	} else if ( itemScreens[ cursor ] != null ) {
	    ((MenuAware) itemScreens[ cursor ]).attachMenu( this );
	    display.setCurrent( itemScreens[ cursor ] );
	}
    }

    protected void keyPressed( int keyCode ) {
	// '*' followed by keys whose codes add up to 320 opens the credits
	if ( starPressed || cheatProgress > 0 ) {
	    cheatProgress += keyCode;
	    if ( cheatProgress == 320 ) {
		display.setCurrent( new CreditsCanvas( this ) );
		cheatProgress = 0;
		return;
	    } else if ( cheatProgress > 320 ||
		( keyCode != KEY_NUM7 && keyCode != KEY_NUM6 && keyCode != KEY_NUM4 &&
		  keyCode != KEY_NUM3 ) ) {
		// The key that breaks the sequence is still handled below as a normal key, and a '*'
		// starts a new sequence.
		cheatProgress = 0;
		starPressed = false;
	    }
	}


	if ( keyCode == FullCanvas.KEY_STAR ) {
	    starPressed = true;
	    cheatProgress = 1;
	} else starPressed = false;

        switch ( getGameAction( keyCode ) ) {
            case Canvas.UP:
	    case Canvas.LEFT:
                selectPrevious();
                break;
            case Canvas.DOWN:
	    case Canvas.RIGHT:
                selectNext();
                break;
            case Canvas.FIRE:
		if ( cursor == quitIndex ) {
		    background = null;
		    display.setCurrent( new ClosingCanvas( midlet ) );
		    return;
		}
                activate();
                break;
        }
    }

    public void showMenu( boolean exiting ) {
	this.exiting = exiting;
	// The cursor still marks the item whose screen was opened, so that screen is remembered unless
	// the cursor is already on Back.
	if ( cursor != backIndex ) previousScreen = itemScreens[ cursor ];
	// In exit mode the cursor starts on Back, so a single FIRE resumes the previous screen.
	cursor = ( exiting ) ? backIndex : 0;
	display.setCurrent( this );
	repaint();
    }

    public void show() {
	display.setCurrent( this );
	repaint();
    }

    public int insertScore( int score, int lastDifficulty ) {
	// Returns -1 when no scores item was added; GameCanvas asks for a name when the result is 0 or
	// more.
	if ( scoreScreen != null ) {
	    return ((HighScoreForm) scoreScreen).insertScore( score, 
		lastDifficulty );
	} else return -1;
    }

    public void saveName( String name ) {
	((HighScoreForm) scoreScreen).setPlayerName( name );
    }
}
