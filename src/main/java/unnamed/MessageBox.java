/*
 * Holds a dialogue box's state and paints it: an optional panel, an optional sprite placed by
 * GameUtil.anchors, the speaker name, then the text with inline escapes, wrapped and cut into
 * pages. A row of choices split by '|' may follow, with an animated icon by the selected one.
 * Painting also changes state: it shortens or extends pageEnd, clears finished and updates
 * imagePos and imageWidth, so each paint can move the paging along.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class MessageBox
{

    public GameScene owner;
    boolean showing;
    public boolean visible;
    boolean selected;
    public boolean disabled;
    public boolean pressed;
    public int left;
    public int top;
    String speakerName;
    String text;
    String options;
    int choiceCount;
    int selectedChoice;
    int pageStart;
    int pageEnd;
    boolean centered;
    boolean finished;
    int animTick;
    int lineCount;
    int lineIndex;
    int width;
    int height;
    SpriteSheet icon;
    String imageName;
    int imageWidth;
    int imagePos[];
    byte maxLines;
    byte columnCount;
    int marginRight;
    public int cursorX = -1;
    public int cursorY = -1;
    public int cursorRow = -1;
    public int cursorColumn = -1;

    /**
     * Any exception in setup is passed to GameCanvas.ignore, leaving the later fields at their
     * defaults.
     */
    public MessageBox(GameScene scene)
    {
        imageName = null;
        imageWidth = 0;
        imagePos = (new int[] {
            0, 0
        });
        columnCount = 1;
        marginRight = 0;
        try
        {
            owner = scene;
            disabled = false;
            pressed = false;
            maxLines = 0;
            lineIndex = GameUtil.byteO;
            visible = false;
        }
        catch(Exception ex)
        {
            GameCanvas.ignore(ex);
        }
    }

    public final boolean isIdle()
    {
        return !showing;
    }

    public final void paint(Graphics g)
    {
        if(!showing)
            return;
        int lines = 0;
        g.setClip(0, 0, 240, 320);
        if( selected && !disabled && centered)
            GameUtil.drawPanel(g, left, top, width, height, GameUtil.gradientColors);
        g.setColor(GameUtil.colorNormal);
        int textX = 0;
        // With several columns and a negative marginRight, text starts at left + (width +
        // marginRight) / 2, e.g. left 10, width 200, marginRight -40 gives 10 + 160 / 2 = 90.
        if(columnCount > 1 && marginRight < 0)
            textX = left + (width - -marginRight) / 2;
        else
        if(centered || disabled)
            textX = centered ? left + 4 + 1 : left + 4;
        else
            textX = left + GameUtil.offsets[0];
        int textY = 0;
        if(centered || disabled)
            textY = top + 3;
        else
            textY = top + GameUtil.offsets[2];
        if(imageName != null)
        {
            SpriteSheet sprite = GameData.getSprite(imageName);
            g.setClip(0, 0, 240, 320);
            if(sprite != null)
            {
                // Anchor -1 puts the sprite at x 3 and just above the box; -2 puts it at
                // offsets[0], moves the text right by its width plus 1, and centres it vertically,
                // e.g. top 200, height 60, sprite height 40 gives y 159 for -1 and 210 for -2.
                if(GameUtil.anchors[0] == -1)
                    imagePos[0] = 3;
                if(GameUtil.anchors[1] == -1)
                    imagePos[1] = top - sprite.getFrameHeight() - 1;
                if(GameUtil.anchors[0] == -2)
                {
                    imagePos[0] = GameUtil.offsets[0];
                    imageWidth = sprite.getFrameWidth() + 1;
                    textX += imageWidth;
                }
                if(GameUtil.anchors[1] == -2)
                    imagePos[1] = top + (height - sprite.getFrameHeight()) / 2;
                sprite.draw(g, imagePos[0], imagePos[1]);
            }
        }
        // The speaker name is drawn only on the first page, followed by a separator character; the
        // normal colour is then restored.
        if(pageStart == 0 && speakerName != null)
        {
            g.setColor(GameUtil.colorHighlight);
            Widget.drawString(g, speakerName, textX, textY, 20);
            textX += Widget.stringWidth(speakerName);
            Widget.drawChar(g, '\uFF1A', textX, textY, 20);
            textX += Widget.charWidth('\uFF1A');
            g.setColor(GameUtil.colorNormal);
        }
        // The loop starts at 0, not pageStart, so colour escapes on earlier pages still take
        // effect; only characters from pageStart on are drawn.
        for(int i = 0; i < pageEnd; i++)
        {
            char ch = text.charAt(i);
            // escapes: digits pick a colour, b/c highlight/normal colour, n forces a line break, d draws an icon
            if(ch == '\\')
            {
                // Each backslash must be followed by its code character, read at i + 1.
                char code = text.charAt(i + 1);
                if(code >= '0' && code <= '9')
                    g.setColor(GameUtil.colorTable[code - 48]);
                else
                if(code == 'b')
                    g.setColor(GameUtil.colorHighlight);
                else
                if(code == 'c')
                    g.setColor(GameUtil.colorNormal);
                if(code == 'n' && i >= pageStart)
                {
                    // Adding the full screen width pushes textX past any limit, so the next drawn
                    // character wraps.
                    textX += 240;
                } else
                if(code == 'd' && i >= pageStart)
                {
                    // An icon takes 13 pixels, and i++ skips the code character before the pageEnd
                    // extension below.
                    GameData.getSprite("system_12").drawFrame(g, 0, textX, textY + Math.abs(3));
                    textX += 13;
                    i++;
                    continue;
                }
                // Extends pageEnd so the escape's second character is still inside the loop
                // bound.
                if(i >= pageEnd - 1)
                    pageEnd++;
                i++;
                if(code != '"')
                    continue;
            }
            if(i >= pageStart)
            {
                // In the disabled case the limit is cursorColumn if positive, else defaultY; a
                // value of -1 falls back to width - 12.
                int xLimit = 0;
                if(centered)
                    xLimit = width + left + 4;
                else
                if(disabled)
                {
                    xLimit = cursorColumn > 0 ? cursorColumn : GameUtil.defaultY;
                    if(xLimit == -1)
                        xLimit = (width - 8) - 4;
                } else
                if(!centered)
                    xLimit = width + GameUtil.offsets[0] - 4;
                // A character wraps once its left edge plus 9 reaches the limit, e.g. limit 200
                // wraps at textX 192.
                if(textX + 9 >= xLimit)
                {
                    lines++;
                    // Stops at maxLines and shortens pageEnd to what fit, so the next page
                    // resumes there.
                    if(lines >= maxLines && !centered)
                    {
                        finished = false;
                        pageEnd = i + 1;
                        break;
                    }
                    if(columnCount > 1 && marginRight > 0)
                        textX = left + (width - marginRight) / 2;
                    else
                    if(centered || disabled)
                        textX = left + 4;
                    else
                        textX = (left + GameUtil.offsets[0]) + imageWidth;
                    textY += 18;
                }
                Widget.drawChar(g, ch, textX, textY, 20);
                textX += Widget.charWidth(ch);
            }
        }

        // A finished box extends pageEnd to the whole text, so the next paint shows everything;
        // once it already covers the text, finished is cleared. The choice row is skipped either
        // way.
        if(finished)
        {
            if(pageEnd < text.length())
                pageEnd = text.length();
            else
                finished = false;
            return;
        }
        if(!finished && options != null)
        {
            // Each choice takes the icon width plus 3, added to the option text width minus one
            // '|' width per separator, e.g. "Yes|No" with a 10-pixel icon is 26 + width("Yes|No")
            // - width("|").
            int w = choiceCount * (icon.getFrameWidth() + 3) + Widget.stringWidth(options) - Widget.stringWidth("|") * (choiceCount - 1);
            int x;
            // Halving with an unsigned shift centres a list of listHeight pixels on the 320-pixel
            // screen.
            int y = (((320 - GameUtil.listHeight) >>> 1));
            x = (240 - w) / 2;
            if(selected && !disabled)
                GameUtil.drawPanel(g, x, y, w, 26, GameUtil.gradientColors);
            int ox = x + (icon.getFrameWidth() + 1);
            int choice = 0;
            for(int i = 0; i < options.length(); i++)
            {
                char ch = options.charAt(i);
                if(ch != '|')
                {
                    g.setColor(GameUtil.colorNormal);
                    Widget.drawChar(g, ch, ox, y + 3 + 1, 20);
                }
                if(ch == '|')
                {
                    choice++;
                    ox += icon.getFrameWidth() + 3;
                } else
                {
                    if(choice == selectedChoice)
                    {
                        int iw = icon.getFrameWidth();
                        // The offset animTick % 4 - 2 runs from -2 to 1 for non-negative ticks, so
                        // the icon moves back and forth.
                        int idx = animTick % 4 - 2;
                        icon.draw(g, (ox - iw) + idx, y + 3);
                        // Setting choice to 255 keeps later characters of the same choice from
                        // drawing the icon again.
                        choice = 255;
                    }
                    ox += Widget.charWidth(ch);
                }
            }

        }
    }
}
