/*
 * Turns key input into one-step grid movement for an actor, on top of MoveController. onStart
 * picks the step: a pending reversal forces one step the opposite way, otherwise a direction key
 * or key 5 decides. onStart clears actor.idle when a step starts. onBlocked and onFinish set it
 * back, and onFinish does its work only while idle is false, so its trigger check or battle roll
 * happens once per started step. A blocked step instead fires the blocker's action.
 */
package unnamed;

public final class ActionHandler extends MoveController
{

    public ActionHandler(GameScene w)
    {
        super(w);
    }

    /**
     * Clears reversal, marks the actor idle and resets world keys; an exception here goes to
     * GameCanvas.ignore, so the superclass placement still runs.
     */
    public final boolean initPosition(Actor actor)
    {
        try
        {
            actor.reversing = false;
            actor.idle = true;
            world.resetKeys();
        }
        catch(Exception ex)
        {
            GameCanvas.ignore(ex);
        }
        return super.initPosition(actor);
    }

    public final void onStart(Actor actor)
    {
        // While paused, busy with an action or during a text delay, this returns before the pose
        // update, leaving pose and direction untouched.
        if(actor.paused)
            return;
        if(world.actionBusy)
            return;
        if(world.textDelay != 0)
            return;
        if(actor.reversing)
        {
            actor.moveSteps = 1;
            // Adding 2 modulo 4 gives the opposite direction, e.g. 3 becomes 1; clearing reversing
            // limits the reversal to this one step.
            actor.direction = (byte)((actor.direction + 2) % 4);
            actor.reversing = false;
        } else
        {
            if(!actor.enabled)
                return;
            actor.moveSteps = 1;
            // Key 5 opens state 1 only when the actor has been idle zero ticks and MapScreen is
            // not letterboxed.
            if(KeyFlags.consumeKeyPress(5, false) && actor.idleTicks == 0)
            {
                actor.moveSteps = 0;
                KeyFlags.reset();
                // This early return also skips the pose update at the end of the method.
                if(world.owner.map.letterboxed)
                    return;
                world.setState(1, 0);
            } else
            if(KeyFlags.consumeKeyPress(0, false))
                actor.direction = 0;
            else
            if(KeyFlags.consumeKeyPress(1, false))
                actor.direction = 1;
            else
            if(KeyFlags.consumeKeyPress(2, false))
                actor.direction = 2;
            else
            if(KeyFlags.consumeKeyPress(3, false))
                actor.direction = 3;
            else
                actor.moveSteps = 0;
        }
        // No step leaves pose 0; a step sets pose 1, faces the chosen direction and clears idle so
        // onFinish will act.
        if(actor.moveSteps == 0)
        {
            actor.setPose((byte)0);
            return;
        } else
        {
            actor.setPose((byte)1);
            actor.setFacing(actor.direction);
            actor.idle = false;
            return;
        }
    }

    public final boolean onBlocked(Actor actor, int blockerId)
    {
        actor.idle = true;
        actor.setPose((byte)0);
        // A negative blockerId fires nothing; otherwise the action gets the direction facing back
        // toward the actor, e.g. actor direction 0 passes 2.
        if(blockerId >= 0)
            world.triggerAction(blockerId, (actor.direction + 2) % 4);
        return false;
    }

    public final void onFinish(Actor actor)
    {
        // Only a step that onStart actually started gets here with idle false.
        if(!actor.idle)
        {
            actor.idle = true;
            if(world.checkTrigger(actor.curX, actor.curY))
                KeyFlags.reset();
            else
                world.rollRandomBattle();
        }
    }
}
