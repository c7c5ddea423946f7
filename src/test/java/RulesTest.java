/*
 * Checks the game rules on a GameCanvas built directly, outside the menu, and the score table on
 * stores named for each test. Boards are set cell by cell, and results are checked by coordinates.
 */
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The rules under the jobs: removal, gravity and the end of a game on a board set here, and the
 * ranking and saving of the score table.
 */
public class RulesTest extends Phone {
    @BeforeClass
    public static void startPhone() {
	start();
    }

    /**
     * Counts the non-empty cells.
     */
    static int stones( GameCanvas game ) {
	int count = 0;
	for ( int[] row : game.grid ) 
	    for ( int v : row ) 
		if ( v != 0 ) count++;
	return count;
    }

    @Test
    public void removeAreaTakesTheConnectedColourAndCollapseScoresDropsAndCloses() {
	// A directly built canvas starts empty, as the final count of three stones requires.
	GameCanvas game = new GameCanvas();
	int r = game.rows - 1, c = game.columns - 1;
	// A C of colour 1 around a stone of colour 2, a colour 1 stone only diagonal to it, and a stone
	// past the empty column 3.
	int[][] area = { { r, 0 }, { r, 1 }, { r - 1, 1 }, { r - 2, 1 }, { r - 2, 0 } };
	for ( int[] cell : area ) 
	    game.grid[ cell[ 0 ] ][ cell[ 1 ] ] = 1;
	game.grid[ r - 1 ][ 0 ] = 2;
	game.grid[ r - 3 ][ 2 ] = 1;
	game.grid[ r ][ 4 ] = 3;
	// The arguments are column, row and colour. The removal marks cells -1 and misses the diagonal
	// stone.
	game.removeArea( 0, r, 1 );
	for ( int[] cell : area ) 
	    assertEquals( -1, game.grid[ cell[ 0 ] ][ cell[ 1 ] ] );
	assertEquals( 1, game.grid[ r - 3 ][ 2 ] );
	// Collapse scores the five marked cells 5*4/2 = 10 and drops the 2 and the diagonal 1 to the
	// bottom. It then closes the empty columns 1 and 3, giving 2, 1, 3 along the bottom.
	game.collapse();
	assertEquals( 5 * 4 / 2, game.points );
	assertEquals( 2, game.grid[ r ][ 0 ] );
	assertEquals( 1, game.grid[ r ][ 1 ] );
	assertEquals( 3, game.grid[ r ][ 2 ] );
	assertEquals( 3, stones( game ) );

	// The top right corner, at the edges of the board.
	game.grid[ 0 ][ c ] = game.grid[ 0 ][ c - 1 ] = game.grid[ 1 ][ c ] = 3;
	assertTrue( game.hasNeighbour( c, 0 ) );
	game.removeArea( c, 0, 3 );
	assertEquals( -1, game.grid[ 1 ][ c ] );
	assertEquals( -1, game.grid[ 0 ][ c - 1 ] );
    }

    @Test
    public void theGameEndsOnAnEmptyBoardOrWithoutPairs() {
	GameCanvas game = new GameCanvas();
	int r = game.rows - 1;
	Image screen = Image.createImage( game.getWidth(), game.getHeight() );
	// The 2s at (r-1,0) and (r,1) touch only diagonally, so there is no match. A 2 at (r-1,1)
	// pairs with both, and later the two bottom 1s pair.
	game.grid[ r ][ 0 ] = 1;
	game.grid[ r - 1 ][ 0 ] = 2;
	game.grid[ r ][ 1 ] = 2;
	assertFalse( game.hasMatch() );
	game.grid[ r - 1 ][ 1 ] = 2;
	assertTrue( game.hasMatch() );
	game.grid[ r - 1 ][ 0 ] = 0;
	game.grid[ r ][ 1 ] = 1;
	assertTrue( game.hasMatch() );
	// drawBoard checks for the end of the game; with a pair left, play goes on.
	game.redraw = true;
	game.drawBoard( screen.getGraphics() );
	assertFalse( game.gameOver );

	// An empty board ends the game and enters FINISH_STATE.
	game.grid[ r ][ 0 ] = game.grid[ r - 1 ][ 1 ] = game.grid[ r ][ 1 ] = 0;
	game.redraw = true;
	game.drawBoard( screen.getGraphics() );
	assertTrue( game.gameOver );
	assertEquals( GameCanvas.FINISH_STATE, game.state );
    }

    @Test
    public void insertScorePushesLowerScoresDownAndRanksEqualScoresBelow() {
	// Level 1 owns slots 3 to 5. 30 goes above 10, then 20 goes between them, and a second 20 goes
	// below the first, pushing 10 out. 5 ranks nowhere.
	HighScoreForm table = new HighScoreForm( "t", "RanksDB" );
	assertEquals( 3, table.insertScore( 10, 1 ) );
	assertEquals( 3, table.insertScore( 30, 1 ) );
	assertEquals( 4, table.insertScore( 20, 1 ) );
	assertEquals( 5, table.insertScore( 20, 1 ) );
	assertEquals( -1, table.insertScore( 5, 1 ) );
	assertEquals( 30, table.scores[ 3 ] );
	assertEquals( 20, table.scores[ 4 ] );
	assertEquals( 20, table.scores[ 5 ] );
	assertEquals( 0, table.scores[ 2 ] );
	assertEquals( 0, table.scores[ 6 ] );
    }

    @Test
    public void saveRewritesOnlyTheLevelsThatChanged() {
	// Two tables on one store change different levels. The second save keeps the first's level 0
	// entry, so only changed levels are written.
	HighScoreForm first = new HighScoreForm( "t", "SavesDB" );
	HighScoreForm second = new HighScoreForm( "t", "SavesDB" );
	first.insertScore( 50, 0 );
	first.setPlayerName( "Ann" );
	second.insertScore( 70, 2 );
	second.setPlayerName( "Bob" );
	first.saveRecords();
	second.saveRecords();
	HighScoreForm stored = new HighScoreForm( "t", "SavesDB" );
	assertEquals( "Ann", stored.names[ 0 ] );
	assertEquals( 50, stored.scores[ 0 ] );
	assertEquals( "Bob", stored.names[ 6 ] );
	assertEquals( 70, stored.scores[ 6 ] );
    }
}
