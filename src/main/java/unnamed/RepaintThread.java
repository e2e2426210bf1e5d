package unnamed;

import javax.microedition.lcdui.Canvas;

final class RepaintThread extends Thread {
    private final GameCanvas game;

    RepaintThread(GameCanvas game) {
       this.game = game;
    }

    public final void run() {
       // Repaints only while a transition runs, checking every 100 ms until the canvas stops
       // running.
       while(GameCanvas.isRunning(this.game)) {
          try {
             if(GameCanvas.isTransitioning(this.game)) {
                ((Canvas)this.game).repaint();
                ((Canvas)this.game).serviceRepaints();
             }

             Thread.sleep(100L);
             Thread.yield();
          } catch (Exception e) {
          }
       }

    }
 }
