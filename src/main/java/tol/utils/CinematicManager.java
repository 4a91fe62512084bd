/*
 * Draws cutscenes into an off-screen 320x200 surface and copies each finished frame to the
 * display. Callers build a scene first. They pick a background: a flat RGB colour, a surface or
 * image file, or a 16x10 cell window of a zone loaded from XML. They then add static and moving
 * actors, texts, delayed actors and lightning bolts, and call one of the render methods.
 * renderAnimation loops at about 30 ms per frame until the repeat count is spent and nothing is
 * moving, flashing or waiting. The renderOnce variants draw a single frame. All scene state lives
 * in the one shared instance returned by getHandle and stays until it is cleared or replaced.
 */
package tol.utils;

import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.HashMap;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import sdljava.SDLException;
import sdljava.image.SDLImage;
import sdljava.video.SDLSurface;
import sdljava.video.SDLVideo;

public class CinematicManager {

	/**
	 * Single shared instance, created by the first getHandle call.
	 */
	static private CinematicManager handle = null;

	/**
	 * Values for the backgroundType argument of the render methods; any other value leaves the
	 * frame black under the actors.
	 */
	public final static int COLOR_BACKGROUND = 1;
	public final static int SURFACE_BACKGROUND = 2;
	public final static int BLOCK_BACKGROUND = 3;

	public final static int BLACKMASK_SEQUENCE = 1;

	/**
	 * Each frame is composed in framebuffer, then blitted to videoSurface and flipped, so only
	 * finished frames reach the display.
	 */
	SDLSurface background = null;
	SDLSurface videoSurface = null;
	SDLSurface framebuffer = null;

	/**
	 * Indexed [row][column], that is zone[y][x]; filled by loadLevel or setZone.
	 */
	TarmakZoneCell[][] zone;
	/**
	 * Sizes come from the zone file, but drawBlocksAndGround always draws a fixed 16x10 window.
	 */
	int zoneWidth = 16, zoneHeight = 10;
	ArrayList staticActors = new ArrayList();
	ArrayList movingActors = new ArrayList();
	/**
	 * Colour components used by COLOR_BACKGROUND.
	 */
	int r, g, b;
	/**
	 * Top-left cell of the zone window drawn for BLOCK_BACKGROUND.
	 */
	int blockStartX, blockStartY;
	/**
	 * Actors held back until their counter fires, then moved into movingActors by renderAnimation.
	 */
	ArrayList timedAnims = new ArrayList();
	ArrayList texts = new ArrayList();
	/**
	 * Scratch reference reused by addLightning and showLightnings; the live bolts are kept in
	 * lightnings.
	 */
	Lightning lightning;

	/**
	 * The actor joins the scene only after renderAnimation has stepped its Counter until next()
	 * returns true; no other method checks this list.
	 */
	public void addTimedAnim(int timer, CinematicMovingObject obj) {
		timedAnims.add(new TimedAnim(timer, obj));
	}
	
	/**
	 * renderAnimation draws this text every frame until clearActors; the renderOnce methods do not
	 * draw this list.
	 */
	public void addText(String text, int x, int y, int r, int g, int b){
		texts.add(new CinematicText(text, x, y, r, g, b));
	}
	
	/**
	 * Same as above, but with one packed colour and an alignment value passed on to TextGenerator.
	 */
	public void addText(String text, int x, int y, int color, int align){
		texts.add(new CinematicText(text, x, y, color, align));
	}
	
	public int getBlockStartX() {
		return blockStartX;
	}

	public void setBlockStartX(int blockStartX) {
		this.blockStartX = blockStartX;
	}

	public int getBlockStartY() {
		return blockStartY;
	}

	public void setBlockStartY(int blockStartY) {
		this.blockStartY = blockStartY;
	}

	/**
	 * Private, so the instance comes only from getHandle. Both surfaces are 320x200 at 32 bits,
	 * which matches 16x10 cells of 20 pixels. If creation throws, the exception is dropped and the
	 * surface fields stay null.
	 */
	private CinematicManager(SDLSurface videoSurface) {
		super();
		try {
			this.videoSurface = videoSurface;
			framebuffer = SDLVideo.createRGBSurface(SDLVideo.SDL_HWSURFACE,
					320, 200, 32, 0, 0, 0, 0);
			background = SDLVideo.createRGBSurface(SDLVideo.SDL_HWSURFACE, 320,
					200, 32, 0, 0, 0, 0);
		} catch (Exception e) {

		}
	}

	/**
	 * Later calls return the existing instance and ignore their argument, so the first caller
	 * fixes the display surface. The method is not synchronized.
	 */
	static public CinematicManager getHandle(SDLSurface videoSurface) {

		if (handle == null) {
			handle = new CinematicManager(videoSurface);
		}

		return handle;
	}

	public void setBackground(SDLSurface background) {
		this.background = background;
	}

	/**
	 * If loading fails, the previous background stays in place.
	 */
	public void setBackground(String backgroundFileName) {
		try {
			background = SDLImage.load(backgroundFileName);
		} catch (Exception e) {

		}
	}

	public void setZone(TarmakZoneCell[][] zone) {
		this.zone = zone;
	}

	/**
	 * Reads zones/<zoneName> and replaces zone, zoneWidth and zoneHeight.
	 */
	public void setZone(String zoneName) {
		loadLevel(zoneName);
	}

	public void setRGB(int r, int g, int b) {
		this.r = r;
		this.g = g;
		this.b = b;
	}

	/**
	 * Expects a root element named zone (any case) with width and height attributes. Its column
	 * elements hold zonecell children that run top to bottom, and the k-th column fills
	 * zone[*][k]. Example: width=2 height=3 gives a 3x2 array, and the second cell of the first
	 * column lands in zone[1][0]. Errors are printed, and anything already assigned stays as it
	 * is.
	 */
	private void loadLevel(String fileName) {

		// Passed to every cell's updateWithNode, so all cells of this load share the same map; it
		// is dropped when loading ends.
		HashMap actionObjectsMap = new HashMap();
		FileInputStream fis = null;

		try {
			System.out
					.println("Opening external level for cinematic " + fileName);
			fis = new FileInputStream("zones/" + fileName);

			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			// Zone files need no external entities or DTDs
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			Document doc = factory.newDocumentBuilder().parse(fis);

			// These are children of the document itself, so only the root element can match.
			NodeList rootChilds = doc.getChildNodes();
			Node n;

			for (int i = 0; i < rootChilds.getLength(); i += 1) {
				n = rootChilds.item(i);
				if (n.getNodeName().equalsIgnoreCase("zone")) {
					zoneWidth = Integer.parseInt(n.getAttributes().getNamedItem(
							"width").getNodeValue());
					zoneHeight = Integer.parseInt(n.getAttributes().getNamedItem(
							"height").getNodeValue());

					System.out.println("Loading local, width=" + zoneWidth
							+ " height=" + zoneHeight);

					int widthCounter = 0;
					int heightCounter = 0;

					// Allocated before any column is read; cells the file does not supply stay
					// null.
					zone = new TarmakZoneCell[zoneHeight][zoneWidth];

					Node cCol;

					widthCounter = 0;
					NodeList elementChilds = n.getChildNodes();
					for (int k = 0; k < elementChilds.getLength(); k += 1) {
						cCol = elementChilds.item(k);
						if (cCol.getNodeName().equals("column")) {
							// The row index restarts for every column.
							heightCounter = 0;

							NodeList colChilds = cCol.getChildNodes();

							for (int j = 0; j < colChilds.getLength(); j += 1) {
								Node n2 = colChilds.item(j);
								if (n2.getNodeName().equals("zonecell")) {
									TarmakZoneCell cell = new TarmakZoneCell();
									cell.updateWithNode(n2, actionObjectsMap);
									zone[heightCounter][widthCounter] = cell;
									heightCounter += 1;
								}
							}

							// Counted only for column elements, so whitespace text nodes between
							// columns do not shift the index.
							widthCounter += 1;
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (fis != null) {
				// A failure while closing is ignored.
				try {fis.close();} catch (Exception e) {}
			}
		}

	}

	public void drawBackgroundFromZone(int x, int y, boolean showNPC) {
		drawBlocksAndGround(x, y, showNPC);
	}

	/**
	 * Draws the 16x10 window of cells starting at column currentZonePos and row
	 * currentVerticalZonePos. Window cell (ii, jj) goes to pixel (ii*20, jj*20). Ground is drawn
	 * before blocks, so blocks cover it. The zone must reach at least 16 columns and 10 rows past
	 * the start. An out-of-range index or null cell ends drawing for this frame, the exception is
	 * dropped, and nextAnim is skipped.
	 */
	private void drawBlocksAndGround(int currentZonePos,
			int currentVerticalZonePos, boolean showNPC) {
		try {
			for (int ii = 0; ii < 16; ii += 1) {
				for (int jj = 0; jj < 10; jj += 1) {
					// A ground sprite is drawn only for ids of 0 or more.
					if (zone[jj + currentVerticalZonePos][ii + currentZonePos]
							.getId() > -1) {
						if (zone[jj + currentVerticalZonePos][ii
								+ currentZonePos].getRollingCarpetDirection() > 0) {
							ZoneSprites
									.getHandle()
									.drawRollingCarpet(
											this.framebuffer,
											zone[jj + currentVerticalZonePos][ii
													+ currentZonePos].getId(),
											ii * 20,
											jj * 20,
											zone[jj + currentVerticalZonePos][ii
													+ currentZonePos]
													.getRollingCarpetDirection(),
											zone[jj + currentVerticalZonePos][ii
													+ currentZonePos]
													.getRollingCarpetSpeed(),
											zone[jj + currentVerticalZonePos][ii
													+ currentZonePos]
													.getRollingCarpetCounter());
							// Disabled carpets are still drawn, but their offset stops advancing.
							if (!zone[jj + currentVerticalZonePos][ii
									+ currentZonePos].isDisabled()) {
								zone[jj + currentVerticalZonePos][ii
										+ currentZonePos]
										.setRollingCarpetCounter(zone[jj
												+ currentVerticalZonePos][ii
												+ currentZonePos]
												.getRollingCarpetCounter()
												+ zone[jj
														+ currentVerticalZonePos][ii
														+ currentZonePos]
														.getRollingCarpetSpeed());
								// Wraps the offset by one 20-pixel cell; for example, counter 18
								// with speed 4 becomes 22 and is stored as 2.
								if (zone[jj + currentVerticalZonePos][ii
										+ currentZonePos]
										.getRollingCarpetCounter() >= 20) {
									zone[jj + currentVerticalZonePos][ii
											+ currentZonePos]
											.setRollingCarpetCounter(zone[jj
													+ currentVerticalZonePos][ii
													+ currentZonePos]
													.getRollingCarpetCounter() - 20);
								}
							}
						} else {
							ZoneSprites.getHandle().draw(
									this.framebuffer,
									zone[jj + currentVerticalZonePos][ii
											+ currentZonePos].getId(), 1,
									ii * 20, jj * 20);
						}
					}

					// A block is drawn only if the cell is a BLOCK, is marked as shown, and either
					// NPCs are requested or the cell's npc id is 0.
					if (zone[jj + currentVerticalZonePos][ii + currentZonePos]
							.getType() == TarmakZoneCell.BLOCK
							&& zone[jj + currentVerticalZonePos][ii
									+ currentZonePos].isBlockShow()
							&& (showNPC || zone[jj + currentVerticalZonePos][ii
									+ currentZonePos].getNpcId() == 0)) {

						ZoneSprites.getHandle().draw(
								this.framebuffer,
								zone[jj + currentVerticalZonePos][ii
										+ currentZonePos].getBlockId(), 2,
								ii * 20, jj * 20);
					}
				}
			}

			// Advances ZoneSprites' animation once per drawn window, after all cells.
			ZoneSprites.getHandle().nextAnim();
		} catch (Exception e) {

		}
	}

	public void addStaticActor(CinematicStaticObject cso) {
		staticActors.add(cso);
	}

	public void addMovingActor(CinematicMovingObject cmo) {
		movingActors.add(cmo);
	}

	/**
	 * Lightnings, background, zone and colour are kept.
	 */
	public void clearActors() {
		staticActors.clear();
		movingActors.clear();
		texts.clear();
		timedAnims.clear();
	}

	/**
	 * Removes only the first actor with this id.
	 */
	public void removeMovingActor(int id) {
		CinematicMovingObject cmo = getMovingActor(id);
		if (cmo != null) {
			movingActors.remove(cmo);
		}
	}

	/**
	 * A direction of -1 keeps the actor's current facing; the pixel offsets inside the cell are
	 * left unchanged.
	 */
	public void updateMovingActor(int id, int x, int y, int destX, int destY,
			int direction) {
		CinematicMovingObject cmo = getMovingActor(id);
		if (cmo != null) {
			cmo.setX(x);
			cmo.setY(y);
			cmo.setDestX(destX);
			cmo.setDestY(destY);
			if (direction != -1) {
				cmo.setDirection(direction);
			}
		}
	}

	/**
	 * Linear search that returns the first actor with this id, or null if none matches.
	 */
	public CinematicMovingObject getMovingActor(int id) {

		for (int i = 0; i < movingActors.size(); i += 1) {
			CinematicMovingObject cmo = (CinematicMovingObject) movingActors
					.get(i);
			if (cmo.getId() == id) {
				return cmo;
			}
		}

		return null;
	}

	/**
	 * Overloads Object.wait by argument type and sleeps the calling thread; an interrupt ends the
	 * pause early and is dropped.
	 */
	public void wait(int miliseconds) {
		try {
			Thread.sleep(miliseconds);
		} catch (InterruptedException e) {

		}
	}

	/**
	 * With repeat 0 it draws one frame, or more while anything is still active.
	 */
	public void renderAnimation(int backgroundType, boolean showNPC) {
		renderAnimation(backgroundType, showNPC, 0);
	}

	/**
	 * Each pass draws, in order, the background, static actors, moving actors, queued texts,
	 * special effects, lightnings and TextGenerator's queue. It then shows the frame and sleeps 30
	 * ms. The loop ends after a pass where repeat is spent and nothing is active: no actor moving,
	 * SpecialEffectManager.draw false, no lightning left, no timed anim pending. Example: repeat 3
	 * with nothing active draws exactly 3 frames, and repeat 0 draws 1. Any exception ends the
	 * loop without notice.
	 */
	public void renderAnimation(int backgroundType, boolean showNPC, int repeat) {

		boolean continueAnim = true;
		int repeatTimer = 0;

		try {

			while (continueAnim) {

				// Once repeatTimer reaches repeat, the pass starts as the last one; the checks
				// below can set continueAnim back to true.
				if (repeat > 0) {
					repeatTimer += 1;
					if (repeatTimer >= repeat) {
						continueAnim = false;
					}
				} else {
					continueAnim = false;
				}

				// Clears to black first; with no matching background type the frame stays black.
				framebuffer.fillRect(0);

				if (backgroundType == COLOR_BACKGROUND) {
					// Packs the colour as 0xRRGGBB; for example, r=255, g=128, b=0 gives 0xFF8000.
					framebuffer.fillRect(r << 16 | g << 8 | b);
				}

				if (backgroundType == SURFACE_BACKGROUND) {
					background.blitSurface(framebuffer);
				}

				if (backgroundType == BLOCK_BACKGROUND) {
					drawBackgroundFromZone(blockStartX, blockStartY, showNPC);
				}

				for (int i = 0; i < staticActors.size(); i += 1) {
					((CinematicStaticObject) staticActors.get(i))
							.draw(framebuffer);
				}

				// Each actor is drawn at its current position before animate moves it, so the
				// frame shows the step before the move.
				for (int i = 0; i < movingActors.size(); i += 1) {
					((CinematicMovingObject) movingActors.get(i))
							.draw(framebuffer);

					if (((CinematicMovingObject) movingActors.get(i))
							.isMoving()) {
						continueAnim = true;
						((CinematicMovingObject) movingActors.get(i))
								.animate();
					}
				}
				
				for (int i=0; i<texts.size(); i+=1){
					CinematicText ct = (CinematicText)texts.get(i);
					TextGenerator.getHandle().drawText(framebuffer, ct.getText(), ct.getX(), ct.getY(), ct.getColor(), false, ct.getAlign());
				}
				
				if (SpecialEffectManager.getHandle().draw(framebuffer)) {
					continueAnim = true;
				}
				if (showLightnings()) {
					continueAnim = true;
				}

				TextGenerator.getHandle().render(framebuffer);

				framebuffer.blitSurface(videoSurface);
				videoSurface.flip();
				wait(30);

				// Pending delayed actors keep the loop running until all of them have been
				// released.
				if (timedAnims.size() > 0) {
					continueAnim = true;
				}

				// An actor whose counter fires joins movingActors and is drawn from the next pass
				// on. i steps back after the removal so the element that shifts into slot i is not
				// skipped.
				for (int i = 0; i < timedAnims.size(); i += 1) {
					TimedAnim anm = (TimedAnim) timedAnims.get(i);
					if (anm.getCounter().next()) {
						movingActors.add(anm.getMovingObject());
						timedAnims.remove(anm);
						i -= 1;
					}
				}
			}
		} catch (Exception e) {

		}

	}

	public SDLSurface getFramebuffer() {
		return framebuffer;
	}

	public void setFramebuffer(SDLSurface framebuffer) {
		this.framebuffer = framebuffer;
	}

	/**
	 * Draws one frame with the background, static and moving actors and TextGenerator's queue. It
	 * does not animate actors, draw the texts list, special effects or lightnings, and does not
	 * sleep.
	 */
	public void renderOnce(int backgroundType, boolean showNPC) {

		try {

			framebuffer.fillRect(0);

			if (backgroundType == COLOR_BACKGROUND) {
				framebuffer.fillRect(r << 16 | g << 8 | b);
			}

			if (backgroundType == SURFACE_BACKGROUND) {
				background.blitSurface(framebuffer);
			}

			if (backgroundType == BLOCK_BACKGROUND) {
				drawBackgroundFromZone(blockStartX, blockStartY, showNPC);
			}

			for (int i = 0; i < staticActors.size(); i += 1) {
				((CinematicStaticObject) staticActors.get(i)).draw(framebuffer);
			}

			for (int i = 0; i < movingActors.size(); i += 1) {
				((CinematicMovingObject) movingActors.get(i)).draw(framebuffer);
			}

			TextGenerator.getHandle().render(framebuffer);

			framebuffer.blitSurface(videoSurface);
			videoSurface.flip();

		} catch (Exception e) {

		}
	}

	/**
	 * Like renderOnce, but it advances each moving actor's sprite animation counter after drawing
	 * it, so sprites change frames without moving.
	 */
	public void renderOnceAnimated(int backgroundType, boolean showNPC) {

		try {

			framebuffer.fillRect(0);

			if (backgroundType == COLOR_BACKGROUND) {
				framebuffer.fillRect(r << 16 | g << 8 | b);
			}

			if (backgroundType == SURFACE_BACKGROUND) {
				background.blitSurface(framebuffer);
			}

			if (backgroundType == BLOCK_BACKGROUND) {
				drawBackgroundFromZone(blockStartX, blockStartY, showNPC);
			}

			for (int i = 0; i < staticActors.size(); i += 1) {
				((CinematicStaticObject) staticActors.get(i)).draw(framebuffer);
			}

			for (int i = 0; i < movingActors.size(); i += 1) {
				((CinematicMovingObject) movingActors.get(i)).draw(framebuffer);
				((CinematicMovingObject) movingActors.get(i)).getType()
				.getAnimCounter().next();
			}

			TextGenerator.getHandle().render(framebuffer);

			framebuffer.blitSurface(videoSurface);
			videoSurface.flip();

		} catch (Exception e) {

		}
	}

	/**
	 * Copies the current framebuffer into the background surface, so later SURFACE_BACKGROUND
	 * frames start from this picture; it writes into whichever surface background refers to.
	 */
	public void setCurrentImageAsBackground() {
		try {
			framebuffer.blitSurface(background);
		} catch (Exception e) {

		}

	}

	/**
	 * Queues the text for time, draws a single frame, then blocks for wait milliseconds.
	 */
	public void renderOnceWithText(int backgroundType, boolean showNPC,
			String text, int x, int y, int color, int time,
			boolean border, boolean talk, int wait) {
		TextGenerator.getHandle().add(text, x, y, time, color, border, talk);
		renderOnce(backgroundType, showNPC);
		wait(wait);
	}

	/**
	 * Queues the text with wait as its duration, then draws wait + 1 animated frames 30 ms apart;
	 * for example, wait 10 draws 11 frames over about 300 ms.
	 */
	public void renderTextAnimated(int backgroundType, boolean showNPC,
			String text, int x, int y, int color, int time,
			boolean border, boolean talk, int wait) {
		TextGenerator.getHandle().add(text, x, y, wait, color, border, talk);
		renderOnceAnimated(backgroundType, showNPC);
		for (int i = 0; i < wait; i += 1) {
			wait(30);
			renderOnceAnimated(backgroundType, showNPC);
		}
	}

	ArrayList lightnings = new ArrayList();

	/**
	 * Draws every live bolt, then drops those whose isShow() is false after drawing; it returns
	 * true while any remain, which keeps renderAnimation looping.
	 */
	private boolean showLightnings() throws SDLException {
		for (int i = 0; i < lightnings.size(); i += 1) {
			lightning = (Lightning) lightnings.get(i);
			lightning.draw(framebuffer, -1, -1);
			if (!lightning.isShow()) {
				lightnings.remove(lightning);
				// Steps back so the bolt that shifted into slot i is still drawn.
				i -= 1;
			}
		}

		if (lightnings.size() > 0) {
			return true;
		}
		return false;
	}

	/**
	 * Arguments are cell coordinates, turned into pixels by multiplying by 20; for example, cell
	 * (3, 2) starts at pixel (60, 40).
	 */
	public void addLightning(int x, int y, int destX, int destY) {
		lightning = new Lightning(x * 20, y * 20, destX * 20, destY * 20);
		lightnings.add(lightning);
	}

	/**
	 * Pairs a delayed actor with the Counter that decides when it is released.
	 */
	class TimedAnim {

		Counter count = null;
		CinematicMovingObject obj = null;

		public TimedAnim(int timer, CinematicMovingObject obj) {
			this.obj = obj;
			count = new Counter(timer);
		}

		public Counter getCounter() {
			return count;
		}

		public CinematicMovingObject getMovingObject() {
			return obj;
		}
	}

}
