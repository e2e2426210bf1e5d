/*
 * A buy/sell shop screen built on a CommandMenu with three lists: null at index 0, the goods in
 * items at 1 and the two-entry confirm list at 2. The static buying flag picks the mode. init
 * builds the menu and, when selling, fills items with goods that have unequipped copies. tick
 * reads menu input: cancel on the goods list calls setState(4, 0). Confirming the first confirm
 * entry buys or sells the item from peekHistory(1), unless an item trigger runs a script instead.
 * drawItem draws goods rows with a price or a count, and paint draws the map, menu, gold counter
 * and optional corner images.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class ShopScreen extends Widget implements InputHandler {

	public static boolean buying;

	private SpriteSheet coinSprite;

	private Vector confirmItems = null;

	public Vector items = new Vector();

	private CommandMenu menu = null;

	private static final short[] categoryIds = { 0, 1, 2, 3, 4, 5, 6, 7, 10, 11, 12, 13, 14 };

	/**
	 * Only rows of list 1 are custom-drawn. Other lists return false so ScrollList draws their
	 * plain labels. The name is centered in 180 pixels minus 40 reserved when buying or 21 when
	 * selling.
	 */
	public final boolean drawItem(final Graphics graphics, final int index, final Object entry, final int x, final int y) {
		int coinSpace = 0;
		int shownValue = 0;
		graphics.setClip(0, 0, 240, 320);
		final int numberDy = Math.abs(7) / 2;
		final int coinDy = Math.abs(6) / 2;
		if (this.menu.listIndex == 1) {
			final Item item = (Item) entry;
			final int[] layoutItem = GameUtil.drawItemIcon(graphics, x, y, item);
			Widget.drawString(graphics, item.name, x + (180 - ((ShopScreen.buying ? 40 : 21) + this.menu.getScrollbarWidth() - layoutItem[2]) - Widget.stringWidth(item.name)) / 2, y, 20);
			if (ShopScreen.buying) {
				// Buying shows the price beside the coin frame; selling shows the unequipped copies,
				// clamped at zero.
				shownValue = item.cost;
				coinSpace = 12;
				this.coinSprite.drawFrame(graphics, 0, x + (180 - this.menu.getScrollbarWidth() - this.coinSprite.getFrameWidth() - 1), y + coinDy);
			} else {
				shownValue = item.count - item.equippedCount;
				coinSpace = 0;
			}
			if (shownValue < 0) {
				shownValue = 0;
			}
			GameUtil.drawNumber(graphics, "system_11", x + (180 - this.menu.getScrollbarWidth() - coinSpace), y + numberDy, shownValue, !ShopScreen.buying, false);
			return true;
		}
		return false;
	}

	/**
	 * Refills the list from the listed categories and then drops entries whose copies are all equipped.
	 */
	private void listSellableGoods() {
		GameData.collectGoods(ShopScreen.categoryIds, this.items, 2);
		int n = 0;
		while (n < this.items.size()) {
			final Item item;
			if ((item = (Item) this.items.elementAt(n)).count == item.equippedCount) {
				// The index is stepped back before the ++ so the element that shifts into slot n
				// is checked as well.
				this.items.removeElementAt(n--);
			}
			++n;
		}
	}

	public final void paint(final Graphics graphics) {
		this.owner.map.paint(graphics);
		// The menu, gold and images are skipped while the text box is busy. tick waits for the
		// same condition.
		if (!this.owner.gameModel.textBox.isIdle()){
			return;
		}
		if (this.menu.listIndex != 2) {
			this.menu.draw(this, graphics, 5, 180);
		} else {
			this.menu.draw(this, graphics, 2, -1);
		}
		GameUtil.drawPanel(graphics, 183, 5, 54, 18, GameUtil.gradientColors);
		GameUtil.drawNumber(graphics, "system_11", 221, 9, this.owner.gameModel.gold, false, false);
		this.coinSprite.drawFrame(graphics, 0, 223, 7);
		if (GameScene.ceImage != null) {
			graphics.setClip(0, 0, 240, 320);
			graphics.drawImage(GameScene.ceImage, 240 - GameScene.ceImage.getWidth(), 320 - GameScene.ceImage.getHeight(), 20);
		}
		if (GameScene.tokenImage != null) {
			graphics.drawImage(GameScene.tokenImage, 0, 320 - GameScene.tokenImage.getHeight(), 20);
		}
	}

	/**
	 * Must run before tick, paint or drawItem, which all use menu and coinSprite. release nulls
	 * these again. Any exception is logged, not rethrown.
	 */
	public final void init() {
		try {
			this.confirmItems = new Vector();
			this.menu = new CommandMenu(new Vector[] { null, this.items, this.confirmItems });
			this.menu.animated = true;
			GameUtil.fillItems(this.confirmItems, new String[] { GameUtil.strings[14], GameUtil.strings[15] }, null, null);
			this.coinSprite = GameData.getSprite("system_12");
			this.menu.resetMenu();
			if (!ShopScreen.buying) {
				this.listSellableGoods();
			}
		} catch (Exception ex) {
			GameCanvas.ignore(ex);
			GameUtil.log("S_Shop err:" + ex);
		}
	}

	public final void release() {
		this.confirmItems = null;
		this.menu = null;
		this.coinSprite = null;
	}

	public final void tick() {
		if (!this.owner.gameModel.textBox.isIdle()) {
			return;
		}
		final int action = this.menu.pollInput();
		if (this.menu.listIndex == 1 && action == 3) {
			this.owner.gameModel.setState(4, 0);
		} else if (this.menu.listIndex == 2 && action == 2) {
			if (this.menu.selected == 0) {
				final Item item = (Item) this.menu.peekHistory(1);
				if (ShopScreen.buying) {
					// Gold is checked first, and an on-buy trigger replaces the purchase entirely.
					// If addGoods returns true, strings[16] is shown and no gold is taken.
					// Otherwise the cost is deducted.
					if (this.owner.gameModel.gold >= item.cost) {
						if (this.tryTrigger(item, true)) {
							this.menu.pendingSteps = 1;
							return;
						}
						if (!GameData.addGoods(item.id, 1)) {
							this.owner.gameModel.gold -= item.cost;
						} else {
							this.owner.gameModel.showText(-1, GameUtil.strings[16], null, true);
						}
					} else {
						this.owner.gameModel.showText(-1, GameUtil.strings[17], null, true);
					}
				} else {
					if (this.tryTrigger(item, false)) {
						this.menu.pendingSteps = 1;
						return;
					}
					// items sell back for half their price
					// Integer division rounds down, so an item priced 5 sells for 2.
					this.owner.gameModel.gold += item.cost / 2;
					GameData.addGoods(item.id, -1);
					// The list is rebuilt after each sale so goods left with no unequipped copies
					// drop out.
					this.listSellableGoods();
				}
			}
			// pendingSteps is set to 1 after every confirm-list choice, including the second entry
			// and failed purchases.
			this.menu.pendingSteps = 1;
		}
	}

	public final boolean paintOverlay(final Graphics graphics) {
		return true;
	}

	public final boolean drawList(final Graphics graphics, final Vector vector) {
		return false;
	}

	public final boolean drawText(final Graphics graphics, final String s) {
		return false;
	}

	// triggers are stored as pairs: 65 = on buy, 66 = on sell, followed by the trigger value
	private boolean tryTrigger(final Item item, final boolean onBuy) {
		// Pairs are scanned two at a time, and the first matching pair wins. Its value is passed
		// as text with "trigger" to runScript.
		if (item.statusPairs != null) {
			for (int i = 0; i < item.statusPairs.length; i += 2) {
				if ((item.statusPairs[i] == 65 && onBuy) || (item.statusPairs[i] == 66 && !onBuy)) {
					this.owner.gameModel.runScript(new String[] { "trigger", "" + item.statusPairs[i + 1] }, true);
					return true;
				}
			}
		}
		return false;
	}

	static {
		// The shop opens in buying mode unless the flag is cleared first.
		ShopScreen.buying = true;
	}
}
