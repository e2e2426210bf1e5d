package unnamed;

public class MoveController {
	public GameScene world;
	private int lastBlockedTile;

	public MoveController(final GameScene world) {
		this.world = world;
	}

	/**
	 * Snaps all cell coordinates to the 16-pixel tile under the pixel position and marks that cell
	 * with id + 10.
	 */
	public boolean initPosition(final Actor actor) {
		actor.tileX = (short) (actor.x / 16);
		actor.tileY = (short) (actor.y / 16);
		actor.curX = actor.tileX;
		actor.curY = actor.tileY;
		actor.trailX = actor.tileX;
		actor.trailY = actor.tileY;
		actor.prevX = actor.tileX;
		actor.prevY = actor.tileY;
		actor.nextX = actor.tileX;
		actor.nextY = actor.tileY;
		actor.moving = false;
		actor.queuedDir = -1;
		// The tile under the actor is saved so it can be put back when the actor leaves.
		actor.savedTile = (short) actor.map[actor.curY * actor.mapWidth + actor.curX];
		if (!actor.ghost) {
			actor.map[actor.curY * actor.mapWidth + actor.curX] = (byte) (actor.id + 10);
		}
		return false;
	}

	public boolean step(final Actor actor) {
		// The move ends once the timer passes below zero, that is after 16 / speed frames.
		if (actor.moving && --actor.moveTimer < 0) {
			actor.moving = false;
			this.onFinish(actor);
		}
		if (!actor.moving) {
			// A stop request saves the current facing to restore on the next step and faces the
			// idle direction for one frame.
			if (actor.hasData) {
				actor.queuedDir = actor.direction;
				actor.setMode(actor.dataValue);
				this.world.runEvent(actor.spriteId, false);
				actor.hasData = false;
				return false;
			}
			if (actor.queuedDir != -1) {
				actor.setMode(actor.queuedDir);
				actor.queuedDir = -1;
			}
			actor.dx = 0;
			actor.dy = 0;
			this.lastBlockedTile = -1;
			if (actor.moveSteps <= 0) {
				this.onStart(actor);
			}
			if (actor.moveSteps > 0) {
				actor.moving = true;
				// Speed is expected to divide 16 so that timer frames times speed equal one full
				// tile.
				actor.moveTimer = (short) (16 / actor.speed - 1);
				final int dir = actor.direction;
				switch (dir) {
					case 1: {
						setNextCell(actor.direction, actor);
						if (this.isWalkable(actor, actor.curX + 1, actor.curY)) {
							actor.prevY = actor.curY;
							actor.prevX = actor.curX;
							++actor.curX;
							actor.dx = (short) actor.speed;
						}
						break;
					}
					case 2: {
						setNextCell(actor.direction, actor);
						if (this.isWalkable(actor, actor.curX, actor.curY + 1)) {
							actor.prevY = actor.curY;
							actor.prevX = actor.curX;
							++actor.curY;
							actor.dy = (short) actor.speed;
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
				// canEnter refuses the blocking occupant.
				if (actor.dx == 0 && actor.dy == 0) {
					if (actor.direction >= 4 || !this.canEnter(actor, this.lastBlockedTile)) {
						--actor.moveSteps;
					}
				} else {
					// Restores the tile the actor left, then saves and marks the new one.
					actor.map[actor.trailY * actor.mapWidth + actor.trailX] = (byte) actor.savedTile;
					actor.savedTile = (short) actor.map[actor.curY * actor.mapWidth + actor.curX];
					if (!actor.ghost) {
						actor.map[actor.curY * actor.mapWidth + actor.curX] = (byte) (actor.id + 10);
					}
					--actor.moveSteps;
					actor.trailX = actor.curX;
					actor.trailY = actor.curY;
				}
			}
		}
		if (actor.dx == 0 && actor.dy == 0) {
			return false;
		}
		final Actor actor2 = actor;
		actor2.x += actor.dx;
		final Actor actor3 = actor;
		actor3.y += actor.dy;
		return true;
	}

	private boolean isWalkable(final Actor actor, final int n, final int n2) {
		if (n < 0 || n >= actor.mapWidth || n2 < 0 || n2 >= actor.rows) {
			return false;
		}
		if (!actor.ignoreWalls) {
			int n3;
			// Map bytes are signed, so negative values are shifted to 0..255.
			if ((n3 = actor.map[n2 * actor.mapWidth + n]) < 0) {
				n3 += 256;
			}
			// cells occupied by actors hold their id + 10
			if (n3 >= 7) {
				this.lastBlockedTile = n3 - 10;
				return false;
			}
		}
		return true;
	}

	public void onStart(final Actor actor) {
	}

	public boolean canEnter(final Actor actor, final int n) {
		return false;
	}

	public void onFinish(final Actor actor) {
	}

	private static void setNextCell(final int n, final Actor actor) {
		switch (n) {
			case 1: {
				actor.nextX = (short) (actor.curX + 1);
				actor.nextY = (short) actor.curY;
				break;
			}
			case 2: {
				actor.nextX = (short) actor.curX;
				actor.nextY = (short) (actor.curY + 1);
				break;
			}
			case 3: {
				actor.nextX = (short) (actor.curX - 1);
				actor.nextY = (short) actor.curY;
				break;
			}
			case 0: {
				actor.nextX = (short) actor.curX;
				actor.nextY = (short) (actor.curY - 1);
				break;
			}
		}
	}
}
