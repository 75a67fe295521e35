/*
 * Runs the word-search game. It owns the fonts and boards and draws the current board on the
 * canvas around a cursor. Keys and menu commands become cursor moves, selections, hint steps, and
 * font or board switches, and a shared form shows the rules and credits. startApp fills the font
 * and board arrays that paint and the key handlers index, so those must not run before it. Hint
 * state lives in fHelp (0 off, 1 word strip, 2 word highlight) and fHelpWord, and any move or
 * selection turns it off.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.Ticker;
import javax.microedition.midlet.MIDlet;

public class TPuzzleMIDlet extends MIDlet implements CommandListener
{
  private Display     fDisplay;
  private TCanvas     fCanvas;
  private Ticker      fTicker;
  private Form        fForm;
  private TFont[]     fFonts;
  private TBoard[]    fBoards;
  private int         fCurFont;
  private int         fCurBoard;

  /**
   * Cursor position in board cells; paint keeps it at the centre cell of the view.
   */
  private int         fPosX;
  private int         fPosY;
  private int         fHelp;
  private int         fHelpWord;

  Command fPromptCommand    = new Command("Подсказка", Command.SCREEN, 20);
  Command fBoardCommand     = new Command("Выбор поля", Command.SCREEN, 30);
  Command fFontCommand      = new Command("Выбор шрифта", Command.SCREEN, 40);
  Command fHelpCommand      = new Command("Помощь", Command.HELP, 50);
  Command fAboutCommand     = new Command("О программе", Command.SCREEN, 60);
  Command fBackCommand      = new Command("Назад", Command.BACK,70);
  Command fExitCommand      = new Command("Выход", Command.EXIT, 80);
  Command fOkCommand        = new Command("OK", Command.OK, 20);

  public TPuzzleMIDlet()
  {
    // -1 means none chosen yet; startApp sets each to the first resource that loads.
    fCurFont = -1;
    fCurBoard = -1;
    initBoard();
    fDisplay = Display.getDisplay(this);
    fCanvas = new TCanvas(this);
    fTicker = new Ticker("");
    fForm = new Form("");

    fCanvas.addCommand(fPromptCommand);
    fCanvas.addCommand(fBoardCommand);
    fCanvas.addCommand(fFontCommand);
    fCanvas.addCommand(fHelpCommand);
    fCanvas.addCommand(fAboutCommand);
    fCanvas.addCommand(fExitCommand);
    fCanvas.setCommandListener(this);

    fForm.addCommand(fBackCommand);
    fForm.setCommandListener(this);
  }

  public void startApp()
  {
    // The splash runs while fonts and boards load, and it calls splashDone to switch to the
    // canvas. A resume after pauseApp keeps the loaded boards and their marks.
    fDisplay.setCurrent(new TSplashScreen(this));
    if (fBoards != null)
      return;
    // Missing resources still get objects. These report loaded() false and are skipped by the
    // cycling in nextFont and nextBoard.
    fFonts = new TFont[6];
    for (int i=0; i<6; i++)
    {
      fFonts[i] = new TFont("/font"+i+".dat");
      if (fFonts[i].loaded() && fCurFont<0)
        fCurFont = i;
    }

    fBoards = new TBoard[10];
    for (int i=0; i<10; i++)
    {
      fBoards[i] = new TBoard("/cw"+i+".dat");
      if (fBoards[i].loaded() && fCurBoard<0)
        fCurBoard = i;
    }
  }

  public void pauseApp()
  {
  }

  public void destroyApp(boolean unconditional)
  {
  }

  public void splashDone()
  {
    fDisplay.setCurrent(fCanvas);
  }

  public void commandAction (Command command, Displayable displayable)
  {
    if (command == fFontCommand)
    {
      nextFont();
      fDisplay.setCurrent(fCanvas);
    }
    else
    if (command == fPromptCommand)
    {
      nextHelp();
      fDisplay.setCurrent(fCanvas);
    }
    else
    if (command == fOkCommand)
    {
      fDisplay.setCurrent(fCanvas);
    }
    else
    if (command == fExitCommand)
    {
      destroyApp(false);
      notifyDestroyed();
    }
    else
    if (command == fBoardCommand)
    {
      nextBoard();
      fDisplay.setCurrent(fCanvas);
    }
    else
    if (command == fHelpCommand)
    {
      fForm.setTitle("Правила");
      // Help and About share the form, so its single text item is removed before the new one is
      // added.
      if (fForm.size()>0)
        fForm.delete(0);
      fForm.append("Цель игры - найти и выделить на игровом поле слова. Кнопки: 2,4,6,8 - перемещение курсора, 5 - отметка, 1 - выбор шрифта (масштаб), 3 - выбор кроссворда, 7 - подсказка.");
      fDisplay.setCurrent(fForm);
    }
    else
    if (command == fAboutCommand)
    {
      fForm.setTitle("О программе");
      if (fForm.size()>0)
        fForm.delete(0);
      fForm.append("Иванов Пётр, 2004\r\n"+
        "www.puzzle-author.example\r\n"+
        "author@puzzle-author.example");
      fDisplay.setCurrent(fForm);
    }
    else
    if (command == fBackCommand)
    {
      fDisplay.setCurrent(fCanvas);
    }
    else
    if (command == List.SELECT_COMMAND && displayable == fCanvas)
    {
    }
  }

  public synchronized void paint(Graphics g)
  {
    int x=0;
    int y=0;
    int clipw = g.getClipWidth();
    int cliph = g.getClipHeight();

    boolean drawCell = true;
    int ch = fFonts[fCurFont].getHeight();
    int cw = fFonts[fCurFont].getMaxWidth();
    // The view holds as many (cw+2) by (ch+2) cells as fit in the clip, and dx,dy is its centre
    // cell, so view column j shows board column j+fPosX-dx. Example: clip width 176 and cw 8 give
    // szx 17 and dx 8.
    int szx = clipw / (cw+2);    // размер поля в ячейках
    int szy = cliph / (ch+2);    // +2 пустые символочки и выравнивание
    int dx  = szx / 2;
    int dy  = szy / 2;
    int bgColor = 0xFFFFFF;      // дефолтовый цвет фона

    g.setColor(bgColor); g.fillRect(0, 0, clipw, cliph);

    // рисуем игровое поле
    y = 0;
    for (int i=0; i<szy; i++)
    {
      x = 0;
      for (int j=0; j<szx; j++)
      {
        int cell = fBoards[fCurBoard].getState(j+fPosX-dx, i+fPosY-dy);

        drawCell = true;
        switch (cell & 7)
        {
          case TBoard.bsNone:
            drawCell = false; break;
          case TBoard.bsEmpty:
            bgColor = 0xEFE0E0;
            // Cells whose row and column have the same parity get the lighter shade, which gives a
            // checkerboard.
            if (((i&j)&1)==1) { bgColor = 0xFFF0F0; }
            else if (((i|j)&1)==0) { bgColor = 0xFFF0F0; }
            break;
          case TBoard.bsSelected:
            bgColor = 0x6060FF; break;
          case TBoard.bsSolvedOk:
            bgColor = 0x808080; break;
          default: break;
        }

        // In hint mode 2, fHelpWord is the word id captured at the last key press or hint step.
        if (drawCell)
        {
          /* Подсветка подсказка - некрасиво */
          if (fHelp == 2 && (cell >> 3) == fHelpWord) bgColor = 0xD0C080;

          int fgColor = 0;
          // The cursor cell is red with a yellow letter, and darker red when it is selected.
          if (j == dx && i == dy)
          {
            fgColor = 0xFFFF40;
            if ((cell & 7) == TBoard.bsSelected)
              bgColor = 0xC00000;
            else
              bgColor = 0xFF0000;
          }

          g.setColor(bgColor);
          g.fillRect(x, y, cw+2, ch+2);

          // рисуем символ
          int charCode = fBoards[fCurBoard].getChar(j+fPosX-dx, i+fPosY-dy);
          // cell is reused for the glyph width so the letter can be centred in its cell.
          cell = fFonts[fCurFont].getWidth(charCode);
          g.setColor(fgColor);
          fFonts[fCurFont].drawChar(g, x+(cw+2-cell)/2, y+1, charCode);
        }
        x += (cw+2);
      }
      y += (ch+2);
    }

    if (fHelp == 1) // directly call drawChar
    {
      // Hint mode 1 writes the word under the cursor in a strip across the top, with glyphs spaced
      // by their width plus one pixel.
      byte[] word = fBoards[fCurBoard].getWord(fPosX,fPosY);
      g.setColor(0xFFFF00);
      g.fillRect(0, 0, clipw, fFonts[fCurFont].getHeight()+2);
      g.setColor(0xFF0000);
      g.drawRect(0, 0, clipw-1, fFonts[fCurFont].getHeight()+3);
      g.setColor(0x000000);
      x = 2;
      for (int i=0; i<word.length; i++)
        x += (1+fFonts[fCurFont].drawChar(g, x, 0, word[i]));
    }
  }

  public void keyPressed(int action, int keycode)
  {
    int move = 0;
    switch (keycode)
    {
      case Canvas.KEY_NUM1:
      case Canvas.KEY_NUM3:
      case Canvas.KEY_NUM7:
      case Canvas.KEY_NUM9:
        break;

      default:
        switch (action)
        {
          case Canvas.LEFT:
            keycode = Canvas.KEY_NUM4;
            break;
          case Canvas.RIGHT: keycode = Canvas.KEY_NUM6; break;
          case Canvas.UP : keycode = Canvas.KEY_NUM2; break;
          case Canvas.DOWN: keycode = Canvas.KEY_NUM8; break;
          case Canvas.FIRE: keycode = Canvas.KEY_NUM5; break;
        }
        break;
    }

    // Read before the switch below moves the cursor.
    fHelpWord = fBoards[fCurBoard].getState(fPosX, fPosY)>>3;

    switch (keycode)
    {
      case Canvas.KEY_NUM1:
        nextFont();
        break;
      case Canvas.KEY_NUM2:
        if (fPosY > 0) fPosY--;
        fHelp = 0;
        break;
      case Canvas.KEY_NUM3:
        nextBoard();
        break;
      case Canvas.KEY_NUM4:
        if (fPosX > 0) fPosX--;
        fHelp = 0;
        break;
      case Canvas.KEY_NUM5:
        // Toggle the cell, then let the board mark its word solved if the selection now matches it
        // exactly.
        fBoards[fCurBoard].setState(fPosX,fPosY,TBoard.bsSelected);
        fBoards[fCurBoard].checkSolution();
        fHelp = 0;
        break;
      case Canvas.KEY_NUM6:
        if (fPosX+1 < fBoards[fCurBoard].getWidth()) fPosX++;
        fHelp = 0;
        break;
      case Canvas.KEY_NUM7:
        nextHelp();
        break;
      case Canvas.KEY_NUM8:
        if (fPosY+1 < fBoards[fCurBoard].getHeight()) fPosY++;
        fHelp = 0;
        break;
      default:
        // Unmapped keys, 9 included, return without a repaint.
        return;
    }
    fCanvas.repaint();
  }

  public void nextFont()
  {
    int count = fFonts.length;
    int index = fCurFont;
    // Steps forward with wrap-around and stops at the first loaded font. After count steps it is
    // back at the current index, so it stays put when no other font loads. Example: with fonts 0
    // and 4 loaded and current 4, index 5 is skipped and 0 is chosen.
    for (int i=0; i<count; i++)
    {
      if (index + 1 < count)
        index++;
      else
        index = 0;
      if (fFonts[index].loaded())
      {
        fCurFont = index;
        break;
      }
    }
    fHelp = 0;
  }

  public void nextBoard()
  {
    int count = fBoards.length;
    int index = fCurBoard;
    for (int i=0; i<count; i++)
    {
      if (index + 1 < count)
        index++;
      else
        index = 0;
      if (fBoards[index].loaded())
      {
        // Only a real change resets the cursor and hint; each TBoard keeps its marks across
        // switches.
        if (fCurBoard != index)
          initBoard();
        fCurBoard = index;
        return;
      }
    }
  }

  public void nextHelp()
  {
    fHelpWord = fBoards[fCurBoard].getState(fPosX, fPosY)>>3;
    fHelp ++;
    // Cycles 0, 1, 2, then back to 0.
    if (fHelp > 2) fHelp = 0;
  }

  public void initBoard()
  {
    fPosX = 3;
    fPosY = 3;
    fHelp = 0;
    fHelpWord = 0;
  }

}
