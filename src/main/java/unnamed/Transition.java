/*
 * Runs one screen effect at a time for the owning canvas: iris and band wipes, a music screen,
 * letterbox bars, a patterned wipe, a tint fade, and a choice list built from script lines. start
 * picks the effect by type, sets its fields and raises the scene's depth and effect counts. update
 * advances the effect once per frame and clears active when it ends. paint draws it, and on the
 * first paint after active goes false it releases the list, lowers both counts and sets type to
 * -1. position, endPosition and size mean something different for each type.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class Transition {
    private GameCanvas owner;
    /**
     * Set by start and cleared by update when the effect ends. start does nothing while it is
     * true.
     */
    public boolean active;
    /**
     * Shared by every instance: element 0 equal to 1 makes the choice list non-circular, and
     * elements 1 to 5 are passed straight to ScrollList.draw.
     */
    public static int[] stateParams = new int[]{0, 5, -1, -1, -1, -1};

    /**
     * -1 when idle, and paint draws nothing then.
     */
    private int type;
    /**
     * Updates since start. It is compared with durations[type] and is also used as the simple-fade
     * alpha.
     */
    private int counter;

    private Object data;
    private Object selectedLine;
    private Vector items;
    private Vector visibleLines = null;
    /**
     * For a choice list, its second line parsed as an int. For every other effect it is 255.
     */
    private int mode;
    /**
     * Track and loop count saved by type 4 and restored when it ends.
     */
    private int savedTrackId = -1;
    private int savedLoopCount = -1;
    /**
     * Minimum number of updates for each type, indexed by type. Type 20 lies beyond the array, so
     * it never times out.
     */
    private int[] durations = new int[]{10, 10, 14, 14, 40, 1, 1, 0};

    /**
     * Types 0 and 1 use these as the hole's centre x, centre y and half-width. Types 2 and 3 use
     * the band's top and bottom. Type 5 uses the direction flag, the target bar height and the
     * current height. Type 7 uses the current level, the target level and the step.
     */
    private int position;
    private int endPosition;
    private int size;
    private int finished;
    private int direction;

    public Transition(GameCanvas owner) {
       this.owner = owner;
       this.counter = 0;
       this.size = 0;
       this.type = -1;
    }

    public final void start(int type, int value, int amount, String[] lines) {
       if(!this.active) {
          this.active = true;
          // paint lowers both counts again once the effect has ended.
          this.owner.gameModel.sceneDepth++;
          this.owner.gameModel.activeEffectCount++;
          this.counter = 0;
          this.mode = 255;
          this.type = type;
          switch(type) {
          case 0:
             this.position = value;
             this.endPosition = amount;
             // The hole starts 320 wide on each side and shrinks by 16 per update.
             this.size = 320;
             break;
          case 1:
             this.position = value;
             this.endPosition = amount;
             // The hole starts closed and opens by 16 per update.
             this.size = 0;
             break;
          case 2:
             this.position = 0;
             this.endPosition = 0;
             break;
          case 3:
             this.position = 0;
             this.endPosition = 320;
             break;
          case 4:
             // The music in play is saved so the end of type 4 can restore it.
             this.savedTrackId = this.owner.music.trackId;
             this.savedLoopCount = this.owner.music.loopCount;
             this.owner.music.play(2, 1);
             break;
          case 5:
             this.position = value;
             // Bar height: 9 / 2 = 4, then 4 << 4 = 64 pixels.
             this.endPosition = 9;
             if(this.endPosition <= 1) {
                this.endPosition = 2;
             }

             this.endPosition /= 2;
             this.endPosition <<= 4;
             // A value of 1 grows the bars from 0 toward 64. Any other value starts them at 64,
             // shrinks them and clears the letterbox flag at once.
             if(this.position == 1) {
                this.size = 0;
             } else {
                this.size = this.endPosition;
                this.owner.map.letterboxed = false;
             }
             break;
          case 6:
             this.position = value;
             this.endPosition = 0;
             this.size = 0;
             break;
          case 7:
             // Returns with only the end level set, yet active is already true and the counts
             // already raised.
             if(this.owner.map.tinted && GameUtil.tintLevel == value) {
                this.endPosition = value;
                return;
             }

             this.size = amount;
             this.finished = 0;
             // Direction 0 counts down from tintTarget to value, direction 1 counts up from
             // tintLevel to value, in steps of amount.
             if(value < GameUtil.tintTarget) {
                this.position = GameUtil.tintTarget;
                this.endPosition = value;
                this.direction = 0;
                GameUtil.tintTarget = value;
             } else {
                this.position = GameUtil.tintLevel;
                this.endPosition = value;
                this.direction = 1;
                GameUtil.tintTarget = value;
             }

             this.owner.map.tinted = false;
             break;
          case 20:
             // The list and the item vector are new each time, while visibleLines is reused after
             // being emptied.
             this.data = new ScrollList();
             this.items = new Vector();
             if(this.visibleLines == null) {
                this.visibleLines = new Vector();
             } else {
                this.visibleLines.removeAllElements();
             }

             int count = lines.length;

             for(int i = 0; i < count; ++i) {
                int marker;
                // Only lines that begin with event[ are filtered. All other lines, header lines
                // included, are kept with their source index.
                if((marker = lines[i].indexOf("event[")) != -1 && marker == 0) {
                   int colon;
                   // For "event[12]:Open" the colon is at 9, so the id is substring(6, 8) = "12"
                   // and the label is "Open". An event line without a colon is dropped.
                   if((colon = lines[i].indexOf(":")) != -1) {
                      // an "event[id]:text" line is only listed while that event is active
                      if(GameData.isEventActive(GameUtil.parseInt(lines[i].substring("event[".length(), colon - 1)))) {
                         ObjectIntPair label = new ObjectIntPair(lines[i].substring(colon + 1, lines[i].length()), i);
                         this.visibleLines.addElement(label);
                      }
                   }
                } else {
                   ObjectIntPair label = new ObjectIntPair(lines[i], i);
                   this.visibleLines.addElement(label);
                }
             }

             // If no line survives, lines and count keep the unfiltered script.
             if(this.visibleLines.size() > 0) {
                // From here on, indexes refer to the filtered list.
                lines = new String[this.visibleLines.size()];

                for(int i = 0; i < lines.length; ++i) {
                   Object entry;
                   if((entry = this.visibleLines.elementAt(i)) instanceof ObjectIntPair) {
                      lines[i] = (String)((ObjectIntPair)entry).value;
                   } else {
                      lines[i] = (String)entry;
                   }
                }

                count = lines.length;
             }

             for(int i = 0; i < count; ++i) {
                // Memory references are resolved after filtering, in header lines as well.
                lines[i] = ConditionChecker.resolveMemRefs(lines[i], 0);
             }

             this.mode = GameUtil.parseInt(lines[1]);
             int total;
             int offset;
             switch(this.mode) {
             case -1:
             case 2:
             case 4:
                // pairs of item code and item count
                this.position = 0;
                total = 0;
                offset = 0;
                if(this.mode == 4) {
                   // With 7 lines in mode 4 there are 2 header lines and (7 - 2) / 2 = 2 pairs; an
                   // odd extra line is dropped.
                   total = (count - 2) / 2;
                   offset = 2;
                } else if(this.mode == 2 || this.mode == -1) {
                   // Modes 2 and -1 have three header lines, and the third becomes the title
                   // below.
                   total = (count - 3) / 2;
                   offset = 3;
                }

                for(int i = 0; i < total; ++i) {
                   Item item;
                   (item = new Item(GameData.getItem(GameUtil.parseInt(lines[(i << 1) + offset])))).count = (byte)GameUtil.parseInt(lines[(i << 1) + 1 + offset]);
                   this.items.addElement(item);
                }
                break;
             case 3:
             case 1:
                // plain text choices
                this.position = 1;
                total = count - 2;
                offset = 2;
                if(this.mode == 3) {
                   --total;
                   offset = 3;
                }

                for(int i = 0; i < total; ++i) {
                   this.items.addElement(lines[i + offset]);
                }
                break;
             case 5:
             case 0:
                this.position = 0;

                for(int i = 0; i < count - 2; ++i) {
                   Item item = GameData.getItem(GameUtil.parseInt(lines[i + 2]));
                   this.items.addElement(item);
                }
                break;
             default:
             }

             ((ScrollList)this.data).setItems(this.items);
             if(this.position == 1) {
                ((ScrollList)this.data).showIcons = false;
             }

             // Mode -1 keeps the scene's earlier lastResult, and update never writes it for that
             // mode.
             if(this.mode != -1) {
                this.owner.gameModel.lastResult = -1;
             }

             if(this.mode == 2 || this.mode == 3 || this.mode == -1) {
                ((ScrollList)this.data).hasHeader = true;
                ((ScrollList)this.data).title = lines[2];
             }

             ((ScrollList)this.data).circular = true;
             ((ScrollList)this.data).animated = true;
             // A value of 1 makes paint highlight every entry.
             if(value == 1) {
                this.endPosition = 1;
             } else {
                this.endPosition = 0;
             }

             // Previous state 3 shortens the list by the battle bar height.
             if(this.owner.gameModel.previousState == 3) {
                ((ScrollList)this.data).canvasHeight = 320 - this.owner.battle.getBarHeight();
             }

             if(stateParams[0] == 1) {
                ((ScrollList)this.data).circular = false;
             }
          default:
          }
       }
    }

    public final int getType() {
       return this.type;
    }

    public final int getMode() {
       return this.mode;
    }

    public final Object getData() {
       return this.data;
    }

    /**
     * Advances the effect by one frame, and only while active. The step for the type runs first;
     * for types below 8 the duration check then decides whether the effect ends.
     */
    public final void update() {
       if(this.active) {
          int result;
          switch(this.type) {
          case 0:
             this.size -= 16;
             break;
          case 1:
             this.size += 16;
             break;
          case 2:
             // The band's lower edge moves down by 24. It ends on the 15th update at 360, below
             // the 320 screen.
             this.endPosition += 24;
             break;
          case 3:
             this.position += 24;
             break;
          case 5:
             if(this.position == 1) {
                // Growing by 4 from 0, the bars reach exactly 64 on the 16th update.
                if(this.size <= this.endPosition) {
                   this.size += 4;
                }
             } else if(this.size >= 0) {
                this.size -= 4;
             }
             break;
          case 6:
             // Frame number passed to drawWipe.
             ++this.size;
             break;
          case 7:
             if(this.finished != 1) {
                byte outcome;
                // A count is done once position reaches endPosition in its direction; only upward
                // counting leaves the map tinted.
                if(this.endPosition >= this.position && this.direction == 0) {
                   outcome = 1;
                } else if(this.endPosition <= this.position && this.direction == 1) {
                   outcome = 2;
                } else {
                   outcome = 0;
                }

                if(outcome == 1) {
                   this.finished = 1;
                } else if(outcome == 2) {
                   this.owner.map.tinted = true;
                   this.finished = 1;
                }

                // With tintTarget 100, value 40 and step 20, position goes 100, 80, 60, 40. It is
                // clamped so it never passes the target, and the next update finishes it.
                if(this.finished != 1) {
                   if(this.direction == 0) {
                      this.position -= this.size;
                      if(this.position < this.endPosition) {
                         this.position = this.endPosition;
                      }
                   } else {
                      this.position += this.size;
                      if(this.position > this.endPosition) {
                         this.position = this.endPosition;
                      }
                   }
                }
             }
             break;
          case 20:
             // Only result 2 records a choice, and only when mode is not -1. Result 2 or 3 ends
             // the list below.
             if((result = ((ScrollList)this.data).pollInput()) == 2 && this.mode != -1) {
                if(this.position == 0) {
                   // Item lists report the id of the selected item.
                   this.owner.gameModel.lastResult = ((Item)this.items.elementAt(((ScrollList)this.data).selected)).id;
                } else if(this.position == 1) {
                   int offset = 2;
                   if(this.mode == 3) {
                      offset = 3;
                   }

                   // The selection is offset by the header lines, so it indexes the filtered
                   // visibleLines list; lastResult is 1-based from the source line.
                   this.selectedLine = this.visibleLines.elementAt(((ScrollList)this.data).selected + offset);
                   if(this.selectedLine instanceof ObjectIntPair) {
                      this.owner.gameModel.lastResult = ((ObjectIntPair)this.selectedLine).index - offset;
                      ++this.owner.gameModel.lastResult;
                   } else {
                      this.owner.gameModel.lastResult = ((ScrollList)this.data).selected + 1;
                   }
                }
             }

             // Ending here skips the duration check below.
             if(result == 2 || result == 3) {
                this.visibleLines.removeAllElements();
                this.active = false;
                return;
             }
             break;
          default:
          }

          if(this.type != -1) {
             if(this.type < this.durations.length) {
                // counter is compared before it is incremented, so a duration of 10 ends no
                // earlier than the 11th update. The cases below can keep the effect going by
                // returning.
                if(this.counter++ >= this.durations[this.type]) {
                   switch(this.type) {
                   case 0:
                      // Size 320 drops by 16 per update and reaches 0 on the 20th, so type 0 ends
                      // then.
                      if(this.size >= 16) {
                         return;
                      }
                      break;
                   case 4:
                      this.owner.music.play(this.savedTrackId, this.savedLoopCount);
                      break;
                   case 5:
                      // Growing bars end only on reaching the target, and then set the letterbox
                      // flag. Shrinking bars end only at 0.
                      if(this.size < this.endPosition && this.position == 1) {
                         return;
                      }

                      if(this.size >= this.endPosition && this.position == 1) {
                         this.owner.map.letterboxed = true;
                      }

                      if(this.size > 0 && this.position == 0) {
                         return;
                      }
                      break;
                   case 6:
                      // paint sets endPosition to 1 once drawWipe reports completion.
                      if(this.endPosition == 0) {
                         return;
                      }
                      break;
                   case 7:
                      // Duration 0 lets type 7 end in the same update that sets finished.
                      if(this.finished == 0) {
                         return;
                      }

                      // Writes the final frame globally; frame 0 turns the map tint off.
                      if((GameUtil.tintLevel = this.endPosition) == 0) {
                         this.owner.map.tinted = false;
                      } else {
                         this.owner.map.tinted = true;
                      }
                   }

                   // Clearing active lets the next paint release the effect.
                   this.active = false;
                   return;
                }
             }
          }
       }
    }

    /**
     * Sets black, then draws the effect over a 240 by 320 area, but only when type is not -1.
     */
    public final void paint(Graphics graphics) {
       if(this.type != -1) {
          graphics.setColor(0);
          switch(this.type) {
          case 0:
          case 1:
             if(GameUtil.useSimpleFade) {
                if(this.type == 0) {
                   // The simple fade passes counter as alpha: it rises from 0 for type 0 and falls
                   // from 10 for type 1.
                   DrawUtil.fillRectAlpha(graphics, 0, 0, 240, 320, this.counter);
                } else {
                   DrawUtil.fillRectAlpha(graphics, 0, 0, 240, 320, this.durations[1] - this.counter);
                }
             } else {
                // Black covers everything outside the square of half-width size around (position,
                // endPosition). With 120, 160 and 40, the clear hole spans x 80 to 160 and y 120
                // to 200.
                graphics.fillRect(0, 0, this.position - this.size, 320);
                graphics.fillRect(this.position + this.size, 0, 240 - this.position - this.size, 320);
                graphics.fillRect(this.position - this.size, 0, this.size << 1, this.endPosition - this.size);
                graphics.fillRect(this.position - this.size, this.endPosition + this.size, this.size << 1, 320 - this.endPosition - this.size);
             }
             break;
          case 2:
          case 3:
             // The band runs from position down to endPosition. Type 3 moves its top down until
             // its height is zero or less, and then nothing is drawn.
             graphics.fillRect(0, this.position, 240, this.endPosition - this.position);
             break;
          case 4:
             graphics.fillRect(0, 0, 240, 320);
             graphics.setColor(16777215);
             // strings[0] is drawn in white, centred horizontally at y 151.
             Widget.drawString(graphics, GameUtil.strings[0], (240 - Widget.stringWidth(GameUtil.strings[0])) / 2, 151, 20);
             break;
          case 5:
             graphics.fillRect(0, 0, 240, this.size);
             graphics.fillRect(0, 320 - this.size, 240, this.size);
             break;
          case 6:
             // drawWipe gets the frame number and whether position is non-zero. When it returns
             // true, the screen is blacked out and endPosition tells update the wipe is done.
             if(GameUtil.drawWipe(graphics, 240, 320, 11, 8, 0, this.size, 25, this.position != 0)) {
                graphics.fillRect(0, 0, 240, 320);
                this.endPosition = 1;
             }
             break;
          case 7:
             // Nothing is drawn once the map's tinted flag is set.
             if(!this.owner.map.tinted) {
                graphics.setColor(GameUtil.tintColor[0], GameUtil.tintColor[1], GameUtil.tintColor[2]);
                DrawUtil.fillRectAlpha(graphics, 0, 0, 240, 320, this.position);
             }
             break;
          case 20:
             // endPosition 1, set from start's value, highlights every entry.
             if(this.endPosition == 1) {
                ((ScrollList)this.data).highlightAll = true;
             }

             ((ScrollList)this.data).draw(this.owner.map, graphics, stateParams[1], stateParams[2], stateParams[3], stateParams[4], stateParams[5]);
          }

          // Cleanup runs on the first paint after update clears active. It balances the counts
          // raised in start, and type -1 stops any further painting.
          if(!this.active) {
             if(this.items != null) {
                this.items.removeAllElements();
             }

             this.items = null;
             this.data = null;
             this.owner.gameModel.sceneDepth--;
             this.owner.gameModel.activeEffectCount--;
             this.type = -1;
          }

       }
    }
 }
