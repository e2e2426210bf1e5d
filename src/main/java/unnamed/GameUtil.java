package unnamed;

import Engine.Midlet;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Shared settings, texts and helpers. The fields from cellValues to shortC are filled from
 * /set.prm by DataLoader in file order; the values here are the defaults a missing or short file
 * leaves in place, and tools/make_resources.py writes the same values.
 */
public final class GameUtil
{
    /**
     * The open resource; loadResource sets it, and null means the resource could not be opened.
     */
    public static DataInputStream stream = null;

    // Filled from /set.prm (DataLoader). Rows 1-3 of cellValues only.
    public static int cellValues[][] = new int[4][2];
    public static int modeA, modeB, modeC;
    public static String stringSlots[] = new String[5];
    public static String versionTag;
    /**
     * drawPanel style: frame colour, then the top and bottom colours of the fill gradient.
     */
    public static int gradientColors[] = {0xC8D0E8, 0x3050A0, 0x102050};
    public static int colorNormal = 0xFFFFFF;
    /**
     * Speaker label in the message box and the background of a selected list row.
     */
    public static int colorHighlight = 0xD07020;
    public static int baseValue;
    public static String playerName;
    public static int byteH, byteI, byteG;
    public static short shortJ, shortK, shortL, shortM, shortN;
    public static int byteO;
    public static byte signedA;
    public static boolean flagA7;
    public static byte signedB, signedC, signedD;
    public static int intTable[] = new int[0];
    public static int valueP;
    public static int byteTable[] = new int[0];
    public static int valueQ, valueR, valueS;
    public static int byteT;
    public static Vector entryVector = new Vector();
    /**
     * Speaker names; the index is the speaker number of a message.
     */
    public static String nameTable[] = new String[0];
    public static int byteU;
    public static boolean flagB6;
    /**
     * Title menu position when not 0 (Sound); 0 keeps the position computed from menu.png.
     */
    public static int defaultY = 0;
    public static int defaultX = 0;
    public static int defaultV, defaultW;
    public static short shortZ, shortA;
    public static boolean flagC3, flagD3, flagE4, flagF2, flagG2;
    /**
     * Message box text insets: [0] x, [2] y.
     */
    public static short offsets[] = {4, 0, 5, 0};
    /**
     * Portrait placement in the message box: -1 above the box at the left, -2 inside the box.
     */
    public static short anchors[] = {-1, -1};
    /**
     * Text colours for the escapes \0 to \9.
     */
    public static int colorTable[] = {0xFFFFFF, 0xFF4040, 0x40FF40, 0x6080FF, 0xFFFF40, 0x40FFFF, 0xFF40FF, 0xFFA040, 0xA0A0A0, 0x000000};
    public static String titles[] = {"", "", ""};
    public static short shortB;
    public static int byteE;
    public static byte signedTable[] = new byte[0];
    public static short shortD, shortC;

    // Settings no file sets.
    public static boolean extended = false;
    public static int customX = 0;
    public static int customY = 0;
    public static int overrideX = 0;
    public static int overrideY = 0;
    /**
     * Cursor step per title menu row in system-sprite mode (menu.png rows are 30 pixels).
     */
    public static int rowSpacing = 30;
    public static int listHeight = 26;
    public static int colorBorder = 0xFFFFFF;
    public static int colorBarBg = 0x102050;
    public static int colorBarFg = 0xC8D0E8;
    public static int colorText = 0xFFFFFF;
    public static boolean useSimpleFade = false;
    /**
     * Colour of the map tint and of the type-7 fade (RGB 0-255 each).
     */
    public static int tintColor[] = {0, 0, 0};
    /**
     * Tint level (alpha steps 0-16) left on the map by the last type-7 transition, and the level
     * it fades toward.
     */
    public static int tintLevel = 0;
    public static int tintTarget = 0;
    /**
     * Status icon sheet drawn above map actors; null draws none.
     */
    public static SpriteSheet statusIcons = null;
    public static long clockBase = System.currentTimeMillis();
    public static int clockOffset = 0;
    public static int timerJ, timerK;
    /**
     * Music volume level 0-9 (volume = level * 10), and the level a cancelled volume screen goes
     * back to.
     */
    public static int volumeLevel = 9;
    public static int savedVolumeLevel = 9;
    public static int maxLevel = 99;
    public static int slotCount = 5;
    public static int damageDigitWidth;
    public static String skillLabel = "技能";
    public static String slotNames[] = {"武器", "护甲", "头盔", "鞋子", "饰品"};
    /**
     * PetMenu bands: top bar, strip, content, right bar, bottom area, separator lines.
     */
    public static int colors[] = {0x203060, 0x304880, 0x101828, 0x203060, 0x182038, 0x8090C0};
    public static boolean iconMode = false;
    public static int iconX = -1;
    public static int iconY = -1;
    public static int enemyRowY = -1;
    public static int partyRowY = -1;
    public static int rowStagger = 0;
    public static int escapeChance = 50;
    public static int enemyFleeChance = 0;
    public static int levelRange = 0;
    public static boolean showTargetMenu = true;
    public static int bonusChance = 10;
    public static int statusChance = 20;
    /**
     * Damage formulas (ConditionChecker.expandRegisters): ally attack, enemy attack, skill. \0-\7
     * are the target's stats 6-9 (base, bonus), \8-\15 the attacker's, \18 the skill power.
     */
    public static String damageFormulas[] = {
        "\\8+\\9-(\\2+\\3)/2", "\\8+\\9-(\\2+\\3)/2", "\\18+\\12+\\13-(\\6+\\7)/2"
    };
    public static int hudOffset = 0;
    public static int triggerValue;
    /**
     * Flags read by the condition "msg[N]" (1 = set).
     */
    public static int messages[] = new int[100];

    /**
     * UI texts: [0] loading caption; battle [1]-[12]; shop [14]-[17]; [18] empty list; menu
     * [20]-[27].
     */
    public static String strings[] = {
        "读取中...",
        "逃跑成功",
        "获得物品",
        "获得金钱 ",
        "",
        "",
        "升级了！",
        "获得经验值 ",
        "战斗失败",
        "现在无法使用技能",
        "没有",
        "无法使用",
        "逃跑失败",
        "",
        "确定",
        "取消",
        "物品已满",
        "金钱不足",
        "无",
        "",
        "返回",
        "保存进度",
        "读取进度",
        "音量设置",
        "返回标题",
        "该进度没有记录",
        "保存成功",
        "保存失败"
    };

    private static Random rng = new Random();

    /**
     * Opens a class-path resource as stream; stream is null when it is missing. Never throws.
     */
    public static void loadResource(String path)
    {
        stream = null;
        InputStream in = GameUtil.class.getResourceAsStream(path);
        if(in != null)
            stream = new DataInputStream(in);
    }

    public static void log(String s)
    {
        System.out.println(s);
    }

    /**
     * index < 0: key is the image path. Otherwise image index of the key's group, so "system_12"
     * loads "/system/12.png". Null when the image is missing.
     */
    public static Image loadImage(String key, int index)
    {
        if(index < 0)
            return GameCanvas.loadImage(key);
        String group = key.substring(key.charAt(0) == '/' ? 1 : 0, key.indexOf('_'));
        return GameCanvas.loadImage("/" + group + "/" + index + ".png");
    }

    /**
     * Signed decimal, or a whole "mem[N]" token, which gives script memory N. 0 when neither.
     */
    public static int parseInt(String s)
    {
        try
        {
            if(s.startsWith("mem[") && s.endsWith("]"))
                return Midlet.gameCanvas.gameModel.memory[parseInt(s.substring(4, s.length() - 1))];
            return Integer.parseInt(s.trim());
        }
        catch(Exception e)
        {
            return 0;
        }
    }

    public static int parseNumber(String s, int from, int to)
    {
        return parseInt(s.substring(from, to));
    }

    public static String readString(DataInputStream in) throws IOException
    {
        return in.readUTF();
    }

    /**
     * A byte count, then that many shorts; null when the count is 0.
     */
    public static short[] readShorts(DataInputStream in) throws IOException
    {
        int n = in.readUnsignedByte();
        if(n == 0)
            return null;
        short a[] = new short[n];
        for(int i = 0; i < n; i++)
            a[i] = in.readShort();
        return a;
    }

    /**
     * A script: a byte count of commands, each a byte count of strings (name, arguments...).
     */
    public static Object[] readScript(DataInputStream in) throws IOException
    {
        Object script[] = new Object[in.readUnsignedByte()];
        for(int i = 0; i < script.length; i++)
        {
            String command[] = new String[in.readUnsignedByte()];
            for(int j = 0; j < command.length; j++)
                command[j] = in.readUTF();
            script[i] = command;
        }
        return script;
    }

    /**
     * Uniform in 0..n-1.
     */
    public static int random(int n)
    {
        return (rng.nextInt() >>> 1) % n;
    }

    public static int sign(int v)
    {
        return v > 0 ? 1 : v < 0 ? -1 : 0;
    }

    public static int clamp(int value, int max)
    {
        return value < 0 ? 0 : value > max ? max : value;
    }

    /**
     * Seconds since base.
     */
    public static int secondsSince(long base)
    {
        return (int)((System.currentTimeMillis() - base) / 1000L);
    }

    /**
     * Experience still missing for the next level; 1 at the level cap, so no level-up is due.
     */
    public static int expToNextLevel(GameObject unit)
    {
        int level = unit.getStat(0, 0);
        if(level >= maxLevel)
            return 1;
        return LookupTables.expTable[level + 1] - unit.getStat(1, 0);
    }

    /**
     * Replaces the contents of out with one Item per label; descriptions and categories apply
     * when not null (a category above 0 makes CommandMenu open that list).
     */
    public static void fillItems(Vector out, String labels[], String descriptions[], int categories[])
    {
        out.removeAllElements();
        for(int i = 0; i < labels.length; i++)
        {
            Item item = new Item();
            item.name = labels[i];
            if(descriptions != null)
                item.description = descriptions[i];
            if(categories != null)
                item.category = (byte)categories[i];
            out.addElement(item);
        }
    }

    /**
     * Width of a number drawn by drawNumber with its symbol frame, in digits of digitWidth.
     */
    public static int signedNumberWidth(int value, int digitWidth)
    {
        return (String.valueOf(Math.abs(value)).length() + 1) * digitWidth;
    }

    /**
     * Width of a number drawn by drawNumber in the "system_11" digits.
     */
    public static int numberWidth(int value)
    {
        return String.valueOf(Math.abs(value)).length() * GameData.getSprite("system_11").getFrameWidth();
    }

    /**
     * Draws |value| with frames 0-9 of the digit sheet; symbol puts frame 10 in front. x is the
     * right edge, or the left edge when leftAlign is set.
     */
    public static void drawNumber(Graphics g, String sheetKey, int x, int y, int value, boolean symbol, boolean leftAlign)
    {
        SpriteSheet digits = GameData.getSprite(sheetKey);
        String s = String.valueOf(Math.abs(value));
        int w = digits.getFrameWidth();
        if(!leftAlign)
            x -= (s.length() + (symbol ? 1 : 0)) * w;
        if(symbol)
        {
            digits.drawFrame(g, 10, x, y);
            x += w;
        }
        for(int i = 0; i < s.length(); i++)
        {
            digits.drawFrame(g, s.charAt(i) - '0', x, y);
            x += w;
        }
    }

    /**
     * Framed box filled with a vertical gradient: colors = {frame, top, bottom}.
     */
    public static void drawPanel(Graphics g, int x, int y, int w, int h, int colors[])
    {
        for(int i = 1; i < h - 1; i++)
        {
            int r = ((colors[1] >> 16 & 0xFF) * (h - i) + (colors[2] >> 16 & 0xFF) * i) / h;
            int gr = ((colors[1] >> 8 & 0xFF) * (h - i) + (colors[2] >> 8 & 0xFF) * i) / h;
            int b = ((colors[1] & 0xFF) * (h - i) + (colors[2] & 0xFF) * i) / h;
            g.setColor(r, gr, b);
            g.drawLine(x + 1, y + i, x + w - 2, y + i);
        }
        g.setColor(colors[0]);
        g.drawRect(x, y, w - 1, h - 1);
    }

    /**
     * Draws an item's 12-pixel kind icon from "system_12" (frame 2 goods, 3 equipment, 1 skills)
     * and returns {width, height, space taken}; {0, 0, 0} when the sheet is not loaded.
     */
    public static int[] drawItemIcon(Graphics g, int x, int y, Item item)
    {
        SpriteSheet icons = GameData.getSprite("system_12");
        if(icons == null)
            return new int[3];
        icons.drawFrame(g, item.kind < 10 ? 2 : item.kind < 20 ? 3 : 1, x, y + 3);
        return new int[] {icons.getFrameWidth(), icons.getFrameHeight(), icons.getFrameWidth() + 1};
    }

    /**
     * Shows text wrapped in a panel along the bottom of the screen, 19 pixels per line.
     */
    public static void drawTooltip(Graphics g, String text)
    {
        int top = 320;
        for(int pass = 0; pass < 2; pass++)
        {
            int x = 6;
            int y = top + 4;
            for(int i = 0; i < text.length(); i++)
            {
                char c = text.charAt(i);
                if(x + Widget.charWidth(c) > 234)
                {
                    x = 6;
                    y += 19;
                }
                if(pass == 1)
                    Widget.drawChar(g, c, x, y, 20);
                x += Widget.charWidth(c);
            }
            if(pass == 0)
            {
                top = 320 - (y + 19 - top + 6);
                drawPanel(g, 0, top, 240, 320 - top, gradientColors);
                g.setColor(colorText);
            }
        }
    }

    /**
     * Frame step of a block wipe over w x h: a cols x rows grid whose cells fill diagonal by
     * diagonal from the top left (from the bottom right when reverse), starting after delay steps
     * and done after total more. True once the screen is covered.
     */
    public static boolean drawWipe(Graphics g, int w, int h, int cols, int rows, int delay, int step, int total, boolean reverse)
    {
        int filled = (step - delay) * (cols + rows - 1) / total;
        int cw = (w + cols - 1) / cols;
        int ch = (h + rows - 1) / rows;
        for(int i = 0; i < cols; i++)
            for(int j = 0; j < rows; j++)
                if((reverse ? cols - 1 - i + rows - 1 - j : i + j) < filled)
                    g.fillRect(i * cw, j * ch, cw, ch);
        return step - delay >= total;
    }

    /**
     * Confirms the volume screen: on 0 mutes the music, 1 keeps it playing; keep makes the level
     * the one a later cancel returns to.
     */
    public static void applyVolume(boolean keep, GameCanvas owner, int musicOn)
    {
        if(keep)
            savedVolumeLevel = volumeLevel;
        owner.music.setVolume(volumeLevel * 10);
        owner.music.setMuted(musicOn == 0);
    }

    /**
     * The volume screen: nine bars, lit up to volumeLevel, and the level 0-9.
     */
    public static void drawVolumeScreen(Graphics g)
    {
        g.setClip(0, 0, 240, 320);
        g.setColor(0);
        g.fillRect(0, 0, 240, 320);
        drawPanel(g, 40, 110, 160, 100, gradientColors);
        g.setColor(colorText);
        Widget.drawString(g, strings[23], 120 - Widget.stringWidth(strings[23]) / 2, 118, 20);
        for(int i = 0; i < 9; i++)
            if(i < volumeLevel)
            {
                g.setColor(colorHighlight);
                g.fillRect(57 + i * 14, 180 - 4 * i, 10, 4 * i + 8);
            } else
            {
                g.setColor(gradientColors[0]);
                g.drawRect(57 + i * 14, 180 - 4 * i, 9, 4 * i + 7);
            }
        g.setColor(colorText);
        String level = String.valueOf(volumeLevel);
        Widget.drawString(g, level, 120 - Widget.stringWidth(level) / 2, 190, 20);
        Widget.drawString(g, strings[14], 2, 300, 20);
        Widget.drawString(g, strings[20], 238 - Widget.stringWidth(strings[20]), 300, 20);
    }
}
