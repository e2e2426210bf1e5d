/*
 * Runs the title menu as a widget with two states: 1 shows the menu and 255 a volume slider. The
 * constructor fills the menu and save-slot lists, taking the longer label set when a WAPURL
 * property exists. init loads the images, starts music, lays out rows and builds the TitleScreen
 * that paint draws in state 1. onKeyPressed moves the selection or steps the volume, tick acts on
 * confirmed choices, and release drops the images and stops music.
 */
package unnamed;

import Engine.Midlet;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Sound extends Widget implements InputHandler
{
	private Vector items = new Vector();
	private Vector slotItems = new Vector();
	
	private Image menuImage;
	private Image logoImage;
	
	private int state = 1;
	
	private int menuX = 0;
	private int menuY = 0;
	
	private int rowHeight;
	
	private boolean useSystemSprites = false;
	
	private String labels[];
	
	
	/**
	 * items sits at index 1 and slotItems at index 2; tick treats depth 1 as the main menu and
	 * depth 2 as slot choice.
	 */
	private CommandMenu selector = new CommandMenu(new Vector[] {null, items, slotItems, null, null});
	
	/**
	 * tick compares these with ==, which works only because they and the checks there are the
	 * same interned literals.
	 */
	private static final String LABELS_PLAIN[] = new String [] {
			"1", "2", "3", "4", "5", "6" };

	/**
	 * Adds a "7" row, which tick uses to open the WAPURL link.
	 */
	private static final String LABELS_EXTENDED[] = new String [] {
			"1", "2", "", "4", "5", "7", "6" };
	
	private static final int ROW_CATEGORIES[] = {0, 2, 0, 0, 0, 0, 0, 0, 0};
	
	private int itemCount = 0;
	
	private TitleScreen menuView;

	public Sound()
	{
		items.removeAllElements();
		slotItems.removeAllElements();

		
		String options[] = new String[]{"\u8fdb\u5ea6 1", "\u8fdb\u5ea6 2", "\u8fdb\u5ea6 3"};
		GameUtil.fillItems(slotItems, options, null, null);

		GameUtil.extended = Midlet.readProperty("WAPURL") != null;
		if(!GameUtil.extended)
		{
			GameUtil.fillItems(items, LABELS_PLAIN, null, ROW_CATEGORIES);
			labels = LABELS_PLAIN;
			itemCount = LABELS_PLAIN.length;
		} else
		{
			GameUtil.fillItems(items, LABELS_EXTENDED, null, ROW_CATEGORIES);
			labels = LABELS_EXTENDED;
			itemCount = LABELS_EXTENDED.length;
		}
	}

	public final void init()
	{
		try
		{
			logoImage = GameCanvas.loadImage("/logoback.png");
			menuImage = GameCanvas.loadImage("/menu.png");

			if(!owner.music.isMuted())
				owner.music.play(0, -1);

			// menu.png holds one strip per row: a 240-pixel image with 6 rows gives 40-pixel rows,
			// and the menu sits one row plus 10 pixels above the 320 bottom, at y 270.
			rowHeight = menuImage.getHeight() / itemCount;
			menuX = (240 - menuImage.getWidth()) / 2;
			menuY = 320 - rowHeight - 10;

			// System sprites are used only when both custom coordinates are non-zero.
			if(GameUtil.customX != 0 && GameUtil.customY != 0)
			{
				useSystemSprites = true;
				GameData.loadSprite("system_9");
			}
			
			menuView = new TitleScreen(owner, this);
			menuView.setLayers(logoImage, menuImage, selector, useSystemSprites);
			menuView.setMenuPosition(menuX, menuY);
		}
		catch (Exception e)
		{
			GameCanvas.ignore(e);
			GameUtil.log(new StringBuffer().append("setEnable:").append(e).toString());
		}
	}

	public final void onKeyPressed(int keyCode)
	{
		keyCode = mapKey(keyCode);

		// In the menu, mapped codes 2 and 5 move the selection by -1 and +1.
		if (state == 1)
		{
			switch (keyCode)
			{
			case 2:
				selector.moveSelection(-1);
				break;

			case 5:
				selector.moveSelection(1);
				break;
			}
			return;
		}
		if (state == 255)
			switch (keyCode)
			{
			// Restores the level saved on entering the screen and mutes or unmutes to match it.
			case -7:
				GameUtil.volumeLevel = GameUtil.savedVolumeLevel;
				owner.music.setVolume(GameUtil.volumeLevel * 10);
				if (owner.music.isMuted() && GameUtil.savedVolumeLevel > 0)
				{
					owner.music.setMuted(false);
					owner.music.play(0, -1);
				} else
				if (GameUtil.volumeLevel <= 0)
				{
					owner.music.setMuted(true);
					owner.music.stopAll();
				}
				KeyFlags.reset();
				state = 1;
				return;

			case -6:
			case 8:
				// Keeps the current level, passing 0 or 1 to applyVolume by whether it is zero.
				if (GameUtil.volumeLevel == 0)
					GameUtil.applyVolume(true, owner, 0);
				else
					GameUtil.applyVolume(true, owner, 1);
				
					KeyFlags.reset();
					state = 1;
					
				return;

			case 2:
				// The slider stays within 0-9, so the volume set is 0-90.
				if (GameUtil.volumeLevel > 0)
				{
					GameUtil.volumeLevel--;
					owner.music.setVolume(GameUtil.volumeLevel * 10);
				}
				// Reaching 0 mutes and stops the music.
				if (GameUtil.volumeLevel <= 0 && !owner.music.isMuted())
				{
					owner.music.setMuted(true);
					owner.music.stopAll();
				}
				break;

			case 5:
				if (GameUtil.volumeLevel < 9)
				{
					GameUtil.volumeLevel++;
					owner.music.setVolume(GameUtil.volumeLevel * 10);
				}
				// Any raise press unmutes, even at level 9.
				if (owner.music.isMuted())
				{
					owner.music.setMuted(false);
					owner.music.play(0, -1);
				}
				break;
			}
	}

	public final void release()
	{
		logoImage = null;
		menuImage = null;
		menuView = null;	
		System.gc();
		
		owner.music.stopAll();
		
		KeyFlags.reset();
	}
	
	public final void tick()
	{
		switch(state)
		{
		case 1:
			// Choices act only while the text box is idle and pollInput returns 2.
			if(owner.gameModel.textBox.isIdle())
			{
				int action = this.selector.pollInput();
				int selected = this.selector.selected;
				if(action == 2)
				{
					if(this.selector.depth == 1)
					{
						// Rows 0 to 4 act by index, higher rows by label: in the plain list row 5
						// ("6") exits, in the extended list row 5 ("7") opens the link and row 6
						// exits.
						switch(selected)
						{
						default:
							if(selected == 4)
							{
								this.state = 255;
								// Saved so a -7 press can restore it.
								GameUtil.savedVolumeLevel = GameUtil.volumeLevel;
								break;
							}
							if(GameUtil.extended && this.labels[selected] == "7")
							{
								try
								{
									String url = Midlet.readProperty("WAPURL");
									Midlet.instance.platformRequest(url);
								} catch(Exception exception) { }
								break;
							}
							if(this.labels[selected] == "6")
								owner.gameModel.exitGame();
							break;

						case 0:
							owner.gameModel.runScript(new String[] { "trigger", "0" }, false);
							break;

						case 1:
							break;

						case 2:
							owner.showOverlay(true);
							break;

						case 3:
							owner.showOverlay(false);
							break;
						}
					}
					if(this.selector.depth == 2)
					{
							// Slots are numbered from 1. An empty slot shows a message and stays
							// in the menu.
							if (!this.owner.gameModel.hasSave(this.selector.selected + 1))
						{
							this.owner.gameModel.showText(-1, GameUtil.strings[25], null, true);
							return;
						}
						this.owner.gameModel.loadGame(this.selector.selected + 1);
						this.selector.pendingSteps = 1;
					}
				}
			}
			break;
		}
	}

	public final void paint(Graphics g)
	{
		g.setClip(0, 0, 240, 320);
		switch(state)
		{
		case 1: 
			menuView.draw(g);
			break;
			case 255:
				GameUtil.drawVolumeScreen(g);
				return;
		}
	}

	public final boolean drawList(Graphics g, Vector items)
	{
		g.setClip(0, 0, 240, 320);

		int index = selector.selected;

		int menuX;
		int menuY;

		// Each axis takes the custom or default coordinate when non-zero, else the layout from
		// init.
		if (useSystemSprites)
		{
			if (GameUtil.customX != 0)
				menuX = GameUtil.customX;
			else
				menuX = this.menuX;
			if (GameUtil.customY != 0)
				menuY = GameUtil.customY;
			else
				menuY = this.menuY;
		} else
		{
			if (GameUtil.defaultX != 0)
				menuX = GameUtil.defaultX;
			else
				menuX = this.menuX;
			if (GameUtil.defaultY != 0)
				menuY = GameUtil.defaultY;
			else
				menuY = this.menuY;
		}

		switch (selector.depth)
		{
		case 1:
			// Draws the selected row's strip of menu.png; with system sprites, system_9 is drawn
			// rowSpacing pixels lower per index.
			if (!useSystemSprites)
			{
				DrawUtil.drawImageClip(g, menuImage, menuX, menuY, 0, index
						* rowHeight, menuImage.getWidth(), rowHeight);
				break;
			}
			
			GameData.getSprite("system_9").draw(g, menuX, menuY + index
					* GameUtil.rowSpacing);
			break;

		case 2:
			return false;
		}
		return true;
		
	}

	/**
	 * drawText and drawItem always return false.
	 */
	public final boolean drawText(Graphics g, String label)
	{
		return false;
	}

	public final boolean drawItem(Graphics g, int index, Object item, int x,
			int y)
	{
		return false;
	}
}
