/*
 * Keeps a list of ScanState entries built by addItem from a type code and an array of string
 * fields, each tagged with lastIndex so removeItems can drop it later. Type 1 places a whole
 * sprite, type 2 a window into a sprite with a scroll direction and speed, and type 3 an entry
 * sized from GameUtil.lineWidth. writeItem saves the values of one entry, picked by a fixed
 * lastIndex, and readItem reads that same layout back. busy is true only while removeItems runs.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;

public final class ItemList {

    public GameCanvas midlet;
    Vector items;
    ScanState current;
    boolean busy;

    public ItemList(GameCanvas canvas) {

        items = new Vector();
        busy = false;

        midlet = canvas;

    }

    public final void addItem(int type, int posX, int posY, int actID, String[] code) {
        switch (type) {
            case 1:
                // The sprite path comes from field 4; if the sheet can't be found nothing is
                // added.
                SpriteSheet sheet = GameData.getSprite("/s" + GameUtil.parseInt(code[4]) + ".png");
                if (sheet == null) {
                    return;
                }

                int dx = posX;
                int dy = posY;

                // -1 centres on the 240 by 320 screen: a frame 100 wide gives x = (240 - 100) / 2
                // = 70.
                if (posX == -1) {
                    dx = (240 - sheet.getFrameWidth()) / 2;
                }
                if (posY == -1) {
                    dy = (320 - sheet.getFrameHeight()) / 2;
                }

                current = null;
                current = new ScanState(this);
                current.values[0] = dx;
                current.values[1] = dy;
                current.count = 1;
                current.pending = sheet;
                current.lastIndex = actID;
                break;
            case 2:
                SpriteSheet tex = GameData.getSprite("/s" + GameUtil.parseInt(code[4]) + ".png");
                if (tex == null) {
                    return;
                }

                int p = 0;
                int spd = 1;

                int w = GameUtil.parseInt(code[6]);
                int h = GameUtil.parseInt(code[7]);

                // Field 8 defaults to 0 and field 9 to 1 when absent; below, -1 in fields 6 to 9
                // falls back to the frame size or to 1.
                if (code.length >= 9) {
                    p = GameUtil.parseInt(code[8]);
                }
                if (code.length >= 10) {
                    spd = GameUtil.parseInt(code[9]);
                }
                if (code.length >= 11) {
                    GameUtil.parseInt(code[10]);
                }
                if (w == -1) {
                    w = tex.getFrameWidth();
                }
                if (h == -1) {
                    h = tex.getFrameHeight();
                }
                if (p == -1) {
                    p = 1;
                }
                if (spd == -1) {
                    spd = 1;
                }

                current = null;
                current = new ScanState(this);
                current.values[0] = posX;
                current.values[1] = posY;
                current.values[2] = GameUtil.parseInt(code[5]);
                // The window is clipped to the screen, so a height of 500 is stored as 320.
                current.values[3] = (w > 240) ? 240 : w;
                current.values[4] = (h > 320) ? 320 : h;
                // values[2] selects the scroll direction
                switch (current.values[2]) {
                    case 0:
                        current.values[5] = 0;
                        current.values[7] = tex.getFrameHeight();
                        break;
                    case 1:
                        // Directions 1 and 3 start at the far end: a frame 500 high with a 320
                        // window gives values[5] = 180; values[7] holds the full frame extent on
                        // that axis.
                        current.values[5] = tex.getFrameHeight() - current.values[4];
                        current.values[7] = tex.getFrameHeight();
                        break;
                    case 2:
                        current.values[5] = 0;
                        current.values[7] = tex.getFrameWidth();
                        break;
                    case 3:
                        current.values[5] = tex.getFrameWidth() - current.values[3];
                        current.values[7] = tex.getFrameWidth();
                        break;
                }
                current.values[6] = p;
                current.values[8] = spd;
                current.count = 2;
                current.pending = tex;
                current.lastIndex = actID;
                if (posX == -1) {
                    current.values[0] = (240 - current.values[3]) / 2;
                }
                if (posY == -1) {
                    current.values[1] = (320 - current.values[4]) / 2;
                }

                midlet.gameModel.sceneDepth++;
                midlet.gameModel.activeTextCount++;
                break;
            case 3:

                current = null;
                current = new ScanState(this);
                current.count = 3;
                // For type 3 the parameters take other roles: posX becomes the removal key, posY
                // goes to values[2] and actID to values[4], whose line width plus 20 fills
                // values[0].
                current.lastIndex = posX;
                current.values[2] = posY;
                current.values[4] = actID;
                current.values[0] = GameUtil.lineWidth(current.values[4]) + 20;
                break;
        }
        if (current != null) {
            items.addElement(current);
            current = null;
        }
    }

    public final void removeItems(int filter) {
        int i1;
        busy = true;
        // -1 clears every entry; any other value removes only the first entry whose lastIndex
        // matches.
        if (filter == -1) {
            items.removeAllElements();
            current = null;
            busy = false;
            return;
        }
        for (i1 = 0; i1 < items.size(); i1++) {
            current = (ScanState) items.elementAt(i1);
            if (current.lastIndex == filter) {
                items.removeElementAt(i1);
                break;
            }
        }
        current = null;
        busy = false;
    }

    /**
     * Clears the list, then reads a flag int: 0 gives null, otherwise values.length ints fill a
     * fresh ScanState whose array is returned but not added to items. Any read error also gives
     * null.
     */
    public final int[] readItem(DataInputStream data) {
        try {
            int i1;
            items.removeAllElements();
            if (data.readInt() == 0) {
                return null;
            }

            current = new ScanState(this);
            for (i1 = 0; i1 < current.values.length; i1++) {
                current.values[i1] = data.readInt();
            }
            return current.values;
        } catch (Exception e) {
        }
        return null;
    }

    public final void writeItem(DataOutputStream data) {
        try {
            int i1;
            current = null;
            for (i1 = 0; i1 < items.size(); i1++) {
                current = (ScanState) items.elementAt(i1);
                // break leaves current on the match; otherwise it is reset, so a finished loop
                // means no entry qualified.
                if (current.lastIndex == 2147483646) {
                    break;
                }
                current = null;
            }
            if (current != null) {
                data.writeInt(1);
                for (i1 = 0; i1 < current.values.length; i1++) {
                    data.writeInt(current.values[i1]);
                }
            } else {
                data.writeInt(0);
            }
        } catch (Exception e) {
        }
    }
}
