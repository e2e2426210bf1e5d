/*
 * Saves a game to a slot and loads it back, both from the pet menu and from the title, and checks
 * that an empty slot is reported. The slot helper opens the pet menu and presses UP from the first
 * entry to reach the system entry, the last of the four. It then counts DOWN presses to the action
 * and to the slot.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class SaveTest {
    /** In the pet menu's system list, picks save (2) or load (3) and then a slot 1..3. */
    static void slot(int action, int slot) {
        Phone.press(Phone.SOFT_LEFT);
        Phone.waitForState(1);
        Phone.pause(300);
        Phone.press(Phone.UP);
        Phone.press(Phone.FIRE);
        for (int i = 0; i < action; i++) {
            Phone.press(Phone.DOWN);
        }
        Phone.press(Phone.FIRE);
        for (int i = 1; i < slot; i++) {
            Phone.press(Phone.DOWN);
        }
        Phone.press(Phone.FIRE);
    }

    @Test
    public void savedGameComesBackFromThePetMenuAndFromTheTitle() {
        final GameScene scene = Phone.newGame();
        // From column 7, row 12, the player moves to column 9, row 13 before saving to slot 1.
        // Direction 2 is the facing left by that DOWN step.
        Phone.steps(Phone.RIGHT, 2);
        Phone.step(Phone.DOWN);
        slot(2, 1);
        assertEquals(GameUtil.strings[26], Phone.message());
        Phone.closeMessage();
        // Two SOFT_RIGHT presses leave the menus, and the state wait confirms the map is back.
        Phone.press(Phone.SOFT_RIGHT);
        Phone.press(Phone.SOFT_RIGHT);
        Phone.waitForState(4);
        // Gold 5 and three steps UP are changes that loading slot 1 must undo.
        scene.gold = 5;
        Phone.steps(Phone.UP, 3);

        slot(3, 1);
        Phone.waitFor(new Phone.Check() {
            public boolean holds() {
                return scene.currentState == 4 && !Phone.map().player.moving;
            }
        });
        assertEquals(200, scene.gold);
        assertEquals(9, Phone.map().player.curX);
        assertEquals(13, Phone.map().player.curY);
        assertEquals(2, Phone.map().player.direction);

        Phone.toTitle();
        // On the title, RIGHT then two FIRE presses load slot 1 into a new scene with the saved
        // gold, one pet and row 13.
        Phone.press(Phone.RIGHT);
        Phone.press(Phone.FIRE);
        Phone.press(Phone.FIRE);
        Phone.waitForState(4);
        assertEquals(200, Phone.scene().gold);
        assertEquals(1, Phone.scene().pets.size());
        assertEquals(13, Phone.map().player.curY);
    }

    @Test
    public void emptySlotSaysSo() {
        GameScene scene = Phone.newGame();
        slot(3, 3);
        // Loading the empty slot 3 shows strings[25] and leaves the scene in the pet menu, state
        // 1.
        assertEquals(GameUtil.strings[25], Phone.message());
        assertEquals(1, scene.currentState);
    }
}
