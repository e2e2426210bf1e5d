/*
 * Plays a new game on the first map through Phone. It checks the starting party and money,
 * tile-by-tile walking with walls and people blocking, a wandering actor, paged talk with a
 * remembered choice, script conditions and arithmetic, and the warp to the field. Coordinates are
 * tile columns (curX) and rows (curY), and UP lowers curY, as the asserted positions show.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class MapTest {
    @Test
    public void newGameGivesAPetAndMoneyAndReachesTheMap() {
        GameScene scene = Phone.newGame();
        assertEquals(4, scene.currentState);
        assertEquals(1, scene.pets.size());
        assertEquals(200, scene.gold);
        Actor player = Phone.map().player;
        assertEquals(7, player.curX);
        assertEquals(12, player.curY);
    }

    @Test
    public void arrowsWalkTileByTileAndWallsAndPeopleBlock() {
        Phone.newGame();
        Actor player = Phone.map().player;
        Phone.step(Phone.UP);
        assertEquals(11, player.curY);
        // Sixteen RIGHT steps from column 7 would reach 23, so ending at 22 shows a wall stops the
        // last step.
        Phone.steps(Phone.RIGHT, 16);
        assertEquals(22, player.curX);
        assertEquals(11, player.curY);
        // Twelve LEFT steps from 22 give 10 and seven UP from row 11 give 4. The next UP keeps row
        // 4 because a person stands there, and bumping into them opens their talk.
        Phone.steps(Phone.LEFT, 12);
        Phone.steps(Phone.UP, 7);
        assertEquals(10, player.curX);
        assertEquals(4, player.curY);
        Phone.step(Phone.UP);
        assertEquals(4, player.curY);
        assertTrue(Phone.message().startsWith("我是这个村子的村长"));
    }

    @Test
    public void theDogWandersByItself() {
        Phone.newGame();
        // Actor 1 is the dog; the wait passes as soon as either coordinate changes, with no key
        // pressed.
        final Actor dog = Phone.map().findActor(1);
        final int x = dog.curX, y = dog.curY;
        Phone.waitFor(new Phone.Check() {
            public boolean holds() {
                return dog.curX != x || dog.curY != y;
            }
        });
    }

    @Test
    public void fireTalksPagesAndTheChoiceIsRemembered() {
        GameScene scene = Phone.newGame();
        Phone.steps(Phone.RIGHT, 3);
        Phone.steps(Phone.UP, 8);
        Phone.press(Phone.FIRE);
        MessageBox box = scene.textBox;
        assertTrue(Phone.message().startsWith("我是这个村子的村长"));
        // pageEnd short of the text length means the talk spans pages, and FIRE then moves
        // pageStart past 0 instead of closing the box.
        assertTrue(box.pageEnd < box.text.length());
        Phone.press(Phone.FIRE);
        assertTrue(box.pageStart > 0);
        Phone.press(Phone.FIRE);
        assertEquals("你喜欢宠物吗？", Phone.message());
        // RIGHT picks the second answer, which is stored as 2 both in lastResult and in memory[1].
        // Talking again then gives the reply for that stored choice.
        Phone.press(Phone.RIGHT);
        Phone.press(Phone.FIRE);
        assertEquals("我记住了。", Phone.message());
        assertEquals(2, scene.lastResult);
        assertEquals(2, scene.memory[1]);
        Phone.closeMessage();
        Phone.pause(300);
        Phone.press(Phone.FIRE);
        assertEquals("真遗憾，宠物可是好伙伴。", Phone.message());
    }

    @Test
    public void scriptConditionsAndCalculations() {
        GameScene scene = Phone.newGame();
        scene.memory[2] = 1;
        scene.memory[3] = 2;
        scene.memory[4] = 7;
        // The condition holds under any grouping of & and |, since mem[2]=1 and mem[3]=2 are both
        // true. So the if branch runs, and dividing 5 by 0 stores 0 in memory[4] without stopping
        // the script.
        scene.runScript(new Object[] {new String[] {"if", "mem[2]=1&mem[3]=2|mem[4]=9"},
                new String[] {"set", "mem[4]=5/0"}, new String[] {"info", "both"}, new String[] {"else"},
                new String[] {"info", "not both"}, new String[] {"end"}}, false);
        assertEquals("both", Phone.message());
        assertEquals(0, scene.memory[4]);
    }

    @Test
    public void steppingOnTheWarpTileRunsItsEvent() {
        final GameScene scene = Phone.newGame();
        Phone.walkToWarp();
        // The field map is wild grass (tile 6) inside its walls.
        Phone.waitFor(new Phone.Check() {
            public boolean holds() {
                // tiles[16], row 18 and state 4 together show the field map is loaded and the
                // player is free to move.
                return Phone.map().tiles[16] == 6 && Phone.map().player.curY == 18 && scene.currentState == 4;
            }
        });
    }
}
