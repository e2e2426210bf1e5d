/*
 * Checks that choosing the title menu's exit row destroys the MIDlet, which clears the instance
 * and the canvas and leaves the music's track at -1. A temporary security manager turns the
 * emulator's exit call into an exception so the test JVM survives. The finally block removes the
 * manager even when the wait fails.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import Engine.Midlet;

import java.security.Permission;

import org.junit.Test;

public class ExitTest {
    @Test
    public void exitRowEndsTheGame() {
        Phone.toTitle();
        final GameCanvas canvas = Midlet.gameCanvas;
        // The canvas and its music are held before exiting because Midlet.gameCanvas is null
        // afterwards.
        final GameState music = canvas.music;
        Phone.press(Phone.LEFT);
        // The emulator ends the JVM once the MIDlet is destroyed; the test JVM has to outlive it.
        System.setSecurityManager(new SecurityManager() {
            public void checkPermission(Permission perm) {
            }

            public void checkExit(int status) {
                throw new SecurityException("exit");
            }
        });
        try {
            canvas.keyPressed(Phone.FIRE);
            Phone.waitFor(new Phone.Check() {
                public boolean holds() {
                    return Midlet.instance == null;
                }
            });
        } finally {
            System.setSecurityManager(null);
        }
        assertNull(Midlet.gameCanvas);
        assertEquals(-1, music.trackId);
    }
}
