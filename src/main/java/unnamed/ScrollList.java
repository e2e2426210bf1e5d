/*
 * Lays out and draws a vertical, selectable list on a 240x320 screen with 20-pixel rows. setItems
 * measures the labels to fix a minimum width. pollInput turns key presses into actions (0 none, 1
 * moved, 2 confirm, 3 cancel). draw sizes the panel, can grow it over several frames, recomputes
 * the visible window and then calls drawScrollbar and drawItems. An InputHandler can take over
 * drawing of the whole list, a single row or the description text by returning true.
 * firstVisible..lastVisible, inclusive, is the window of rows shown, and clampScroll keeps
 * selected inside it.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public class ScrollList {

	protected int firstVisible;

	protected int lastVisible;

	public int selected;

	/**
	 * The number of rows shown minus one, or -1 until the first draw sets it.
	 */
	protected int visibleSpan;

	public int originX;

	public int originY;

	private int panelWidth;

	private int frameCount;

	private int minWidth;

	private Vector items;

	private int canvasWidth;

	int canvasHeight;

	protected Object currentItem;

	public boolean highlightAll;

	boolean showIcons;

	boolean circular;

	boolean hasHeader;

	boolean animated;

	String title;

	/**
	 * The up and down counters hold how many polls a key has been held, modulo 5.
	 */
	private int keyRepeatUp;

	private int keyRepeatDown;

	private boolean growing;

	private int panelHeight;

	private int[] iconDims;

	/**
	 * title and iconDims are set only here, not in reset, so they keep their values across reset.
	 */
	public ScrollList() {
		this.firstVisible = 0;
		this.lastVisible = 0;
		this.selected = 0;
		this.visibleSpan = -1;
		this.originX = 0;
		this.originY = 0;
		this.panelWidth = 0;
		this.frameCount = 0;
		this.minWidth = 0;
		this.highlightAll = false;
		this.currentItem = null;
		this.showIcons = true;
		this.circular = false;
		this.hasHeader = false;
		this.title = "";
		this.keyRepeatUp = 0;
		this.keyRepeatDown = 0;
		this.growing = false;
		this.panelHeight = 0;
		this.iconDims = new int[] { 0, 0, 0 };
		this.reset();
	}

	/**
	 * Restores the defaults and a 240x320 canvas. items, title and animated are left as they are.
	 */
	public final void reset() {
		this.panelHeight = 0;
		this.firstVisible = 0;
		this.lastVisible = 0;
		this.selected = 0;
		this.visibleSpan = -1;
		this.keyRepeatUp = (this.keyRepeatDown = 0);
		this.originX = 0;
		this.originY = 0;
		this.minWidth = 0;
		this.frameCount = 0;
		this.highlightAll = false;
		this.currentItem = null;
		this.showIcons = true;
		this.circular = false;
		this.hasHeader = false;
		this.canvasWidth = 240;
		this.canvasHeight = 320;
	}

	/**
	 * A String is measured as is. An Item or GameObject gets 13 extra pixels for its icon, and any
	 * other element is cast to GameObject. A widest Item label of 100 gives 113, then 125 after
	 * the 12-pixel margin. lastVisible holds the item count until draw sets visibleSpan.
	 */
	public final void setItems(final Vector items) {
		this.reset();
		if (this.items != null) {
			this.items = null;
		}
		this.items = items;
		this.lastVisible = items.size();
		final StringBuffer sb = new StringBuffer();
		for (int i = 0; i < this.items.size(); ++i) {
			final Object elementAt = this.items.elementAt(i);
			sb.delete(0, sb.length());
			int n;
			if (elementAt instanceof String) {
				sb.append((String) elementAt);
				n = Widget.stringWidth(sb.toString());
			} else {
				sb.append((elementAt instanceof Item) ? ((Item) elementAt).name : ((GameObject) elementAt).displayName);
				n = Widget.stringWidth(sb.toString()) + 12 + 1;
			}
			if (this.minWidth < n) {
				this.minWidth = n;
			}
		}
		this.minWidth += 12;
		// Any width above 240 is cut back to 236.
		if (this.minWidth > 240) {
			this.minWidth = 236;
		}
		if (this.items != null && this.lastVisible > 0) {
			this.currentItem = this.items.elementAt(0);
		}
		this.clampScroll();
	}

	/**
	 * Scrolls the window only as far as needed to contain selected. With visibleSpan 4 and rows
	 * 0..4 shown, selecting 7 shows rows 3..7.
	 */
	public final void clampScroll() {
		if (this.selected < this.firstVisible) {
			this.firstVisible = this.selected;
			this.lastVisible = this.firstVisible + this.visibleSpan;
		}
		if (this.selected > this.lastVisible) {
			this.lastVisible = this.selected;
			this.firstVisible = this.selected - this.visibleSpan;
		}
		this.items.size();
	}

	/**
	 * Keys are ignored while the panel grows. Keys 4 or 5 confirm only with a non-empty list, key
	 * 6 cancels, and both clear KeyFlags.
	 */
	public int pollInput() {
		if (this.growing) {
			return 0;
		}
		if ((KeyFlags.consumeKeyPress(4, false) || KeyFlags.consumeKeyPress(5, false)) && this.items.size() > 0) {
			KeyFlags.reset();
			return 2;
		}
		if (KeyFlags.consumeKeyPress(6, false)) {
			KeyFlags.reset();
			return 3;
		}
		if (KeyFlags.consumeKeyPress(0, true)) {
			// A held key moves the selection on the first poll and then every fifth poll (counter
			// 1, 2, 3, 4, 0, 1). Releasing the key resets the counter.
			this.keyRepeatUp = ++this.keyRepeatUp % 5;
			if (this.keyRepeatUp == 1) {
				this.moveSelection(-1);
				return 1;
			}
		} else {
			this.keyRepeatUp = 0;
		}
		if (KeyFlags.consumeKeyPress(2, true)) {
			this.keyRepeatDown = ++this.keyRepeatDown % 5;
			if (this.keyRepeatDown == 1) {
				this.moveSelection(1);
				return 1;
			}
		} else {
			this.keyRepeatDown = 0;
		}
		return 0;
	}

	public final void moveSelection(final int n) {
		if (this.items == null) {
			return;
		}
		final int size;
		if ((size = this.items.size()) == 0) {
			return;
		}
		// Adding size keeps the result non-negative: with 5 items, moving -1 from 0 gives
		// (0-1+5)%5 = 4.
		this.selected = (this.selected + n + size) % size;
		this.currentItem = this.items.elementAt(this.selected);
		this.clampScroll();
	}

	/**
	 * A height of -1 means visibleSpan+1 rows of 20 pixels. The header row is taken out of the bar
	 * area, and nothing is drawn when all items fit. The thumb is barHeight/size tall plus the
	 * remainder and sits at barHeight/size*selected: 84 pixels and 10 items give an 8-pixel step
	 * and a 12-pixel thumb.
	 */
	public final void drawScrollbar(final Graphics graphics, final int x, final int y, final int width, final int height) {
		int h;
		if ((h = height) == -1) {
			h = (this.visibleSpan + 1) * 20;
		}
		int top = y;
		if (this.hasHeader) {
			h -= 20;
			top = y + 20;
		}
		int w;
		if ((w = width) == -1) {
			w = this.panelWidth;
		}
		if (this.items.size() <= this.visibleSpan + 1) {
			return;
		}
		graphics.setColor(GameUtil.colorBorder);
		DrawUtil.drawSlope(graphics, x + w - 4, top + 2, 8, 8, 1);
		DrawUtil.drawSlope(graphics, x + w - 4, top + h - 1, 8, 8, 2);
		final int barX = x + w - 8;
		final int barY = top + 9;
		final int barHeight = h - 16;
		final int barWidth = this.getScrollbarWidth() - 1;
		final int size = (this.items.size() > 0) ? this.items.size() : 1;
		graphics.setColor(GameUtil.colorBarBg);
		graphics.fillRect(barX, barY, barWidth, barHeight);
		graphics.setColor(GameUtil.colorBarFg);
		graphics.fillRect(barX, barY + barHeight / size * this.selected, barWidth, barHeight / size + barHeight % size);
	}

	public final void drawItemLabel(final Graphics graphics, final Object item, final String label, final int x, final int y, int width) {
		graphics.setClip(0, 0, 240, 320);
		// Cleared on each call so a label without an icon gets no offset. The third value returned
		// by drawItemIcon shifts the label right, and the label is centered in what remains after
		// the scrollbar.
		this.iconDims[0] = 0;
		this.iconDims[1] = 0;
		this.iconDims[2] = 0;
		if (width == -1) {
			width = this.panelWidth;
		}
		if (this.showIcons && item instanceof Item) {
			this.iconDims = GameUtil.drawItemIcon(graphics, x, y, (Item) item);
		}
		graphics.setColor(GameUtil.colorText);
		Widget.drawString(graphics, label, x + this.iconDims[2] + (width - this.iconDims[2] - this.getScrollbarWidth() - Widget.stringWidth(label)) / 2, y, 20);
	}

	/**
	 * The width is 10 only when items exceed the visible rows, so rows use the full width
	 * otherwise.
	 */
	public final int getScrollbarWidth() {
		if (this.items.size() <= this.visibleSpan + 1) {
			return 0;
		}
		return 10;
	}

	public final void drawItems(final InputHandler inputHandler, final Graphics graphics, final Vector list, final int x, final int y, int width) {
		graphics.setClip(0, 0, 240, 320);
		if (width == -1) {
			width = this.panelWidth;
		}
		// An empty list shows strings[18] instead, centered on an estimate of 18 pixels per
		// character.
		if (list.size() == 0) {
			graphics.setColor(GameUtil.colorText);
			Widget.drawString(graphics, GameUtil.strings[18], x + (width - GameUtil.strings[18].length() * 18) / 2, y + 20, 20);
			return;
		}
		this.drawItemLabel(graphics, null, this.title, x, y + 1, width);
		int row = 0;
		// Draws rows firstVisible through lastVisible inclusive. A header pushes each row down one
		// slot below the title.
		for (int index = this.firstVisible; index < list.size() && index <= this.lastVisible; ++index, ++row) {
			int rowY = 0;
			if (this.hasHeader) {
				rowY = (row + 1) * 20;
			} else {
				rowY = row * 20;
			}
			if (this.selected == index || this.highlightAll) {
				graphics.setColor(GameUtil.colorHighlight);
				graphics.fillRect(x, y + rowY, width - this.getScrollbarWidth(), 20);
			}
			graphics.setColor(GameUtil.colorText);
			final Object item = list.elementAt(index);
			String label = null;
			String description = null;
			if (item instanceof String) {
				label = (String) item;
			} else {
				label = ((item instanceof Item) ? ((Item) item).name : ((GameObject) item).displayName);
				description = ((item instanceof Item) ? ((Item) item).description : null);
			}
			graphics.setClip(0, 0, 240, 320);
			if (!inputHandler.drawItem(graphics, index, item, x, y + rowY + 1)) {
				this.drawItemLabel(graphics, item, label, x, y + rowY + 1, width);
			}
			// Only the selected row's non-empty Item description is shown.
			if (this.selected == index && description != null && description.length() > 0) {
				graphics.setClip(0, 0, 240, 320);
				if (!inputHandler.drawText(graphics, description)) {
					GameUtil.drawTooltip(graphics, description);
				}
			}
		}
	}

	public final void draw(final InputHandler inputHandler, final Graphics graphics, final int rowCount, final int originX, final int originY, final int width, final int fixedHeight) {
		++this.frameCount;
		this.panelWidth = ((width < this.minWidth) ? this.minWidth : width);
		graphics.setClip(0, 0, 240, 320);
		int rows = rowCount;
		// In circular mode, a rowCount at or above the item count falls back to sizing by items,
		// and the panel is at least 180 wide.
		if (this.circular) {
			if (rows >= this.items.size()) {
				rows = 0;
			}
			if (this.panelWidth < 180) {
				this.panelWidth = 180;
			}
		}
		// A row count of zero or less means one row per item, plus one for a header.
		if (rows <= 0) {
			rows = this.items.size();
			if (this.hasHeader) {
				++rows;
			}
		}
		int listHeight = 0;
		if (fixedHeight != -1) {
			this.panelHeight = fixedHeight;
			listHeight = fixedHeight;
			this.growing = false;
			// If the rows don't fit the fixed height, the count comes from the height instead: 100
			// pixels gives 5 rows.
			if (rows != -1 && listHeight < rows * 20) {
				rows = -1;
			}
			if (rows == -1) {
				rows = listHeight / 20;
			}
		} else {
			listHeight = rows * 20;
			if (this.animated) {
				this.growing = true;
			} else {
				this.panelHeight = listHeight;
			}
		}
		// grow the panel height step by step until it reaches its full size
		if (this.growing && this.animated) {
			if (this.panelHeight < rows * 20) {
				this.panelHeight += 10;
				if (this.panelHeight > rows * 20) {
					this.panelHeight = rows * 20;
				}
			} else {
				this.panelHeight = rows * 20;
				this.growing = false;
			}
		}
		// visibleSpan changes only when the row count does. The window is then reset to the top
		// and clamped around the selection again.
		if (this.visibleSpan != (this.hasHeader ? rows - 2 : rows - 1)) {
			this.visibleSpan = rows - 1;
			if (this.hasHeader) {
				--this.visibleSpan;
			}
			this.firstVisible = 0;
			this.lastVisible = this.visibleSpan;
			this.clampScroll();
		}
		this.originX = originX;
		if (originX == -1) {
			this.originX = (this.canvasWidth - this.panelWidth) / 2;
		}
		this.originY = originY;
		if (originY == -1) {
			// Centers vertically with 8 pixels held back: a 100-pixel list gets (320-8-100)/2 =
			// 106.
			this.originY = (this.canvasHeight - 8 - listHeight) / 2;
		}
		if (!inputHandler.drawList(graphics, this.items)) {
			GameUtil.drawPanel(graphics, this.originX - 4, this.originY - 4, this.panelWidth + 8, this.panelHeight + 8, GameUtil.gradientColors);
			if (!this.growing) {
				this.drawScrollbar(graphics, this.originX, this.originY, this.panelWidth, this.panelHeight);
				this.drawItems(inputHandler, graphics, this.items, this.originX, this.originY, this.panelWidth);
			}
		}
		// highlightAll lasts a single frame and has to be set again before each draw.
		this.highlightAll = false;
	}
}
