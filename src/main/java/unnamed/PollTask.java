/*
 * Drives the canvas from a timer, one step per run. The first run builds the logo screen and the
 * game scene, shows the logo and moves the phase from 0 through 1 to 2. In phases 2, 3 and 4,
 * while the canvas is active and not painting, each run does one of three things: it applies a
 * pending widget switch, it ticks and repaints, or it only repaints. It also keeps a per-second
 * tick count on the canvas.
 */
package unnamed;

import java.util.TimerTask;

final class PollTask extends TimerTask {
    /**
     * Canvas whose state is read and written only through GameCanvas's static accessors.
     */
    private final GameCanvas owner;

    PollTask(GameCanvas owner) {
       this.owner = owner;
    }

    public final void run() {
       try {
          if(GameCanvas.getPhase(this.owner) == 0) {
             // first tick: build the logo screen and the scene, then mark the canvas ready
             GameCanvas.setPhase(this.owner, (byte)1);
             GameCanvas canvas = this.owner;
             GameScene.startLoading();
             canvas.logoScreen = new Cache();
             canvas.gameModel = new GameScene();
             canvas.addWidget(canvas.logoScreen);
             canvas.addWidget(canvas.gameModel);

             // The logo screen is shown first; it switches to the scene once the data is loaded.
             canvas.showWidget(canvas.logoScreen);
             GameCanvas.setPhase(this.owner, (byte)2);
          } else if((GameCanvas.getPhase(this.owner) == 2 || GameCanvas.getPhase(this.owner) == 4 || GameCanvas.getPhase(this.owner) == 3) && GameCanvas.isActive(this.owner) && !GameCanvas.isPainting(this.owner)) {
             // With no current widget, while loading, or in phase 3, the run only repaints and
             // does not tick.
             if(GameCanvas.getCurrent(this.owner) != null && !GameCanvas.isLoading(this.owner) && GameCanvas.getPhase(this.owner) != 3) {
                if(GameCanvas.getPendingIndex(this.owner) != -1) {
                   // A pending switch uses up this run. Resetting the index to -1 makes it apply
                   // once.
                   GameCanvas.switchToIndex(this.owner, GameCanvas.getPendingIndex(this.owner));
                   GameCanvas.setPendingIndex(this.owner, (byte)-1);
                } else {
                   // The busy flag is set only for the length of the tick and repaint.
                   GameCanvas.setBusy(this.owner, true);
                   GameCanvas.setStartTime(this.owner, System.currentTimeMillis());
                   GameCanvas.tick(this.owner);
                   // While a transition runs, RepaintThread handles repainting instead.
                   if(!GameCanvas.isTransitioning(this.owner)) {
                      this.owner.repaint();
                      this.owner.serviceRepaints();
                   }

                   GameCanvas.setBusy(this.owner, false);
                   GameCanvas.nextTick(this.owner);
                   // Example: with a last time of 5000 and a start time of 6001 the gap is 1001,
                   // so the tick count goes back to 0 and the second count advances.
                   if(GameCanvas.getStartTime(this.owner) - GameCanvas.getLastTime(this.owner) > 1000L) {
                      GameCanvas.resetTicks(this.owner, 0L);
                      GameCanvas.setLastTime(this.owner, GameCanvas.getStartTime(this.owner));
                      GameCanvas.nextSecond(this.owner);
                   }

                }
             } else {
                this.owner.repaint();
                this.owner.serviceRepaints();
             }
          }
       } catch (Exception e) {
          // Exceptions are swallowed so one failed tick does not cancel the timer.
          GameCanvas.ignore(e);
       }

    }
 }
