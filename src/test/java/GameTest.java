/*
 * Plays real games through emulated keys on the shared MIDlet, overwriting the dealt board
 * wherever an exact outcome is checked. Tests cover scoring, gravity, the end of a game, pausing
 * and the score table. Those that depend on the level set PlayerSettings.difficulty themselves,
 * since the configuration test leaves it at expert.
 */
import java.util.Arrays;

import javax.microedition.lcdui.StringItem;

import org.microemu.MIDletBridge;

import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/**
 * The jobs that play: a game, its end, pausing, the level and the score table.
 */
public class GameTest extends Phone {
    @BeforeClass
    public static void startPhone() {
	start();
    }

    /**
     * Largest colour number on the board, 0 if empty; it tells levels apart by the colours they
     * deal.
     */
    static int highest( int[][] grid ) {
	int max = 0;
	for ( int[] row : grid ) 
	    for ( int v : row ) 
		max = Math.max( max, v );
	return max;
    }

    /**
     * Fire on the stone under the cursor, then waits until the removal is over and drawn.
     */
    static void fire( GameCanvas game ) throws Exception {
	keys( FIRE );
	waitUntil( () -> game.state != GameCanvas.REMOVE_STATE && !game.redraw );
    }

    /**
     * Stones 1 and 2 in a checkerboard, where no two neighbours match.
     */
    static void checkerboard( GameCanvas game ) {
	for ( int i = 0; i < game.rows; i++ ) 
	    for ( int j = 0; j < game.columns; j++ ) 
		game.grid[ i ][ j ] = ( i + j ) % 2 + 1;
    }

    @Test
    public void fireRemovesAnAreaScoresAndTheStonesFallAndCloseLeft() throws Exception {
	PlayerSettings.difficulty = 0;
	GameCanvas game = newGame();
	assertEquals( 0, game.points );
	assertEquals( 4, highest( game.grid ) );
	int last = game.rows - 1;
	checkerboard( game );
	// Column 0 and the bottom stone of column 1: 26 stones, with the cursor on them.
	for ( int i = 0; i < game.rows; i++ ) 
	    game.grid[ i ][ 0 ] = 3;
	game.grid[ last ][ 1 ] = 3;
	fire( game );
	// A removal of n stones scores n*(n-1)/2, so 26 give 325.
	assertEquals( 26 * 25 / 2, game.points );
	// Column 1 fell one row and moved to column 0.
	assertEquals( 0, game.grid[ 0 ][ 0 ] );
	for ( int i = 1; i < game.rows; i++ ) 
	    assertEquals( i % 2 + 1, game.grid[ i ][ 0 ] );
	// Every column shifted one place left, leaving the last column empty.
	assertEquals( 0, game.grid[ last ][ game.columns - 1 ] );
	// A lone stone stays.
	keys( RIGHT );
	fire( game );
	assertEquals( 1, game.grid[ 0 ][ 1 ] );
	assertEquals( 26 * 25 / 2, game.points );
	assertFalse( game.gameOver );
	// Soft key 1 returns to the menu, where the next test starts.
	keys( SOFT1 );
    }

    @Test
    public void aBoardWithoutPairsEndsTheGameAndKeysLeadToTheScoreCheck() throws Exception {
	PlayerSettings.difficulty = 1;
	GameCanvas game = newGame();
	checkerboard( game );
	// The bottom two of column 0 are the only pair. Removing them drops the stones above by two
	// rows, which keeps the checkerboard, so no pair is left.
	game.grid[ game.rows - 1 ][ 0 ] = game.grid[ game.rows - 2 ][ 0 ] = 3;
	game.cursorY = game.rows - 1;
	fire( game );
	waitUntil( () -> game.state == GameCanvas.FINISH_STATE );
	assertTrue( game.gameOver );
	// The first Fire leads from FINISH_STATE to FINALIZE_STATE, and the second opens the name
	// entry.
	keys( FIRE );
	assertEquals( GameCanvas.FINALIZE_STATE, game.state );
	keys( FIRE );
	assertTrue( current() instanceof NameEntryForm );
	command();
	assertSame( menu, current() );
    }

    @Test
    public void softKeyPausesOnBackAndFireResumesTheSameGame() throws Exception {
	GameCanvas game = newGame();
	keys( RIGHT );
	// Rows are cloned one by one, since cloning only the outer array would share them with the
	// live grid.
	int[][] board = new int[ game.rows ][];
	for ( int i = 0; i < game.rows; i++ ) 
	    board[ i ] = game.grid[ i ].clone();
	int points = game.points;
	keys( SOFT1 );
	assertSame( menu, current() );
	// Pausing puts the menu cursor on Back, so Fire resumes the game.
	assertEquals( menu.backIndex, cursor() );
	keys( FIRE );
	assertSame( game, current() );
	assertArrayEquals( board, game.grid );
	assertEquals( points, game.points );
	assertEquals( 1, game.cursorX );
	keys( SOFT1 );
    }

    @Test
    public void expertChosenInConfigurationDealsMoreColours() throws Exception {
	ConfigList conf = (ConfigList) open( 1 );
	conf.setSelectedIndex( 2, true );
	command();
	assertSame( menu, current() );
	GameCanvas game = newGame();
	assertEquals( 2, game.difficulty );
	// Expert deals colours up to 6, against 4 for beginner.
	assertEquals( 6, highest( game.grid ) );
	keys( SOFT1 );
    }

    static String scoresText() {
	return ((StringItem) ((HighScoreForm) current()).get( 0 )).getText();
    }

    @Test
    public void bestPlayersShowsTheTableOfTheLevelChosen() throws Exception {
	PlayerSettings.difficulty = 0;
	open( 3 );
	assertTrue( scoresText().startsWith( "beginner\n\n" ) );
	// The level name, a blank line and three rows make five lines.
	assertEquals( 5, scoresText().split( "\n" ).length );
	command();
	((ConfigList) open( 1 )).setSelectedIndex( 2, true );
	command();
	open( 3 );
	assertTrue( scoresText().startsWith( "expert\n\n" ) );
	command();
	assertSame( menu, current() );
    }

    @Test
    public void aQualifyingScoreAsksForTheNameAndConfirmPutsItInTheTable() throws Exception {
	PlayerSettings.difficulty = 0;
	GameCanvas game = newGame();
	for ( int[] row : game.grid ) 
	    Arrays.fill( row, 0 );
	// Removing the last pair of 2s scores 2*1/2 = 1 and empties the board, which ends the game.
	game.grid[ game.rows - 1 ][ 0 ] = game.grid[ game.rows - 1 ][ 1 ] = 2;
	game.cursorY = game.rows - 1;
	fire( game );
	waitUntil( () -> game.state == GameCanvas.FINISH_STATE );
	keys( FIRE, FIRE );
	NameEntryForm form = (NameEntryForm) current();
	form.nameField.setString( "Tester" );
	command();
	assertSame( menu, current() );
	assertEquals( "Tester", midlet.scores.names[ 0 ] );
	assertEquals( 1, midlet.scores.scores[ 0 ] );
	// The phone pauses and resumes the MIDlet: the unsaved score and the screen stay.
	MIDletBridge.getMIDletAccess().pauseApp();
	MIDletBridge.getMIDletAccess().startApp();
	sync();
	assertSame( menu, current() );
	assertEquals( "Tester", midlet.scores.names[ 0 ] );
    }
}
