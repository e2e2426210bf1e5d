/*
 * Moves grid-based actors one cell at a time across a byte map of 16-pixel cells. initPosition
 * snaps an actor to its cell and marks it. step, called each tick, first ends a finished move,
 * then handles a pending event or a facing restore, and starts the next move while moveSteps
 * remain, shifting the actor's pixel position by dx/dy. An occupied cell holds the actor's id +
 * 10, and the tile underneath is kept in savedTile and written back when the actor leaves.
 * onStart, onBlocked and onFinish are empty hooks that subclasses can override to supply moves and
 * react to blocks.
 */
package unnamed;

public class MoveController {
	public GameScene world;
	private int blockerId;

	public MoveController(final GameScene world) {
		this.world = world;
	}

	/**
	 * Pixels map to cells by division, so x 40 gives cell 2. The trail, prev and next cells all
	 * start on the home cell. Always returns false.
	 */
	public boolean initPosition(final Actor actor) {
		actor.homeX = (short) (actor.x / 16);
		actor.homeY = (short) (actor.y / 16);
		actor.curX = actor.homeX;
		actor.curY = actor.homeY;
		actor.trailX = actor.homeX;
		actor.trailY = actor.homeY;
		actor.prevX = actor.homeX;
		actor.prevY = actor.homeY;
		actor.nextX = actor.homeX;
		actor.nextY = actor.homeY;
		actor.moving = false;
		actor.restoreFacing = -1;
		// The underlying tile is kept so step can restore it when the actor moves off. Ghost
		// actors leave the map unmarked.
		actor.savedTile = actor.map[actor.curY * actor.mapWidth + actor.curX];
		if (!actor.ghost) {
			actor.map[actor.curY * actor.mapWidth + actor.curX] = (byte) (actor.id + 10);
		}
		return false;
	}

	public boolean step(final Actor actor) {
		// moveTimer starts at 16/speed - 1, so a move lasts 16/speed ticks. With speed 4 the timer
		// is 3: the starting tick plus three more ticks, at 4 pixels each, cover 16 pixels before
		// the decrement to -1 ends the move.
		if (actor.moving && --actor.moveTimer < 0) {
			actor.moving = false;
			this.onFinish(actor);
		}
		if (!actor.moving) {
			// A pending event saves the current facing to restore on the next step, turns to the
			// requested facing and runs the actor's event.
			if (actor.eventPending) {
				actor.restoreFacing = actor.direction;
				actor.setFacing(actor.eventFacing);
				this.world.runEvent(actor.eventId, false);
				actor.eventPending = false;
				return false;
			}
			if (actor.restoreFacing != -1) {
				actor.setFacing(actor.restoreFacing);
				actor.restoreFacing = -1;
			}
			actor.dx = 0;
			actor.dy = 0;
			// Reset so blockerId stays -1 unless isWalkable finds an occupied cell. Out-of-bounds
			// checks leave it at -1.
			this.blockerId = -1;
			// onStart is the point where a subclass can refill moveSteps once they run out.
			if (actor.moveSteps <= 0) {
				this.onStart(actor);
			}
			if (actor.moveSteps > 0) {
				actor.moving = true;
				actor.moveTimer = (short) (16 / actor.speed - 1);
				final int dir = actor.direction;
				switch (dir) {
					case 1: {
						setNextCell(actor.direction, actor);
						if (this.isWalkable(actor, actor.curX + 1, actor.curY)) {
							actor.prevY = actor.curY;
							actor.prevX = actor.curX;
							++actor.curX;
							actor.dx = actor.speed;
						}
						break;
					}
					case 2: {
						setNextCell(actor.direction, actor);
						if (this.isWalkable(actor, actor.curX, actor.curY + 1)) {
							actor.prevY = actor.curY;
							actor.prevX = actor.curX;
							++actor.curY;
							actor.dy = actor.speed;
						}
						break;
					}
					case 3: {
						setNextCell(actor.direction, actor);
						if (this.isWalkable(actor, actor.curX - 1, actor.curY)) {
							actor.prevY = actor.curY;
							actor.prevX = actor.curX;
							--actor.curX;
							actor.dx = (short) (-actor.speed);
						}
						break;
					}
					case 0: {
						setNextCell(actor.direction, actor);
						if (this.isWalkable(actor, actor.curX, actor.curY - 1)) {
							actor.prevY = actor.curY;
							actor.prevX = actor.curX;
							--actor.curY;
							actor.dy = (short) (-actor.speed);
						}
						break;
					}
				}
				// A blocked step counts against moveSteps for non-cardinal facings or when
				// onBlocked does not ask to wait for the blocking occupant.
				if (actor.dx == 0 && actor.dy == 0) {
					if (actor.direction >= 4 || !this.onBlocked(actor, this.blockerId)) {
						--actor.moveSteps;
					}
				} else {
					// The tile under the cell being left is restored first. Then the new cell's
					// tile is saved and, unless the actor is a ghost, the new cell is marked with
					// its id.
					actor.map[actor.trailY * actor.mapWidth + actor.trailX] = (byte) actor.savedTile;
					actor.savedTile = actor.map[actor.curY * actor.mapWidth + actor.curX];
					if (!actor.ghost) {
						actor.map[actor.curY * actor.mapWidth + actor.curX] = (byte) (actor.id + 10);
					}
					--actor.moveSteps;
					actor.trailX = actor.curX;
					actor.trailY = actor.curY;
				}
			}
		}
		// A tick with no movement returns false. Otherwise the per-tick delta is added and the
		// method returns true.
		if (actor.dx == 0 && actor.dy == 0) {
			return false;
		}
		actor.x += actor.dx;
		actor.y += actor.dy;
		return true;
	}

	/**
	 * Out-of-bounds cells are never walkable. With ignoreWalls, any in-bounds cell passes.
	 */
	private boolean isWalkable(final Actor actor, final int x, final int y) {
		if (x < 0 || x >= actor.mapWidth || y < 0 || y >= actor.rows) {
			return false;
		}
		if (!actor.ignoreWalls) {
			int cell;
			// Map bytes are signed, so 256 is added to get 0–255: byte -6 reads as 250. Any value
			// of 7 or more blocks, and blockerId becomes value - 10.
			if ((cell = actor.map[y * actor.mapWidth + x]) < 0) {
				cell += 256;
			}
			// cells occupied by actors hold their id + 10
			if (cell >= 7) {
				this.blockerId = cell - 10;
				return false;
			}
		}
		return true;
	}

	public void onStart(final Actor actor) {
	}

	public boolean onBlocked(final Actor actor, final int blockerId) {
		return false;
	}

	public void onFinish(final Actor actor) {
	}

	/**
	 * Records the target cell even when the step then turns out to be blocked. Facings other than
	 * 0–3 leave nextX/nextY unchanged.
	 */
	private static void setNextCell(final int dir, final Actor actor) {
		switch (dir) {
			case 1: {
				actor.nextX = (short) (actor.curX + 1);
				actor.nextY = actor.curY;
				break;
			}
			case 2: {
				actor.nextX = actor.curX;
				actor.nextY = (short) (actor.curY + 1);
				break;
			}
			case 3: {
				actor.nextX = (short) (actor.curX - 1);
				actor.nextY = actor.curY;
				break;
			}
			case 0: {
				actor.nextX = actor.curX;
				actor.nextY = (short) (actor.curY - 1);
				break;
			}
		}
	}
}
