/*
 * Screen that hands key presses, together with their game action, and repainting to the MIDlet.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

class TCanvas extends Canvas
{
  private TPuzzleMIDlet fMIDlet;

  public TCanvas(TPuzzleMIDlet midlet)
  {
    fMIDlet = midlet;
  }

  protected void keyPressed(int keyCode)
  {
    int action = getGameAction(keyCode);
    fMIDlet.keyPressed(action, keyCode);
  }

  protected void paint(Graphics g)
  {
    fMIDlet.paint(g);
  }

}
