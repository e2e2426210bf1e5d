/*
 * Full-screen MIDP canvas that keeps up to ten Widget screens in slots, makes one of them current,
 * and passes paint calls, key events and timer ticks to it. showWidget/switchTo release the old
 * widget and set loading until a reset thread clears the flag. While loading, busy, paused or a
 * switch is waiting, paint shows widget overlays or a loading screen, and keys are ignored.
 * start() runs a poll task every 50 ms and starts a repaint thread. A scrolling text Overlay can
 * cover the widget and take its keys, and hideNotify/showNotify move the canvas into and out of
 * the suspended phase 3.
 */
package unnamed;

import Engine.Midlet;

import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameCanvas extends Canvas {
   public PetMenu petMenu;
   public BattleScreen battle;
   public ShopScreen shop;
   public MapScreen map;
   public GameScene gameModel;
   public Cache logoScreen;
   public Sound title;
   public GameState music;
   /**
    * Key latch: holds the key code of the last press until keyReleased, switchTo or showNotify
    * sets it back to 0, so keyPressed ignores any further press until then.
    */
   private int lastKey = 0;
   private byte secondCount = 0;
   /**
    * Slot index of a switch that was requested while busy; -1 means none, and paint and key
    * handling treat any other value as "still loading".
    */
   private byte pendingIndex = -1;
   private long startTime = 0L;
   private long elapsedTicks = 0L;
   private long lastTime = 0L;
   /**
    * Ten slots; each widget's slotIndex is its position here, which is the value showWidget looks
    * up.
    */
   private Widget[] slots = new Widget[10];
   private Widget current = null;
   private Widget pending = null;
   /**
    * Mirrors the canvas's visibility so that hideNotify and showNotify each act only on a real
    * change.
    */
   private boolean active = true;
   private boolean busy = false;
   private boolean loading = false;
   /**
    * Guards against re-entrant paint calls; the finally block always clears it.
    */
   private boolean painting = false;
   private Timer timer;
   /**
    * 3 means suspended after hideNotify, with the continue screen shown and ticks and key releases
    * blocked; the first key press then sets it to 4 and resumes music.
    */
   private byte phase = 0;
   private boolean paused = false;
   private Overlay overlay;
   private boolean running = true;
   private boolean transitioning = false;
   private Thread repaintThread;
   private TimerTask tickTask;
   /**
    * System face, plain style, small size, set on the Graphics object at the start of each paint.
    */
   public static final Font font = Font.getFont(0, 0, 8);

   public GameCanvas(Midlet midlet) {
      // Both helpers are only created here; start() schedules and starts them.
      this.repaintThread = new RepaintThread(this);
      this.tickTask = new PollTask(this);
      this.overlay = null;
      this.setFullScreenMode(true);

      for(byte i = 0; i < 10; i = (byte)(i + 1)) {
         this.slots[i] = null;
      }

      this.phase = 0;
      this.painting = false;
      this.music = new GameState();
   }

   /**
    * Tears down every slot and the shared game data, then installs a fresh GameScene as the only
    * widget. Pausing first makes paint show the overlay or loading screen while slots are empty,
    * and the sleeps give the repaint and timer threads a moment to see the flags. Exceptions are
    * swallowed.
    */
   public final void restartGame() {
      try {
         this.music.stopAll();
         this.setPaused(true);
         Thread.sleep(30L);
         this.clearSlots();
         GameData.clearAll(false);
         System.gc();
         Thread.sleep(10L);
         this.setPaused(false);
         GameUtil.timerJ = 5;
         GameUtil.timerK = 5;
         this.gameModel = new GameScene();
         this.addWidget(this.gameModel);
         this.showWidget(this.gameModel);
      } catch (Exception e) {
      }
   }

   /**
    * Puts the widget in the first free slot and stamps it with that slot number as its
    * slotIndex. When all ten slots are full the widget is dropped without notice.
    */
   public final void addWidget(Widget widget) {
      try {
         for(byte i = 0; i < 10; i = (byte)(i + 1)) {
            if(this.slots[i] == null) {
               this.slots[i] = widget;
               this.slots[i].slotIndex = i;
               this.slots[i].owner = this;
               return;
            }
         }
      } catch (Exception e) {
      }

   }

   /**
    * Sets busy and loading while the slots are emptied, so switchTo, paint, keys and tick all back
    * off until both flags are cleared at the end.
    */
   public final void clearSlots() {
      try {
         this.busy = true;
         this.loading = true;
         this.current = null;
         this.pendingIndex = -1;
         this.pending = null;

         for(int i = 0; i < 10; ++i) {
            this.slots[i] = null;
         }

         this.busy = false;
         this.loading = false;
      } catch (Exception e) {
      }

   }

   /**
    * Activates the widget whose slotIndex matches; it does not free its slot.
    */
   public final void showWidget(Widget widget) {
      this.switchTo(widget.slotIndex);
   }

   /**
    * Requests are dropped while loading and deferred while busy. Otherwise loading stays true from
    * here until the ResetThread runs, so paint draws the loading view and keys are ignored during
    * the switch.
    */
   private void switchTo(byte index) {
      try {
         if(this.loading) {
            return;
         }

         // while busy, remember the request for later
         if(this.busy) {
            this.pendingIndex = index;
            return;
         }

         this.loading = true;
         int found = 0;

         for(int i = 0; i < 10; ++i) {
            if(this.slots[i] != null && this.slots[i].slotIndex == index) {
               found = i;
               this.pending = this.slots[i];
               this.transitioning = true;
               Thread.sleep(30L);
               break;
            }
         }

         // The old widget gets one last release() and is dropped before the new one is assigned.
         if(this.current != null) {
            this.current.release();
            this.current = null;
            System.gc();
         }

         if(this.slots[found] != null) {
            this.current = null;
            this.current = this.slots[found];
         }

         (new ResetThread(this)).start();
         this.lastKey = 0;
      } catch (Exception e) {
         // A failed release() or an interrupted sleep still ends the switch on the widget found, and
         // the reset thread clears loading.
         if(this.pending != null) {
            this.current = this.pending;
         }

         (new ResetThread(this)).start();
      }

      System.gc();
   }

   public static void ignore(Exception e) {
   }

   /**
    * Pausing requests a repaint and yields so the paused frame (widget overlay or loading text)
    * can be drawn before the caller goes on; unpausing only clears the flags.
    */
   public final void setPaused(boolean pause) {
      if(pause) {
         this.transitioning = true;
         this.paused = true;
         this.repaint();
         Thread.yield();
      } else {
         this.transitioning = false;
         this.paused = false;
      }

   }

   /**
    * Runs the poll task every 50 ms after a 1 ms delay; a second call throws, because a Thread can
    * be started only once and a TimerTask scheduled only once.
    */
   public final void start() {
      this.timer = new Timer();
      this.timer.schedule(this.tickTask, 1L, 50L);
      this.repaintThread.start();
   }

   /**
    * After stop() the timer, task and thread references are null, so start() cannot be called
    * again on this instance.
    */
   public final void stop() {
      this.active = false;
      if(this.timer != null) {
         this.timer.cancel();
      }

      this.timer = null;
      if(this.tickTask != null) {
         this.tickTask.cancel();
      }

      this.tickTask = null;
      this.running = false;
      this.repaintThread = null;
      if(this.music != null) {
         this.music.stopAll();
      }

      this.music = null;
   }

   /**
    * Draws either the full frame or the "between states" frame. The full frame needs no pending
    * switch, no loading, a current widget and no pause, and then shows the phase 3 screen, the
    * overlay, or the widget itself.
    */
   public final void paint(Graphics g) {
      if(!this.painting) {
         this.painting = true;

         try {
            g.setFont(font);
            if(this.pendingIndex == -1 && !this.loading && this.current != null && !this.paused) {
               if(this.phase == 3) {
                  g.setClip(0, 0, 240, 320);
                  g.setColor(0);
                  g.fillRect(0, 0, 240, 320);
                  g.setColor(255, 255, 255);
                  // Anchor 17 is HCENTER|TOP, so the text is centred horizontally on x=120.
                  g.drawString("按任意键继续", 120, 151, 17);
               } else if(this.overlay != null) {
                  Overlay overlay = this.overlay;
                  g.setClip(0, 0, 240, 320);
                  g.setColor(10526975);
                  g.fillRect(0, 0, 240, 320);
                  g.setColor(16777215);
                  g.drawRect(0, 0, 239, 320);
                  ScrollList2 list = overlay.textPager;
                  g.setClip(0, 0, 240, 320);
                  g.setColor(list.textColor);
                  int lineY = list.top + list.topPadding;
                  int lineX = 5;
                  // Align bit 1 centres the text block, and bit 4 left-aligns it at list.left. When
                  // both bits are set, bit 4 decides the start position, but each line is still
                  // centred within longestLine.
                  if((list.align & 1) != 0) {
                     // Example: left 10, maxWidth 200, longestLine 150 gives lineX 35; a 100-pixel
                     // line is then drawn at 35 + (150-100)/2 = 60.
                     lineX = list.left + (list.maxWidth - list.longestLine) / 2;
                  }

                  if((list.align & 4) != 0) {
                     lineX = list.left;
                  }

                  // lineOffsets holds start and end offsets of each wrapped line
                  for(int line = list.scrollPos; line < list.scrollPos + list.linesPerPage && line < list.totalLines; line++) {
                     String text = list.text.substring(list.lineOffsets[line << 1], list.lineOffsets[(line << 1) + 1]);
                     int textWidth = Widget.stringWidth(text);
                     Widget.drawString(g, text, lineX + ((list.align & 1) != 0 ? (list.longestLine - textWidth) / 2 : 0), lineY, 20);
                     // Each wrapped line takes a fixed 18 pixels plus lineSpacing.
                     lineY += 18 + list.lineSpacing;
                  }

                  if(list.scrollable && list.totalLines > 0) {
                     int barRight = list.left + list.maxWidth + list.barWidth - 1;
                     int barY = list.top;
                     int barHeight = list.areaHeight;
                     // Positions are percentages of totalLines. For example, scrollPos 5,
                     // linesPerPage 10 and totalLines 40 give thumbPos 13 and thumbSize 25.
                     int thumbPos = list.scrollPos * 100 / list.totalLines + 1;
                     int thumbSize = list.linesPerPage * 100 / list.totalLines;
                     int barX = barRight - list.barWidth;
                     list.barHeight = barHeight;
                     g.setClip(0, 0, 240, 320);
                     int oldColor = g.getColor();
                     g.setColor(list.barColor);
                     g.fillRect(barX, barY, list.barWidth, barHeight);
                     g.setColor(list.arrowColor);
                     int arrowX = barX + list.barWidth / 2;
                     DrawUtil.drawSlope(g, arrowX, barY + 2, list.arrowWidth, list.arrowHeight, 1);
                     DrawUtil.drawSlope(g, arrowX, barY + barHeight - 2, list.arrowWidth, list.arrowHeight, 2);
                     int arrowColor = g.getColor();
                     // The thumb moves only within the bar minus an arrow area at each end.
                     // Example: barHeight 100 and arrowArea 10 give track 80, so thumbPos 13 puts
                     // the thumb 10 pixels below the top arrow area and thumbSize 25 makes it 20
                     // pixels high.
                     int track = list.barHeight - (list.arrowArea << 1);
                     int thumbY = barY + list.arrowArea + Math.max(1, thumbPos * track / 100);
                     int thumbHeight;
                     // A thumb that rounds to zero height is drawn 2 pixels high, and one taller
                     // than the track is clipped to it.
                     if((thumbHeight = thumbSize * track / 100) == 0) {
                        thumbHeight = 2;
                     } else if(thumbHeight > track) {
                        thumbHeight = track;
                     }

                     g.setColor(0);
                     g.fillRect(barX + 1, thumbY, list.barWidth - 1, thumbHeight);
                     g.setColor(arrowColor);
                     g.setColor(list.barColor);
                     g.drawRect(barX, barY, list.barWidth, barHeight);
                     int topLine = barY + list.arrowArea + 1;
                     g.drawLine(barX, topLine, barX + list.barWidth, topLine);
                     int bottomLine = barY + list.barHeight - list.arrowArea - 1;
                     g.drawLine(barX, bottomLine, barX + list.barWidth, bottomLine);
                     g.setColor(oldColor);
                  }

                  g.setClip(0, 0, 240, 320);
                  // The overlay's image sits in the bottom-right corner; without an image, a
                  // framed black box of the same size with a text label is drawn there.
                  if(overlay.image != null) {
                     g.drawImage(overlay.image, 240 - overlay.image.getWidth() - 1, 320 - overlay.image.getHeight(), 20);
                  } else {
                     g.setColor(255, 255, 255);
                     g.drawRect(240 - overlay.imageWidth - 1, 320 - overlay.imageHeight - 2, overlay.imageWidth, overlay.imageHeight);
                     g.setColor(0);
                     g.fillRect(240 - overlay.imageWidth, 320 - overlay.imageHeight - 1, overlay.imageWidth - 2, overlay.imageHeight - 2);
                     g.setColor(255, 255, 255);
                     Widget.drawString(g, "返回", 240 - overlay.imageWidth + 1, 320 - overlay.imageHeight, 20);
                  }
               } else {
                  this.current.paint(g);
               }
            } else if((!this.paused || this.current == null || !this.current.paintOverlay(g)) && (this.pending == null || !this.pending.paintOverlay(g))) {
               g.setClip(0, 0, 240, 320);
               g.setColor(0);
               g.fillRect(0, 0, 240, 320);
               g.setColor(255, 255, 255);
               g.drawString("读取中...", 120, 151, 17);
            }
         } catch (Exception e) {
         } finally {
            this.painting = false;
         }

      }
   }

   /**
    * Soft-key codes -6 and -7 and the raw MIDP game action values UP, LEFT, RIGHT, DOWN and FIRE
    * are returned as they are; any other code is mapped by Canvas.getGameAction.
    */
   public final int getGameAction(int keyCode) {
      int action = keyCode;
      // soft keys and raw game action codes are passed through unchanged
      if(keyCode != -6 && keyCode != -7) {
         if(keyCode == 1 || keyCode == 6 || keyCode == 2 || keyCode == 5 || keyCode == 8) {
            action = keyCode;
         } else {
            action = super.getGameAction(keyCode);
         }
      }

      return action;
   }

   public final void keyPressed(int keyCode) {
      try {
         if(this.lastKey != 0) {
            return;
         }

         // The latch is set before the state checks, so a press that is ignored still blocks later
         // presses until it is released.
         this.lastKey = keyCode;
         if(this.current == null || this.loading || this.pendingIndex != -1 || this.paused) {
            return;
         }

         // In phase 3 the first key only resumes, and it never reaches the widget.
         if(this.phase == 3) {
            this.music.resume();
            this.phase = 4;
            return;
         }

         // While an overlay is shown, keys never reach the current widget. -7 closes the overlay
         // and up/down scroll it; the actual close happens in tick().
         if(this.overlay != null) {
            Overlay overlay = this.overlay;
            int action = this.getGameAction(keyCode);
            if(action == -7) {
               overlay.closeRequested = true;
               return;
            }

            ScrollList2 list = overlay.textPager;
            if(action == 1) {
               list.scroll(true);
               return;
            }

            if(action == 6) {
               list.scroll(false);
            }

            return;
         }

         this.current.onKeyPressed(keyCode);
      } catch (Exception e) {
      }

   }

   /**
    * Returns null when the resource cannot be loaded, so callers must allow for a null image.
    */
   public static final Image loadImage(String path) {
      Image image = null;

      try {
         image = Image.createImage(path);
      } catch (Exception e) {
      }

      return image;
   }

   public final void keyReleased(int keyCode) {
      try {
         // Clears the latch first, even when the release is not passed on to the widget.
         this.lastKey = 0;
         if(this.current == null || this.loading || this.pendingIndex != -1 || this.paused) {
            return;
         }

         if(this.phase != 3) {
            this.current.onKeyReleased(keyCode);
         }

      } catch (Exception e) {
      }
   }

   /**
    * Replaces any overlay that is showing; while one is set, paint draws it, keys go to it and
    * tick stops driving the current widget.
    */
   public final void showOverlay(boolean help) {
      this.overlay = null;
      this.overlay = new Overlay(this, help);
   }

   /**
    * If a switch is loading, only the flag changes. Otherwise a held key is released so the widget
    * does not see it as still held, the widget is paused, and phase 3 makes the canvas wait for a
    * key before continuing.
    */
   public final void hideNotify() {
      if(this.active) {
         this.active = false;
         if(this.loading) {
            return;
         }

         if(this.lastKey != 0) {
            this.keyReleased(this.lastKey);
         }

         if(this.current != null) {
            this.current.onPause();
         }

         this.phase = 3;
         if(this.music != null) {
            this.music.stopPlayer();
         }
      }
   }

   public final void showNotify() {
      if(!this.active) {
         this.active = true;
         // Drops any key latched before the canvas was hidden, since its release may never arrive.
         this.lastKey = 0;
         if(this.loading) {
            return;
         }

         if(this.current != null) {
            this.current.onResume();
         }

      }
   }

   static Widget setPending(GameCanvas canvas, Widget widget) {
      canvas.pending = widget;
      return widget;
   }

   static Widget getCurrent(GameCanvas canvas) {
      return canvas.current;
   }

   /**
    * Clears loading back to false whatever value is passed.
    */
   static boolean setLoading(GameCanvas canvas, boolean value) {
      canvas.loading = false;
      return false;
   }

   /**
    * Always resets to -1 (no switch waiting).
    */
   static byte setPendingIndex(GameCanvas canvas, byte value) {
      canvas.pendingIndex = -1;
      return -1;
   }

   static long setStartTime(GameCanvas canvas, long time) {
      canvas.startTime = time;
      return time;
   }

   /**
    * Always clears the flag.
    */
   static boolean setTransitioning(GameCanvas canvas, boolean value) {
      canvas.transitioning = false;
      return false;
   }

   static boolean isRunning(GameCanvas canvas) {
      return canvas.running;
   }

   static boolean isTransitioning(GameCanvas canvas) {
      return canvas.transitioning;
   }

   static byte getPhase(GameCanvas canvas) {
      return canvas.phase;
   }

   static byte setPhase(GameCanvas canvas, byte phase) {
      canvas.phase = phase;
      return phase;
   }

   static boolean isActive(GameCanvas canvas) {
      return canvas.active;
   }

   static boolean isPainting(GameCanvas canvas) {
      return canvas.painting;
   }

   static boolean isLoading(GameCanvas canvas) {
      return canvas.loading;
   }

   static byte getPendingIndex(GameCanvas canvas) {
      return canvas.pendingIndex;
   }

   /**
    * Runs the private switch logic, for example to carry out a request stored in pendingIndex.
    */
   static void switchToIndex(GameCanvas canvas, byte index) {
      canvas.switchTo(index);
   }

   static boolean setBusy(GameCanvas canvas, boolean busy) {
      canvas.busy = busy;
      return busy;
   }

   /**
    * Each tick calls tick() on the current widget when no overlay is shown. An overlay whose
    * close was requested is cleared, and the widget runs again from the next tick.
    */
   static void tick(GameCanvas canvas) {
      try {
         if(canvas.current == null) {
            return;
         }

         if(canvas.phase == 3) {
            return;
         }

         if(canvas.loading) {
            return;
         }

         if(canvas.overlay == null) {
            canvas.current.tick();
         } else if(canvas.overlay.closeRequested) {
            canvas.overlay = null;
         }
      } catch (Exception e) {
      }

   }

   /**
    * Returns the count before incrementing it.
    */
   static long nextTick(GameCanvas canvas) {
      return canvas.elapsedTicks++;
   }

   static long getStartTime(GameCanvas canvas) {
      return canvas.startTime;
   }

   static long getLastTime(GameCanvas canvas) {
      return canvas.lastTime;
   }

   /**
    * Always resets the tick count to 0.
    */
   static long resetTicks(GameCanvas canvas, long value) {
      canvas.elapsedTicks = 0L;
      return 0L;
   }

   static long setLastTime(GameCanvas canvas, long time) {
      canvas.lastTime = time;
      return time;
   }

   /**
    * Returns the value before incrementing it; as a byte it wraps from 127 to -128.
    */
   static byte nextSecond(GameCanvas canvas) {
      return canvas.secondCount++;
   }
}
