/*
 * Shows up to four logo images in turn on a white 240 by 320 screen, each for 30 ticks.
 * init loads the images and reads the skipLogo property; tick advances the timer and sets
 * done after the last logo or on a permitted key press, and the next tick then pauses the
 * owner while GameScene.loadingData is true, or otherwise resumes it and switches to the scene.
 */
package unnamed;

import Engine.Midlet;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Cache extends Widget {

    private boolean done = false;
    private Image[] logoImages;
    private byte currentLogo;
    private int logoCount = 0;
    private boolean skippable = true;
    private int frameTimer = 0;

    private static int[] frameTicks = {15, 15, 15, 15};
    private int[] frameDurations = new int[4];

    public final void init() {
        try {
            for (int i = 0; i < 4; i++) {
                // 20 * 15 / 10 gives 30 calls per logo.
                frameDurations[i] = 20 * frameTicks[i] / 10;
            }
            currentLogo = 0;
            logoImages = new Image[4];
            for (int i = 0; i < 4; i++) {
                logoImages[i] = null;
                try {
                    // Images are stored at logoCount, so a missing file leaves no gap in the
                    // array.
                    logoImages[logoCount] = Image.createImage("/logo" + (i + 1) + ".png");
                    if (logoImages[logoCount] != null) {
                        logoCount++;
                    }
                } catch (Exception e) {
                }
            }
            done = false;
            frameTimer = 0;
            String s;
            // An absent property allows skipping, "0" forbids it, and other numbers keep the
            // default of true.
            if ((s = Midlet.readProperty("skipLogo")) == null) {
                skippable = true;
            } else if (Integer.parseInt(s) == 0) {
                skippable = false;
            }
        } catch (Exception e) {
        }
    }

    @Override
    public final void tick() {

        if (done) {
            if (GameScene.loadingData) {
                owner.setPaused(true);
                return;
            } else {
                owner.setPaused(false);
                done = false;
                owner.showWidget(owner.gameModel);
                return;
            }
        }
        if (++frameTimer >= frameDurations[currentLogo]) {
            currentLogo++;
            frameTimer = 0;
            if (currentLogo >= logoCount) {
                done = true;
            }
        }
    }

    @Override
    public final void release() {
        logoImages = null;
    }

    @Override
    public final void onKeyPressed(int key) {

        if (!skippable) {
            return;
        }
        // Skipping works only once the first logo has passed.
        if (currentLogo < 1) {
            return;
        }
        done = true;

    }

    public final void paint(Graphics g) {
        g.setClip(0, 0, 240, 320);
        if (currentLogo < logoCount) {
            g.setColor(255, 255, 255);
            g.fillRect(0, 0, 240, 320);
            // Anchor 3 combines HCENTER and VCENTER, centring the logo on the screen.
            g.drawImage(logoImages[currentLogo], 120, 160, 3);
        }
    }
}
