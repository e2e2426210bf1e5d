/*
 * Callbacks for custom drawing of a list, one item at a position, or a text.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public interface InputHandler {

    boolean drawList(Graphics g, Vector items);

    boolean drawItem(Graphics g, int index, Object item, int x, int y);

    boolean drawText(Graphics g, String text);
}
