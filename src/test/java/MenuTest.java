/*
 * Drives the menu through emulated keys and commands, and each test returns to the menu so the
 * next one starts there. The tests cover the startup splash, cursor wrapping, the text screens and
 * the key sequence for the credits.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;

import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/**
 * The jobs that leave the menu as they found it: start, moving in the menu, the text screens and
 * the credits.
 */
public class MenuTest extends Phone {
    @BeforeClass
    public static void startPhone() {
	start();
    }

    @Test
    public void startShowsTheSplashThenTheMenu() throws Exception {
	assertTrue( firstScreen instanceof SplashCanvas );
	assertSame( menu, current() );
	// A splash painted twice still shows the menu once, so the screen opened next stays.
	SplashCanvas splash = new SplashCanvas( menu );
	Display.getDisplay( midlet ).setCurrent( splash );
	sync();
	Thread.sleep( 1500 );
	splash.repaint();
	sync();
	waitUntil( () -> current() == menu );
	Form guide = (Form) open( 2 );
	// Two seconds later the guide must still be current and not replaced by the menu.
	Thread.sleep( 2000 );
	assertSame( guide, current() );
	command();
    }

    @Test
    public void downAndUpSkipBackAndFireOpensTheItem() throws Exception {
	select( 0 );
	// Up from item 0 wraps to item 5, and Down wraps back to 0.
	keys( UP );
	assertEquals( 5, cursor() );
	keys( DOWN );
	assertEquals( 0, cursor() );
	keys( DOWN, FIRE );
	assertTrue( current() instanceof ConfigList );
	command();
	assertSame( menu, current() );
    }

    @Test
    public void guideAndAboutShowTheirTextAndBackReturns() throws Exception {
	assertEquals( "Guide", ((Form) open( 2 )).getTitle() );
	command();
	assertSame( menu, current() );
	Form about = (Form) open( 4 );
	assertEquals( "About", about.getTitle() );
	assertEquals( 1, about.size() );
	command();
	assertSame( menu, current() );
    }

    @Test
    public void starAndDigitsSummingTo319OpenTheCreditsUntilAWrongKey() throws Exception {
	// The key codes of '7','7','4','4','6','3' are 55+55+52+52+54+51 = 319. The extra '1' (49)
	// makes the first run 368, which opens nothing.
	keys( STAR, '7', '1', '7', '4', '4', '6', '3' );
	assertSame( menu, current() );
	keys( STAR, '7', '7', '4', '4', '6', '3' );
	assertTrue( current() instanceof CreditsCanvas );
	// A key off the sequence closes the credits.
	keys( '1' );
	assertSame( menu, current() );
    }
}
