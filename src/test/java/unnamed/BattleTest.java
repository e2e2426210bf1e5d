/*
 * Drives whole battles through key presses on the running emulator and checks their outcomes. It
 * covers rewards and levelling after a win, a skill refused by the menu, a skill that leaves the
 * target's health unchanged, a lost scripted fight that returns to the map, a lost random
 * encounter that leaves the scene, and fleeing. Each test starts a new game through Phone and
 * reaches a battle with meetTrainer or meetWildPets. It then either pages through with fight or
 * steers the battle menu by hand. State 3 is the battle and 4 the map, as Phone.waitForState lists
 * them.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class BattleTest {
    /** From the start, walks to the trainer and accepts the scripted battle. */
    static GameScene meetTrainer() {
        GameScene scene = Phone.newGame();
        Phone.steps(Phone.DOWN, 4);
        Phone.steps(Phone.LEFT, 4);
        // The last LEFT is a plain press rather than a step, so nothing waits for a walk to
        // finish; the message it leads to is closed before the battle state is awaited.
        Phone.press(Phone.LEFT);
        Phone.closeMessage();
        Phone.waitForState(3);
        return scene;
    }

    /** From the start, walks into the field and on until a random encounter starts. */
    static GameScene meetWildPets() {
        GameScene scene = Phone.newGame();
        Phone.walkToWarp();
        // The player arrives at row 18. It walks UP while curY is above 10 and DOWN once it is at
        // or under 10, so it paces between rows 10 and 11 until a battle (state 3) begins. Outside
        // state 4, such as while a message is open, DOWN is sent.
        while (scene.currentState != 3) {
            Phone.step(scene.currentState == 4 && Phone.map().player.curY > 10 ? Phone.UP : Phone.DOWN);
        }
        return scene;
    }

    /**
     * Attacks the first enemy each turn and pages every battle message, until the battle is over:
     * the map is back, or a lost game has left for the title.
     */
    static void fight(GameScene scene) {
        while (Phone.scene() == scene && scene.currentState == 3) {
            // One key serves the whole fight, because FIRE both picks the first menu entry and
            // pages each message.
            Phone.press(Phone.FIRE);
            Phone.pause(300);
        }
    }

    @Test
    public void wonBattleGivesExperienceMoneyAndTheDropAndLevelsUp() {
        GameScene scene = meetTrainer();
        GameObject pet = Phone.pet(scene);
        // Stat 1 is set to 13 so that the win brings it to 21 and stat 0 to 2. Attack is read
        // first to show it rises with that change.
        pet.setStat(1, 0, 13, true);
        int attack = pet.getStat(6, 0);
        GameState music = Engine.Midlet.gameCanvas.music;
        // Track 1 plays during this battle and track 3 once it is won; the music object is held so
        // both can be read.
        assertEquals(1, music.trackId);
        fight(scene);
        assertEquals(3, music.trackId);
        assertEquals(1, scene.lastResult);
        // A new game starts with 200 gold (see MapTest), so the win is worth 15 gold; item 1
        // reaching 4 counts the drop.
        assertEquals(215, scene.gold);
        assertEquals(4, GameData.getItem(1).count);
        assertEquals(21, pet.getStat(1, 0));
        assertEquals(2, pet.getStat(0, 0));
        assertTrue(pet.getStat(6, 0) > attack);
        assertEquals("你赢了，真厉害！", Phone.message());
    }

    @Test
    public void blockedSkillsKeepTheMenuAndAResistedSkillDoesNoHarm() {
        GameScene scene = meetTrainer();
        final BattleScreen battle = Engine.Midlet.gameCanvas.battle;
        // The battle screen's private activeUnit field is read by reflection; no key is pressed
        // until a unit is taking its turn.
        Phone.waitFor(new Phone.Check() {
            public boolean holds() {
                return Phone.field(battle, "activeUnit") != null;
            }
        });
        final GameObject pet = Phone.pet(scene);
        // With statusValues[12] at -9, the skill picked by RIGHT then FIRE is refused with
        // strings[9], and after closing the message the menu index is still 1.
        pet.statusValues[12] = -9;
        Phone.press(Phone.RIGHT);
        Phone.press(Phone.FIRE);
        assertEquals(GameUtil.strings[9], Phone.message());
        Phone.closeMessage();
        Phone.pause(300);
        assertEquals(1, ((CommandMenu) Phone.field(battle, "menu")).listIndex);
        pet.statusValues[12] = 0;
        // Item 102 gets the status pair {30, 0} and the hare (unit 1) gets statusValues[30] = 1,
        // so the cast below must spend magic yet leave the hare's health as it was.
        GameData.getItem(102).statusPairs = new short[] {30, 0};
        GameObject hare = (GameObject) ((ObjectQueue) Phone.field(battle, "units")).get(1);
        hare.statusValues[30] = 1;
        int health = hare.getStat(3, 0);
        final int magic = pet.getStat(5, 0);
        Phone.press(Phone.FIRE);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        Phone.press(Phone.FIRE);
        // The wait ends only once magic drops, which proves the skill was cast before health is
        // compared.
        Phone.waitFor(new Phone.Check() {
            public boolean holds() {
                return pet.getStat(5, 0) < magic;
            }
        });
        assertEquals(health, hare.getStat(3, 0));
    }

    @Test
    public void lostBattleReturnsToTheMapWithResultZero() {
        GameScene scene = meetTrainer();
        // With health 1 the fight is lost, and this scripted battle returns to the map (state 4)
        // with lastResult 0.
        Phone.pet(scene).setStat(3, 0, 1, true);
        fight(scene);
        assertEquals(0, scene.lastResult);
        assertEquals(4, scene.currentState);
        assertEquals("再接再厉吧。", Phone.message());
    }

    @Test
    public void lostRandomEncounterEndsTheGame() {
        GameScene scene = meetWildPets();
        // Health 0 and defeated are both set so the pet starts out beaten.
        Phone.pet(scene).setStat(3, 0, 0, true);
        Phone.pet(scene).defeated = true;
        fight(scene);
        assertNotSame(scene, Phone.scene());
        // Phone.start waits for the title screen, so later tests begin from it.
        Phone.start();
    }

    @Test
    public void fleeingWorksOnlyInRandomBattles() {
        GameScene scene = meetWildPets();
        // Stats 2 (slot 3) and 3 go to 999 so the pet outlasts however many turns the escape
        // attempts take.
        Phone.pet(scene).setStat(2, 3, 999, true);
        Phone.pet(scene).setStat(3, 0, 999, true);
        assertEquals(1, scene.battleKind);
        // An escapeChance of -1 makes the first LEFT+FIRE attempt fail with strings[12].
        GameUtil.escapeChance = -1;
        Phone.pause(500);
        Phone.press(Phone.LEFT);
        Phone.press(Phone.FIRE);
        assertEquals(GameUtil.strings[12], Phone.message());
        Phone.closeMessage();
        // At 100, the loop repeats the attempt until a message appears. That message is
        // strings[1], with lastResult 0, and the map follows.
        GameUtil.escapeChance = 100;
        while (scene.textBox.isIdle()) {
            Phone.press(Phone.LEFT);
            Phone.press(Phone.FIRE);
            Phone.pause(300);
        }
        assertEquals(GameUtil.strings[1], Phone.message());
        assertEquals(0, scene.lastResult);
        Phone.closeMessage();
        Phone.waitForState(4);
    }
}
