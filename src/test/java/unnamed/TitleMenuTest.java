/*
 * Tests the title menu by pressing keys on the emulated phone: the help and about text pages, the
 * volume slider and its effect on the music, a row added by the WAPURL application property,
 * continuing on an empty save slot, and pausing the music while the canvas is hidden. Each test
 * reaches the title through choose or Phone.toTitle, and most end by checking that the scene is
 * back in state 0.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import Engine.Midlet;

import java.util.jar.Attributes;
import java.util.jar.Manifest;

import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.ui.Message;
import org.microemu.app.ui.MessageListener;

public class TitleMenuTest {
    /** Moves the title selector to a row (0 new game ... 5 exit) and chooses it. */
    static void choose(int row) {
        Phone.toTitle();
        // Rows are stepped with RIGHT, so reaching row n takes n presses from the first row.
        for (int i = 0; i < row; i++) {
            Phone.press(Phone.RIGHT);
        }
        Phone.press(Phone.FIRE);
        Phone.pause(300);
    }

    @Test
    public void helpPagesAndClosesWithTheRightSoftKey() {
        choose(2);
        Overlay help = (Overlay) Phone.field(Midlet.gameCanvas, "overlay");
        assertNotNull(help);
        ScrollList2 text = help.textPager;
        // Paging can only be tested when the text is longer than one page; otherwise scrollPos
        // could not reach 2.
        assertTrue(text.totalLines > text.linesPerPage);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.DOWN);
        assertEquals(2, text.scrollPos);
        Phone.press(Phone.UP);
        assertEquals(1, text.scrollPos);
        Phone.press(Phone.SOFT_RIGHT);
        assertNull(Phone.field(Midlet.gameCanvas, "overlay"));
        assertEquals(0, Phone.scene().currentState);
    }

    @Test
    public void aboutShowsTheSecondText() {
        choose(3);
        Overlay about = (Overlay) Phone.field(Midlet.gameCanvas, "overlay");
        assertTrue(about.textPager.text.startsWith("宠物世界"));
        Phone.press(Phone.SOFT_RIGHT);
    }

    @Test
    public void volumeSliderMutesAtZeroAndCancelRestores() {
        GameState music = Midlet.gameCanvas.music;
        choose(4);
        int before = GameUtil.volumeLevel;
        // Twelve LEFT presses bring the level to 0 from any level of at most 12, so the test does
        // not depend on the saved volume.
        for (int i = 0; i < 12; i++) {
            Phone.press(Phone.LEFT);
        }
        assertEquals(0, GameUtil.volumeLevel);
        assertTrue(music.isMuted());
        assertEquals(-1, music.trackId);
        Phone.press(Phone.RIGHT);
        assertEquals(1, GameUtil.volumeLevel);
        assertFalse(music.isMuted());
        assertEquals(0, music.trackId);
        // SOFT_RIGHT cancels the slider and puts back the level it had on entry, while the FIRE
        // below keeps the changed level.
        Phone.press(Phone.SOFT_RIGHT);
        assertEquals(before, GameUtil.volumeLevel);

        choose(4);
        Phone.press(Phone.LEFT);
        Phone.press(Phone.FIRE);
        assertEquals(before - 1, GameUtil.volumeLevel);
        // Cancelling a slider that was left untouched keeps the saved before - 1, which shows that
        // cancel restores the level from entry and not the first one.
        choose(4);
        Phone.press(Phone.SOFT_RIGHT);
        assertEquals(before - 1, GameUtil.volumeLevel);
    }

    @Test
    public void aWapUrlPropertyAddsTheSeventhRowThatRequestsIt() {
        Phone.start();
        Attributes jad = ((Manifest) Phone.field(MIDletBridge.getMicroEmulator(), "jad")).getMainAttributes();
        // The one-slot array lets the anonymous listener pass the captured message text back,
        // because it can only read final locals.
        final String[] request = new String[1];
        Message.addListener(new MessageListener() {
            public void showMessage(int level, String title, String text, Throwable thrown) {
                request[0] = text;
            }
        });
        jad.putValue("WAPURL", "http://localhost/");
        try {
            choose(5);
            Phone.waitFor(new Phone.Check() {
                public boolean holds() {
                    return request[0] != null;
                }
            });
            assertTrue(request[0].endsWith(": http://localhost/"));
            assertEquals(0, Phone.scene().currentState);
        } finally {
            // Removing WAPURL again keeps the extra row out of later tests that share the same
            // emulator descriptor.
            jad.remove(new Attributes.Name("WAPURL"));
        }
    }

    @Test
    public void continueOnAnEmptySlotSaysSoAndStaysInTheList() {
        choose(1);
        Phone.press(Phone.FIRE);
        // Waits until the message box starts showing text before reading it.
        Phone.waitFor(new Phone.Check() {
            public boolean holds() {
                return !Phone.scene().textBox.isIdle();
            }
        });
        assertEquals(GameUtil.strings[25], Phone.scene().textBox.text);
        Phone.press(Phone.FIRE);
        assertEquals(0, Phone.scene().currentState);
    }

    @Test
    public void hidingPausesTheMusicAndAKeyResumesIt() {
        Phone.toTitle();
        GameState music = Midlet.gameCanvas.music;
        assertTrue(music.isPlaying());
        Midlet.gameCanvas.hideNotify();
        assertEquals(3, GameCanvas.getPhase(Midlet.gameCanvas));
        assertFalse(music.isPlaying());
        // showNotify alone leaves the music stopped; only the key press after it moves the phase
        // from 3 to 4 and resumes playback.
        Midlet.gameCanvas.showNotify();
        Phone.press(Phone.FIRE);
        assertEquals(4, GameCanvas.getPhase(Midlet.gameCanvas));
        assertTrue(music.isPlaying());
        assertEquals(0, Phone.scene().currentState);
    }
}
