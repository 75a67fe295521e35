/*
 * Holds one word-search board loaded from a packed resource: a grid of letter codes, a per-cell
 * state int and a buffer of length-prefixed words. Each state keeps a 3-bit mark (the bs
 * constants) in its low bits, and above them the offset of the cell's word in that buffer, which
 * also serves as the word's id. The view reads letters and states cell by cell, and setState
 * toggles a cell's selection. checkSolution, called after a toggle, turns a word that is fully and
 * exclusively selected into solved cells.
 */
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

public class TBoard
{
  private int      fSizeX=0;
  private int      fSizeY=0;
  private int      fWordBuffSize;
  private byte[]   fCharBuff;
  private int[]    fCharState;
  private byte[]   fWords;
  private byte[]   fName;

  public static final int bsNone=0;
  public static final int bsEmpty=1;
  public static final int bsSelected=2;
  public static final int bsSolvedOk=3;
  public static final int bsSolvedError=4;

  public TBoard (String fileName)
  {
    try
    {
      InputStream stream = getClass().getResourceAsStream(fileName);
      // A missing resource leaves both sizes at 0, so loaded() reports false.
      if (stream==null) return;
      DataInputStream file = new DataInputStream(stream);

      // header
      file.readByte();                            // version
      fSizeX = file.readByte();                   // sizeX
      fSizeY = file.readByte();                   // sizeY
      fWordBuffSize = file.readShort();           // word buffer size
      fName = new byte[32];
      for (int i=0; i<32; i++)
        fName[i] = file.readByte();               // board name

      // basic buffers
      int sz = fSizeX*fSizeY;
      fCharState = new int[sz];
      fCharBuff = new byte[sz];

      // characters and their word offsets
      for (int i=0; i<sz; i++)
      {
        fCharBuff[i] = file.readByte();
        // The stored short already holds the word offset shifted left by 3, and OR-ing in bsEmpty
        // sets the starting mark.
        fCharState[i] = file.readShort() | bsEmpty;  // initialize state
      }

      fWords = new byte[fWordBuffSize];
      for (int i=0; i<fWordBuffSize; i++)
        fWords[i] = file.readByte();

      // done, release all
      file.close();
    }
    catch(IOException e)
    {
    }
  }

  public boolean loaded()
  {
    return (fSizeX>0 && fSizeY>0);
  }

  public int getWidth()
  {
    return fSizeX;
  }

  public int getHeight()
  {
    return fSizeY;
  }

  public int getChar(int x, int y)
  {
    if (x>=0 && x<fSizeX && y>=0 && y<fSizeY)
      return fCharBuff[y*fSizeX+x] & 0xFF;
    else
      return 0;
  }

  /**
   * Coordinates outside the grid return 0, which reads as bsNone, so callers can probe past the
   * edges.
   */
  public int getState(int x, int y)
  {
    if (x>=0 && x<fSizeX && y>=0 && y<fSizeY)
      return fCharState[y*fSizeX+x];
    else
      return 0;
  }

  public byte[] getWord(int x, int y)
  {
    if (x>=0 && x<fSizeX && y>=0 && y<fSizeY)
    {
      // Example: state 0x61 is offset 12 with mark 1; fWords[12] holds the length, say 4, and the
      // copy is fWords[13..16].
      int offset = fCharState[y*fSizeX+x] >> 3;
      int sz = fWords[offset];
      byte buff[] = new byte[sz];
      for (int i=0; i<sz; i++)
        buff[i] = fWords[offset+i+1];
      return buff;
    }
    else
      return null;
  }

  public void setState(int x, int y, int state)
  {
    if (x>=0 && x<fSizeX && y>=0 && y<fSizeY)
    {
      int index = (y*fSizeX+x);
      // Only a bsSelected request changes anything. It flips the mark between bsSelected and
      // bsEmpty, turns any other mark into bsSelected, and leaves the word bits alone.
      int others = fCharState[index] & ~7;
      int mark = fCharState[index] & 7;
      if (state == bsSelected)
      {
        if (mark == bsSelected)
          fCharState[index] = (others | bsEmpty);
        else
          fCharState[index] = (others | bsSelected);
      }
    }
  }

  public synchronized void checkSolution()
  {
    // 1. go over all words. if only one word selected go to step 2. other off.
    // 2. check if all letters of selected word are selected; if yes, this word is solved ok
    int index=0;
    int wsel=0;
    boolean ok=true;

    // The second pass sees the empty cells that come before the first selected one.
    for (int pass=0; pass<2; pass++, index=0)
      for (int y=0; y<fSizeY; y++)
        for (int x=0; x<fSizeX; x++)
        {
          // wsel takes the word id of the first selected cell; a selected cell of another word, or
          // an empty cell of the selected word, clears ok.
          int state=fCharState[index++];
          switch (state&7)
          {
            case bsEmpty:
              if (wsel == (state >> 3))
                ok=false; // wordsel&check by errors
              break;
            case bsSelected:
              if (wsel == 0)
                wsel = (state >> 3);  // wordsel
              else if (wsel != (state >> 3))
                ok=false; // wordsel&check by errors
              break;
          }
        }

    if (wsel == 0 || !ok)
      return;

    index=0;
    // Example: if all cells of word 5 are selected (state 42 each) and none with id 5 is empty,
    // wsel becomes 40 and each of those cells becomes 43, bsSolvedOk.
    wsel=wsel<<3;   // for speed
    for (int y=0; y<fSizeY; y++)
      for (int x=0; x<fSizeX; x++)
      {
        int state=fCharState[index] & ~7;
        if (state == wsel)
          fCharState[index] = state | bsSolvedOk;
        index++;
      }

  }

  public void restart()
  {
    // Resets every mark to bsEmpty and keeps the word bits.
    for (int i=0, sz=fSizeX*fSizeY; i<sz; i++)
      fCharState[i] = (fCharState[i] & ~7) | bsEmpty;
  }


}
