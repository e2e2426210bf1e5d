/*
 * Builds the help or about screen: loads /c.png for its size, falling back to 40 by 20 when it
 * can't be loaded, reads two UTF strings from /help.bin, and passes the chosen one to a
 * ScrollList2 whose height is 316 minus the image height. If help.bin can't be read the text stays
 * null and the pager ends up with no lines.
 */
package unnamed;

import java.io.DataInputStream;

import javax.microedition.lcdui.Image;

public final class Overlay {

    Image image;
    private boolean showHelpSection;
    public boolean closeRequested;
    ScrollList2 textPager;
    int imageHeight;
    int imageWidth;
    private String helpText;
    private String aboutText;

    public Overlay(GameCanvas canvas, boolean showHelpSection) {
        this.showHelpSection = showHelpSection;
        closeRequested = false;

        try {
            textPager = new ScrollList2();
            image = GameCanvas.loadImage("/c.png");
            imageHeight = image.getHeight();
            imageWidth = image.getWidth();
        } catch (Exception e) {
            imageHeight = 20;
            imageWidth = 40;
        }
        try {
            DataInputStream stream = new DataInputStream(getClass().getResourceAsStream("/help.bin"));
            helpText = stream.readUTF();
            aboutText = stream.readUTF();
            stream.close();
        } catch (Exception ioe) {
        }
        if (showHelpSection) {
            textPager.showText(helpText, 2, 2, 238, 316 - imageHeight, 1, 0xffffff, 6, true);
        } else {
            textPager.showText(aboutText, 2, 2, 238, 316 - imageHeight, 1, 0xffffff, 6, true);
        }
    }
}
