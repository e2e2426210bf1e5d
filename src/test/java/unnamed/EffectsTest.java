/*
 * Checks timed scene effects in a new game: the trigger tile's effects running one after another,
 * a scrolling picture, and a camera pan. Each of them keeps the next script command and its
 * message back until it finishes. The tests poll public fields of the scene and the map with short
 * pauses. They call runScript directly with command arrays to start the picture and the camera.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.Test;

public class EffectsTest {
    @Test
    public void effectsOfTheTriggerTileRunOneAfterAnother() {
        final GameScene scene = Phone.newGame();
        Phone.steps(Phone.UP, 8);
        // The last UP is a press, not a step, so the wait below starts while the player is still
        // moving onto the trigger tile.
        Phone.press(Phone.UP);
        Phone.waitFor(new Phone.Check() {
            public boolean holds() {
                return scene.effects.active && scene.effects.getType() == 0;
            }
        });
        Phone.pause(600);
        // After 600 ms of effect 0, the pixel at (2, 2) is black.
        assertEquals(0, Phone.pixel(2, 2));
        Vector seen = new Vector();
        MapScreen map = Phone.map();
        // Polls every 5 ms and records each effect type the first time it is seen active, until
        // the camera starts moving. Types 0, 1 and 5 must appear in that order, and by then no
        // effect is active and the map is letterboxed.
        while (!map.cameraMoving) {
            Integer type = new Integer(scene.effects.getType());
            if (scene.effects.active && !seen.contains(type)) {
                seen.addElement(type);
            }
            Phone.pause(5);
        }
        assertEquals("[0, 1, 5]", seen.toString());
        assertFalse(scene.effects.active);
        assertTrue(map.letterboxed);
    }

    @Test
    public void scrollingPictureHoldsTheNextCommandUntilItStops() {
        final GameScene scene = Phone.newGame();
        // The picture's fields are passed as strings. values[5] of the ScanState it creates counts
        // down while the picture scrolls and is 0 once it stops.
        scene.runScript(new Object[] {new String[] {"picture", "2", "20", "80", "2", "1", "200", "160", "0", "4"},
                new String[] {"info", "done"}}, false);
        Phone.waitFor(new Phone.Check() {
            public boolean holds() {
                return scene.pictures.items.size() > 0;
            }
        });
        ScanState picture = (ScanState) scene.pictures.items.elementAt(0);
        int start = picture.values[5];
        Phone.pause(300);
        assertTrue(picture.values[5] < start);
        // An idle text box while values[5] is still falling shows that the info command is held
        // back.
        assertTrue(scene.textBox.isIdle());
        assertEquals(0xc8e6fa, Phone.pixel(120, 160));
        assertEquals("done", Phone.message());
        assertEquals(0, picture.values[5]);
        // sceneDepth and activeEffectCount both at 0 show the script and the picture have
        // finished.
        assertEquals(0, scene.sceneDepth);
        assertEquals(0, scene.activeEffectCount);
    }

    @Test
    public void cameraPansToAnActorAndTheNextCommandWaits() {
        final GameScene scene = Phone.newGame();
        MapScreen map = Phone.map();
        int start = map.offsetY;
        // camera with arguments 4, 4 pans the view, and the loop below asserts that info opens no
        // message while cameraMoving is true.
        scene.runScript(new Object[] {new String[] {"camera", "4", "4"}, new String[] {"info", "there"}}, false);
        Phone.waitFor(new Phone.Check() {
            public boolean holds() {
                return Phone.map().cameraMoving;
            }
        });
        int last = start;
        while (map.cameraMoving) {
            assertTrue(scene.textBox.isIdle());
            last = map.offsetY;
            Phone.pause(5);
        }
        // The view moved down toward the trainer (it stops short where the map edge holds the
        // other axis).
        assertTrue(last < start - 32);
        assertEquals("there", Phone.message());
        assertEquals(0, scene.sceneDepth);
    }
}
