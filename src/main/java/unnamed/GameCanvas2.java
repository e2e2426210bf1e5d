package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public class GameCanvas2 extends Canvas
{

    public PetMenu engine;
    public BattleScreen menu;
    public ShopScreen sound;
    public MapScreen language;
    public GameScene gameModel;
    public Cache cache;
    public Sound resources;
    public GameCanvas renderer;

    /**
     * Pauses rendering and frees cached data, with short sleeps around gc, before building a fresh
     * GameScene. Any exception is silently dropped, which can leave rendering paused.
     */
    public final void restartGame()
    {
        try
        {
            renderer.menuState.stopAll();
            renderer.setPaused(true);
            Thread.sleep(30L);
            renderer.clearSlots();
            GameData.clearAll(false);
            System.gc();
            Thread.sleep(10L);
            renderer.setPaused(false);
            // Both timers restart at 5 for the new scene.
            GameUtil.timerJ = 5;
            GameUtil.timerK = 5;
            gameModel = new GameScene();
            renderer.addWidget(gameModel);
            renderer.removeWidget(gameModel);
        }
        catch(Exception e){
        }
    }

    public GameCanvas2()
    {
    }

    public void paint(Graphics g)
    {
    }
}
