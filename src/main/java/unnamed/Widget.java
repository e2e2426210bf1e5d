/*
 * Abstract base for screen components: subclasses must implement paint, init and release, and the
 * other hooks do nothing by default. The static helpers measure and draw text one character at a
 * time: spaces are 8 wide, characters above 255 are 18, and others use GameCanvas.font. drawString
 * places each character by the running sum of these widths, so it matches stringWidth. mapKey
 * requires owner to be set.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public abstract class Widget
{

    public GameCanvas owner;
    protected byte slotIndex;

    public Widget()
    {
        slotIndex = -1;
    }

    public abstract void paint(Graphics g);

    public abstract void init();

    public abstract void release();

    public void tick()
    {
    }

    public void onKeyPressed(int keyCode)
    {
    }

    public void onKeyReleased(int keyCode)
    {
    }

    public void onResume()
    {
    }

    public void onPause()
    {
    }

    public boolean paintOverlay(Graphics g)
    {
        return false;
    }

    public static final int charWidth(char c)
    {
        if(c == ' ' || c == '\u3000')
            return 8;
        return c <= 255 ? GameCanvas.font.charWidth(c) : 18;
    }

    public static final int stringWidth(String s)
    {
        int i = 0;
        for(int j = 0; j < s.length(); j++)
        {
            char c = s.charAt(j);
            i += charWidth(c);
        }

        return i;
    }

    public static final void drawChar(Graphics g, char c, int x, int y, int anchor)
    {
        if(c == ' ' || c == '\u3000')
        {
            return;
        } else
        {
            // Draws one pixel above y with anchor 20, top-left, whatever anchor is passed.
            g.drawChar(c, x, y - 1, 20);
            return;
        }
    }

    public static final void drawString(Graphics g, String s, int x, int y, int anchor)
    {
        int i = 0;
        for(int j = 0; j < s.length(); j++)
        {
            char c = s.charAt(j);
            drawChar(g, c, x + i, y, 20);
            i += charWidth(c);
        }

    }

    public final int mapKey(int keyCode)
    {
        return owner.getGameAction(keyCode);
    }
}
