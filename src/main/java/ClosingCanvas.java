import com.nokia.mid.ui.FullCanvas;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/** Splashscreen display
  */ 
public class ClosingCanvas extends FullCanvas 
                         implements Runnable
{ 
 KickStone midlet;
 Image logo;

 public void run()
 { 
  synchronized (this)
  { try { serviceRepaints(); // make sure pending repaints are done before thread ends
          // wait up to 500ms..
          wait(500L);
          repaint(); // just do it once
        }
    catch(Exception e){;}
  }
  midlet.quit();
 }// run
 
 public  ClosingCanvas(KickStone g)
 {
  midlet = g;   
  try {logo = Image.createImage("/midp/smile.png");}
  catch (IOException e)
  { logo=null;}
  // The thread starts in the constructor, so the timer runs even before the canvas is shown.
  Thread t = new Thread(this);
  t.start();
 }
 
 public void paint(Graphics g)
 {
  g.setColor(255,255,255);
  g.fillRect(0,0,getWidth(),getHeight());
  if ( logo !=  null )
  g.drawImage(logo,(getWidth()-logo.getWidth())/2,(getHeight()-logo.getHeight())/2,0);
 } 

}//class
