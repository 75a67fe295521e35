/*
 * Checks TBoard's marking rules on cw0.dat. mark() sets a cell selected and then runs
 * checkSolution, as a player's move would. assertMarks compares the low three bits of each listed
 * cell's state with one mark. JUnit builds a new instance, and so a new board, for each test.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * TBoard's rules on the shipped cw0.dat: ЛИСИЦА lies on (2,3) (3,3) (4,3) (5,3) (4,4) (5,4), so its
 * first cell in row order is (2,3); ЛЕВ lies on (3,5) (4,5) (5,5).
 */
public class TBoardTest
{
  static final int[][] LISITSA = {{5,3}, {5,4}, {4,4}, {4,3}, {3,3}, {2,3}};

  TBoard fBoard = new TBoard("/cw0.dat");

  void mark(int[] cell)
  {
    fBoard.setState(cell[0], cell[1], TBoard.bsSelected);
    fBoard.checkSolution();
  }

  void assertMarks(int[][] cells, int mark)
  {
    for (int i=0; i<cells.length; i++)
      assertEquals(cells[i][0] + "," + cells[i][1], mark, fBoard.getState(cells[i][0], cells[i][1]) & 7);
  }

  @Test
  public void aWordIsSolvedOnlyWhenItAloneIsWhollyMarked() throws Exception
  {
    assertEquals("ЛИСИЦА", new String(fBoard.getWord(3, 3), "windows-1251"));
    for (int missing=0; missing<LISITSA.length; missing++)
    {
      // Restarting on each pass leaves only the five cells marked in that pass set.
      fBoard.restart();
      for (int i=0; i<LISITSA.length; i++)
        if (i != missing)
          mark(LISITSA[i]);
      assertEquals(TBoard.bsEmpty, fBoard.getState(LISITSA[missing][0], LISITSA[missing][1]) & 7);
      // This cell is set without checkSolution, so all six cells are merely selected. After the
      // last pass, this fully marked but unsolved word is where the steps below begin.
      fBoard.setState(LISITSA[missing][0], LISITSA[missing][1], TBoard.bsSelected);
      assertMarks(LISITSA, TBoard.bsSelected);
    }
    // Marks over two words stay as they are.
    mark(new int[] {4, 5});
    assertMarks(LISITSA, TBoard.bsSelected);
    assertEquals(TBoard.bsSelected, fBoard.getState(4, 5) & 7);
    // A second mark unmarks; then ЛИСИЦА alone is whole and solved.
    mark(new int[] {4, 5});
    assertMarks(LISITSA, TBoard.bsSolvedOk);
    assertEquals(TBoard.bsEmpty, fBoard.getState(4, 5) & 7);
  }

  @Test
  public void restartClearsEveryMarkAndKeepsTheWords() throws Exception
  {
    for (int i=0; i<LISITSA.length; i++)
      mark(LISITSA[i]);
    // 0,0 lies in СОБАКА, so restart must also clear marks outside ЛИСИЦА.
    mark(new int[] {0, 0});
    fBoard.restart();
    for (int y=0; y<fBoard.getHeight(); y++)
      for (int x=0; x<fBoard.getWidth(); x++)
        assertEquals(TBoard.bsEmpty, fBoard.getState(x, y) & 7);
    assertEquals("ЛИСИЦА", new String(fBoard.getWord(2, 3), "windows-1251"));
    assertEquals("СОБАКА", new String(fBoard.getWord(0, 0), "windows-1251"));
  }
}
