import com.nokia.mid.ui.FullCanvas;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Logo screen that switches to the menu after a timed pause.
 */
public class SplashCanvas extends FullCanvas implements Runnable {
    Image logo;
    int width, height;
    MenuCanvas menu;
    Thread timer;

    public void run() {
	// The loop runs for counter 0, 1 and 2, so the pause is about three seconds.
	int counter = 0;
	while ( counter++ <= 2 ) {
	    synchronized( this ) {
		try {
		    wait( 1000 );
		} catch ( Exception e ) { };
	    }
	}
	// The logo is dropped so the image can be collected once the menu takes over.
	logo = null;
	menu.show();      
    }

    public SplashCanvas( MenuCanvas menu ) {
	this.menu = menu;
	width = getWidth();
	height = getHeight();

	try {
	    // A missing logo leaves a plain white screen.
	    logo = Image.createImage( "/midp/large.png" );
	} catch ( IOException e ) {
	    logo = null;
	}
    }
    
    public void paint( Graphics g ) {
	// A local copy, because the timer may drop the logo during this paint.
	Image logo = this.logo;
	g.setColor( 0xFFFFFF );
	g.fillRect( 0, 0, width, height );
	if ( logo != null ) 
	    g.drawImage( logo, ( width - logo.getWidth() ) / 2, 
		( height - logo.getHeight() ) / 2, 0 );
	// Only the first paint starts the timer; later paints only redraw.
	if ( timer == null ) {
	    timer = new Thread( this );
	    timer.start();
	}
    }
}
