/*
 * Every 100 ms while the canvas runs, forces an immediate repaint, but only during a transition.
 * Exceptions are ignored so the loop keeps going.
 */
package unnamed;

final class RepaintThread extends Thread {
    private final GameCanvas game;

    RepaintThread(GameCanvas game) {
       this.game = game;
    }

    public final void run() {
       while(GameCanvas.isRunning(this.game)) {
          try {
             if(GameCanvas.isTransitioning(this.game)) {
                this.game.repaint();
                this.game.serviceRepaints();
             }

             Thread.sleep(100L);
             Thread.yield();
          } catch (Exception e) {
          }
       }

    }
 }
