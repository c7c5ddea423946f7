/*
 * Runs a puzzle in which a touching group of one colour is removed, the remaining stones fall and
 * empty columns close up. attachMenu fills the grid at random and starts a worker thread that
 * keeps repainting, while paint advances the animation chosen by state. FIRE marks the group under
 * the cursor, the removal animation shrinks it, and collapse scores the group and compacts the
 * grid. drawBoard rebuilds an off-screen buffer only when redraw is set, and it ends the game when
 * the board is empty or no equal stones touch; two more key presses then lead to finish.
 */
import com.nokia.mid.ui.FullCanvas;

import java.io.IOException;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameCanvas extends FullCanvas implements Runnable, MenuAware {
    /**
     * grid[row][column] holds 0 for empty, -1 for a cell marked for removal, and otherwise an
     * index into colors plus one.
     */
    int screenWidth, screenHeight, columns, rows, grid[][], cellSize;
    int originX, originY;
    int cursorX, cursorY;
    int[] colors = { 0xFF0000, 0x00FF00, 0x0000FF,
	0xFFFF00, 0xFF00FF, 0x00FFFF, 0x800000 };
    Image background;
    private Thread worker;
    Image buffer;
    MenuCanvas menu;
    int fallRow, fallOffset;
    boolean clearBackground;
    
    int state, animStep, lastColor, points = 0, colorCount;
    boolean removed;

    Font font;
    boolean redraw, gameOver;
    int difficulty;

    /**
     * Hlavny status
     */
    public final static int FALL_STATE = 1;
    /**
     * state picks what paint draws and which keys work: FALL first, then SHOW and REMOVE in turn,
     * then FINISH and FINALIZE once the game ends.
     */
    public final static int SHOW_STATE = 2;
    public final static int REMOVE_STATE = 3;
    public final static int FINISH_STATE = 4;
    public final static int FINALIZE_STATE = 5;

    public void run() {
	// The worker repaints about every 5 ms and stops once paint has moved state to SHOW_STATE; a
	// final repaint then draws the settled board.
	while ( state != SHOW_STATE ) {
	    serviceRepaints();
	    synchronized( this  ) {
		try {
		    wait( 5 );
		} catch ( InterruptedException e ) {
		}
	    }
	    repaint();
	}
	repaint();
    }

    public GameCanvas() {
	screenWidth = getWidth();
	screenHeight = getHeight();

	if ( screenHeight < 100 ) {
	    cellSize = 6;
	    colorCount = 3;
        } else {
	    cellSize = 8; 
	    colorCount = 4;
	}

	// On a 128x128 screen: cellSize 8, columns = 15, rows = 14, originX = (128 - 120) / 2 = 4 and
	// originY = (128 - 112) / 2 - 8 + 1 = 1.
	columns = screenWidth / cellSize - 1;
	rows = screenHeight / cellSize - 2;
	grid = new int[ rows ][ columns ];
	originX = ( screenWidth - columns * cellSize ) / 2;
	originY = ( screenHeight - rows * cellSize ) / 2 - cellSize + 1;
	buffer = Image.createImage( screenWidth, screenHeight );
	font = Font.getFont( Font.FACE_SYSTEM, Font.STYLE_PLAIN, 
	    Font.SIZE_SMALL );
    }

    public void attachMenu( MenuCanvas m ) {
	menu = m;
	points = 0;
	background = null;
	Random r = new Random();
	cursorX = cursorY = 0;
	clearBackground = true;
	state = FALL_STATE;
	gameOver = false;
	// Difficulty is copied here, so a change in the configuration only affects the next game, and
	// this copy is the level stored with the score.
	difficulty = PlayerSettings.difficulty;

	try {
	    // The remainder's absolute value picks background 0 to 7; if the image is missing, the
	    // board is drawn on plain white.
	    background = Image.createImage(  "/midp/128128" + 
		Math.abs( r.nextInt() % 8 ) + ".png" );
	} catch ( IOException e ) {
	    background = null;
	}
	int randomRange = colorCount + difficulty;

	for ( int i = 0; i < rows; i++ )
	    for ( int j = 0; j < columns; j++ ) {
		// Values run from 1 to colorCount + difficulty; with 4 colours and difficulty 2 that is 1
		// to 6, so at most colors[5] is used.
		grid[ i ][ j ] = Math.abs( r.nextInt() % randomRange ) + 1;
	    }
	fallRow = rows - 1;
	fallOffset = 0;
	redraw = true;
	worker = new Thread( this );
	worker.start();
    }

    public void paint( Graphics g ) {
	switch ( state ) {
	    case FALL_STATE : animateFall( g ); break;
	    case SHOW_STATE : drawBoard( g ); break;
	    case REMOVE_STATE : animateRemoval( g ); break;
	    // Since gameOver is already set, the forced rebuild shows the final board with neither the
	    // result box nor the cursor.
	    case FINALIZE_STATE : redraw = true; drawBoard( g );
	}
	g.setFont( font );

	g.drawString( "Back", originX, screenHeight - font.getHeight() - 1, 
	    Graphics.TOP | Graphics.LEFT );
	String score = "points: " + points;
	g.drawString( score, screenWidth - originX - font.stringWidth( score ), 
	    screenHeight - font.getHeight() - 1, Graphics.TOP | Graphics.LEFT );
    }

    public void drawResult( Graphics g ) {
	int imgBorderX = 10;
	int imgBorderY = screenHeight / 4;
	int width = screenWidth - imgBorderX * 2;
	int height = screenHeight - imgBorderY * 2;

	Graphics b = buffer.getGraphics();
	b.setColor( 0xFFFFFF );
	// An empty bottom-left cell means the board is cleared, because collapse drops stones down and
	// shifts columns left; in that case the whole screen is whitened.
	if ( grid[ rows - 1 ][ 0 ] == 0 ) 
	    b.fillRect( 0, 0, screenWidth, screenHeight );
	else b.fillRect( imgBorderX, imgBorderY, width, height );
	b.setColor( 0x0000C8 );
	b.drawRect( imgBorderX, imgBorderY, width, height );
	b.fillRect( imgBorderX, imgBorderY, width, 5 );
	b.fillRect( imgBorderX, imgBorderY + height - 5, width, 5 );
	b.setColor( 0 );
	Font f = Font.getFont( Font.FACE_SYSTEM, Font.STYLE_BOLD, 
	    Font.SIZE_MEDIUM );
	b.setFont( f );
	String header;
	if ( grid[ rows - 1 ][ 0 ] == 0 ) {
	    header = "Congratulation";
	    int sWidth = f.stringWidth( header );
	    b.drawString( header, ( screenWidth - sWidth ) / 2,
		imgBorderY + height / 4,
		Graphics.TOP | Graphics.LEFT );
	} else {
	    header = "Game over";
	    int sWidth = f.stringWidth( header );
	    b.drawString( header, ( screenWidth - sWidth ) / 2,
		imgBorderY + height / 4,
		Graphics.TOP | Graphics.LEFT );
	}
	header = "points: " + points;
	int sWidth = f.stringWidth( header );
	b.drawString( header, ( screenWidth - sWidth ) / 2,
	    imgBorderY + height / 4 + f.getHeight(),
	    Graphics.TOP | Graphics.LEFT );
	
	g.drawImage( buffer, 0, 0, 0 );
    }
    
    public void animateRemoval( Graphics g ) {
	Graphics b = buffer.getGraphics();
	int cellY = originY;
	for ( int i = 0; i < rows; i++ ) {
	    int cellX = originX;
	    int[] row = grid[ i ];
	    for ( int j = 0; j < columns; j++ ) {
		if ( row[ j ] == -1 ) {
		    b.setColor( 0xFFFFFF );
		    b.fillRect( cellX, cellY, cellSize, cellSize );
		    b.setColor( colors[ lastColor ] );
		    b.fillRect( cellX + animStep, cellY + animStep, 
			cellSize - 2 * animStep, cellSize - 2 * animStep );
		}
		cellX += cellSize;
	    }
	    cellY += cellSize;
	}
	// With cellSize 8 the insets are 1, 2 and 3. After the third frame animStep reaches 4,
	// collapse runs, and the next paint rebuilds the board because FIRE set redraw.
	if ( ++animStep >= cellSize / 2 ) {
	    state = SHOW_STATE;	
	    collapse();
	}

	g.drawImage( buffer, 0, 0, 0 );
    }

    public void animateFall( Graphics g ) {
	int x = 0, y = 0;

	if ( clearBackground ) {
	    g.setColor( 0xFFFFFF );
	    g.fillRect( 0, 0, screenWidth, screenHeight );
	    clearBackground = false;
	}
	
	int lastOffset = fallRow * cellSize;
	
	if ( fallOffset <= lastOffset ) {
	    x = originX;
	    for ( int j = 0; j < columns; j++ ) {
		int colorIndex = grid[ fallRow ][ j ] - 1;
		g.setColor( colors[ colorIndex ] );
		y = originY + fallOffset;
		g.fillRect( x, y, cellSize, cellSize );
		g.setColor( 0x00FFFF );
		g.drawRect( x, y, cellSize, cellSize );
		g.setColor( 0xFFFFFF );
		// Whitening everything above the row's top edge erases its earlier frames.
		g.fillRect( 0, 0, screenWidth, originY + fallOffset );
		x += cellSize;
	    }
	    if ( fallOffset >= lastOffset ) {
		fallOffset = 0;
		fallRow--;
	    } else {
		// Example with cellSize 8 and fallRow 13: lastOffset is 104 and the step is 34, so the row
		// is drawn at 0, 34, 68, 102 and 104 before row 12 starts.
		fallOffset += lastOffset / 3;
		if ( fallOffset > lastOffset )
		    fallOffset = lastOffset;
	    }
	}	
	if ( fallOffset < 0 || fallRow == 0 ) {
	    state = SHOW_STATE;
	}
    }
    

    public synchronized void drawBoard( Graphics g ) {
	Graphics b = buffer.getGraphics();
	if ( redraw ) {
	    b.setColor( 0xFFFFFF );
	    b.fillRect( 0, 0, screenWidth, screenHeight );
	    if ( background != null ) 
		b.drawImage( background, 
		    (screenWidth - background.getWidth()) / 2,
		    (screenHeight - background.getHeight()) / 2, 0 );

	    int cellX = originX;
	    int y = originY + (rows - 1) * cellSize;

	    for ( int j = 0; j < columns; j++ ) {
		int cellY = y;
		for ( int i = rows - 1; i >= 0; i-- ) {
		    if ( grid[ i ][ j ] > 0 ) {
			int colorIndex = grid[ i ][ j ] - 1;
			b.setColor( colors[ colorIndex ] );
			b.fillRect( cellX, cellY, cellSize, cellSize );
			b.setColor( 0x00FFFF );
			b.drawRect( cellX, cellY, cellSize, cellSize );
		    }
		    cellY -= cellSize;
		}
		cellX += cellSize;
	    }
	    redraw = false;
	    // The game ends when the board is empty or no two equal stones touch; gameOver keeps this
	    // from firing again on later rebuilds.
	    if ( grid[ rows - 1 ][ 0 ] == 0 || !hasMatch() ) {
		if ( gameOver == false ) {
		    gameOver = true;
		    state = FINISH_STATE;
		    drawResult( g );   
		    return;
		}
	    }
	}

	g.drawImage( buffer, 0, 0, 0 );
	if ( gameOver == false ) {
	    g.setColor( 0 );    
	    g.drawRect( originX + cursorX * cellSize, originY + 
		cursorY * cellSize, cellSize, cellSize );
	}
    }

    /**
     * Checking only the left and upper neighbour of each stone still covers every adjacent pair;
     * empty cells never match.
     */
    public boolean hasMatch() {
	for ( int j = 0; j < columns; j++ )
	    for ( int i = 0; i < rows; i++ ) {
		if ( grid[ i ][ j ] != 0 ) {
		    if ( j > 0 ) {
			if ( grid[ i ][ j ] == grid[ i ][ j - 1 ] ) return true;
		    }
		    if ( i > 0 ) {
			if ( grid[ i ][ j ] == grid[ i - 1 ][ j ] ) return true;
		    }
		}
	    }
	return false;
    }

    public void finish() {
	int result = menu.insertScore( points, difficulty );
	if ( result >= 0 ) {
	    NameEntryForm form = new NameEntryForm( "Rung" );
	    form.attachMenu( menu );
	    menu.display.setCurrent( form );
	} else menu.show();
    }

    protected void keyPressed( int keyCode ) {
	// The first soft key works in every state. After game over it records the score; otherwise it
	// opens the menu with Back set to resume this game.
	if ( keyCode == KEY_SOFT1 ) {
	    if ( gameOver ) finish();
	    else menu.showMenu( true );
	    return;
	}
	
	if ( state == REMOVE_STATE ) return;
	if ( state == FALL_STATE ) {
	    // Any other key skips the fall; the worker then stops and the full board is drawn.
	    state = SHOW_STATE;
	    return;
	}
	// After game over, one press shows the final board and the next calls finish.
	if ( state == FINISH_STATE ) {
	    state = FINALIZE_STATE;
	    repaint();
	    return;
	}
	if ( state == FINALIZE_STATE ) {
	    finish();
	    return;
        }
	  
        switch ( getGameAction( keyCode ) ) {
            case Canvas.UP:
                if ( cursorY > 0 ) cursorY--;
		// Only the old and new cell plus a one-pixel border are repainted; for UP the area starts
		// at the new row and spans two rows.
		repaint( originX + cursorX * cellSize - 1, 
		    originY + cursorY * cellSize - 1, 
		    cellSize + 2, 
		    2 * cellSize + 2 );
                break;
            case Canvas.DOWN:
                if ( cursorY < rows - 1 ) cursorY++;
		repaint( originX + cursorX * cellSize - 1, 
		    originY + ( cursorY - 1 ) * cellSize - 1, 
		    cellSize + 2, 
		    2 * cellSize + 2 );
                break;
	    case Canvas.LEFT:
                if ( cursorX > 0 ) cursorX--;
		repaint( originX + cursorX * cellSize - 1, 
		    originY + cursorY * cellSize - 1, 
		    2 * cellSize + 2, 
		    cellSize + 2 );
		break;
            case Canvas.RIGHT:
                if ( cursorX < columns - 1 ) cursorX++;
		repaint( originX + ( cursorX - 1 ) * cellSize - 1, 
		    originY + cursorY * cellSize - 1, 
		    2 * cellSize + 2, 
		    cellSize + 2 );
		break;
            case FullCanvas.FIRE:          
		if ( grid[ cursorY ][ cursorX ] > 0 &&
		    hasNeighbour( cursorX, cursorY ) ) {
		    removed = false;
		    lastColor = grid[ cursorY ][ cursorX ] - 1;
		    removeArea( cursorX, cursorY, 
			grid[ cursorY ][ cursorX ] );
		    if ( removed ) {
			redraw = true;
			state = REMOVE_STATE;
			animStep = 1;
			worker = new Thread( this );
			worker.start();
		    }
		}
                break;
        }
    }

    public boolean hasNeighbour( int x, int y ) {
	int color = grid[ y ][ x ];

	if ( color == 0 ) return false;

	if ( x > 0 ) {
	    if ( grid[ y ][ x - 1 ] == color ) return true;
	}
	if ( x < columns - 1 )     {
	    if ( grid[ y ][ x + 1 ] == color ) return true;
	}
	if ( y > 0 ) {
	    if ( grid[ y - 1 ][ x ] == color ) return true;
	}
	if ( y < rows - 1 ) {
	    if ( grid[ y + 1 ][ x ] == color ) return true;
	}

	return false;
    }

    public void removeArea( int x, int y, int color ) {
	// Marked cells hold -1, which never equals a colour, so each cell is entered once; recursion
	// depth grows with the size of the group.
	if ( grid[ y ][ x ] != color ) return;
	grid[ y ][ x ] = -1;
	removed = true;
	if ( x > 0 ) removeArea( x - 1, y, color );
	if ( x < columns - 1 ) removeArea( x + 1, y, color );
	if ( y > 0 ) removeArea( x, y - 1, color );
	if ( y < rows - 1 ) removeArea( x, y + 1, color );
    }

    public void collapse() {
	int x = 0, result = 0, removedCount = 0;

	for ( int j = x; j < columns; j++ ) 
	    for ( int i = 0; i < rows; i++ ) {
		if ( grid[ i ][ j ] == -1 ) {
		    grid[ i ][ j ] = 0;
		    removedCount++;
		    // The n-th marked cell adds n - 1, so a group of n scores n(n-1)/2; four stones give 0
		    // + 1 + 2 + 3 = 6 points.
		    result = result + removedCount - 1;
		}
	    }
	points += result;

	for ( int j = 0; j < columns; j++ ) 
	    for ( int i = rows - 1; i > 0; i-- ) {
		if ( grid[ i ][ j ] == 0 ) {
		    if ( i > 0 ) {
			for ( int k = i; k > 0; k-- ) {
			    grid[ k ][ j ] = grid[ k - 1 ][ j ];
			}
			grid[ 0 ][ j ] = 0;
			// If stones remain above, i is raised so that the loop's decrement re-checks this row,
			// because the cell that moved in may also be empty.
			if ( hasStoneAbove( j, i ) ) i++;
		    }
		}
	    }

	// Collapse columns
	for ( int j = 0; j < columns; j++ ) 
	    if ( grid[ rows - 1 ][ j ] == 0 ) {
		// After the gravity pass, a column is empty exactly when its bottom cell is. If stones lie
		// further right, every later column moves one place left, and j is reset so column x is
		// checked again.
		if ( hasColumnStones( j ) ) {
		    x = j;
		    while ( j < columns - 1 ) {
			for ( int i = 0; i < rows; i++ ) {
			    grid[ i ][ j ] = grid[ i ][ j + 1 ];
			    grid[ i ][ j + 1 ] = 0;
			}
			j++;
		    }
		    j = x - 1;
		}
	    }
    }

    /**
     * True when column x holds a stone in row y or any row above it.
     */
    public boolean hasStoneAbove( int x, int y ) {
	while ( y >= 0 ) {
	    if ( grid[ y ][ x ] > 0 ) return true;
	    y--;
	}
	return false;
    }

    /**
     * True when the bottom cell of column x, or of any column to its right, holds a stone.
     */
    public boolean hasColumnStones( int x ) {
	while ( x < columns ) {
	    if ( grid[ rows - 1 ][ x ] > 0 ) return true;
	    x++;
	}
	return false;
    }
}
