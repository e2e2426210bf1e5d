/*
 * Models one battle participant: stat records and statuses built from GameData, equipped item
 * slots, and a small command queue that drives per-tick battle animations. Commands go onto the
 * back or the front of the queue, and nextCommand pops one into commandType, commandValue and
 * commandFlag and resets tick. The caller then steps updateAttack, updateSkill or updateItemUse with
 * a rising tick; when one finishes, it settles damage or restoration on each target and pushes
 * display commands onto that target's queue. draw renders the body, floating number, badge, effect
 * overlay and idle status from these same fields, and save and load must stream the arrays in one
 * fixed order.
 */
package unnamed;

import Engine.Midlet;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class GameObject {
   public String spriteName;
   public int pose;
   public int typeIndex;
   public String displayName;
   /**
    * Each entry is a short[5] made in the constructor: field 0 from the type record, field 2
    * starting at 100, and field 3 a derived value that applyItem recomputes from fields 0 to 2.
    */
   private Object[] stats;
   /**
    * Indexed by status id (70 slots). Negative entries are timed states that tickStatus counts up
    * to zero; draw cycles through ids 10 to 19 and 40 to 49 looking for them.
    */
   public short[] statusValues;
   /**
    * Cumulative tick offsets, counted from tick 3, at which a skill effect moves to its next
    * frame. updateSkill rebuilds them at tick 2; the defaults are gaps of 4.
    */
   private short[] skillThresholds = {4, 8, 12, 16, 20, 24, 28};
   /**
    * Same role as skillThresholds, but for updateItemUse, with default gaps of 2.
    */
   private short[] itemThresholds = {2, 4, 6, 8, 10, 12, 14};
   public short[] skillIds;
   public short[] dropTable;
   /**
    * One slot per item.kind - 10, holding the id of the equipped item (0 when empty): equipping
    * adds the id and removing subtracts it.
    */
   public short[] equippedIds = new short[5];
   public int skillCursor;
   // Commands take 4 ints each; appended after queueEnd, pushed in front of queueStart.
   private int[] commandQueue = new int[80];
   /**
    * Both indices start at 40, so the back half holds ten appended commands and the front half ten
    * pushed ones. nextCommand resets them to 40 once the queue drains.
    */
   private int queueStart = 40;
   private int queueEnd = queueStart;
   public Vector targets;
   public boolean enemy;
   public int speed;
   public int queueIndex;
   public String effectName;
   private String overlayName;
   private String lastEffectName;
   private int effectFrame;
   public boolean defeated;
   public boolean visible;
   public boolean showNumber;
   public boolean showBadge;
   public boolean showEffect;
   public boolean selected;
   private int idleStatusIndex;
   public boolean active;
   public boolean inBattle;
   public boolean fled;
   public boolean leveledUp;
   public boolean isGroup;
   public int posX;
   public int posY;
   public int commandType;
   public int commandValue;
   private int commandFlag;
   public int tick;
   private int effectX;
   private int effectY;
   private int healthChange;
   private int magicChange;
   private boolean showZeroChange;
   /**
    * Percentage damage multipliers indexed by a status level. For example, updateAttack maps a
    * status value of -1 to index -1 + 3 = 2, giving 50 and so halving damage.
    */
   private short[] damageScale;
   byte[] recoilOffsets;
   /**
    * Status ids that draw cycles through while the queue is idle, looking for one that is active
    * (negative).
    */
   private byte[] idleStatusIds;
   public int targetCount;
   /**
    * Number of effect frames for the current skill, chosen from 20-wide bands of the effect id. It
    * caps effectFrame and picks the final threshold.
    */
   private int skillFrameCount;
   private int itemFrameCount;

   public GameObject(final int typeIndex, final boolean enemy) {
      this.lastEffectName = "";
      this.inBattle = true;
      this.posX = 0;
      this.posY = 0;
      this.healthChange = 0;
      this.magicChange = 0;
      this.showZeroChange = false;
      this.leveledUp = false;
      this.isGroup = false;
      this.damageScale = new short[]{-100, 200, 50, 100, 0};
      this.recoilOffsets = new byte[]{0, 4, -7, 5, -3, 1};
      this.idleStatusIds = new byte[]{10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 40, 41, 42, 43, 44, 45, 46, 47, 48, 49};
      this.targetCount = 0;
      this.skillFrameCount = 0;
      this.itemFrameCount = 0;
      // Type records with 15 entries keep their stats from index 3, others from index 2; entries 0
      // and 1 give the sprite suffix and the speed. A 15-entry record therefore yields 12 stats.
      final Animation data = GameData.getProperty(typeIndex);
      int firstStat = 2;
      if (data.baseValues.length == 15) {
         firstStat = 3;
      }

      this.spriteName = "fighter_" + data.baseValues[0];
      this.enemy = enemy;
      this.speed = data.baseValues[1];
      this.typeIndex = typeIndex;
      this.displayName = data.name;
      this.stats = new Object[data.baseValues.length - firstStat];

      for(int index = firstStat; index < data.baseValues.length; ++index) {
         // Field 3 starts equal to the base value, except for stats 6 through 10, where it starts
         // at 0.
         this.stats[index - firstStat] = new short[]{data.baseValues[index], 0, 100, index - firstStat < 6 || index - firstStat > 10 ? data.baseValues[index] : 0, 0};
      }

      this.statusValues = new short[70];
      // statusPairs is a flat list of (status id, value) pairs.
      if (data.statusPairs != null) {
         for(int index = 0; index < data.statusPairs.length; index += 2) {
            this.statusValues[data.statusPairs[index]] = data.statusPairs[index + 1];
         }
      }

      if (data.skillIds != null) {
         // Enemies get an array exactly as long as skillIds; pets always get 64 slots with skillIds
         // copied into the front. save and load write the whole array, so its length must match
         // between them.
         this.skillIds = enemy ? new short[data.skillIds.length] : new short[64];

         for(int index = 0; index < data.skillIds.length; ++index) {
            this.skillIds[index] = data.skillIds[index];
         }
      } else {
         this.skillIds = new short[64];
      }

      // The dropTable array is assigned, not copied.
      this.dropTable = data.dropTable;
      this.lastEffectName = "";
      this.targets = new Vector();
      this.visible = true;
   }

   /**
    * Appends at the back. Only type and value are stored; the third and fourth slots are written
    * as 0, so such a command is read back with commandFlag 0.
    */
   public final void enqueueCommand(final int type, final int value, final int flag, final int extra) {
      this.commandQueue[this.queueEnd++] = type;
      this.commandQueue[this.queueEnd++] = value;
      this.commandQueue[this.queueEnd++] = 0;
      this.commandQueue[this.queueEnd++] = 0;
   }

   /**
    * Writes backwards from queueStart so the command reads type, value, flag, 0 in order. It runs
    * before everything already queued, and a later push runs before an earlier one.
    */
   private void pushCommand(final int type, final int value, final int flag, final int extra) {
      this.commandQueue[--this.queueStart] = 0;
      this.commandQueue[--this.queueStart] = flag;
      this.commandQueue[--this.queueStart] = value;
      this.commandQueue[--this.queueStart] = type;
   }

   /**
    * The queue is empty once the two indices meet.
    */
   private boolean isQueueEmpty() {
      return this.queueStart >= this.queueEnd;
   }

   /**
    * Each call moves every negative status one step toward zero, so -3 becomes -2, then -1, then 0
    * and stops. With clear it zeroes them at once. Positive values are untouched.
    */
   public final void tickStatus(final boolean clear) {
      for(int index = 0; index < this.statusValues.length; ++index) {
         if (this.statusValues[index] < 0) {
            this.statusValues[index] = (short)(clear ? 0 : this.statusValues[index] + 1);
         }
      }

   }

   public final short getStat(final int stat, final int field) {
      return ((short[])this.stats[stat])[field];
   }

   /**
    * The new value is truncated to a short. Caps apply only to non-enemies: stat 0 is capped at
    * GameUtil.maxLevel, and any change to it zeroes field 1 of stat 1; stats 2 to 5 are capped at
    * 999, stat 1 at 32767 and the others at 9999. No lower bound is enforced.
    */
   public final void setStat(final int stat, final int field, final int value, final boolean absolute) {
      short[] values;
      (values = (short[])this.stats[stat])[field] = (short)(absolute ? value : values[field] + (short)value);
      if (!this.enemy) {
         if (stat == 0) {
            if (values[field] >= GameUtil.maxLevel) {
               values[field] = (short)GameUtil.maxLevel;
            }

            ((short[])this.stats[1])[1] = 0;
         } else if (stat == 2 || stat == 3) {
            if (values[field] >= 999) {
               values[field] = 999;
               return;
            }
         } else if (stat == 4 || stat == 5) {
            if (values[field] >= 999) {
               values[field] = 999;
               return;
            }
         } else if (stat == 1) {
            if (values[field] >= Short.MAX_VALUE) {
               values[field] = 32767;
               return;
            }
         } else if (values[field] >= 9999) {
            values[field] = 9999;
            return;
         }
      }

   }

   /**
    * With equip set, whatever occupies slot item.kind - 10 is first removed by a recursive call;
    * then the item's modifiers are added with sign +1. Without it they are subtracted with sign
    * -1. item.flags moves by the same sign.
    */
   public final void applyItem(final Item item, final boolean equip) {
      if (item != null) {
         int sign = -1;
         if (equip) {
            if (this.equippedIds[item.kind - 10] > 0) {
               this.applyItem(GameData.getItem(this.equippedIds[item.kind - 10]), false);
            }

            sign = 1;
         }

         item.equippedCount += sign;
         this.equippedIds[item.kind - 10] += sign * item.id;
         short[] modifiers = item.params;

         // params from index 2 holds triples (stat, amount, field); amount times sign is added to
         // that field of that stat.
         for(int index = 2; modifiers != null && index < modifiers.length; index += 3) {
            this.setStat(modifiers[index], modifiers[index + 2], modifiers[index + 1] * sign, false);
            // For stats 2 and 4, field 3 shifts by the same amount. Other stats get field 3
            // recomputed as (f0 + f1) * f2 / 100 - f0: for example, f0 50, f1 10 and f2 100 give
            // 60 - 50 = 10.
            if (modifiers[index] == 2 || modifiers[index] == 4) {
               int maxValue = this.getStat(modifiers[index], 3) + modifiers[index + 1] * sign;
               this.setStat(modifiers[index], 3, maxValue, true);
            } else {
               this.setStat(modifiers[index], 3, (this.getStat(modifiers[index], 0) + this.getStat(modifiers[index], 1)) * this.getStat(modifiers[index], 2) / 100 - this.getStat(modifiers[index], 0), true);
            }
         }

         // After removal, field 0 of stats 3 and 5 is lowered to the new caps held in field 3 of
         // stats 2 and 4, so current values never sit above a reduced maximum.
         if (sign < 0) {
            if (this.getStat(3, 0) >= this.getStat(2, 3)) {
               this.setStat(3, 0, this.getStat(2, 3), true);
            }

            if (this.getStat(5, 0) >= this.getStat(4, 3)) {
               this.setStat(5, 0, this.getStat(4, 3), true);
            }
         }

         // frames holds (status id, amount) pairs. Id 63 is ignored here, id 64 posts a "trigger"
         // message with the amount and flushes the model, and any other id has amount times sign
         // added to that status.
         for(int index = 0; item.statusPairs != null && index < item.statusPairs.length; index += 2) {
            short statusId = item.statusPairs[index];
            short amount = item.statusPairs[index + 1];
            if (statusId != 63) {
               if (statusId == 64) {
                  Midlet.gameCanvas.gameModel.runScript(new String[]{"trigger", amount + ""}, false);
                  Midlet.gameCanvas.gameModel.flush();
               } else {
                  this.statusValues[statusId] += amount * sign;
               }
            }
         }

      }
   }

   /**
    * A failed write is passed on to save's caller.
    */
   private void writeShorts(final DataOutputStream stream, final short[] values) throws IOException {
      for(int index = 0; index < values.length; ++index) {
         stream.writeShort(values[index]);
      }
   }

   /**
    * A short or failed read is passed on to load's caller.
    */
   private void readShorts(final DataInputStream stream, final short[] values) throws IOException {
      for(int index = 0; index < values.length; ++index) {
         values[index] = stream.readShort();
      }
   }

   /**
    * The order is stats, statusValues, skillIds, equippedIds, defeated. Nothing records the array
    * lengths, so load must run on an object built with the same type and side.
    */
   public final void save(final DataOutputStream stream) throws IOException {
      for(int index = 0; index < this.stats.length; ++index) {
         this.writeShorts(stream, (short[])this.stats[index]);
      }

      this.writeShorts(stream, this.statusValues);
      this.writeShorts(stream, this.skillIds);
      this.writeShorts(stream, this.equippedIds);
      stream.writeBoolean(this.defeated);
   }

   /**
    * Reads into arrays already sized by the constructor, in exactly the order save writes them.
    */
   public final void load(final DataInputStream stream) throws IOException {
      for(int index = 0; index < this.stats.length; ++index) {
         this.readShorts(stream, (short[])this.stats[index]);
      }

      this.readShorts(stream, this.statusValues);
      this.readShorts(stream, this.skillIds);
      this.readShorts(stream, this.equippedIds);
      this.defeated = stream.readBoolean();
   }

   /**
    * When the queue is empty, both indices reset to the middle and the object goes inactive.
    * Otherwise it pops four ints, skipping the fourth, and zeroes tick, the effect offsets and
    * idleStatusIndex so the next update step starts from tick 0.
    */
   public final boolean nextCommand() {
      if (this.isQueueEmpty()) {
         this.queueStart = this.queueEnd = 40;
         this.active = false;
         return false;
      } else {
         this.commandType = this.commandQueue[this.queueStart++];
         this.commandValue = this.commandQueue[this.queueStart++];
         this.commandFlag = this.commandQueue[this.queueStart++];
         ++this.queueStart;
         this.effectY = 0;
         this.effectX = 0;
         this.tick = 0;
         this.active = true;
         this.idleStatusIndex = 0;
         return true;
      }
   }

   /**
    * filter -1 selects non-enemies, -2 selects enemies and any other value matches queueIndex. Only
    * candidates whose defeated flag equals wantDefeated are kept.
    */
   public final void setAction(final int action, final ObjectQueue queue, final int filter, final boolean wantDefeated, final int argument) {
      try {
         this.targets.removeAllElements();

         GameObject candidate;
         for(int index = 0; index < queue.items.size; ++index) {
            candidate = (GameObject)queue.get(index);
            if ((filter == -1 && !candidate.enemy || filter == -2 && candidate.enemy || filter == candidate.queueIndex) && candidate.defeated == wantDefeated) {
               this.targets.addElement(candidate);
            }
         }

         // The action is wrapped between type-6 commands with values 1 and -1. The immediate
         // nextCommand pops the first one, so the object is active at once.
         this.enqueueCommand(6, 1, 0, 0);
         this.enqueueCommand(action, argument, 0, 0);
         this.enqueueCommand(6, -1, 0, 0);
         this.nextCommand();
      } catch (Exception e) {
      }
   }

   /**
    * The animation runs on fixed ticks: at tick 2 the target gets the effect_80 overlay, poses 1
    * to 3 follow at ticks 2, 4 and 5, and the overlay hides at tick 8. Settlement happens at tick
    * 12 or later.
    */
   final boolean updateAttack(final Vector targetList) {
      boolean finished = false;

      GameObject target;
      for(int index = 0; index < targetList.size(); ++index) {
         target = (GameObject)targetList.elementAt(index);
         if (this.tick == 2) {
            this.pose = 1;
            target.showEffect = true;
            target.overlayName = "effect_80";
            target.effectFrame = 0;
         }

         if (this.tick == 4) {
            this.pose = 2;
         }

         // This fires at ticks 8 and 12. At tick 12 the frame reaches 2 and is held at 1.
         if (this.tick % 4 == 0 && this.tick >= 5) {
            ++target.effectFrame;
            if (target.effectFrame >= 2) {
               target.effectFrame = 1;
            }
         }

         if (this.tick == 5) {
            this.pose = 3;
         }

         target.effectX = target.posX;
         target.effectY = target.posY;
         if (this.tick == 8) {
            target.showEffect = false;
         }

         if (this.tick >= 12) {
            finished = true;
            this.pose = 0;
         }

         if (finished) {
            target.overlayName = null;
            GameObject attacker = this;
            target.magicChange = 0;
            target.healthChange = 0;
            int scale = 100;

            int value;
            // If the attacker's status 13 is negative, the roll must be at least 50 to hit. A
            // positive target status 14 always makes the attack miss.
            if ((value = attacker.statusValues[13] >= 0 ? 0 : 50) <= GameUtil.random(100) && target.statusValues[14] <= 0) {
               if (attacker.enemy) {
                  target.healthChange = -ConditionChecker.expandRegisters(GameUtil.damageFormulas[0], target, attacker, 0);
               } else {
                  target.healthChange = -ConditionChecker.expandRegisters(GameUtil.damageFormulas[1], target, attacker, 0);
               }

               if (target.healthChange >= 0) {
                  target.healthChange = -1;
               }

               int statusId;
               // A positive attacker status 0 to 9 may inflict the matching target status 10 to
               // 19, unless it is already at 1 or more. It is stored negative, so tickStatus
               // counts it down.
               for(statusId = 0; statusId < 10; ++statusId) {
                  if (attacker.statusValues[statusId] > 0 && target.statusValues[statusId + 10] < 1 && GameUtil.random(100) < GameUtil.statusChance) {
                     target.statusValues[statusId + 10] = (short)(-attacker.statusValues[statusId]);
                  }
               }

               // For each positive attacker status 20 to 29, the target's matching 30 to 39 value
               // plus 3 picks the damageScale index, with index 4 for anything above 4. Damage is
               // then recomputed with formula 2, and the last matching status wins.
               for(statusId = 20; statusId < 30; ++statusId) {
                  if (attacker.statusValues[statusId] > 0) {
                     if ((value = target.statusValues[statusId + 10] + 3) > 4) {
                        scale = target.damageScale[4];
                     } else {
                        scale = target.damageScale[value];
                     }

                     target.healthChange = -ConditionChecker.expandRegisters(GameUtil.damageFormulas[2], target, attacker, 0);
                  }
               }

               // A non-enemy attacker doubles the scale on a bonusChance roll.
               if (!attacker.enemy && GameUtil.random(100) < GameUtil.bonusChance) {
                  scale <<= 1;
               }

               // For example, damage -40 at scale 50 gives -20, and a nonzero status 41 halves
               // that to -10.
               target.healthChange = target.healthChange * scale / 100;
               if (target.statusValues[41] != 0) {
                  target.healthChange /= 2;
               }

               if (target.statusValues[14] < 0) {
                  target.statusValues[14] = 0;
               }

               // Health is written as the clamped sum of current health and damage against the cap
               // in stat 2 field 3. A result of 0 marks the target defeated.
               if ((value = GameUtil.clamp(target.getStat(3, 0) + target.healthChange, target.getStat(2, 3))) == 0) {
                  target.defeated = true;
               }

               target.setStat(3, 0, value, true);
               // A hit of zero still sets showZeroChange, so flushCommands shows a number.
               if (target.healthChange == 0) {
                  target.showZeroChange = true;
               }
            } else {
               // A miss shows as 0 through showZeroChange.
               target.healthChange = 0;
               target.showZeroChange = true;
            }

            // The display commands are pushed first and command 7 is pushed in front of them, so
            // the target runs 7 before showing its numbers.
            target.flushCommands();
            target.pushCommand(7, 0, 0, 0);
         }
      }

      if (finished) {
         return true;
      } else {
         return false;
      }
   }

   final boolean updateSkill(final Vector targetList, final Item skill) {
      boolean finished = false;
      int effectId;
      // params[1] is the effect id; values above 100 mean the group form, and the id is reduced by
      // 100. params[2] is the cost taken from stat 5, and params[3] is either a fixed health change or,
      // when negative, the formula argument.
      if ((effectId = skill.params[1]) > 100) {
         this.isGroup = true;
         effectId -= 100;
      }

      for(int index = 0; index < targetList.size(); ++index) {
         GameObject target = (GameObject)targetList.elementAt(index);
         if (this.isGroup) {
            target.isGroup = true;
         }

         if (this.tick == 1) {
            this.pose = 1;
         } else if (this.tick == 2) {
            if (skill.params[3] < 0) {
               target.pose = 0;
            }

            // A group effect is shown only once, on the first target.
            if (this.isGroup && index <= 0 || !this.isGroup) {
               target.showEffect = true;
               target.effectName = "effect_" + effectId;
            }

            // For example, effect id 45 falls in the 40 to 59 band and gets 4 frames; ids of 100
            // or more get 1.
            if (effectId >= 0 && effectId <= 19) {
               this.skillFrameCount = 2;
            } else if (effectId >= 20 && effectId <= 39) {
               this.skillFrameCount = 3;
            } else if (effectId >= 40 && effectId <= 59) {
               this.skillFrameCount = 4;
            } else if (effectId >= 60 && effectId <= 79) {
               this.skillFrameCount = 5;
            } else if (effectId >= 80 && effectId <= 99) {
               this.skillFrameCount = 6;
            } else {
               this.skillFrameCount = 1;
            }

            // Frames are loaded only when the sprite is not cached, and the target's previous
            // effect sprite is evicted first.
            if (this.isGroup && index <= 0 || !this.isGroup) {
               if (GameData.getSprite(target.effectName) == null) {
                  GameData.removeSprite(target.lastEffectName);
                  GameData.loadSpriteFrames(target.effectName, this.skillFrameCount);
                  target.lastEffectName = target.effectName;
               }
            }

            target.effectFrame = 0;
            // From params[4] on, the first value is the first threshold and each later value is a
            // gap: 3, 5, 2 gives 3, 8, 10. Thresholds past those supplied keep their old values.
            if (skill.params.length > 4) {
               this.skillThresholds[0] = skill.params[4];

               for(int step = 1; step < skill.params.length - 4; ++step) {
                  this.skillThresholds[step] = (short)(this.skillThresholds[step - 1] + skill.params[step + 4]);
               }
            } else {
               this.skillThresholds[0] = 4;

               for(int step = 1; step < this.skillThresholds.length; ++step) {
                  this.skillThresholds[step] = (short)(this.skillThresholds[step - 1] + 4);
               }
            }
         } else {
            // With the default gaps and a skillFrameCount of 3, the frame steps at ticks 7 and 11, the
            // effect hides at tick 15 (12 + 3), and the skill finishes at tick 23.
            if (this.tick - 3 == this.skillThresholds[target.effectFrame]) {
               ++target.effectFrame;
               if (target.effectFrame >= this.skillFrameCount - 1) {
                  target.effectFrame = this.skillFrameCount - 1;
               }
            }

            target.effectX = target.posX;
            target.effectY = target.posY;
            if (this.tick - 3 == this.skillThresholds[this.skillFrameCount - 1]) {
               target.showEffect = false;
            }

            if (this.tick - 3 >= this.skillThresholds[this.skillFrameCount - 1] + 8) {
               finished = true;
               this.pose = 0;
               target.isGroup = false;
            }

            if (finished) {
               target.applySkill(this, skill);
               target.flushCommands();
               // A formula-based skill also pushes command 7, which runs ahead of the damage
               // number.
               if (skill.params[3] < 0) {
                  target.pushCommand(7, 0, 0, 0);
               }
            }
         }
      }

      // The cost is charged once, after every target has settled.
      if (finished) {
         this.setStat(5, 0, -skill.params[2], false);
      }

      // This is reset on every call and re-derived from params[1] on the next one.
      this.isGroup = false;
      return finished;
   }

   /**
    * Works like updateSkill, but the effect sits 1 right and 2 up, ids from 80 up get a single
    * frame, the default gap is 2, and settlement uses applyEffect. With 4 frames the effect hides
    * at tick 11 and the step finishes at tick 19.
    */
   final boolean updateItemUse(final Vector targetList, final Item item) {
      boolean finished = false;
      this.pose = 1;

      for(int index = 0; index < targetList.size(); ++index) {
         GameObject target = (GameObject)targetList.elementAt(index);
         if (this.tick == 1) {
            this.pose = 1;
         } else if (this.tick == 2) {
            target.showEffect = true;
            target.effectName = "effect_" + item.params[1];
            if (item.params[1] >= 0 && item.params[1] <= 19) {
               this.itemFrameCount = 2;
            } else if (item.params[1] >= 20 && item.params[1] <= 39) {
               this.itemFrameCount = 3;
            } else if (item.params[1] >= 40 && item.params[1] <= 59) {
               this.itemFrameCount = 4;
            } else if (item.params[1] >= 60 && item.params[1] <= 79) {
               this.itemFrameCount = 5;
            } else {
               this.itemFrameCount = 1;
            }

            if (GameData.getSprite(target.effectName) == null) {
               GameData.removeSprite(target.lastEffectName);
               GameData.loadSpriteFrames(target.effectName, this.itemFrameCount);
               target.lastEffectName = target.effectName;
            }

            target.effectFrame = 0;
            if (item.params.length > 4) {
               this.itemThresholds[0] = item.params[4];

               for(int step = 1; step < item.params.length - 4; ++step) {
                  this.itemThresholds[step] = (short)(this.itemThresholds[step - 1] + item.params[step + 4]);
               }
            } else {
               this.itemThresholds[0] = 2;

               for(int step = 1; step < this.itemThresholds.length; ++step) {
                  this.itemThresholds[step] = (short)(this.itemThresholds[step - 1] + 2);
               }
            }
         } else {
            if (this.tick - 3 == this.itemThresholds[target.effectFrame]) {
               ++target.effectFrame;
               if (target.effectFrame >= this.itemFrameCount - 1) {
                  target.effectFrame = this.itemFrameCount - 1;
               }
            }

            target.effectX = target.posX + 1;
            target.effectY = target.posY - 2;
            if (this.tick - 3 == this.itemThresholds[this.itemFrameCount - 1]) {
               target.showEffect = false;
            }

            if (this.tick - 3 >= this.itemThresholds[this.itemFrameCount - 1] + 8) {
               finished = true;
               this.pose = 0;
            }

            if (finished) {
               target.applyEffect(item);
               target.flushCommands();
            }
         }
      }

      // One unit of the item is consumed once all targets are settled.
      if (finished) {
         GameData.addGoods(item.id, -1);
      }

      return finished;
   }

   /**
    * A non-negative params[3] is used directly as a positive change to health. A negative one
    * becomes the formula argument, and the result is negated and held at -1 or below. The method
    * always returns true.
    */
   public final boolean applySkill(final GameObject attacker, final Item skill) {
      this.magicChange = 0;
      this.healthChange = 0;
      short scale = 100;
      if (skill.params[3] >= 0) {
         this.healthChange = skill.params[3];
      } else {
         this.healthChange = ConditionChecker.expandRegisters(GameUtil.damageFormulas[2], this, attacker, -skill.params[3]);
         this.healthChange = -this.healthChange;
         if (this.healthChange >= 0) {
            this.healthChange = -1;
         }
      }

      for(int index = 0; skill.statusPairs != null && index < skill.statusPairs.length; index += 2) {
         short statusId = skill.statusPairs[index];
         short amount = skill.statusPairs[index + 1];
         // Inflicted statuses are stored negative, so tickStatus counts them down, and they are
         // skipped if already at 1 or more.
         if ((statusId >= 10 && statusId <= 19 || statusId >= 40 && statusId <= 49) && this.statusValues[statusId] < 1) {
            this.statusValues[statusId] = (short)(-amount);
         }

         // A positive resistance status 30 to 39 picks damageScale index 4 (immune), as its value
         // plus 3 does in updateAttack.
         if (statusId >= 30 && statusId <= 39 && this.statusValues[statusId] > 0) {
            scale = this.damageScale[4];
         }
      }

      this.healthChange = this.healthChange * scale / 100;
      if (this.healthChange < 0 && this.statusValues[42] != 0) {
         this.healthChange /= 2;
      }

      if (this.healthChange == 0 && this.statusValues[14] < 0) {
         this.statusValues[14] = 0;
      }

      int health = GameUtil.clamp(this.healthChange + this.getStat(3, 0), this.getStat(2, 3));
      // Kinds whose (kind - 20) % 4 is 2 or 3 revive the target before health is written.
      // Otherwise a defeated target keeps its health untouched.
      if ((skill.kind - 20) % 4 >= 2) {
         this.defeated = false;
         if (this.inBattle) {
            this.pose = 0;
         }
      }

      if (!this.defeated) {
         this.setStat(3, 0, health, true);
      }

      if (this.getStat(3, 0) == 0) {
         this.defeated = true;
         if (this.inBattle) {
            this.pose = 6;
         }
      }

      return true;
   }

   /**
    * The health change is pushed with flag 0 (drawn red) and the magic change with flag 1 (drawn
    * green). Because each push goes to the front, the magic number runs before the health number.
    */
   private void flushCommands() {
      if (this.healthChange != 0 || this.showZeroChange) {
         this.showZeroChange = false;
         this.pushCommand(4, this.healthChange, 0, 0);
      }

      if (this.magicChange != 0) {
         this.pushCommand(4, this.magicChange, 1, 0);
      }

   }

   public final void applyEffect(final Item item) {
      this.magicChange = 0;
      this.healthChange = 0;

      for(int index = 0; item.statusPairs != null && index < item.statusPairs.length; index += 2) {
         short statusId = item.statusPairs[index];
         short amount = item.statusPairs[index + 1];
         if ((statusId >= 10 && statusId <= 19 || statusId >= 40 && statusId <= 49) && this.statusValues[statusId] < 1) {
            this.statusValues[statusId] = (short)(-amount);
         }

         // Triggers fire only outside model phase 3. Id 63 sets GameUtil.triggerValue and id 64
         // posts a "trigger" message.
         if (Midlet.gameCanvas.gameModel.currentState != 3) {
            if (statusId == 63) {
               GameUtil.triggerValue = amount;
            }

            if (statusId == 64) {
               Midlet.gameCanvas.gameModel.runScript(new String[]{"trigger", amount + ""}, false);
               Midlet.gameCanvas.gameModel.flush();
            }
         }
      }

      // params[2] restores stat 3 (capped by stat 2), params[3] restores stat 5 (capped by stat 4).
      for(int index = 2; index < 4; ++index) {
         int stat = index == 2 ? 3 : 5;
         if (item.params[index] != 0) {
            int capStat = stat == 3 ? 2 : 4;
            short amount = item.params[index];
            int value;
            // For example, health 80 plus amount 50 against a cap of 100 is written as 100.
            if ((value = this.getStat(stat, 0) + amount) > this.getStat(capStat, 3)) {
               value = this.getStat(capStat, 3);
            }

            // Kinds whose kind % 4 is 2 or 3 revive first; for others, a defeated target is left
            // unchanged.
            if (item.kind % 4 > 1) {
               this.defeated = false;
               if (this.inBattle) {
                  this.pose = 0;
               }
            }

            if (!this.defeated) {
               this.setStat(stat, 0, value, true);
            }

            if (this.getStat(3, 0) == 0) {
               this.defeated = true;
               if (this.inBattle) {
                  this.pose = 6;
               }
            }

            // The raw amount, not the capped change, is recorded so flushCommands can show it.
            if (stat == 3) {
               this.healthChange = amount;
            } else {
               this.magicChange = amount;
            }
         }
      }

      // Outside phase 3 an info message with the item name is posted.
      if (Midlet.gameCanvas.gameModel.currentState != 3) {
         Midlet.gameCanvas.gameModel.runScript(new String[]{"info", new StringBuffer().append("使用 ").append(item.name).toString()}, true);
      }

   }

   /**
    * Any exception, such as a missing sprite, ends drawing of this object for the frame without
    * error. The clip is widened to 240 by 320 before each overlay.
    */
   public final void draw(final Graphics graphics) {
      try {
         if (!this.visible) {
            return;
         }

         SpriteSheet body = GameData.getSprite(this.spriteName);
         SpriteSheet overlay;
         if (this.selected) {
            graphics.setClip(0, 0, 240, 320);
            overlay = GameData.getSprite("system_9");
            // The aura shifts sideways with tick: ((tick % 5) - 1) << 1 runs from -2 to 6, for
            // example 4 at tick 3.
            overlay.draw(graphics, this.posX - (overlay.getFrameWidth() - 4 + (this.tick % 5 - 1 << 1)) + GameUtil.hudOffset, this.posY - 20);
         }

         int x = this.posX;
         // posY is the foot line, so the body is drawn one frame height above it. Non-enemies draw
         // the frame chosen by pose.
         int bodyY = this.posY - body.getFrameHeight();
         if (this.enemy) {
            body.draw(graphics, x, bodyY);
         } else {
            body.drawFrame(graphics, this.pose, x, bodyY);
         }

         int y;
         if (this.showNumber) {
            // The number is centred over the body and rises one pixel per tick.
            x = this.posX - GameUtil.signedNumberWidth(this.commandValue, GameUtil.damageDigitWidth) / 2 + body.getFrameWidth() / 2;
            y = this.posY - this.tick - 12;
            if (this.commandFlag == 0) {
               graphics.setColor(255, 0, 0);
               GameUtil.drawNumber(graphics, "system_6", x, y, this.commandValue, true, true);
            } else {
               graphics.setColor(0, 255, 0);
               GameUtil.drawNumber(graphics, "system_7", x, y, this.commandValue, true, true);
            }
         }

         if (this.showBadge) {
            graphics.setClip(0, 0, 240, 320);
            overlay = GameData.getSprite("system_8");
            x = this.posX + body.getFrameWidth() / 2 - 4;
            y = this.posY - body.getFrameHeight() - overlay.getFrameHeight() + 3 + this.tick % 5;
            overlay.draw(graphics, x, y);
         }

         if (this.showEffect) {
            graphics.setClip(0, 0, 240, 320);
            // The overlay from updateAttack takes precedence over the skill effect name.
            if (this.overlayName != null) {
               overlay = GameData.getSprite(this.overlayName);
            } else {
               overlay = GameData.getSprite(this.effectName);
            }

            if (overlay != null) {
               if (this.isGroup) {
                  // Group effects are centred on the screen area above the menu banner instead of
                  // on the target.
                  x = (240 - overlay.getFrameWidth()) / 2;
                  y = (320 - Midlet.gameCanvas.battle.getBarHeight() - overlay.getFrameHeight()) / 2;
               } else {
                  x = this.effectX + (body.getFrameWidth() - overlay.getFrameWidth()) / 2;
                  y = this.effectY - overlay.getFrameHeight() - (body.getFrameHeight() - overlay.getFrameHeight()) / 2;
               }

               overlay.drawFrame(graphics, this.effectFrame, x, y);
            }
         }

         if (this.isQueueEmpty()) {
            // Every 20 ticks the idle display moves to the next status id. The loop below then
            // skips ahead, at most one full cycle, to an id whose status is negative.
            if (this.tick % 20 == 19) {
               this.idleStatusIndex = (this.idleStatusIndex + 1) % this.idleStatusIds.length;
            }

            if (this.statusValues[this.idleStatusIds[this.idleStatusIndex]] >= 0) {
               int step = 0;

               while(step < this.idleStatusIds.length && this.statusValues[this.idleStatusIds[this.idleStatusIndex]] >= 0) {
                  this.idleStatusIndex = (this.idleStatusIndex + 1) % this.idleStatusIds.length;
                  ++step;
               }
            }

            if (this.statusValues[this.idleStatusIds[this.idleStatusIndex]] < 0) {
               graphics.setColor(0);
               graphics.setColor(255, 255, 255);
            }
         }

      } catch (Exception e) {
      }
   }
}
