/*
 * Paints a credits screen of ten coloured lines fanned over black, with two centred text lines;
 * any key returns to the menu.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public class CreditsCanvas extends Canvas {
    MenuCanvas menu;

    public CreditsCanvas( MenuCanvas menu ) {
	this.menu = menu;
    }

    public void paint( Graphics g ) {
	int w = getWidth();
	int h = getHeight();

	g.setColor( 0x000000 );
	g.fillRect( 0, 0, getWidth(), getHeight() );
	
	int heightStep = h / 10;
	int widthStep = w / 10;
	int currentY = h - heightStep;
	int currentX = 0;
	for ( int i = 0; i < 10; i++ ) {
	    // Blue stays at 0xFF while red and green both rise by 10 per line, from 0x8080FF at i = 0
	    // to 0xDADAFF at i = 9.
	    g.setColor( 0x0000FF + ( ( 128 + 10 * i ) << 8 ) + ( ( 128 + 10 * i ) << 16 ) );
	    // Each line joins a point climbing the right edge to a point moving right along the bottom
	    // edge.
	    g.drawLine( w, currentY, 
		currentX, h );
	    currentY -= heightStep;
	    currentX += widthStep;
	}
	
	g.drawString( "Sample Author", w / 2, 10, 
	    Graphics.TOP | Graphics.HCENTER );
	g.drawString( "author@credits.example", w / 2, 20, 
	    Graphics.TOP | Graphics.HCENTER );
    }

    protected void keyPressed( int keyCode ) {
	menu.show();
    }
}
