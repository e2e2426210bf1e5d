/*
 * Starts the emulated game, then checks that data loading has finished, item 1 and property 1
 * exist, and the canvas's current scene is the title scene in state 0.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import org.junit.Test;

public class StartTest {
    @Test
    public void titleMenuIsShownAfterTheLogosAndTheData() {
        GameCanvas canvas = Phone.start();
        assertFalse(GameScene.loadingData);
        assertNotNull(GameData.getItem(1));
        assertNotNull(GameData.getProperty(1));
        assertSame(Phone.scene(), GameCanvas.getCurrent(canvas));
        assertEquals(0, Phone.scene().currentState);
    }
}
