/*
 * Exercises the pet menu, opened from the map with SOFT_LEFT. It covers using a potion and a
 * revive good, equipping and removing an item, a healing skill from the status page, and the
 * system list's return to the title. The open helpers count DOWN presses to a right-bar entry and
 * FIRE into it. The list helper reads the menu's private ScrollList by reflection, so tests can
 * scroll until a given item id is current.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;

import Engine.Midlet;

import org.junit.Test;

public class PetMenuTest {
    /** Opens the pet menu from the map and chooses a right-bar entry: 0 goods, 1 equipment, 2 status, 3 system. */
    static GameScene open(int entry) {
        return open(Phone.newGame(), entry);
    }

    /**
     * Takes an existing scene so a test can change the game first; the 300 ms pauses let the menu
     * settle before the next key.
     */
    static GameScene open(GameScene scene, int entry) {
        Phone.press(Phone.SOFT_LEFT);
        Phone.waitForState(1);
        Phone.pause(300);
        for (int i = 0; i < entry; i++) {
            Phone.press(Phone.DOWN);
        }
        Phone.press(Phone.FIRE);
        Phone.pause(300);
        return scene;
    }

    static ScrollList list() {
        return (ScrollList) Phone.field(Midlet.gameCanvas.petMenu, "menu");
    }

    @Test
    public void aPotionHealsThePetAndIsUsedUp() {
        GameScene scene = open(0);
        Phone.pet(scene).setStat(3, 0, 10, true);
        // Item 1 must be in the goods list, since this loop has no limit.
        while (((Item) list().currentItem).id != 1) {
            Phone.press(Phone.DOWN);
        }
        Phone.press(Phone.FIRE);
        Phone.closeMessage();
        // Health 10 rises to 60, so the potion heals 50, and item 1's count ends at 2.
        assertEquals(60, Phone.pet(scene).getStat(3, 0));
        assertEquals(2, GameData.getItem(1).count);
    }

    @Test
    public void theReviveGoodBringsABeatenPetBack() {
        GameScene scene = Phone.newGame();
        GameObject pet = Phone.pet(scene);
        pet.setStat(3, 0, 0, true);
        pet.defeated = true;
        // One of good 3 is added before the menu opens, so the loop below can find it.
        GameData.addGoods(3, 1);
        open(scene, 0);
        while (((Item) list().currentItem).id != 3) {
            Phone.press(Phone.DOWN);
        }
        Phone.press(Phone.FIRE);
        Phone.closeMessage();
        assertFalse(pet.defeated);
        // The revived pet comes back with 30 health.
        assertEquals(30, pet.getStat(3, 0));
    }

    @Test
    public void equipmentRaisesTheStatUntilTakenOff() {
        GameScene scene = open(1);
        GameObject pet = Phone.pet(scene);
        // Attack is summed over slots 0 and 3 of stat 6, so the check holds wherever the bonus
        // lands; item 11 adds 5.
        int attack = pet.getStat(6, 0) + pet.getStat(6, 3);
        Phone.press(Phone.FIRE);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        Phone.pause(300);
        assertEquals(11, pet.equippedIds[0]);
        assertEquals(attack + 5, pet.getStat(6, 0) + pet.getStat(6, 3));
        assertEquals(1, GameData.getItem(11).equippedCount);
        // Two more FIRE presses take the item off again, clearing equippedIds[0] and restoring the
        // summed attack.
        Phone.press(Phone.FIRE);
        Phone.press(Phone.FIRE);
        Phone.pause(300);
        assertEquals(0, pet.equippedIds[0]);
        assertEquals(attack, pet.getStat(6, 0) + pet.getStat(6, 3));
        assertEquals(0, GameData.getItem(11).equippedCount);
    }

    @Test
    public void healingSkillHealsAndCostsMagic() {
        GameScene scene = open(2);
        GameObject pet = Phone.pet(scene);
        pet.setStat(3, 0, 10, true);
        // Key code 48 is the MIDP number key 0. It is sent straight to the canvas as a press and a
        // release, without Phone.press.
        Midlet.gameCanvas.keyPressed(48);
        Midlet.gameCanvas.keyReleased(48);
        Phone.pause(300);
        Phone.press(Phone.FIRE);
        Phone.pause(300);
        Phone.press(Phone.FIRE);
        Phone.pause(500);
        // Health 10 rises to 40, so the skill heals 30, and magic ends at 15.
        assertEquals(40, pet.getStat(3, 0));
        assertEquals(15, pet.getStat(5, 0));
    }

    @Test
    public void systemMenuGoesBackToTheTitle() {
        GameScene scene = open(3);
        // Five DOWN presses reach the last row of the system list, which returns to the title.
        // Phone.start then waits for state 0, and the new scene has no pets.
        for (int i = 0; i < 5; i++) {
            Phone.press(Phone.DOWN);
        }
        Phone.press(Phone.FIRE);
        Phone.start();
        assertNotSame(scene, Phone.scene());
        assertEquals(0, Phone.scene().pets.size());
    }
}
