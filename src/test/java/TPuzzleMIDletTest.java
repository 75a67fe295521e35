/*
 * Runs TPuzzleMIDlet in a headless MicroEmulator and plays it with emulator key presses and
 * command actions. After each input the screen is painted into fScreen, and paint() stores the
 * cursor cell in fCursor. at() reads every other cell by stepping whole cell sizes from the
 * cursor, so each board assertion depends on the latest paint having found one. setUp leaves every
 * test on the first board with the cursor on 3,3.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import java.util.Vector;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.StringItem;

import org.junit.Before;
import org.junit.Test;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.device.ui.CommandUI;

/**
 * Starts TPuzzleMIDlet in MicroEmulator without a window and plays it through the emulator's keys
 * and commands. The first board, cw0.dat, is 6 by 6; the cursor starts on the Ц of ЛИСИЦА, whose
 * cells are (2,3) (3,3) (4,3) (5,3) (4,4) (5,4); ВОЛК is (1,5) (2,5) (2,4) (3,4). Cells are read
 * from the painted 176 by 176 canvas, counted from the cursor cell.
 */
public class TPuzzleMIDletTest
{
  static final int SIZE = 176;
  static final int WHITE = 0xFFFFFF, RED = 0xFF0000, DARKRED = 0xC00000, BLUE = 0x6060FF,
    GREY = 0x808080, HINT = 0xD0C080;
  /**
   * Digit keys are passed as chars, so their codes are the character values; '0' is 48.
   */
  static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5;   // the emulator's arrows

  private TPuzzleMIDlet fMIDlet;
  private DisplayAccess fDisplay;
  private Image         fScreen;
  private int[]         fCursor;     // x, y, width and height of the cursor cell on fScreen

  void start(boolean skipSplash) throws Exception
  {
    Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", "TPuzzleMIDlet"});
    fMIDlet = (TPuzzleMIDlet) MIDletBridge.getCurrentMIDlet();
    fDisplay = MIDletBridge.getMIDletAccess(fMIDlet).getDisplayAccess();
    waitFor(TSplashScreen.class, 2000);
    if (skipSplash)
      key('0');
  }

  @Before
  public void setUp() throws Exception
  {
    start(true);
    waitFor(TCanvas.class, 2000);
    paint();
  }

  void waitFor(Class type, long ms) throws InterruptedException
  {
    long end = System.currentTimeMillis() + ms;
    // Polls every 10 ms until the deadline; the assertion after the loop turns a timeout into a
    // failure that names the expected type.
    while (!type.isInstance(fDisplay.getCurrent()) && System.currentTimeMillis() < end)
      Thread.sleep(10);
    assertTrue(type + " shown", type.isInstance(fDisplay.getCurrent()));
  }

  /** Presses a key and waits until the emulator's event thread has handled it. */
  void key(int keyCode) throws InterruptedException
  {
    fDisplay.keyPressed(keyCode);
    CountDownLatch done = new CountDownLatch(1);
    // The latch opens from a callSerially callback queued after the key press. If it does not open
    // within two seconds, the test fails.
    fDisplay.getDisplay().callSerially(done::countDown);
    assertTrue(done.await(2, TimeUnit.SECONDS));
    paint();
  }

  void keys(String digits) throws InterruptedException
  {
    for (int i=0; i<digits.length(); i++)
      key(digits.charAt(i));
  }

  String commands()
  {
    Vector commands = fDisplay.getCurrentUI().getCommandsUI();
    // Each label is followed by a comma, so expected lists end in one too.
    String labels = "";
    for (int i=0; i<commands.size(); i++)
      labels += ((CommandUI) commands.elementAt(i)).getCommand().getLabel() + ",";
    return labels;
  }

  void command(String label)
  {
    Vector commands = fDisplay.getCurrentUI().getCommandsUI();
    for (int i=0; i<commands.size(); i++)
    {
      Command command = ((CommandUI) commands.elementAt(i)).getCommand();
      if (command.getLabel().equals(label))
      {
        // Fires the command with the current screen as its source, then repaints. An unknown label
        // fails and lists the labels present.
        fDisplay.commandAction(command, fDisplay.getCurrent());
        paint();
        return;
      }
    }
    throw new AssertionError("no command " + label + " in " + commands());
  }

  int pixel(Image image, int x, int y)
  {
    int[] rgb = new int[1];
    image.getRGB(rgb, 0, 1, x, y, 1, 1);
    return rgb[0] & 0xFFFFFF;
  }

  /** Paints the screen and finds the cursor cell, the first red one that is no banner's frame. */
  void paint()
  {
    fScreen = Image.createImage(SIZE, SIZE);
    fDisplay.paint(fScreen.getGraphics());
    fCursor = null;
    for (int y=0; y<SIZE && fCursor==null; y++)
      for (int x=0; x<SIZE && fCursor==null; x++)
      {
        int colour = pixel(fScreen, x, y);
        if (colour != RED && colour != DARKRED)
          continue;
        int w = 0, h = 0;
        while (x+w < SIZE && pixel(fScreen, x+w, y) == colour) w++;
        while (y+h < SIZE && pixel(fScreen, x, y+h) == colour) h++;
        // Runs of two pixels or fewer are skipped, and so is any run at least 88 pixels wide,
        // which keeps wide red bars from being taken as the cursor. If nothing qualifies, fCursor
        // stays null.
        if (w > 2 && h > 2 && w < SIZE/2)
          fCursor = new int[] {x, y, w, h};
      }
  }

  /** The background of the cell dx, dy cells away from the cursor. */
  int at(int dx, int dy)
  {
    // Reads the target cell's top-left pixel, stepping whole cells: with the cursor at x 50 and 12
    // wide, at(-3, 0) reads x 14.
    return pixel(fScreen, fCursor[0] + dx*fCursor[2], fCursor[1] + dy*fCursor[3]);
  }

  boolean isEmpty(int colour)
  {
    return colour == 0xEFE0E0 || colour == 0xFFF0F0;
  }

  void assertCellSize(String fontName)
  {
    TFont font = new TFont(fontName);
    // A cell is two pixels wider and two pixels higher than the font's largest glyph.
    assertEquals(font.getMaxWidth()+2, fCursor[2]);
    assertEquals(font.getHeight()+2, fCursor[3]);
  }

  @Test
  public void startShowsSplashThenBoardAtCell33() throws Exception
  {
    long begin = System.currentTimeMillis();
    start(false);
    Thread.sleep(300);
    paint();
    // After 300 ms the splash bar is only partly drawn: red at the left edge, another colour at
    // the right.
    assertEquals("progress bar", RED, pixel(fScreen, 0, SIZE-5));
    assertEquals(0xFFF4DF, pixel(fScreen, SIZE-1, SIZE-5));
    waitFor(TCanvas.class, 5000);
    assertTrue("splash shows about a second", System.currentTimeMillis() - begin >= 800);
    paint();
    assertCellSize("/font0.dat");
    assertEquals(RED, at(0, 0));
    boolean yellow = false;
    for (int y=fCursor[1]; y<fCursor[1]+fCursor[3]; y++)
      for (int x=fCursor[0]; x<fCursor[0]+fCursor[2]; x++)
        yellow |= pixel(fScreen, x, y) == 0xFFFF40;
    assertTrue("yellow letter", yellow);
    // From 3,3 on the 6 by 6 board, -3,-3 and +2,+2 reach corners 0,0 and 5,5. Columns -1 and 6
    // and row 6 lie outside and read white.
    assertTrue(isEmpty(at(-3, -3)) && isEmpty(at(2, 2)));
    assertEquals(WHITE, at(-4, 0));
    assertEquals(WHITE, at(3, 0));
    assertEquals(WHITE, at(0, 3));
    assertEquals("Подсказка,Выбор поля,Выбор шрифта,Помощь,О программе,Выход,", commands());
  }

  @Test
  public void keysMoveCursorWithinBoard() throws Exception
  {
    // 6 moves right and stops at column 5, so column 6 reads white; 4 then steps back to column 4.
    keys("666");
    assertEquals(WHITE, at(1, 0));
    keys("4");
    assertTrue(isEmpty(at(1, 0)));
    assertEquals(WHITE, at(2, 0));
    key(LEFT);
    key(UP);
    assertTrue(isEmpty(at(0, -2)));
    assertEquals(WHITE, at(0, -3));
    key(RIGHT);
    key(DOWN);
    assertTrue(isEmpty(at(0, 2)));
    assertEquals(WHITE, at(0, 3));
    // 2 moves up and 8 moves down: four 2s stop at row 0, then 8 gives row 1.
    keys("22228");
    assertTrue(isEmpty(at(0, -1)));
    assertEquals(WHITE, at(0, -2));
    keys("444446");
    assertTrue(isEmpty(at(-1, 0)));
    assertEquals(WHITE, at(-2, 0));
    keys("88888882");
    assertTrue(isEmpty(at(0, 1)));
    assertEquals(WHITE, at(0, 2));
  }

  @Test
  public void markingAWholeWordSolvesIt() throws Exception
  {
    // FIRE marks the cursor cell, which is drawn dark red; 5 toggles it back to plain red.
    key(FIRE);
    assertEquals(DARKRED, at(0, 0));
    keys("5");
    assertEquals(RED, at(0, 0));
    // From 3,3 this marks 3,3, 2,3, 4,3, 5,3 and 5,4 and ends on 5,4. Marked cells away from the
    // cursor are blue.
    keys("5456656585");
    assertEquals(BLUE, at(-3, -1));
    assertEquals(BLUE, at(-1, -1));
    // 4 moves to 4,4, and 5 marks the last cell of ЛИСИЦА. The word turns grey, while 3,4 of ВОЛК
    // stays empty.
    keys("45");
    assertEquals(GREY, at(-2, -1));
    assertEquals(GREY, at(1, 0));
    assertTrue(isEmpty(at(-1, 0)));
  }

  @Test
  public void fontKeyAndCommandCycleTheFonts() throws Exception
  {
    keys("1");
    assertCellSize("/font1.dat");
    command("Выбор шрифта");
    assertCellSize("/font0.dat");
  }

  @Test
  public void boardKeyAndCommandCycleTheBoards() throws Exception
  {
    // 5 marks 3,3, 6 moves to 4,3, and 3 switches the board.
    keys("563");
    // cw1.dat is 7 cells high, with the cursor back at 3,3.
    assertEquals(RED, at(0, 0));
    assertTrue(isEmpty(at(-3, 3)));
    assertEquals(WHITE, at(0, 4));
    assertEquals(WHITE, at(-4, 0));
    command("Выбор поля");
    // The next board is 6 high again, and its cursor cell is dark red, as it was after the first
    // 5.
    assertEquals(DARKRED, at(0, 0));
    assertEquals(WHITE, at(0, 3));
    // Minimising the phone window pauses the game and restoring it starts it again.
    MIDletBridge.getMIDletAccess(fMIDlet).pauseApp();
    MIDletBridge.getMIDletAccess(fMIDlet).startApp();
    waitFor(TSplashScreen.class, 2000);
    key('0');
    waitFor(TCanvas.class, 2000);
    paint();
    assertEquals(DARKRED, at(0, 0));
  }

  @Test
  public void hintCyclesBannerHighlightAndOff() throws Exception
  {
    keys("7");
    assertEquals(0xFFFF00, pixel(fScreen, 1, 1));
    Image word = Image.createImage(SIZE, SIZE);
    TFont font = new TFont("/font0.dat");
    byte[] letters = "ЛИСИЦА".getBytes("windows-1251");
    // Draws ЛИСИЦА in font0 into a blank image, starting at x 2 with one pixel between letters.
    // The banner's black pixels must match this image exactly over the font's height plus two
    // rows.
    for (int i=0, x=2; i<letters.length; i++)
      x += 1 + font.drawChar(word.getGraphics(), x, 0, letters[i]);
    for (int y=0; y<font.getHeight()+2; y++)
      for (int x=0; x<SIZE; x++)
        assertEquals(x + "," + y, pixel(word, x, y) == 0, pixel(fScreen, x, y) == 0);
    keys("7");
    // The second 7 highlights the word's cells, 2,3 and 5,4 among them, but not 3,2 above the
    // cursor. The third 7 turns the hint off.
    assertEquals(HINT, at(-1, 0));
    assertEquals(HINT, at(2, 1));
    assertTrue(isEmpty(at(0, -1)));
    keys("7");
    assertTrue(isEmpty(at(-1, 0)));
    keys("74");
    assertEquals(WHITE, pixel(fScreen, 1, 1));
    // The command hints at the word under the cursor, here the К of ВОЛК at 3,4.
    keys("68");
    command("Подсказка");
    // Two commands step to the highlight, as two 7s do. 2,4 of ВОЛК is lit and 3,3 is not.
    command("Подсказка");
    assertEquals(HINT, at(-1, 0));
    assertTrue(isEmpty(at(0, -1)));
  }

  @Test
  public void rulesFormAndBack() throws Exception
  {
    command("Помощь");
    waitFor(Form.class, 2000);
    Form form = (Form) fDisplay.getCurrent();
    assertEquals("Правила", form.getTitle());
    assertTrue(((StringItem) form.get(0)).getText().startsWith("Цель игры"));
    command("Назад");
    waitFor(TCanvas.class, 2000);
  }

  @Test
  public void aboutFormAndBack() throws Exception
  {
    command("Помощь");
    waitFor(Form.class, 2000);
    command("Назад");
    waitFor(TCanvas.class, 2000);
    command("О программе");
    waitFor(Form.class, 2000);
    Form form = (Form) fDisplay.getCurrent();
    assertEquals("О программе", form.getTitle());
    assertEquals(1, form.size());
    String text = ((StringItem) form.get(0)).getText();
    assertTrue(text, text.indexOf("www.") > 0 && text.indexOf('@') > 0);
    command("Назад");
    waitFor(TCanvas.class, 2000);
  }

  @Test
  public void exitEndsTheMIDlet()
  {
    command("Выход");
    // After exit, the bridge no longer reports this MIDlet as the current one.
    assertNotSame(fMIDlet, MIDletBridge.getCurrentMIDlet());
  }
}
