/*
 * Loads a bitmap font and draws its glyphs with Graphics.fillRect. After a height byte and a
 * total-size short, the resource holds, for each of the 256 codes, a width byte followed by that
 * many column shorts. fCharOffset points at each width entry in fCharBuff.
 */
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;

public class TFont
{
  private int      fCharHeight;       // max 16 pixels
  private short[]  fCharBuff;
  private short[]  fCharOffset;      // 256 shorts

  public TFont( String fileName )
  {
    fCharHeight = 0;
    try
    {
      InputStream stream = getClass().getResourceAsStream(fileName);
      if (stream==null) return;
      DataInputStream file = new DataInputStream(stream);

      fCharHeight = file.readByte();

      // read charoffset table
      short value = file.readShort();
      fCharOffset = new short[256];
      // The header short must cover all 256 width entries plus every column read below.
      fCharBuff = new short[value];
      int n=0;
      for(int i = 0;i <= 255;i++)
      {
        // next character
        value = file.readByte();
        fCharOffset[i] = (short) n;
        fCharBuff[n++] = value;
        if (value > 0)
        {
          for(int j=0;j < value; j++)
          {
            fCharBuff[n++] = file.readShort();
          }
        }
      }
      file.close();
    }
    catch(IOException e)
    {
    }
  }

  public int getHeight()
  {
    return fCharHeight;
  }

  public int getWidth(int b)
  {
    if (fCharHeight > 0)
    {
      return fCharBuff[fCharOffset[b & 0xFF]];
    }
    else
      return 0;
  }

  public boolean loaded()
  {
    return (fCharHeight>0);
  }

  public int getMaxWidth()
  {
    if (fCharHeight>0)
    {
      int max = 0;
      int n = 0;
      for(int i = 0;i <= 255;i++)
      {
        int width = fCharBuff[n++];
        if (width > max) max=width;
        // Skipping the width columns after each entry walks the glyphs in file order without using
        // the offset table.
        n += width;
      }
      return max;
    }
    else
      return 0;
  }

  public int drawChar( Graphics g, int x, int y, int b )
  {
    int index = fCharOffset[b & 0xFF];
    int count = fCharBuff[index++];
    if (count > 0 && fCharHeight > 0)
    {
      for(int ix = 0;ix < count;ix++)
      {
        int column = fCharBuff[index++]; int run = 0;
        int iy = 0;
        // Bit 0 is the top row. Set bits build a run that is drawn as one 1-pixel-wide rect when a
        // clear bit or the end arrives. Example: column 0b0110 at height 4 fills rows 1 and 2.
        while(iy < fCharHeight)
        {
          if( (column & 1)!=0) run++;
          else
            if (run != 0)
            {
              g.fillRect(x+ix, y+iy-run, 1, run);
              run = 0;
            }
          column >>= 1;
          iy++;
        }
        if (run!=0) g.fillRect(x+ix, y+iy-run, 1, run);
      }
      // The width is returned so callers can advance the pen.
      return count;
    }
    else
      return count;
  }

}
