/*
 * A singleton minigame in which the player steps a hand sprite up the screen toward a target while
 * avoiding a 5×4 grid of obstacle cells, and is penalised for pressing keys while the target is
 * drawn facing forward. The host calls start() first, which loads images and resets every counter;
 * after that it calls handleKey and paint, and paint advances the shared timers (countdown, tick,
 * timer) once per frame. Which drawing path runs depends on state: intro and prompt panels, play
 * with updateHit, or the result panel, where drawProgress lowers stamina. A confirm key in a
 * result state calls stop(), which frees the images and hands control to CakeShopScreen.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 接近目标的小游戏：避开障碍物，目标回头时不能移动
 */
public class StoryScreen {
	/**
	 * Created lazily by getInstance and then reused, so every field keeps its value from one
	 * start() to the next unless start() resets it.
	 */
	private static StoryScreen instance = null;
	// 背景图索引
	final int iBG = 0;
	// 圆圈
	final int iCir = 1;
	// UI空心圆圈
	final int iMyCir = 2;
	/**
	 * These indices follow the fill order in loadImages: 0–9 come from "/0.png" to "/9.png", 10–11
	 * from the heart images, 12–13 from the start images, 14–15 from "/10.png" and "/11.png", 16
	 * is stress and 17 is text3.
	 */
	final int iSpike = 5, iMoveF = 6, iMoveB = 7, iTarF = 8, iTarB = 9, iLive = 10, iLiveout = 11;
	final int iTxt = 17;//文本框17
	final int iStress = 16, iReady = 12, imReady = 13, imStart = 14, imEd = 15;

	/**
	 * Each layout has 5 rows of 4 columns. A 1 is an obstacle that is both drawn and blocking, and
	 * a 2 would blink and block only while blinkOn is set. advanceLayout picks layoutN for level
	 * N+1.
	 */
	final byte[][] layout0 = { { 0, 0, 1, 1 }, { 1, 1, 0, 0 }, { 0, 0, 1, 1 }, { 1, 1, 0, 0 }, { 0, 0, 0, 0 } };
	final byte[][] layout1 = { { 1, 1, 1, 0 }, { 0, 1, 1, 1 }, { 1, 1, 0, 1 }, { 0, 0, 1, 0 }, { 0, 0, 0, 0 } };
	final byte[][] layout2 = { { 0, 1, 1, 1 }, { 1, 0, 1, 1 }, { 0, 1, 1, 1 }, { 1, 0, 0, 0 }, { 0, 0, 0, 0 } };
	final byte[][] layout3 = { { 1, 1, 0, 1 }, { 1, 0, 1, 1 }, { 0, 1, 1, 1 }, { 0, 1, 1, 0 }, { 0, 0, 0, 0 } };
	final byte[][] layout4 = { { 0, 1, 1, 1 }, { 1, 1, 0, 1 }, { 0, 1, 0, 1 }, { 1, 0, 0, 0 }, { 0, 0, 0, 0 } };
	final byte[][] layout5 = { { 0, 1, 1, 1 }, { 1, 1, 0, 1 }, { 0, 1, 1, 1 }, { 1, 0, 0, 0 }, { 0, 0, 0, 0 } };
	final byte[][] layout6 = { { 0, 1, 1, 1 }, { 1, 1, 1, 0 }, { 0, 1, 0, 1 }, { 1, 0, 0, 0 }, { 0, 0, 0, 0 } };
	final byte[][] layout7 = { { 1, 1, 0, 1 }, { 0, 1, 1, 1 }, { 1, 1, 0, 1 }, { 1, 0, 1, 0 }, { 0, 0, 0, 0 } };
	final byte[][] layout8 = { { 0, 1, 0, 1 }, { 1, 0, 1, 0 }, { 0, 1, 0, 1 }, { 1, 0, 0, 0 }, { 0, 0, 0, 0 } };
	final byte[][] layout9 = { { 0, 1, 1, 0 }, { 1, 0, 0, 1 }, { 0, 1, 1, 0 }, { 1, 0, 0, 1 }, { 0, 0, 0, 0 } };

	/**
	 * Drawn in subState 0 at 20-pixel vertical steps, one string per line.
	 */
	final String[] introLines = { "规定时间内", "接近真贤，", "避开障碍物", "真贤回头时", "小心被看到", "" };
	/**
	 * The first two lines are shown on success (state 4) and the last two on failure (state 5).
	 */
	private String[] resultLines = { "-任务完成-", "减少100%压力", "-任务失败-", "减少50%压力" };
	final int baseIndex = 0, stepIndex = 1, headIndex = 4, rowCount = 5;
	final byte colCount = 5, variantCount = 5, idleLimit = 69;
	private Image[] images;// 全部图片
	private int[] originXs, originYs;
	private byte state;// 0准备 1游戏中 4成功 5失败
	private boolean blinkOn;// 启用闪烁状态
	private boolean flip;// 展示手的正面图像
	private boolean advance;// 进入下一关
	private byte[][] grid;// 位图
	private byte subState;// 0显示说明 1开始提示 2准备动画
	private byte level;// 当前所参照位图编号，第几关
	private byte timer;// 控制开始按钮计时
	/**
	 * In play, meter rises by 3 every 5 ticks. Once it reaches 100, the next danger window costs a
	 * life even if no key is pressed.
	 */
	private byte meter;// 控制坐标距离（五线谱）
	private byte lives;// 生命值剩余
	private int tick;// 滴答
	private String label;// 开始提示文字
	private boolean needUpdate;// 更新进度标记

	private byte threshold;// 压力下降的下限
	private byte maxLevel;// 闯关最大值
	private int targetX, targetY;
	private int handX, handY, gridX, gridY;
	private byte cellWidth, cellHeight, heroWidth, heroHeight;
	private GameState gameState;
	private GameScreen screen;
	private MusicPlayer player;
	private boolean inputPressed;
	private byte resetDelay;
	private int countdown;
	private byte marginX, marginY;

	private StoryScreen() {
		gameState = GameState.getInstance();
		screen = GameScreen.getInstance();
		player = MusicPlayer.getInstance();
		countdown = 0;

		marginX = 28;
		marginY = 18;

	}

	public static StoryScreen getInstance() {
		if (instance == null) {
			instance = new StoryScreen();

		}
		return instance;
	}

	public void start() {
		loadImages();
		screen.start();
		needUpdate = true;
		level = 1;
		meter = 0;
		lives = 3;
		subState = 0;
		timer = 0;
		tick = 0;
		blinkOn = true;
		flip = true;
		advance = false;

		// The 13 extra pixels become the vertical gap between grid rows.
		cellWidth = (byte) images[iCir].getWidth();
		cellHeight = (byte) (images[iCir].getHeight() + 13);
		heroWidth = (byte) images[iMoveF].getWidth();
		heroHeight = (byte) images[iMoveF].getHeight();
		//背景图片的偏移地址+图片偏移
		targetX = 176 / 2 - images[iTarF].getWidth() / 2;
		targetY = 10;
		// gridX and gridY already include the canvas origin, while handX and handY are relative to
		// it; checkOverlap adds originXs[0] and originYs[0] to the hand to compare the two.
		gridX = originXs[0] + cellWidth / 2 + marginX;
		gridY = originYs[0] + images[0].getHeight() + 20;
		handX = 176 / 2;
		handY = 160;
		// The stage sets how many levels must be cleared and how long the target stays back-facing
		// after a penalty; a smaller resetDelay means the next danger window comes sooner.
		if (gameState.getStage() < 4) {
			maxLevel = 2;
			resetDelay = 20;
		} else if (gameState.getStage() < 7) {
			maxLevel = 3;
			resetDelay = 18;
		} else {
			maxLevel = 4;
			resetDelay = 15;
		}
		// advance is false and level is 1 here, so advanceLayout replaces this fresh array with
		// layout0.
		grid = new byte[rowCount][4];
		advanceLayout();
		state = 0;
		inputPressed = false;
	}

	/**
	 * Frees the images, shuts the shared screen, switches the canvas to state 9 and enters the
	 * cake shop screen.
	 */
	public void stop() {
		releaseImages();
		screen.shutdown();
		CakeShopScreen shopScreen = CakeShopScreen.getInstance();
		MainGameCanvas.state = 9;
		shopScreen.enterScreen();
		if (gameState.getStep() == 3) {
			gameState.markDirty();
		}

	}

	/**
	 * While the panel is open, keys go to the shared screen. Otherwise each arrow key moves the
	 * hand 5 pixels within bounds, plays a sound, and undoes the step if it lands on an obstacle.
	 * The method returns true for every key.
	 */
	protected boolean handleKey(int key) {

		switch (key) {
		case 1:
			if (screen.panelOpen) {
				screen.handleKey(key);
			}
			break;

		case 2:
		case 13:
			if (screen.panelOpen) {
				screen.handleKey(key);
				return true;
			}
			// inputPressed is set even when the step is blocked or out of bounds, so any movement
			// key pressed during the danger window still costs a life.
			if (state == 1) {
				inputPressed = true;
				flip = !flip;

				// Row 30 is the upper limit of hand movement.
				if (handY - 5 > 30) {
					handY -= 5;
					player.play(8);
					if (checkOverlap()) {
						handY += 5;
					}
				}
			}
			break;

		case 6:
		case 12:

			if (screen.panelOpen) {
				screen.handleKey(key);
				return true;
			}
			if (state == 1) {
				inputPressed = true;
				flip = !flip;
				if (handX + 5 < 176 - heroWidth / 2 - marginX - 3) {
					handX += 5;
					player.play(8);
					if (checkOverlap()) {
						handX -= 5;
					}
				}
			}
			break;

		case 8:
		case 14:
			if (screen.panelOpen) {
				screen.handleKey(key);
				return true;
			}
			if (state == 1) {
				inputPressed = true;
				flip = !flip;
				if (handY + 5 < 176 - heroHeight / 2) {
					handY += 5;
					player.play(8);
					if (checkOverlap()) {
						handY -= 5;
					}

				}
			}

			break;

		case 4:
		case 11:
			if (screen.panelOpen) {
				screen.handleKey(key);
				return true;
			}
			if (state == 1) {

				inputPressed = true;
				flip = !flip;
				if (handX - 5 > heroWidth / 2 + marginX)
				{
					handX -= 5;
					player.play(8);
					if (checkOverlap()) {
						handX += 5;
					}
				}
			}
			break;
		// Key 16 goes to the shared screen whether or not the panel is open.
		case 16:
			screen.handleKey(key);
			break;

		case 5:
		case 15:
			if (screen.panelOpen) {
				screen.handleKey(key);
				return true;
			}

			// In a result state, confirm leaves the game and sets stamina to the threshold that
			// drawProgress computed.
			if ((state == 4) || (state == 5)) {
				stop();
				gameState.setStamina(threshold);
			} else if (subState != 2) {
				subState++;
				timer = 15;

			}
			break;

		}// end switch
		return true;
	}

	// 效果控制//

	protected void paint(Graphics g) {
		// countdown loops 50, 49, …, 0 and is then reloaded to 50, so one cycle is 51 frames.
		// Values 1 to 7 form the danger window that updateHit checks.
		if (countdown > 0) {
			countdown--;
		} else if (countdown == 0) {
			countdown = 50;
		}
		// tick wraps to 0 after 3000, which keeps the modulo checks in the drawing code cycling.
		if (tick < 3000) {
			tick++;
		} else {
			tick = 0;
		}
		if (timer > 0) {
			timer--;
		}
		// 面板打开时只绘制面板
		if (screen.panelOpen) {
			screen.paint(g);
			return;
		} else {
			switch (state) {
			case 0:
				drawBackground(g);

				drawTargets(g);
				drawStatus(g);
				break;

			case 1:
				drawBackground(g);
				updateHit(g);
				drawTargets(g);
				drawMeter(g);
				// Cleared after updateHit, so only key presses since the previous frame count
				// against the player.
				inputPressed = false;

				break;

			case 4:
			case 5:
				drawBackground(g);
				g.drawImage(images[iTarF], originXs[0] + targetX, originYs[0] + targetY, Graphics.TOP | Graphics.LEFT);
				drawTargets(g);
				drawProgress(g);

				break;
			}

		}

	}

	private void drawBackground(Graphics g) {
		g.setColor(0x00FF00);
		g.fillRect(originXs[0], originYs[0], 176, 176);
		g.drawImage(images[iBG], originXs[0], originYs[0], Graphics.TOP | Graphics.LEFT);
		for (int r = 0; r < rowCount; r++) {
			for (int c = 0; c < 4; c++) {
				if (grid[r][c] == 1)
					g.drawImage(images[iCir], gridX + (cellWidth * c), gridY + (cellHeight * r),
							Graphics.HCENTER | Graphics.VCENTER);
				else if (grid[r][c] == 2 && blinkOn)
					g.drawImage(images[iMyCir], gridX + (cellWidth * c), gridY + (cellHeight * r),
							Graphics.HCENTER | Graphics.VCENTER);
			}
		}
		// One heart for each remaining life, 10 pixels apart.
		for (int h = 0; h < lives; h++) {
			g.drawImage(images[iLive], originXs[12] + 10 + h * 10, originYs[12] + 10, Graphics.HCENTER | Graphics.VCENTER);
		}
		if (state == 0) {
			g.drawImage(images[iTarF], originXs[0] + targetX, originYs[0] + targetY,
					Graphics.TOP | Graphics.LEFT);
			g.drawImage(images[iMoveF], originXs[0] + handX, originYs[0] + handY, Graphics.HCENTER | Graphics.VCENTER);

		}
		// 五线谱
		g.setColor(0xffffff);
		g.fillRect(originXs[0] + 162, originYs[0] + 55, 3, 74);
		// The two heart images alternate on a 3-frame cycle at the top of the meter.
		if (tick % 3 == 0) {
			g.drawImage(images[iLive], originXs[0] + 159, originYs[0] + 51, Graphics.TOP | Graphics.LEFT);
		} else {
			g.drawImage(images[iLiveout], originXs[0] + 160, originYs[0] + 52, Graphics.TOP | Graphics.LEFT);

		}
		g.drawImage(images[iSpike], originXs[0] + 160, originYs[0] + 124, Graphics.TOP | Graphics.LEFT);

	}

	/**
	 * Draws the red meter line upward from y 122. Its top is 120 - 59*meter/100, so meter 50 gives
	 * 120 - 29 = 91. Once meter reaches 120 the line is no longer drawn.
	 */
	private void drawMeter(Graphics g) {

		if (tick % 5 == 0) {
			meter = (byte) (meter + 3);
		}
		if (meter < 120) {
			g.setColor(0xff0000);
			g.drawLine(originXs[0] + 163, originYs[0] + 122, originXs[0] + 163,
					originYs[0] + (byte) (120 - 59 * meter / 100));
		}
	}

	/**
	 * The hand shows its front or back image by flip, which each move key toggles. Grid markers
	 * are drawn 11 pixels above their cell centres.
	 */
	private void drawTargets(Graphics g) {

		if (flip) {
			g.drawImage(images[iMoveF], originXs[0] + handX, originYs[0] + handY, Graphics.HCENTER | Graphics.VCENTER);
		} else {
			g.drawImage(images[iMoveB], originXs[0] + handX, originYs[0] + handY, Graphics.HCENTER | Graphics.VCENTER);
		}

		for (int r = 0; r < rowCount; r++) {
			for (int c = 0; c < 4; c++) {
				if (grid[r][c] == 1) {
					g.drawImage(images[imStart], gridX + (cellWidth * c), gridY + (cellHeight * r) - 11,
							Graphics.HCENTER | Graphics.VCENTER);
				} else if (grid[r][c] == 2 && blinkOn) {
					g.drawImage(images[imEd], gridX + (cellWidth * c), gridY + (cellHeight * r) - 11,
							Graphics.HCENTER | Graphics.VCENTER);
				}
			}
		}
	}

	/**
	 * The hit box holds when handY is strictly between targetY and targetY+30 and handX is
	 * strictly between targetX-15 and targetX+20; the origin added on both sides cancels out.
	 * Reaching the target wins at maxLevel, and otherwise sends the game back to the prompt with
	 * advance set so the next layout loads.
	 */
	private void updateHit(Graphics g) {
		if (originYs[0] + handY > originYs[0] + targetY && originYs[0] + handY < originYs[0] + targetY + 30 &&

				originXs[0] + handX < originXs[0] + targetX + 20 && originXs[0] + handX > originXs[0] + targetX - 15

		) {
			if (level == maxLevel) {
				state = 4;
				player.play(13);
				return;
			}
			advance = true;
			meter = 0;
			subState = 1;
			state = 0;
			handX = 176 / 2;
			handY = 160;
			player.play(4);
			return;
		} else if (countdown < 8 && countdown > 0) {
			g.drawImage(images[iTarF], originXs[0] + targetX, originYs[0] + targetY, Graphics.TOP | Graphics.LEFT);
			if (inputPressed || meter >= 100) {
				lives--;
				player.reset();

				if (lives == 0) {
					state = 5;
					player.play(7);
					return;
				}

				// With resetDelay 20, countdown reaches 7 again after 13 frames, so the next
				// danger window starts 13 frames after the penalty.
				countdown = resetDelay;
				meter = 0;

				subState = 1;
				state = 0;
				handX = 176 / 2;
				handY = 160;
				player.play(0);
			}
		} else {
			// Outside the danger window the back image is drawn, and blinkOn flips every frame,
			// which makes value-2 cells blink.
			g.drawImage(images[iTarB], originXs[0] + targetX, originYs[0] + targetY, Graphics.TOP | Graphics.LEFT);
			blinkOn = !blinkOn;

		}
	}

	/**
	 * Walks the cell centres in absolute coordinates. The hand overlaps a cell when it lies within
	 * 14 pixels horizontally and from 21 above to 3 below the centre vertically. Value-2 cells
	 * count only while blinkOn is set.
	 */
	private boolean checkOverlap() {
		int tx = gridX;
		int ty = gridY;
		for (int r = 0; r < rowCount; r++) {
			for (int c = 0; c < 4; c++) {
				if (grid[r][c] == 1 || grid[r][c] == 2 && blinkOn) {
					if (tx - 14 <= originXs[0] + handX
							&& tx + 14 >= originXs[0] + handX
							&& ty - 21 <= originYs[0] + handY && ty + 3 >= originYs[0] + handY) {
						return true;
					}
				}
				tx += cellWidth;
			}
			tx = gridX;
			ty += cellHeight;
		}
		return false;
	}

	private void drawStatus(Graphics g) {
		/**
		 * 0 显示说明文字，1 显示开始提示，2 播放准备动画后进入游戏
		 */
		switch (subState) {

		case 0:

			g.setColor(0xffffff);
			g.fillRect(originXs[12] + 7 + marginX, originYs[12] + 40, 106, 127);
			g.setColor(0xff00aa);
			g.drawRect(originXs[12] + 8 + marginX, originYs[12] + 41, 103, 124);
			g.setColor(0x000000);

			for (int l = 0; l < introLines.length; l++) {
				g.drawString(introLines[l], originXs[0] + 176 / 2, originYs[0] + 45 + l * 20,
						Graphics.TOP | Graphics.HCENTER);
			}

			g.drawImage(images[iTxt], originXs[0] + 88, originYs[12] + 155, Graphics.HCENTER | Graphics.VCENTER);
			break;

		case 1:
			// The deferred level change is applied here, so the new layout appears together with
			// the start prompt.
			if (advance) {
				advanceLayout();
				advance = false;
			}
			label = "开始游戏";
			g.setColor(0xffffff);
			g.fillRect(originXs[0] + 6 + marginX, originYs[12] + 71, 106, 43);
			g.setColor(0xff00aa);
			g.drawRect(originXs[0] + 7 + marginX, originYs[12] + 72, 103, 40);
			g.setColor(0x000000);
			g.drawString(label, originXs[0] + 176 / 2, originYs[0] + 76, Graphics.TOP | Graphics.HCENTER);
			g.drawImage(images[iTxt], originXs[12] + 88, originYs[12] + 102, Graphics.HCENTER | Graphics.VCENTER);
			break;

		// 动画
		case 2:
			// The key sets timer to 15, and paint decrements it before this runs. Values 14 to 7
			// show the first ready image and 6 to 1 the second; at 0 play begins.
			if (timer > 6) {
				g.drawImage(images[iReady], originXs[12] + 88, originYs[12] + 88, Graphics.HCENTER | Graphics.VCENTER);
			} else if (timer > 0) {
				g.drawImage(images[imReady], originXs[12] + 88, originYs[12] + 88, Graphics.HCENTER | Graphics.VCENTER);
			}

			else {
				subState = 0;
				timer = 0;
				tick = 0;
				// Starting at 40, the first danger window opens 33 frames into play.
				countdown = 40;
				blinkOn = false;
				state = 1;

			}
			break;
		}
	}

	/**
	 * level rises only when a hit has set advance, and the switch maps level N to layoutN-1.
	 * Levels above maxLevel leave grid unchanged.
	 */
	private void advanceLayout() {
		if (advance) {
			level++;
		}
		if (level <= maxLevel) {
			switch (level - 1) {
			case 0:
				grid = layout0;
				break;
			case 1:
				grid = layout1;
				break;
			case 2:
				grid = layout2;
				break;
			case 3:
				grid = layout3;
				break;
			case 4:
				grid = layout4;
				break;
			case 5:
				grid = layout5;
				break;
			case 6:
				grid = layout6;
				break;
			case 7:
				grid = layout7;
				break;
			case 8:
				grid = layout8;
				break;
			case 9:
				grid = layout9;
				break;
			}
		}
	}

	private void drawProgress(Graphics g) {
		
		g.setColor(0xffffff);
		g.fillRect(originXs[12] + 7 + marginX, originYs[12] + 52, 106, 73);
		g.setColor(0xff00aa);
		g.drawRect(originXs[12] + 8 + marginX, originYs[12] + 53, 103, 70);
		g.setColor(0x000000);

		for (int o = 0; o < 2; o++) {

			if (state == 4) {
				g.drawString(resultLines[o], originXs[0] + 176 / 2, originYs[0] + 56 + o * 18, Graphics.TOP | Graphics.HCENTER);
			} else {
				g.drawString(resultLines[o + 2], originXs[0] + 176 / 2, originYs[0] + 56 + o * 18, Graphics.TOP | Graphics.HCENTER);

			}
		}
		g.drawImage(images[iTxt], originXs[12] + 88, originYs[12] + 116, Graphics.HCENTER | Graphics.VCENTER);

		// needUpdate is set only in start(), so the threshold is fixed on the first result frame.
		// Success gives 0 and failure gives half the stamina, for example 60 becomes 30.
		if (needUpdate) {
			if (state == 4) {
				threshold = 0;
			} else if (state == 5) {
				if (gameState.getStamina() > 1) {
					threshold = (byte) (gameState.getStamina() / 2);
				} else {
					threshold = 0;
				}
			}
			needUpdate = false;
		}
		// 画进度条
		g.setColor(0x000000);
		g.fillRect(originXs[12] + 13 + marginX, originYs[12] + 102, 68, 5);

		g.setColor(0xffdaaa);
		g.fillRect(originXs[12] + 14 + marginX, originYs[12] + 103, 66, 3);

		// The bar is filled in proportion to stamina out of 100 across 66 pixels, so stamina 50
		// gives 33 pixels.
		int v = 66 * gameState.getStamina() / 100;
		g.setColor(0xffdaaa);
		g.fillRect(originXs[12] + 14 + marginX, originYs[12] + 103, v, 1);
		g.setColor(0xff0055);
		g.fillRect(originXs[12] + 14 + marginX, originYs[12] + 104, v, 1);
		g.setColor(0xb60055);
		g.fillRect(originXs[12] + 14 + marginX, originYs[12] + 105, v, 1);

		g.drawImage(images[iStress], originXs[12] + 80 + marginX, originYs[12] + 98, Graphics.TOP | Graphics.LEFT);
		// 压力逐帧下降，直到下限
		if (tick % 1 == 0 && gameState.getStamina() >= threshold) {
			if (gameState.getStamina() - 2 >= 0) {
				gameState.setStamina((byte) (gameState.getStamina() - 2));
			} else {
				gameState.setStamina((byte) 0);

			}
		}
	}

	// 加载全部图片
	protected boolean loadImages() {

		// 18 slots, matching the index constants at the top of the class.
		images = new Image[18];
		try {
			for (int i = 0; i < 10; ++i) {
				images[i] = Image.createImage("/" + Integer.toString(i) + ".png");
			}

			for (int i = 0; i < 2; i++) {
				images[10 + i] = Image.createImage("/heart_" + Integer.toString(i) + ".png");
			}

			for (int i = 0; i < 2; i++) {
				images[12 + i] = Image.createImage("/start_" + Integer.toString(i) + ".png");
			}

			for (int i = 0; i < 2; i++) {
				images[14 + i] = Image.createImage("/" + Integer.toString(i + 10) + ".png");
			}

			images[16] = Image.createImage("/stress.png");
			images[17] = Image.createImage("/text3.png");

			// Every image shares the same canvas offset, so originXs[0] and originXs[12] hold the
			// same value.
			originXs = new int[images.length];
			originYs = new int[images.length];

			for (int i = 0; i < images.length; ++i) {
				originXs[i] = MainGameCanvas.offsetX;
				originYs[i] = MainGameCanvas.offsetY;
			}
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Nulls every image and the grid, so start() must run again before the next paint.
	 */
	public void releaseImages() {
		for (int o = 0; o < images.length; o++) {
			images[o] = null;
		}
		grid = null;
	}

}
