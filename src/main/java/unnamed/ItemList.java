/*
 * Keeps a list of ScanState entries built by addPicture from a type code and an array of string
 * fields, each tagged with an id so removePictures can drop it later. Type 1 places a whole
 * sprite, type 2 a window into a sprite with a scroll direction and speed, and type 3 an entry
 * sized from GameUtil.numberWidth. writeItem saves the values of one entry, picked by a fixed
 * id, and readItem reads that same layout back. busy is true only while removePictures runs.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;

public final class ItemList {

    public GameCanvas owner;
    Vector items;
    ScanState current;
    boolean busy;

    public ItemList(GameCanvas canvas) {

        items = new Vector();
        busy = false;

        owner = canvas;

    }

    public final void addPicture(int type, int posX, int posY, int pictureId, String[] args) {
        switch (type) {
            case 1:
                // The sprite path comes from field 4; if the sheet can't be found nothing is
                // added.
                SpriteSheet sheet = GameData.getSprite("/s" + GameUtil.parseInt(args[4]) + ".png");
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
                current.type = 1;
                current.sprite = sheet;
                current.id = pictureId;
                break;
            case 2:
                SpriteSheet tex = GameData.getSprite("/s" + GameUtil.parseInt(args[4]) + ".png");
                if (tex == null) {
                    return;
                }

                int delay = 0;
                int spd = 1;

                int w = GameUtil.parseInt(args[6]);
                int h = GameUtil.parseInt(args[7]);

                // Field 8 defaults to 0 and field 9 to 1 when absent; below, -1 in fields 6 to 9
                // falls back to the frame size or to 1.
                if (args.length >= 9) {
                    delay = GameUtil.parseInt(args[8]);
                }
                if (args.length >= 10) {
                    spd = GameUtil.parseInt(args[9]);
                }
                if (args.length >= 11) {
                    GameUtil.parseInt(args[10]);
                }
                if (w == -1) {
                    w = tex.getFrameWidth();
                }
                if (h == -1) {
                    h = tex.getFrameHeight();
                }
                if (delay == -1) {
                    delay = 1;
                }
                if (spd == -1) {
                    spd = 1;
                }

                current = null;
                current = new ScanState(this);
                current.values[0] = posX;
                current.values[1] = posY;
                current.values[2] = GameUtil.parseInt(args[5]);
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
                current.values[6] = delay;
                current.values[8] = spd;
                current.type = 2;
                current.sprite = tex;
                current.id = pictureId;
                if (posX == -1) {
                    current.values[0] = (240 - current.values[3]) / 2;
                }
                if (posY == -1) {
                    current.values[1] = (320 - current.values[4]) / 2;
                }

                owner.gameModel.sceneDepth++;
                owner.gameModel.activeEffectCount++;
                break;
            case 3:

                current = null;
                current = new ScanState(this);
                current.type = 3;
                // For type 3 the parameters take other roles: posX becomes the removal key, posY
                // goes to values[2] and pictureId to values[4], whose line width plus 20 fills
                // values[0].
                current.id = posX;
                current.values[2] = posY;
                current.values[4] = pictureId;
                current.values[0] = GameUtil.numberWidth(current.values[4]) + 20;
                break;
        }
        if (current != null) {
            items.addElement(current);
            current = null;
        }
    }

    public final void removePictures(int pictureId) {
        int i1;
        busy = true;
        // -1 clears every entry; any other value removes only the first entry whose id
        // matches.
        if (pictureId == -1) {
            items.removeAllElements();
            current = null;
            busy = false;
            return;
        }
        for (i1 = 0; i1 < items.size(); i1++) {
            current = (ScanState) items.elementAt(i1);
            if (current.id == pictureId) {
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
                if (current.id == 2147483646) {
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
