/*
 * Splash canvas that runs its own thread, started in the constructor. About every 5 ms while
 * shown, it draws a random filled circle, leaving earlier ones on screen, plus a progress bar at
 * the bottom. After 200 ticks, or sooner once a key sets fTerminated, it calls splashDone on the
 * MIDlet.
 */
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

class TSplashScreen extends Canvas implements Runnable
{
  private int fPosX;
  private int fPosY;
  private int fRad;
  private int fColor;
  private int fCount = 0;

  private final Random fRandom = new Random();
  private TPuzzleMIDlet fMIDlet;
  private volatile boolean fTerminated = false;

  TSplashScreen(TPuzzleMIDlet midlet)
  {
    fMIDlet = midlet;
    new Thread(this).start();
  }

  public void run()
  {
    fCount = 0;
    // wait needs this object's monitor, so the loop runs inside the synchronized block.
    synchronized (this)
    {
        try
        {
          while (fCount < 200)
          {
            if (isShown())
            {
              fPosX = ((fRandom.nextInt()) & 0x0FFF);
              fPosY = ((fRandom.nextInt()) & 0x0FFF);
              fRad = ((fRandom.nextInt()) & 0x0FFF);
              fColor = ((fRandom.nextInt()) & 0x00FFFFFF);
              repaint();
            }
            this.wait(5);
            fCount++;
            if (fTerminated) break;
          }
          fMIDlet.splashDone();
        } catch (InterruptedException ex)
        {
        }
    }
  }

  public void keyPressed(int keyCode)
  {
    fTerminated = true;
  }

  public void paint(Graphics g)
  {
    int w = getWidth();
    int h = getHeight();
    // Values in 0..4095 scale to the screen. Example: width 176 and fPosX 2048 give x 88.
    int x = fPosX * w / 4095;
    int y = fPosY * h / 4095;

    int r = w < h ? w : h;
    // Dividing by 8190 keeps the diameter at most half the smaller side, and it never drops below
    // 2.
    r = fRad * r / 8190;
    if (r <= 2) r = 2;
    g.setColor(fColor);
    g.fillArc(x - (r / 2), y - (r / 2), r, r, 0, 360);
    g.setColor(0xFFF4DF);
    g.fillRect(0, h - 6, w, 6);
    g.setColor(0xFF0000);
    // The bar fills w*fCount/200 pixels, reaching full width at 200 ticks.
    g.fillRect(0, h - 5, w * fCount / 200, 4);
  }
}
