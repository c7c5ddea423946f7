import java.lang.reflect.Field;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

import com.nokia.mid.ui.FullCanvas;

import org.microemu.DisplayAccess;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/**
 * Test helper: runs the real KickStone in MicroEmulator's headless mode, once per JVM, and presses
 * its keys through the emulator's event queue as the phone would.
 */
public class Phone {
    static final int UP = -1, DOWN = -2, RIGHT = -4, FIRE = -5, SOFT1 = FullCanvas.KEY_SOFT1,
	STAR = Canvas.KEY_STAR;

    static KickStone midlet;
    static MenuCanvas menu;
    static Displayable firstScreen;

    static synchronized void start() {
	if ( midlet != null ) return;
	System.setProperty( "java.awt.headless", "true" );
	new Thread( () -> Headless.main( new String[] { "--rms", "memory", "--appclassloader", 
	    "system", "KickStone" } ) ).start();
	// The MIDlet makes its Display first: a getDisplay before that would make a second one.
	waitUntil( () -> MIDletBridge.getCurrentMIDlet() instanceof KickStone && access() != null &&
	    access().getCurrent() != null );
	midlet = (KickStone) MIDletBridge.getCurrentMIDlet();
	firstScreen = current();
	waitUntil( () -> current() instanceof MenuCanvas );
	menu = (MenuCanvas) current();
    }

    static void waitUntil( BooleanSupplier condition ) {
	long end = System.currentTimeMillis() + 15000;
	while ( !condition.getAsBoolean() ) {
	    assertTrue( "timed out", System.currentTimeMillis() < end );
	    try {
		Thread.sleep( 20 );
	    } catch ( InterruptedException e ) {
	    }
	}
    }

    static Displayable current() {
	return Display.getDisplay( midlet ).getCurrent();
    }

    static DisplayAccess access() {
	MIDletAccess running = MIDletBridge.getMIDletAccess();
	return ( running == null ) ? null : running.getDisplayAccess();
    }

    /**
     * Returns once the emulator has handled every event queued before, and the screen changes
     * that those events queued in turn.
     */
    static void sync() throws InterruptedException {
	for ( int round = 0; round < 2; round++ ) {
	    CountDownLatch done = new CountDownLatch( 1 );
	    Display.getDisplay( midlet ).callSerially( done::countDown );
	    assertTrue( "event queue stuck", done.await( 15, TimeUnit.SECONDS ) );
	}
    }

    static void keys( int... codes ) throws InterruptedException {
	for ( int code : codes ) 
	    access().keyPressed( code );
	sync();
    }

    /**
     * The screen's Back or Confirm command.
     */
    static void command() throws InterruptedException {
	access().commandAction( new Command( "Back", Command.BACK, 1 ), current() );
	sync();
    }

    static int cursor() throws Exception {
	Field f = MenuCanvas.class.getDeclaredField( "cursor" );
	f.setAccessible( true );
	return f.getInt( menu );
    }

    /**
     * Moves the menu cursor down to the item.
     */
    static void select( int item ) throws Exception {
	assertSame( menu, current() );
	while ( cursor() != item ) 
	    keys( DOWN );
    }

    /**
     * Selects the item and presses Fire on it.
     */
    static Displayable open( int item ) throws Exception {
	select( item );
	keys( FIRE );
	return current();
    }

    /**
     * Opens Game and waits until the board has fallen in and been drawn.
     */
    static GameCanvas newGame() throws Exception {
	GameCanvas game = (GameCanvas) open( 0 );
	waitUntil( () -> game.state == GameCanvas.SHOW_STATE && !game.redraw );
	return game;
    }
}
