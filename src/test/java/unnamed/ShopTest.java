/*
 * Drives the shop with simulated key presses on a new game and checks gold, item 1's count and the
 * pet list after a buy, a sell, a refused buy and a goods row whose buy runs a script. Each test
 * opens the shop through openShop, which begins with Phone.newGame, so every test starts from the
 * same stock: 3 of item 1.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ShopTest {
    /** Walks to the shopkeeper, talks and picks "买" (buy, row 0) or "卖" (sell, row 1). */
    static GameScene openShop(int mode) {
        GameScene scene = Phone.newGame();
        Phone.steps(Phone.RIGHT, 4);
        Phone.press(Phone.RIGHT);
        Phone.message();
        // mode is the number of RIGHT presses in the talk choice, so 0 stays on the first row and
        // 1 moves to the second.
        for (int i = 0; i < mode; i++) {
            Phone.press(Phone.RIGHT);
        }
        Phone.press(Phone.FIRE);
        Phone.waitForState(2);
        Phone.pause(300);
        return scene;
    }

    /** Chooses the row of the goods list, then 确定 in the confirm list. */
    static void deal(int row) {
        for (int i = 0; i < row; i++) {
            Phone.press(Phone.DOWN);
        }
        Phone.press(Phone.FIRE);
        Phone.pause(200);
        // This second FIRE picks 确定 in the confirm list that the first FIRE opened; the pauses
        // give each list time to appear before the next key.
        Phone.press(Phone.FIRE);
        Phone.pause(600);
    }

    @Test
    public void buyingAddsTheGoodsAndTakesTheirPrice() {
        GameScene scene = openShop(0);
        deal(0);
        assertEquals(180, scene.gold);
        assertEquals(4, GameData.getItem(1).count);
        Phone.press(Phone.SOFT_RIGHT);
        Phone.pause(300);
        assertEquals(4, scene.currentState);
    }

    @Test
    public void tooLittleMoneyIsRefused() {
        GameScene scene = openShop(0);
        // Gold below row 0's price makes the buy fail, so gold stays at 10 and the count stays at
        // 3.
        scene.gold = 10;
        deal(0);
        assertEquals(GameUtil.strings[17], Phone.message());
        assertEquals(10, scene.gold);
        assertEquals(3, GameData.getItem(1).count);
    }

    @Test
    public void sellingRaisesTheMoneyAndLowersTheCount() {
        GameScene scene = openShop(1);
        deal(0);
        assertEquals(2, GameData.getItem(1).count);
        assertEquals(210, scene.gold);
    }

    @Test
    public void buyTriggerRunsTheGoodsScriptInstead() {
        GameScene scene = openShop(0);
        deal(3);
        assertEquals("蛋里孵出了一只水獭！", Phone.message());
        assertEquals(2, scene.pets.size());
        assertEquals(100, scene.gold);
    }
}
