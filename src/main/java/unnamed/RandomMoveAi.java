/*
 * Move controller that switches an actor between standing, as direction 4, and walking 1 to 4
 * steps in a direction from GameUtil.random(4). It shortens a walk that would leave range of the
 * home position.
 */
package unnamed;

public final class RandomMoveAi extends MoveController
{

    public RandomMoveAi(GameScene scene)
    {
        super(scene);
    }

    public final void onStart(Actor actor)
    {
        actor.direction = (byte)(actor.direction == 4 ? GameUtil.random(4) : 4);
        actor.moving = true;
        actor.moveSteps = (byte)(GameUtil.random(4) + 1);
        if(actor.direction == 4)
        {
            // A standing pause lasts twice the rolled step count.
            actor.moveSteps <<= 1;
            actor.setPose((byte)0);
            return;
        }
        actor.setFacing(actor.direction);
        int distance;
        // Direction 1 adds to curX and 3 subtracts; 2 adds to curY and 0 subtracts. With range 5,
        // offset 3 and 4 steps in direction 1, distance is 5 - 7 = -2, so 2 steps remain and the
        // walk ends exactly at range.
        if(actor.direction == 1 || actor.direction == 3)
        {
            int n = actor.direction != 1 ? -1 : 1;
            distance = actor.range - Math.abs((actor.curX + n * actor.moveSteps) - actor.homeX);
        } else
        {
            int n = actor.direction != 0 ? 1 : -1;
            distance = actor.range - Math.abs((actor.curY + n * actor.moveSteps) - actor.homeY);
        }
        if(distance < 0)
            actor.moveSteps += distance;
        actor.setPose((byte)1);
    }
}
