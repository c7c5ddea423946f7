/*
 * Runs menu item 5 end to end: sets the expert level, records a score and name, opens the closing
 * screen, then reads the stored table back.
 */
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * End destroys the MIDlet, so it runs in a JVM of its own.
 */
public class EndTest extends Phone {
    @Test
    public void endShowsTheClosingScreenAndSavesScoresAndLevel() throws Exception {
	start();
	((ConfigList) open( 1 )).setSelectedIndex( 2, true );
	command();
	menu.insertScore( 50, 2 );
	menu.saveName( "Ender" );
	open( 5 );
	assertTrue( current() instanceof ClosingCanvas );
	waitUntil( () -> !midlet.scores.storeOpen );

	// Zeroing the level first means only the reload can bring back 2.
	PlayerSettings.difficulty = 0;
	HighScoreForm stored = new HighScoreForm( "Best players", "ClickManiaDB" );
	assertEquals( 2, PlayerSettings.difficulty );
	assertEquals( 50, stored.scores[ 6 ] );
	assertEquals( "Ender", stored.names[ 6 ] );
    }
}
