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
     * A new game from the title menu's first row, waited for until the opening event has put the
     * player on the map.
     */
    static GameScene newGame() {
        toTitle();
        press(FIRE);
        waitFor(new Check() {
            public boolean holds() {
                return scene().currentState == 4 && !scene().actionBusy;
            }
        });
        return scene();
    }

    /**
     * A fresh title screen, the way the pet menu's last entry brings it back.
     */
    static void toTitle() {
        start();
        ((GameCanvas2) Midlet.gameCanvas).restartGame();
        start();
    }

    static GameScene scene() {
        return ((GameCanvas2) Midlet.gameCanvas).gameModel;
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

    static void press(int key) {
        Midlet.gameCanvas.keyPressed(key);
        pause(120);
        Midlet.gameCanvas.keyReleased(key);
        pause(120);
    }

    static void waitFor(Check check) {
        long end = System.currentTimeMillis() + 20000L;
        while (!check.holds()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("the game did not get there in time");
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
