/*
 * Scrolling tile map view. readMap loads the map layers and the animated-tile frame lists. tick
 * advances tile animations, pans the camera and steps and animates actors. paint draws the base
 * layer into one of two 240x320 off-screen images, reusing the other image's last frame shifted by
 * the scroll amount, then draws animated tiles, depth-sorted actors, the overlay layer, status
 * icons and screen effects straight onto the target Graphics. offsetX and offsetY are the camera
 * state shared by all of these, and init must have created the buffers before paint can draw.
 */
package unnamed;

import java.io.DataInputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MapScreen extends Widget implements InputHandler {

    /**
     * When set, paint covers the top and bottom 64-pixel bands with black, leaving rows 64 to 255
     * visible.
     */
    public boolean letterboxed;
    public int flags;
    public String tilesetName = null;
    public boolean letterbox = false;
    /**
     * When set, paint blends the whole screen with GameUtil.tintColor at GameUtil.tintLevel.
     */
    public boolean tinted = false;
    /**
     * When set, paint blacks out everything outside a square of spotRadius tiles around the
     * player's tile and puts spotSheet corner pieces at the square's corners.
     */
    public boolean spotlight = false;
    /**
     * Half-size of the spotlight square in tiles; 2 gives a square 16 + 2*2*16 = 80 pixels wide.
     */
    public int spotRadius = 2;
    public SpriteSheet spotSheet;
    public int widthTiles;
    public int heightTiles;
    /**
     * Values above 2 mean the map stream carries an overlay layer.
     */
    private int layerMode;
    /**
     * Row-major, indexed row * widthTiles + column; a negative byte names an animated tile when an
     * animation table exists.
     */
    public byte[] tiles;
    /**
     * Same layout as tiles, drawn over the actors each frame.
     */
    public byte[] overlayTiles;
    public byte[] collisionTiles;
    /**
     * One byte array per animated tile: element 0 is the ticks per frame, the rest are tileset
     * frame numbers.
     */
    ObjectQueue animFrames = new ObjectQueue();
    /**
     * Current frame of each animated tile, indexed by the negated tile value; slot 0 stays unused.
     */
    private byte[] animatedTiles;
    public Vector objects;
    // Side whose units are marked when a battle opens: -1 party, -2 enemies, -3 none.
    public int[] current = {-3};
    public short[] triggerX;
    public short[] triggerY;
    byte[] spawnData;
    boolean ready;
    public int clock;
    public boolean scrolling;
    public short[] triggerEvents;
    public Object[] entries;
    public Vector sprites;
    public Vector actors;
    /**
     * Screen position of the map's top-left pixel; clampCamera keeps it between screen size minus
     * map size and 0 when the map is larger than the screen.
     */
    public int offsetX;
    public int offsetY;
    Actor player;
    /**
     * While set, tick pans towards focusX/focusY instead of following the player.
     */
    boolean cameraMoving;
    /**
     * Largest step in pixels per tick along the dominant axis; 0 or less jumps to the target in
     * one tick.
     */
    int cameraSpeed;
    int animTick;
    int focusX;
    int focusY;
    /**
     * Remaining camera distance seen on the previous tick; an unchanged value means clamping has
     * stopped any progress.
     */
    private int lastDx;
    private int lastDy;
    /**
     * Visible tile window computed by paint; the end values are exclusive.
     */
    private int firstCol;
    private int endCol;
    private int firstRow;
    private int endRow;
    /**
     * Two frames used in turn: bufferIndex is drawn this frame, the other still holds the last
     * frame.
     */
    public Image[] buffers;
    public Graphics[] bufferGraphics;
    /**
     * Forces paint to draw the whole base layer instead of shifting the last frame.
     */
    public boolean redrawAll;
    int bufferIndex;
    /**
     * Camera offset at which the last frame was drawn, compared by paint to find the scroll
     * amount.
     */
    private int prevOffsetX;
    private int prevOffsetY;
    private SpriteSheet hudSheet;
    private Vector visibleActors;

    public MapScreen() {
        letterboxed = false;
        ready = true;
        sprites = new Vector();
        actors = new Vector();
        buffers = null;
        bufferGraphics = null;
        redrawAll = true;
        bufferIndex = 0;
        visibleActors = new Vector();
    }

    public final void init() {
		try {
			hudSheet = GameData.getSprite("system_12");
            // Both buffers are created once and kept; release may drop only the second one.
            if (buffers== null) {
                buffers = new Image[2];
                buffers[0] = Image.createImage(240, 320);
                buffers[1] = Image.createImage(240, 320);
                bufferGraphics = new Graphics[2];
                bufferGraphics[0] = buffers[0].getGraphics();
                bufferGraphics[1] = buffers[1].getGraphics();
            }
            // Tiles are 16 pixels square, matching the 16-pixel step used throughout the drawing
            // code.
            if (tilesetName != null) {
                GameData.loadSpriteGrid(tilesetName, 16, 16);
            }
			// Rebuilds the second buffer after release dropped it; its contents are gone, so
			// redrawAll forces a full base-layer redraw.
			if (buffers[1] == null) {
				buffers[1] = Image.createImage(240, 320);
			}
			if (bufferGraphics[1] == null) {
				bufferGraphics[1] = buffers[1].getGraphics();
				bufferGraphics[1].setClip(0, 0, 240, 320);
				redrawAll = true;
			}
		} catch (Exception e) {
			GameCanvas.ignore(e);
		}
    }

    /**
     * Except in model states 2 and 3, unloads the tileset and drops the second buffer; init must
     * run again before paint can use it.
     */
    public final void release() {
        if (owner.gameModel.currentState != 3
                && owner.gameModel.currentState != 2) {
            GameData.removeSprite(tilesetName);
			buffers[1] = null;
			bufferGraphics[1] = null;
        }
    }

    /**
     * Stream layout: width int, height int, layer mode byte, width*height base bytes, overlay
     * bytes when the mode is above 2, collision bytes, an animation count byte, then per animation
     * a length byte n followed by n + 1 bytes. Any exception ends loading silently, keeping
     * whatever arrays were already assigned.
     */
    final void readMap(DataInputStream raw) {
        try {
            widthTiles = raw.readInt();
            heightTiles = raw.readInt();
            layerMode = raw.readByte();
            int size = widthTiles * heightTiles;
            tiles = new byte[size];
            raw.readFully(tiles, 0, widthTiles * heightTiles);
            if (layerMode>2) {
				overlayTiles = new byte[size];
				raw.readFully(overlayTiles, 0, widthTiles * heightTiles);
			}
			collisionTiles = new byte[size];
			raw.readFully(collisionTiles, 0, widthTiles * heightTiles);
            byte count;
            animFrames.clear();
            animatedTiles = null;
            // A count of 0 or less leaves animatedTiles null, which makes normalizeTile treat
            // negative bytes as tiles 128 to 255.
            if ((count = raw.readByte()) > 0) {
                // Sized count + 1 so tile value -k maps to slot k for k from 1 to count.
                animatedTiles = new byte[count + 1];
                for (int i = 0; i < count ; i++) {
                    // A length byte n yields n + 1 bytes: the delay followed by n frames.
                    byte[] frames = new byte[raw.readByte() + 1];
                    for (int j = 0; j < frames.length; j++) {
                        frames[j] = raw.readByte();
                    }
                    animFrames.add(frames);
                }
            }
			raw.close();
			System.gc();
        } catch (Exception e) {
        }
    }

    public final void updateClock() {
        clock = GameUtil.secondsSince(GameUtil.clockBase) + GameUtil.clockOffset;
    }

    /**
     * Returns the first pet with a matching typeIndex, or null when none matches.
     */
    public final GameObject findPet(int typeIndex) {
        int cnt = owner.gameModel.pets.size();
        for (int i = 0; i < cnt; i++) {
            GameObject o;
            if ((o = (GameObject) owner.gameModel.pets.elementAt(i))
                    .typeIndex == typeIndex) {
                return o;
            }
        }
        return null;
    }

    /**
     * Returns stat (0, 0) of the first matching pet, or 0 when none matches.
     */
    public final int getLevel(int typeIndex) {
        int cnt = owner.gameModel.pets.size();
        for (int i = 0; i < cnt; i++) {
            GameObject go;
            if ((go = (GameObject) owner.gameModel.pets.elementAt(i))
                    .typeIndex == typeIndex) {
                return go.getStat(0, 0);
            }
        }
        return 0;
    }

    /**
     * Returns the first actor with the given id, or null.
     */
    public final Actor findActor(int ID) {
        if (actors == null)
            return null;
        for (int i = 0; i < actors.size(); i++) {
            Actor a;
            if ((a = (Actor) actors.elementAt(i)).id == ID) {
                return a;
            }
        }
        return null;
    }

    public final void setActorsActive(boolean state) {
        for (int i = 0; i < actors.size();i++) {
            ((Actor) actors.elementAt(i)).active = state;
        }
    }

    /**
     * Records the offsets before moving so paint can measure the scroll, then applies (dx, dy) and
     * keeps the map covering the screen.
     */
    private void clampCamera(int dx, int dy) {
        prevOffsetX = offsetX;
        prevOffsetY = offsetY;
        //map width/height in pixels
        int ow = widthTiles << 4;
        int oh = heightTiles << 4;
        // A map narrower than the screen is centred: 10 tiles give 160 pixels, so offsetX = (240 -
        // 160) / 2 = 40.
        if (ow <= 240) offsetX = (240 - ow) / 2;
        else {
            offsetX += dx;
            // A 20-tile map is 320 pixels wide, so offsetX stays between 240 - 320 = -80 and 0.
            if (offsetX > 0) offsetX = 0;
            if (offsetX + ow < 240) offsetX = 240 - ow;
        }
        if (oh <= 320) offsetY = (320 - oh) / 2;
        else {
            offsetY += dy;
            if (offsetY > 0) offsetY = 0;
            if (offsetY + oh < 320) offsetY = 320 - oh;
        }
    }

    /**
     * Aims to put the centre of the player's 16-pixel tile at screen point (120, 160); vertically
     * it uses half the font height instead of 8.
     */
    final void followPlayer() {
        clampCamera(120 - offsetX - player.x - 8,
                160 - offsetY - player.y - GameCanvas.font.getHeight() / 2);
    }

    /**
     * Redraws one tile row (horiz) or one column of the base layer, number index, over positions
     * start to end - 1; animated tiles are skipped because paint draws them every frame.
     */
    private void drawLines(Graphics g, SpriteSheet s, boolean horiz, int start, int end, int index) {
        int v;
        int d = index << 4;
        for (int i = start; i < end; i++){
            if (horiz) {
                if ((v = normalizeTile(tiles[index * widthTiles + i])) > 0)
                    s.drawFrame(g, v, offsetX + (i << 4), offsetY + d);
            } else {
                if ((v = normalizeTile(tiles[i * widthTiles + index])) > 0)
                    s.drawFrame(g, v, offsetX + d, offsetY + (i << 4));
            }
        }
    }

    /**
     * Draws the visible window of a layer; negative values only survive normalizeTile when an
     * animation table exists, and then they draw that tile's current frame.
     */
    private void drawTileLayer(Graphics g, SpriteSheet s, byte[] layer, int downUp) {
        int v;
        int dx, dy, dx0, dy0;
        dx0 = dx = offsetX + (firstCol << 4);
        dy0 = dy = offsetY + (firstRow << 4);
        for (int yt = firstRow; yt < endRow; yt++) {
            dx = dx0;
            int y = yt * widthTiles;
            for (int xt = firstCol; xt < endCol; xt++) {
				if ((v = normalizeTile(layer[y + xt])) > 0) {
                    	s.drawFrame(g, v, dx, dy);
				}
				if (downUp == 0 && v > 0) {
					s.drawFrame(g, v, dx, dy);
				} else if (v<0 && animatedTiles != null) {
					s.drawFrame(g, animatedTiles[-v], dx, dy);
                }
                dx += 16;
            }
            dy += 16;
        }
    }

    public final void tick() {
		try {
			int i;
			//update map
			if (animatedTiles != null) {
				byte[] frames;
				for (i = 0; i < animFrames.items.size; i++) {
					frames = (byte[])animFrames.get(i);
					// Example: frames {4, 10, 11, 12} shows 10 for ticks 0 to 3, 11 for 4 to 7, 12
					// for 8 to 11, then 10 again.
					animatedTiles[i + 1] = frames[(animTick / frames[0]) % (frames.length - 1) + 1];
				}
				animTick++;
			}
			//scroll camera
			if (cameraMoving) {
				int dx = 120 - this.offsetX - this.focusX;
				int dy = 160 - this.offsetY - this.focusY;
				int done;
				if (this.cameraSpeed > 0) {
					// The pan ends when the remaining distance is zero or did not change since the
					// last tick, which happens when clampCamera stops it at a map edge.
					if (!(this.lastDx == dx && this.lastDy == dy)  &&
							!(dx == 0 && dy == 0)) {
						int delX, delY;
						if (Math.abs(dx) >= Math.abs(dy)) {
							delX = (Math.abs(dx) > this.cameraSpeed) ?
									GameUtil.sign(dx) * this.cameraSpeed : dx;
							// The minor axis moves in proportion: dx 30, dy -10, speed 4 give delX
							// 4 and delY -40 / 30 = -1, as integer division truncates.
							delY = dy * delX / dx;
						} else {
							delY = (Math.abs(dy) > this.cameraSpeed) ?
									GameUtil.sign(dy) * this.cameraSpeed : dy;
							delX = dx * delY / dy;
						}
						this.clampCamera(delX, delY);
						this.lastDx = dx;
						this.lastDy = dy;
						done = 0;
					} else {
						done = 1;
					}
				} else {
					this.clampCamera(dx, dy);
					done = 1;
				}
				// On arrival the pan stops and owner.gameModel.sceneDepth drops by one.
				if (done > 0) {
					cameraMoving = false;
					owner.gameModel.sceneDepth--;
				}
			} else {
				if (player != null) {
					followPlayer();	
				}
			}
			//step/animate actors
			if (actors != null) {
				ShapeTable t;
				Actor a;
				for (i = 0; i < actors.size(); i++) {
					if ((a = (Actor)actors.elementAt(i)).active && a.controller != null) {
						a.controller.step(a);
					}
					//animate actors
					if (a.active && a.shape != null) {
						t = a.shape;
						short[] data = null;
						if (t.table != null)
							data = (short[])t.table.get(a.shapeKey);
						// data[2] is the frame count and a non-zero data[4] selects ping-pong;
						// with 3 frames the index runs 0, 1, 2, 1, 0, 1.
						if (data != null && data[2] > 1) {
							if (++a.frameTimer >= a.frameDelay) {
								a.frameTimer = 0;
								a.frameIndex += a.frameStep;
								if (data[4] != 0) {
									// ping-pong between first and last frame
									if (a.frameIndex >= data[2] - 1) {
										a.frameIndex = (byte) (data[2] - 1);
										a.frameStep = -1;
									}
									if (a.frameIndex <= 0) {
										a.frameIndex = 0;
										a.frameStep = 1;
									}
								} else {
									// wrap around to the first frame
									if (a.frameIndex >= data[2]) {
										a.frameIndex = 0;
									}
									a.frameStep = 1;
								}
							}
						} else if (data == null && t.mode != 0) {
							if (++a.frameTimer >= a.frameDelay) {
								a.frameTimer = 0;
								a.frameIndex += a.frameStep;
								a.frameIndex %= 127;
							}
						}
					}
				}
			}
		} catch (Exception e) {
			GameUtil.log("S_Main err:" + e);
		}
    }

    public final void paint(Graphics g) {
		try {
			int x, y, w, h, h_, w_, i, j, c, d, k, f;
			// The other buffer, which holds the previous frame.
			int next = (bufferIndex + 1) % bufferGraphics.length;
			Graphics g_ = bufferGraphics[bufferIndex];
			g_.setClip(0, 0, 240, 320);
			//clear viewport
			g_.setColor(0, 0, 0);
			g_.fillRect(0, 0, 240, 320);

			SpriteSheet tileset;
			if ((tileset = GameData.getSprite(tilesetName)) != null) {

				// Example: 20 tiles wide at offsetX -40 gives firstCol 2 and endCol 20 - (288 -
				// 240) / 16 + 1 = 18, covering screen x -8 to 248.
				firstCol = (0 - offsetX) / 16;
				if (firstCol < 0) firstCol = 0;
				endCol = widthTiles - ((widthTiles - firstCol << 4) - 240) / 16 + 1;
				if (endCol > widthTiles) endCol = widthTiles;

				firstRow = (0 - offsetY) / 16;
				if (firstRow < 0) firstRow = 0;
				endRow = heightTiles - ((heightTiles - firstRow << 4) - 320) / 16 + 1;
				if (endRow > heightTiles) endRow = heightTiles;

				// A shift over 16 pixels on either axis falls back to a full redraw; smaller
				// shifts reuse the last frame.
				if (Math.abs(prevOffsetX - offsetX) > 16 ||
						Math.abs(prevOffsetY - offsetY) > 16) {
					redrawAll = true;
				}
				if (redrawAll) {
					drawTileLayer(g_, tileset, tiles, 0);
					redrawAll = false;
				} else {
					x = offsetX - prevOffsetX;
					y = offsetY - prevOffsetY;
					// Anchor 20 is TOP | LEFT; the old frame lands shifted by the camera's
					// movement.
					g_.drawImage(buffers[next], x, y, 20);
					// shifted left: refill the right columns
					if (x < 0) {
						// Two lines are refilled because a shift of up to 16 pixels can expose
						// parts of two tiles at that edge.
						drawLines(g_, tileset, false,
								firstRow, endRow,
								endCol - 1);
						drawLines(g_, tileset, false,
								firstRow, endRow,
								endCol - 2);
					}
					// shifted right: refill the left columns
					if (x > 0) {
						drawLines(g_, tileset, false,
								firstRow, endRow,
								firstCol);
						drawLines(g_, tileset, false,
								firstRow, endRow,
								firstCol + 1);
					}
					// shifted up: refill the bottom rows
					if (y < 0) {
						drawLines(g_, tileset, true,
								firstCol, endCol,
								endRow - 1);
						drawLines(g_, tileset, true,
								firstCol, endCol,
								endRow - 2);
					}
					// shifted down: refill the top rows
					if (y > 0) {
						drawLines(g_, tileset, true,
								firstCol, endCol,
								firstRow);
						drawLines(g_, tileset, true,
								firstCol, endCol,
								firstRow + 1);
					}
				}

				// The current buffer now matches this offset for the next frame's shift.
				prevOffsetX = offsetX;
				prevOffsetY = offsetY;
			}
			g.drawImage(buffers[bufferIndex], 0, 0, 20);
			if (tileset != null) {
				int v;
				//draw animated tiles
				x = y = 0;
				d = 0;
				x = offsetX + (firstCol << 4);
				d = offsetY + (firstRow << 4);
				for (i = firstRow; i < endRow; i++) {
					y = x;
					j = i * widthTiles;
					for (c = firstCol; c < endCol; c++) {
						if ((v = tiles[j + c]) < 0) {
							if (animatedTiles != null) {
								tileset.drawFrame(g, animatedTiles[-v], y, d);
							}
						}
						y += 16;
					}
					d += 16;
				}
			}
			//sort sprite list by depth
			// Builds the list of on-screen actors ordered by y, so lower actors are drawn later
			// and appear in front; equal y keeps the insertion order.
			visibleActors.removeAllElements();
			for (i = 0; i < actors.size(); i++) {
				Actor a;
				w = (a = (Actor)actors.elementAt(i)).width;
				h = a.height;
				x = offsetX + a.x;
				y = offsetY + a.y;
				// Only actors whose rectangle overlaps the 240x320 screen are kept.
				if (x > -w && x < 240 && y > -h && y < 320) {
					for (c = 0; c < visibleActors.size(); c++) {
						if (((Actor) visibleActors.elementAt(c)).y > a.y) break;
					}
					visibleActors.insertElementAt(a, c);
				}
			}
			//draw actors
			ShapeTable t;
			short[] data;
			w = k = 0;
			Actor a = null;
			int count = visibleActors.size();
			for (i = 0; i < count; i++) {
				data = null;
				a = (Actor) visibleActors.elementAt(i);
				x = offsetX;
				y = offsetY;
				if (a.visible && a.shape != null) {
					t = a.shape;
					w = x + a.x;
					h = y + a.y;
					x = w;
					y = h;
					d = 0;
					SpriteSheet s = GameData.getSprite(a.spriteName);
					// Aligns the sprite's bottom with its tile's bottom: height 24 gives k = -8,
					// so it is drawn 8 pixels higher.
					k = 16 - a.height;
					// Frame-strip shapes: mode 1 loops over the sheet's frames, any other mode
					// stops on the last frame and sets ended; with 8 frames, index 9 shows frame 1
					// in mode 1, otherwise frame 7.
					if (t.mode != 0) {
						f = a.frameIndex;
						if (t.mode == 1) {
							f %= s.cols * s.rows;
						} else {
							if (f >= s.cols * s.rows) {
								a.ended = true;
								a.frameIndex = (byte) (f = s.cols * s.rows - 1);
							}
						}
						s.drawFrame(g, f, x, y + k);
					} else {
						// Table shapes: data[3] is the first frame, and data[5] and data[6] are
						// the drawing offsets.
						if ((data = (short[]) t.table.get(a.shapeKey)) != null) {
							if (s != null) {
								if (t.key == "1*1*1")
									f = a.frameDelay - 1;
								else
									f = data[3] + a.frameIndex;
								s.drawFrame(g, f, x + data[5],
										y + data[6] + k);
							}
						}
					}
				}
			}
			//draw front tiles
			if (tileset != null && overlayTiles != null) {
				// Drawn after the actors so the overlay covers them.
				drawTileLayer(g, tileset, overlayTiles, 1);
			}
			//draw status icons
			int iy = 0;
			// Each icon is centred over the 16-pixel tile and sits just above the sprite's top
			// edge; an 8-pixel icon is inset by (16 - 8) / 2 = 4.
			if (GameUtil.statusIcons != null) {
				h_ = GameUtil.statusIcons.getFrameHeight();
				w_ = GameUtil.statusIcons.getFrameWidth();
				g_ = g;
				int cnt = visibleActors.size();
				for (i = 0; i < cnt; i++) {
					a = (Actor)visibleActors.elementAt(i);
					if ((x = a.iconFrame) != -1 && GameUtil.statusIcons != null && a.iconTimer <= 0) {
						GameUtil.statusIcons.drawFrame(g_, x,
								offsetX + a.x + (16 - w_) / 2,
								offsetY + a.y + (16 - a.height) - h_);
					}
				}
			}
			g.setClip(0, 0, 240, 320);
			if (letterboxed) {
				g.setColor(0);
				g.fillRect(0, 0, 240, 64);
				g.fillRect(0, 256, 240, 64);
			}
			if (tinted) {
				g_ = g;
				g_.setColor(GameUtil.tintColor[0], GameUtil.tintColor[1], GameUtil.tintColor[2]);
				DrawUtil.fillRectAlpha(g_, 0, 0, 240, 320, GameUtil.tintLevel);
			}
			//black out everything outside the square around the player
			if (spotlight) {
				int edgeY, edgeX, edgeX2, edgeY2;
				g_ = g;
				g_.setClip(0, 0, 240, 320);
				g_.setColor(0);
				edgeY = player.y + offsetY - 16 * spotRadius;
				g_.fillRect(0, 0, 240, edgeY);
				edgeX = player.x + offsetX - 16 * spotRadius;
				g_.fillRect(0, edgeY, edgeX, 320);
				// Corner pieces from spotSheet go in the four corners of the square, each drawn
				// with its own DrawUtil transform value.
				DrawUtil.drawImage(g_, spotSheet.image,
						edgeX, edgeY, 0);
				edgeX2 = player.x + offsetX + 16 + 16 * spotRadius;
				g_.fillRect(edgeX2, edgeY, 240 - edgeX2, 320);
				DrawUtil.drawImage(g_, spotSheet.image,
						edgeX2 - spotSheet.getFrameWidth(), edgeY, 2);
				edgeY2 = player.y + offsetY + 16 + 16 * spotRadius;
				g_.fillRect(0, edgeY2, 240, 320 - edgeY2);
				DrawUtil.drawImage(g_, spotSheet.image,
						edgeX2 - spotSheet.getFrameWidth(), edgeY2 - spotSheet.getFrameHeight(), 3);
				DrawUtil.drawImage(g_, spotSheet.image,
						edgeX, edgeY2 - spotSheet.getFrameHeight(), 1);
			}
			// Swaps buffers, so the frame just drawn becomes the shift source; an exception above
			// skips the swap.
			bufferIndex = next;
		} catch (Exception e) { }
    }

    /**
     * Returns true only when the model's previous state is 1 or 2.
     */
    public final boolean paintOverlay(Graphics g) {
        if (owner.gameModel.previousState != 1
                && owner.gameModel.previousState != 2) return false;
        return true;
    }

    /**
     * Draws one list row only for effect type 20 in modes 2, -1, 4 and 5; otherwise it returns
     * false without drawing.
     */
    public final boolean drawItem(Graphics g, int index, Object item,
            int offX, int offY) {
        int status = owner.gameModel.effects.getMode();
        
        // only for effect kind 20 in modes 2, -1, 4 and 5
        if (owner.gameModel.effects.getType() != 20
                || (status != 2
                && status != -1
                && status != 4
                && status != 5)) {
            return false;
        }

        int number = 0;
        String text = null;
        int[] dim = new int[]{ 0, 0, 0 };
        ScrollList dlg = (ScrollList)owner.gameModel.effects.getData();
        g.setClip(0, 0, 240, 320);
        // Evaluates to 3, the vertical nudge for the number.
        int tm = Math.abs(7) / 2;
        if (item instanceof Item) {
            text = ((Item)item).name;
            number = ((Item)item).count;
            // The icon's dim[2] narrows the space the name is centred in; String rows keep 0.
            dim = GameUtil.drawItemIcon(g, offX, offY, (Item)item);
            if (owner.gameModel.effects.getMode() == 5) {
                number = ((Item)item).cost;
            }
        } else if (item instanceof String) {
            text = (String)item;
            number = 1;
        }
        g.setColor(GameUtil.colorText);
        Widget.drawString(g, text,
                offX + (180 - (dlg.getScrollbarWidth() + 21 - dim[2])
                - Widget.stringWidth(text)) / 2,
                offY, 20);

        // Mode 5 shows the item's cost beside a hudSheet icon, placed 12 pixels left of the count
        // column used in other modes.
        if (owner.gameModel.effects.getMode() == 5) {
            int offy = Math.abs(6) / 2;
            hudSheet.drawFrame(g, 0, offX + (180 - dlg.getScrollbarWidth() - hudSheet.getFrameWidth() - 1), offY + offy);
            GameUtil.drawNumber(g, "system_11", offX + (180 - dlg.getScrollbarWidth() - 12),
                    offY + tm, number, false, false);
        } else {
            GameUtil.drawNumber(g, "system_11", offX + (180 - dlg.getScrollbarWidth()), offY + tm,
                    number, true, false);
        }
        return true;
    }

    public final boolean drawList(Graphics g, Vector optList) {
        return false;
    }

    public final boolean drawText(Graphics g, String line) {
        return false;
    }

    /**
     * With no animation table, negative bytes become tiles 128 to 255: -3 gives 253; with a table
     * they stay negative as animation references.
     */
    public final int normalizeTile(int v) {
		if (v >= 0) return v;
		if (animatedTiles != null) return v;
		if(v + 256 < 256) v += 256;
		return v;
	}
}
