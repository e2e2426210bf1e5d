/*
 * Every read consumes the next bytes of GameUtil.stream in a fixed order, so the order of reads is
 * the file layout; adding, dropping or reordering one read shifts every later field. Each later
 * load also reads through GameUtil.stream, which is nulled after use.
 */
package unnamed;

/**
 * Reads the settings file into GameUtil statics on its own thread, then loads property and item
 * data; clears GameScene.loadingData when done.
 */
final class DataLoader extends Thread
{

    public final void run()
    {
        try
        {
            // All reads below come from GameUtil.stream after this call.
            GameUtil.loadResource("/set.prm");
            // The outer loop is j, so the file order is [1][0], [2][0], [3][0], [1][1], [2][1],
            // [3][1]; index 0 is never written.
            for(int j = 0; j < 2; j++)
            {
                for(int i = 1; i < 4; i++)
                    GameUtil.cellValues[i][j] = GameUtil.stream.readUnsignedByte();

            }

            GameUtil.modeA = GameUtil.stream.readUnsignedByte();
            GameUtil.modeB = GameUtil.stream.readUnsignedByte();
            GameUtil.modeC = GameUtil.stream.readUnsignedByte();
            // Always consumes five strings; any beyond stringSlots.length are read and discarded
            // to keep the stream aligned.
            for(int i = 0; i < 5; i++)
                if(i < GameUtil.stringSlots.length)
                    GameUtil.stringSlots[i] = GameUtil.stream.readUTF();
                else
                    GameUtil.stream.readUTF();

            GameUtil.versionTag = null;
            GameUtil.versionTag = GameUtil.stream.readUTF();
            GameUtil.gradientColors[0] = GameUtil.stream.readInt();
            GameUtil.gradientColors[1] = GameUtil.stream.readInt();
            GameUtil.gradientColors[2] = GameUtil.stream.readInt();
            GameUtil.colorNormal = GameUtil.stream.readInt();
            GameUtil.colorHighlight = GameUtil.stream.readInt();
            GameUtil.baseValue = GameUtil.stream.readInt();
            GameUtil.playerName = GameUtil.stream.readUTF();
            // Two strings are read and discarded only to advance the stream.
            GameUtil.stream.readUTF();
            GameUtil.stream.readUTF();
            GameUtil.byteH = GameUtil.stream.readUnsignedByte();
            GameUtil.byteI = GameUtil.stream.readUnsignedByte();
            GameUtil.byteG = GameUtil.stream.readUnsignedByte();
            GameUtil.shortJ = GameUtil.stream.readShort();
            GameUtil.shortK = GameUtil.stream.readShort();
            GameUtil.shortL = GameUtil.stream.readShort();
            GameUtil.shortM = GameUtil.stream.readShort();
            GameUtil.shortN = GameUtil.stream.readShort();
            GameUtil.byteO = GameUtil.stream.readUnsignedByte();
            // Casting the unsigned byte back to byte gives a signed value, e.g. 200 becomes -56.
            GameUtil.signedA = (byte)GameUtil.stream.readUnsignedByte();
            // True only for exactly 1, unlike the flags further down that test greater than zero:
            // a byte of 2 gives false here but true there.
            GameUtil.flagA7 = GameUtil.stream.readUnsignedByte() == 1;
            GameUtil.signedB = (byte)GameUtil.stream.readUnsignedByte();
            GameUtil.signedC = (byte)GameUtil.stream.readUnsignedByte();
            GameUtil.signedD = (byte)GameUtil.stream.readUnsignedByte();
            // The count comes from the existing intTable size, not from the file, so the table's
            // length is part of the layout.
            for(int i = 0; i < GameUtil.intTable.length; i++)
                GameUtil.intTable[i] = GameUtil.stream.readInt();

            GameUtil.valueP = GameUtil.stream.readInt();
            for(int i = 0; i < GameUtil.byteTable.length; i++)
                GameUtil.byteTable[i] = GameUtil.stream.readUnsignedByte();

            GameUtil.valueQ = GameUtil.stream.readInt();
            GameUtil.valueR = GameUtil.stream.readInt();
            GameUtil.valueS = GameUtil.stream.readInt();
            GameUtil.byteT = GameUtil.stream.readUnsignedByte();
            // At most 255 entries follow, each four bytes.
            int pairCount = GameUtil.stream.readUnsignedByte();
            // Cleared first so a second run does not append to old entries.
            GameUtil.entryVector.removeAllElements();
            for(int i = 0; i < pairCount; i++)
            {
                int byteVal = GameUtil.stream.readUnsignedByte();
                byte signedVal = GameUtil.stream.readByte();
                int byteVal2 = GameUtil.stream.readUnsignedByte();
                int byteVal3 = GameUtil.stream.readUnsignedByte();
                // Stores the fields reordered: file bytes 5, -1, 7, 9 become {7, -1, 5, 9}.
                int entry[];
                (entry = new int[4])[0] = byteVal2;
                entry[1] = signedVal;
                entry[2] = byteVal;
                entry[3] = byteVal3;
                GameUtil.entryVector.addElement(entry);
            }

            // Size comes from one unsigned byte, 0 to 255; 0 gives an empty table.
            GameUtil.nameTable = new String[GameUtil.stream.readUnsignedByte()];
            for(int i = 0; i < GameUtil.nameTable.length; i++)
                GameUtil.nameTable[i] = GameUtil.stream.readUTF();

            GameUtil.byteU = GameUtil.stream.readUnsignedByte();
            GameUtil.flagB6 = GameUtil.stream.readBoolean();
            short shortVal;
            // A value of zero or less keeps the current default: 0 or -3 leaves defaultY
            // unchanged, 120 replaces it.
            GameUtil.defaultY = (shortVal = GameUtil.stream.readShort()) > 0 ? shortVal : GameUtil.defaultY;
            short shortVal2 = GameUtil.stream.readShort();
            GameUtil.defaultX = shortVal2 > 0 ? shortVal2 : GameUtil.defaultX;
            short shortVal3;
            GameUtil.defaultV = (shortVal3 = GameUtil.stream.readShort()) > 0 ? shortVal3 : GameUtil.defaultV;
            short shortVal4;
            GameUtil.defaultW = (shortVal4 = GameUtil.stream.readShort()) > 0 ? shortVal4 : GameUtil.defaultW;
            GameUtil.shortZ = GameUtil.stream.readShort();
            GameUtil.shortA = GameUtil.stream.readShort();
            GameUtil.flagC3 = GameUtil.stream.readUnsignedByte() > 0;
            GameUtil.flagD3 = GameUtil.stream.readUnsignedByte() > 0;
            GameUtil.flagE4 = GameUtil.stream.readUnsignedByte() > 0;
            GameUtil.flagF2 = GameUtil.stream.readUnsignedByte() > 0;
            // Int read and discarded.
            GameUtil.stream.readInt();
            GameUtil.flagG2 = GameUtil.stream.readUnsignedByte() > 0;
            for(int i = 0; i < 4; i++)
                GameUtil.offsets[i] = GameUtil.stream.readShort();

            for(int i = 0; i < 2; i++)
                GameUtil.anchors[i] = GameUtil.stream.readShort();

            for(int i = 0; i < 10; i++)
                GameUtil.colorTable[i] = GameUtil.stream.readInt();

            for(int i = 0; i < 3; i++)
            {
                String title;
                // Only strings longer than one character replace a title; an empty or
                // one-character entry keeps the current one.
                if((title = GameUtil.stream.readUTF()) != null && title.length() > 1)
                    GameUtil.titles[i] = title;
            }

            GameUtil.shortB = GameUtil.stream.readShort();
            GameUtil.byteE = GameUtil.stream.readUnsignedByte();
            TitleScreen.flags = GameUtil.stream.readUnsignedByte();
            TitleScreen.titleX = GameUtil.stream.readByte();
            TitleScreen.titleY = GameUtil.stream.readByte();
            for(int i = 0; i < GameUtil.signedTable.length; i++)
                GameUtil.signedTable[i] = GameUtil.stream.readByte();

            GameUtil.shortD = GameUtil.stream.readShort();
            GameUtil.shortC = GameUtil.stream.readShort();
        }
        catch(Exception exception)
        {
            // A failure stops parsing: fields already read keep their new values, the rest keep
            // their old ones, and loading goes on.
            GameUtil.log(new StringBuffer().append("SManager err:").append(exception).toString());
        }
        // These loads run outside the try, so an exception here ends the thread before loadingData
        // is cleared.
        GameUtil.loadResource("/property.bin");
        GameData.loadProperties(GameUtil.stream);
        // The reference is dropped before requesting collection so the finished stream can be
        // reclaimed.
        GameUtil.stream = null;
        System.gc();
        GameUtil.loadResource("/item.bin");
        GameData.loadItems(GameUtil.stream);
        GameUtil.stream = null;
        System.gc();
        // Cleared only after both data loads return.
        GameScene.loadingData = false;
    }
}
