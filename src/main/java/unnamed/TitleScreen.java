/*
 * Draws a title screen whose layers are chosen by the static flags. Bit 1 gives a still
 * background, bit 2 a title image plus a sideways-scrolling background when bit 1 is clear, and
 * bit 4 falling snowflakes. An optional foreground image and the CommandMenu are drawn on top.
 * setLayers must run before draw, since it stores the layers and, for the flags set at that
 * moment, loads the title and snow images and builds the flakes. Each draw call advances the
 * scroll and every flake once, so animation speed follows how often it is called.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class TitleScreen {
    /**
     * Layer bit mask, read both by setLayers and by every draw call.
     */
    public static int flags = 0;
    public static int titleX = 0;
    /**
     * With bit 2, the title's y position, where -1 means vertically centred; with bit 4, setLayers
     * also uses it as the snowflake count.
     */
    public static int titleY = 0;
    private Image background;
    private Image foreground;
    private CommandMenu menu;
    private InputHandler owner;
    private boolean showForeground = false;
    private int menuX;
    private int menuY;
    private Image titleImage;
    private int scrollX;
    private int snowFlakeCount = 15;
    private SpriteSheet snowSprite;
    private Snowflake[] flakes;

    public TitleScreen(GameCanvas canvas, InputHandler owner) {
        this.owner = owner;
    }

    /**
     * Only images for flags set at this moment are loaded, so flags must not gain bits 2 or 4
     * later without calling this again.
     */
    public final void setLayers(Image background, Image foreground, CommandMenu menu, boolean showForeground) {
        this.background = background;
        this.foreground = foreground;
        this.menu = menu;
        this.showForeground = showForeground;
        if((flags & 2) == 2) {
            this.scrollX = 0;
            this.titleImage = GameCanvas.loadImage("/title.png");
        }

        if((flags & 4) == 4) {
            this.snowFlakeCount = titleY;
            this.snowSprite = new SpriteSheet(GameCanvas.loadImage("/snow.png"), 2);
            this.scrollX = 0;
            this.flakes = new Snowflake[this.snowFlakeCount];

            for(int i = 0; i < this.snowFlakeCount; ++i) {
                this.flakes[i] = new Snowflake();
                this.flakes[i].reset();
            }
        }

    }

    public final void setMenuPosition(int x, int y) {
        this.menuX = x;
        this.menuY = y;
    }

    public final void draw(Graphics g) {
        g.setClip(0, 0, 240, 320);
        int titleLeft = 0;
        int titleTop = 0;
        // bit 2 without bit 1: scroll the background sideways
        if((flags & 2) == 2 && (flags & 1) != 1) {
            // Moves 2 pixels left per frame and draws a second copy after the first to fill the
            // gap, and it wraps to 0 once a full image width has scrolled past.
            this.scrollX -= 2;
            DrawUtil.drawImageClip(g, this.background, 0, 0, -this.scrollX, 0, 240, 320);
            DrawUtil.drawImageClip(g, this.background, this.background.getWidth() + this.scrollX, 0, 0, 0, 240, 320);
            if(Math.abs(this.scrollX) >= this.background.getWidth()) {
                this.scrollX = 0;
            }
        }

        if((flags & 2) == 2) {
            // A title coordinate of -1 centres the image on the 240x320 screen along that axis.
            titleLeft = titleX == -1?(240 - this.titleImage.getWidth()) / 2:titleX;
            titleTop = titleY == -1?(320 - this.titleImage.getHeight()) / 2:titleY;
        }

        if((flags & 4) == 4 && this.titleImage != null) {
            // Snow mode overrides the bit 2 placement and pins the title to the top, centred
            // horizontally.
            titleLeft = (240 - this.titleImage.getWidth()) / 2;
            titleTop = 0;
        }

        if(flags == 0 || (flags & 1) == 1) {
            g.drawImage(this.background, 0, 0, 20);
        }

        if((flags & 2) == 2) {
            g.drawImage(this.titleImage, titleLeft, titleTop, 20);
        }

        if((flags & 4) == 4) {
            for(int i = 0; i < this.snowFlakeCount; ++i) {
                Snowflake flake;
                // Direction 0 drifts left and any other value drifts right, and a flake is reset
                // once it leaves the side it is moving towards or the bottom of the screen.
                if((flake = this.flakes[i]).direction == 0) {
                    flake.x -= flake.dx;
                    flake.y += flake.dy;
                    if(flake.x < 0 || flake.y > 320) {
                        flake.reset();
                    }
                } else {
                    flake.x += flake.dx;
                    flake.y += flake.dy;
                    if(flake.x > 240 || flake.y > 320) {
                        flake.reset();
                    }
                }

                if(flake.active) {
                    this.snowSprite.drawFrame(g, flake.frame, flake.x, flake.y);
                }
            }
        }

        if(this.showForeground) {
            // Non-zero override coordinates in GameUtil replace the default spot 2 pixels up and
            // left of the menu position.
            int foregroundX = GameUtil.overrideX != 0?GameUtil.overrideX:this.menuX - 2;
            int foregroundY = GameUtil.overrideY != 0?GameUtil.overrideY:this.menuY - 2;
            g.drawImage(this.foreground, foregroundX, foregroundY, 20);
        }

        // The menu is drawn last, so it stays above every other layer.
        this.menu.draw(this.owner, g, 0, 0);
    }
}
