package unnamed;

/**
 * Movement controller that runs an actor's queued script commands until one has to wait for
 * movement or the script finishes.
 */
public final class ScriptRunner extends MoveController {
   private Actor linkedActor;
   private boolean moveIssued;
   private boolean holdingQueue;
   private MoveController savedController;
   // hash codes of script command names, paired with their command ids
   private static final int[][] commandTable = new int[][]{{3641717, 1}, {-1268958287, 2}, {114180169, 3}, {-1942003580, 4}, {115103690, 5}, {-1054499899, 6}, {-1059891784, 7}, {-1351039548, 8}, {-1408297850, 9}, {3571837, 10}, {109757585, 11}, {3005871, 12}, {3151468, 13}, {106440182, 14}, {-567202649, 15}, {-1422950858, 16}, {3423444, 17}};

   public ScriptRunner(GameScene scene) {
      super(scene);

      try {
         this.linkedActor = null;
         this.savedController = null;
         this.moveIssued = false;
         this.holdingQueue = false;
      } catch (Exception e) {
         GameCanvas.ignore(e);
      }

   }

   public final void onStart(Actor actor) {
      // Commands run one after another. An unknown name is skipped. A command that returns false
      // stops the loop until the next call.
      while(actor.script != null && !actor.scriptDone) {
         String[] command = (String[])actor.script.removeFirst();
         int hash = command[0].hashCode();
         int index = -1;

         for(int i = 0; i < commandTable.length; ++i) {
            if(hash == commandTable[i][0]) {
               index = i;
               break;
            }
         }

         if(index != -1 && !this.execute(commandTable[index][1], command, actor)) {
            break;
         }
      }

      // After a move command (3 to 6), the linked actor is set moving with the same step count as this
      // actor.
      if(this.moveIssued && this.linkedActor != null) {
         this.moveIssued = false;
         this.linkedActor.setPose((byte)1);
         this.linkedActor.moveSteps = actor.moveSteps;
      }

   }

   /**
    * When a following actor cannot move any further, both step counts are zeroed, any open depth
    * level is closed, and command 17 ends the script.
    */
   public final boolean step(Actor actor) {
      boolean moved = super.step(actor);
      if(this.linkedActor != null && this.linkedActor != actor && actor.following && !moved) {
         actor.moveSteps = 0;
         this.linkedActor.moveSteps = 0;
         if(this.holdingQueue) {
            super.world.sceneDepth--;
            this.holdingQueue = false;
         }

         this.execute(17, null, actor);
      }

      return moved;
   }

   public final boolean onBlocked(Actor actor, int blockerId) {
      return blockerId >= 0;
   }

   // returns false when the script has to wait for a movement to finish
   private boolean execute(int command, String[] args, Actor actor) {
      int value;
      byte mode;
      switch(command) {
      case 1:
         // The step count is cast to byte, so values above 127 wrap.
         value = GameUtil.parseInt(args[1]);
         actor.direction = 4;
         if(actor.autoMove) {
            actor.setPose((byte)0);
         }

         actor.moveSteps = (byte)value;
         break;
      case 2:
         // Actor 0 is made to follow using the "serial" behaviour. Its old behaviour is kept so
         // command 17 can restore it.
         this.linkedActor = super.world.owner.map.findActor(0);
         this.savedController = this.linkedActor.controller;
         this.linkedActor.setController(GameData.getBehavior("serial"));
         actor.following = true;
         return true;
      case 3:
      case 4:
         this.moveIssued = true;
         value = GameUtil.parseInt(args[1]);
         // Command 4 takes an absolute X and turns it into an offset from the actor; command 3
         // takes the offset directly. A positive offset maps to direction 1, otherwise 3.
         if(command == 4) {
            value -= actor.curX;
         }

         actor.direction = value > 0?(byte)1:(byte)3;
         actor.setPose((byte)1);
         if(actor.autoMove) {
            actor.setFacing(actor.direction);
         }

         actor.moveSteps = (byte)Math.abs(value);
         break;
      case 5:
      case 6:
         this.moveIssued = true;
         value = GameUtil.parseInt(args[1]);
         // The same for Y: command 6 is absolute, command 5 is relative. A positive offset maps to
         // direction 2, otherwise 0.
         if(command == 6) {
            value -= actor.curY;
         }

         actor.direction = value > 0?(byte)2:0;
         actor.setPose((byte)1);
         if(actor.autoMove) {
            actor.setFacing(actor.direction);
         }

         actor.moveSteps = (byte)Math.abs(value);
         break;
      case 7:
         // A negative argument runs stored script variable |value|; zero or positive triggers that
         // event id.
         if((value = GameUtil.parseInt(args[1])) < 0) {
            super.world.runScript((Object[])super.world.scriptVars[Math.abs(value)], false);
         } else {
            super.world.runScript(GameData.triggerEvent(GameUtil.parseInt(args[1])), false);
         }

         return true;
      case 8:
         value = GameUtil.parseInt(args[1]);
         actor.speed = LookupTables.moveSpeeds[value];
         return true;
      case 9:
         value = GameUtil.parseInt(args[1]);
         actor.frameDelay = LookupTables.frameDelays[value];
         return true;
      case 10:
         actor.setFacing((byte)GameUtil.parseInt(args[1]));
         return true;
      case 11:
         mode = (byte)GameUtil.parseInt(args[1]);
         // Pose 2 saves the previous pose and then applies pose 0. Any other pose first restores a
         // saved pose, if there is one.
         if(mode == 2) {
            actor.savedPose = actor.pose;
            actor.pose = 2;
            mode = 0;
         } else if(actor.savedPose != -1) {
            actor.pose = actor.savedPose;
            actor.savedPose = -1;
         }

         actor.setPose(mode);
         return true;
      case 12:
         mode = (byte)GameUtil.parseInt(args[1]);
         actor.autoMove = mode == 1;
         return true;
      case 13:
         actor.ignoreWalls = GameUtil.parseInt(args[1]) != 0;
         return true;
      case 14:
         super.world.sceneDepth++;
         this.holdingQueue = true;
         return true;
      case 15:
         super.world.sceneDepth--;
         this.holdingQueue = false;
         return true;
      case 16:
         actor.requestEvent(actor.direction);
         return true;
      // Ends the script: it restores the follower's behaviour, the saved pose and the default
      // direction, and marks the actor finished so onStart() stops.
      case 17:
         if(this.linkedActor != null) {
            this.linkedActor.setController(this.savedController);
            this.linkedActor = null;
            actor.following = false;
         }

         if(actor.savedPose != -1) {
            actor.pose = actor.savedPose;
            actor.savedPose = -1;
         }

         actor.setPose((byte)0);
         actor.direction = actor.defaultDirection;
         actor.scriptDone = true;
         return true;
      default:
         break;
      }

      return false;
   }
}
