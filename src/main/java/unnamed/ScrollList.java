package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public class ScrollList {

	protected int firstVisible;

	protected int lastVisible;

	public int selected;

	protected int visibleSpan;

	public int originX;

	public int originY;

	private int defaultWidth;

	private int frameCount;

	private int minWidth;

	private Vector items;

	private int canvasWidth;

	int canvasHeight;

	protected Object currentItem;

	public boolean showAll;

	boolean showIcons;

	boolean circular;

	boolean hasHeader;

	boolean animated;

	String title;

	private int keyRepeatUp;

	private int keyRepeatDown;

	private boolean scrolling;

	private int scrollTarget;

	private int[] iconDims;

	public ScrollList() {
		this.firstVisible = 0;
		this.lastVisible = 0;
		this.selected = 0;
		this.visibleSpan = -1;
		this.originX = 0;
		this.originY = 0;
		this.defaultWidth = 0;
		this.frameCount = 0;
		this.minWidth = 0;
		this.showAll = false;
		this.currentItem = null;
		this.showIcons = true;
		this.circular = false;
		this.hasHeader = false;
		this.title = "";
		this.keyRepeatUp = 0;
		this.keyRepeatDown = 0;
		this.scrolling = false;
		this.scrollTarget = 0;
		this.iconDims = new int[] { 0, 0, 0 };
		this.reset();
	}

	public final void reset() {
		this.scrollTarget = 0;
		this.firstVisible = 0;
		this.lastVisible = 0;
		this.selected = 0;
		this.visibleSpan = -1;
		this.keyRepeatUp = (this.keyRepeatDown = 0);
		this.originX = 0;
		this.originY = 0;
		this.minWidth = 0;
		this.frameCount = 0;
		this.showAll = false;
		this.currentItem = null;
		this.showIcons = true;
		this.circular = false;
		this.hasHeader = false;
		this.canvasWidth = 240;
		this.canvasHeight = 320;
	}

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
		// Adds 12 pixels of padding; any width above 240 is cut to 236.
		this.minWidth += 12;
		if (this.minWidth > 240) {
			this.minWidth = 236;
		}
		if (this.items != null && this.lastVisible > 0) {
			this.currentItem = this.items.elementAt(0);
		}
		this.clampScroll();
	}

	/**
	 * Keeps selected within the visible window by sliding the window, whose span stays fixed.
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

	public int pollInput() {
		if (this.scrolling) {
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
			// Held keys move the selection once every five polls, on the first and then every
			// fifth.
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
		// Adding size before the modulus wraps a step up from 0 to the last item.
		this.selected = (this.selected + n + size) % size;
		this.currentItem = this.items.elementAt(this.selected);
		this.clampScroll();
	}

	public final void drawScrollbar(final Graphics graphics, final int n, final int n2, final int n3, final int n4) {
		int n5;
		if ((n5 = n4) == -1) {
			n5 = (this.visibleSpan + 1) * 20;
		}
		int n6 = n2;
		if (this.hasHeader) {
			n5 -= 20;
			n6 = n2 + 20;
		}
		int n7;
		if ((n7 = n3) == -1) {
			n7 = this.defaultWidth;
		}
		if (this.items.size() <= this.visibleSpan + 1) {
			return;
		}
		graphics.setColor(GameUtil.colorBorder);
		DrawUtil.drawSlope(graphics, n + n7 - 4, n6 + 2, 8, 8, 1);
		DrawUtil.drawSlope(graphics, n + n7 - 4, n6 + n5 - 1, 8, 8, 2);
		final int n8 = n + n7 - 8;
		final int n9 = n6 + 9;
		final int n10 = n5 - 16;
		final int n11 = this.getIconSpace() - 1;
		final int size = (this.items.size() > 0) ? this.items.size() : 1;
		graphics.setColor(GameUtil.colorBarBg);
		graphics.fillRect(n8, n9, n11, n10);
		graphics.setColor(GameUtil.colorBarFg);
		// The thumb is one item's share of the track, placed by the selected index; the remainder
		// widens it.
		graphics.fillRect(n8, n9 + n10 / size * this.selected, n11, n10 / size + n10 % size);
	}

	public final void drawItemLabel(final Graphics graphics, final Object o, final String s, final int n, final int n2, int width) {
		graphics.setClip(0, 0, 240, 320);
		this.iconDims[0] = 0;
		this.iconDims[1] = 0;
		this.iconDims[2] = 0;
		if (width == -1) {
			width = this.defaultWidth;
		}
		if (this.showIcons && o instanceof Item) {
			this.iconDims = GameUtil.layoutItem(graphics, n, n2, (Item) o);
		}
		graphics.setColor(GameUtil.colorText);
		Widget.drawString(graphics, s, n + this.iconDims[2] + (width - this.iconDims[2] - this.getIconSpace() - Widget.stringWidth(s)) / 2, n2, 20);
	}

	public final int getIconSpace() {
		if (this.items.size() <= this.visibleSpan + 1) {
			return 0;
		}
		return 10;
	}

	public final void drawItems(final InputHandler inputHandler, final Graphics graphics, final Vector vector, final int n, final int n2, int width) {
		graphics.setClip(0, 0, 240, 320);
		if (width == -1) {
			width = this.defaultWidth;
		}
		if (vector.size() == 0) {
			graphics.setColor(GameUtil.colorText);
			Widget.drawString(graphics, GameUtil.strings[18], n + (width - GameUtil.strings[18].length() * 18) / 2, n2 + 20, 20);
			return;
		}
		this.drawItemLabel(graphics, null, this.title, n, n2 + 1, width);
		int n3 = 0;
		for (int n4 = this.firstVisible; n4 < vector.size() && n4 <= this.lastVisible; ++n4, ++n3) {
			int n5 = 0;
			if (this.hasHeader) {
				n5 = (n3 + 1) * 20;
			} else {
				n5 = n3 * 20;
			}
			if (this.selected == n4 || this.showAll) {
				graphics.setColor(GameUtil.colorHighlight);
				graphics.fillRect(n, n2 + n5, width - this.getIconSpace(), 20);
			}
			graphics.setColor(GameUtil.colorText);
			final Object elementAt = vector.elementAt(n4);
			String s = null;
			String description = null;
			if (elementAt instanceof String) {
				s = (String) elementAt;
			} else {
				s = ((elementAt instanceof Item) ? ((Item) elementAt).name : ((GameObject) elementAt).displayName);
				description = ((elementAt instanceof Item) ? ((Item) elementAt).description : null);
			}
			graphics.setClip(0, 0, 240, 320);
			if (!inputHandler.drawItem(graphics, n4, elementAt, n, n2 + n5 + 1)) {
				this.drawItemLabel(graphics, elementAt, s, n, n2 + n5 + 1, width);
			}
			if (this.selected == n4 && description != null && description.length() > 0) {
				graphics.setClip(0, 0, 240, 320);
				if (!inputHandler.drawText(graphics, description)) {
					GameUtil.drawTooltip(graphics, description);
				}
			}
		}
	}

	public final void draw(final InputHandler inputHandler, final Graphics graphics, final int n, final int originX, final int n2, final int n3, final int n4) {
		++this.frameCount;
		// Width is at least the widest label; a circular list is at least 180.
		this.defaultWidth = ((n3 < this.minWidth) ? this.minWidth : n3);
		graphics.setClip(0, 0, 240, 320);
		int n6 = n;
		if (this.circular) {
			if (n6 >= this.items.size()) {
				n6 = 0;
			}
			if (this.defaultWidth < 180) {
				this.defaultWidth = 180;
			}
		}
		// A non-positive row count means show every item, plus one row for a header.
		if (n6 <= 0) {
			n6 = this.items.size();
			if (this.hasHeader) {
				++n6;
			}
		}
		int n7 = 0;
		if (n4 != -1) {
			this.scrollTarget = n4;
			n7 = n4;
			this.scrolling = false;
			// A fixed height smaller than the rows needed overrides the row count with height /
			// 20.
			if (n6 != -1 && n7 < n6 * 20) {
				n6 = -1;
			}
			if (n6 == -1) {
				n6 = n7 / 20;
			}
		} else {
			n7 = n6 * 20;
			if (this.animated) {
				this.scrolling = true;
			} else {
				this.scrollTarget = n7;
			}
		}
		// grow the panel height step by step until it reaches its full size
		if (this.scrolling && this.animated) {
			// Rows are 20 pixels, so the height grows 10 per frame, for example 3 rows take 6
			// frames.
			if (this.scrollTarget < n6 * 20) {
				this.scrollTarget += 10;
				if (this.scrollTarget > n6 * 20) {
					this.scrollTarget = n6 * 20;
				}
			} else {
				this.scrollTarget = n6 * 20;
				this.scrolling = false;
			}
		}
		// A change in visible rows resets the window to the top, then re-clamps it around the
		// selection.
		if (this.visibleSpan != (this.hasHeader ? n6 - 2 : n6 - 1)) {
			this.visibleSpan = n6 - 1;
			if (this.hasHeader) {
				--this.visibleSpan;
			}
			this.firstVisible = 0;
			this.lastVisible = this.visibleSpan;
			this.clampScroll();
		}
		this.originX = originX;
		if (originX == -1) {
			this.originX = (this.canvasWidth - this.defaultWidth) / 2;
		}
		this.originY = n2;
		if (n2 == -1) {
			this.originY = (this.canvasHeight - 8 - n7) / 2;
		}
		if (!inputHandler.drawList(graphics, this.items)) {
			GameUtil.drawPanel(graphics, this.originX - 4, this.originY - 4, this.defaultWidth + 8, this.scrollTarget + 8, GameUtil.gradientColors);
			// Items and scrollbar are drawn only after the grow animation finishes.
			if (!this.scrolling) {
				this.drawScrollbar(graphics, this.originX, this.originY, this.defaultWidth, this.scrollTarget);
				this.drawItems(inputHandler, graphics, this.items, this.originX, this.originY, this.defaultWidth);
			}
		}
		this.showAll = false;
	}
}
