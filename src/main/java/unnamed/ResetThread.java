/*
 * Reinitializes the current widget on its own thread, holding it as pending meanwhile. Then it
 * clears loading, the pending index, transitioning and pending.
 */
package unnamed;

final class ResetThread extends Thread {
    private final GameCanvas game;

    ResetThread(GameCanvas game) {
       this.game = game;
    }

    public final void run() {
       GameCanvas.setPending(this.game, GameCanvas.getCurrent(this.game));
       GameCanvas.getCurrent(this.game).init();
       GameCanvas.setLoading(this.game, false);
       GameCanvas.setPendingIndex(this.game, (byte)-1);
       GameCanvas.setTransitioning(this.game, false);
       GameCanvas.setPending(this.game, null);
    }
 }
