package unnamed;

import Engine.Midlet;

import org.microemu.app.Headless;

/**
 * Starts Engine.Midlet once in MicroEmulator's headless host (one per test JVM) and plays it the way
 * a player does: key presses on the canvas, then waiting for the game to react.
 */
final class Phone {
    static final int UP = 1, LEFT = 2, RIGHT = 5, DOWN = 6, FIRE = 8, SOFT_LEFT = -6, SOFT_RIGHT = -7;

    interface Check {
        boolean holds();
    }

    static synchronized GameCanvas start() {
        if (Midlet.gameCanvas == null) {
            System.setProperty("java.awt.headless", "true");
            Headless.main(new String[] {"--appclassloader", "system", "Engine.Midlet"});
        }
        waitFor(new Check() {
            public boolean holds() {
                return Midlet.gameCanvas != null && scene() != null && scene().currentState == 0
                        && GameCanvas.getCurrent(Midlet.gameCanvas) == scene() && !GameCanvas.isLoading(Midlet.gameCanvas);
            }
        });
        return Midlet.gameCanvas;
    }

    /**
     * A new game from the title menu's first row, up to the player on the map with the opening
     * message closed.
     */
    static GameScene newGame() {
        toTitle();
        press(FIRE);
        waitForState(4);
        closeMessage();
        return scene();
    }

    /**
     * A fresh title screen, the way the pet menu's last entry brings it back.
     */
    static void toTitle() {
        if (Midlet.gameCanvas != null) {
            Midlet.gameCanvas.restartGame();
        }
        start();
    }

    static GameScene scene() {
        return Midlet.gameCanvas.gameModel;
    }

    static Object field(Object owner, String name) {
        try {
            java.lang.reflect.Field f = owner.getClass().getDeclaredField(name);
            f.setAccessible(true);
            return f.get(owner);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** The colour at (x, y) of the game's next frame, painted the way the canvas paints it. */
    static int pixel(int x, int y) {
        javax.microedition.lcdui.Image frame = javax.microedition.lcdui.Image.createImage(240, 320);
        while (GameCanvas.isPainting(Midlet.gameCanvas)) {
            pause(5);
        }
        Midlet.gameCanvas.paint(frame.getGraphics());
        int[] rgb = new int[1];
        frame.getRGB(rgb, 0, 1, x, y, 1, 1);
        return rgb[0] & 0xffffff;
    }

    static void press(int key) {
        Midlet.gameCanvas.keyPressed(key);
        pause(120);
        Midlet.gameCanvas.keyReleased(key);
        pause(120);
    }

    static MapScreen map() {
        return Midlet.gameCanvas.map;
    }

    /** The first pet of the party. */
    static GameObject pet(GameScene scene) {
        return (GameObject) scene.pets.elementAt(0);
    }

    /** Presses an arrow key and waits until the player has finished the step it starts. */
    static void step(int key) {
        press(key);
        waitFor(new Check() {
            public boolean holds() {
                return !map().player.moving;
            }
        });
    }

    /** From the start on map 1, round the effects tile and onto the warp tile to the field. */
    static void walkToWarp() {
        steps(UP, 2);
        step(RIGHT);
        steps(UP, 8);
        step(LEFT);
        steps(UP, 2);
    }

    static void steps(int key, int count) {
        for (int i = 0; i < count; i++) {
            step(key);
        }
    }

    /** Waits for a message and returns its text. */
    static String message() {
        waitFor(new Check() {
            public boolean holds() {
                return !scene().textBox.isIdle();
            }
        });
        pause(200);
        return scene().textBox.text;
    }

    /** Closes the message on screen with FIRE, page by page. */
    static void closeMessage() {
        message();
        while (!scene().textBox.isIdle()) {
            press(FIRE);
        }
    }

    /** Waits until the scene shows a state: 0 title, 1 pet menu, 2 shop, 3 battle, 4 map. */
    static void waitForState(final int state) {
        waitFor(new Check() {
            public boolean holds() {
                return scene().currentState == state;
            }
        });
    }

    static void waitFor(Check check) {
        long end = System.currentTimeMillis() + 20000L;
        while (!check.holds()) {
            if (System.currentTimeMillis() > end) {
                GameScene s = scene();
                throw new AssertionError("the game did not get there in time; state " + s.currentState
                        + ", message " + (s.textBox.isIdle() ? "none" : s.textBox.text) + ", depth " + s.sceneDepth);
            }
            pause(50);
        }
    }

    static void pause(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }
}
