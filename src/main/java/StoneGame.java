/*
 * A singleton mini-game drawn on a J2ME canvas: a sprite travels across the screen, the player
 * launches a second sprite at it, hits build score, and misses use up chances. reset must run
 * before paint because it loads the images, positions and jitter arrays that every draw method
 * indexes. paint is the per-frame driver: it counts the timers down, draws the layers, then
 * dispatches on state to methods that also move sprites and change state. handleKey moves the
 * intro menu along, starts a throw, or leaves through enter. release nulls the arrays, so reset is
 * needed again afterwards.
 */
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class StoneGame {
	private String[] menuTexts;
	private String[] resultTexts;
	
	/**
	 * The paint switch tests the literals 0 to 5, which match these constants in order.
	 */
	final int stateIdle;
	final int stateAim;
	final int stateHit;
	final int stateMiss;
	final int stateWon;
	final int stateLost;
	
	private Image[] images;
	private int[] imageX;
	private int[] imageY;
	private boolean started;
	private boolean needInit;
	private byte state;
	private byte passScore;
	private byte threshold;
	private int projX;
	private int projY;
	private int stoneX;
	private int stoneY;
	private int lastX;
	private int lastY;
	private byte hitCount;
	private byte score;
	private byte chances;
	private static StoneGame instance=null;
	private byte menuPhase;
	private int tick = 0;
	private byte timer = 0;
	private byte shakeTimer = 0;
	private byte flashOffset = 0;
	private byte[] jitterX;
	private byte[] jitterY;
	private Random random;
	private GameState gameState;
	private GameScreen gameScreen;
	private MusicPlayer sound;
	private int randomValue;
	private byte offsetX;
	private byte offsetY;
	
	/**
	 * Created lazily on first call, and the same object is reused by every later reset and enter
	 * cycle.
	 */
	public static StoneGame getInstance(){
		if(instance==null){
			instance=new StoneGame();
		}
		return instance;
	}
	private StoneGame(){
		menuTexts=new String[]{"用石头击中","星星，成功","击中三次可","获+3的星星","",""};
		resultTexts=new String[]{"-任务完成-","减少100%压力","-任务失败-","减少50%压力"};
		stateIdle=0;
		stateAim=1;
		stateHit=2;
		stateMiss=3;
		stateWon = 4;
		stateLost = 5;
		tick = 0;
		timer = 0;
		shakeTimer = 0;
		flashOffset = 0;
		random = new Random();
		gameState = GameState.getInstance();
		gameScreen = GameScreen.getInstance();
		sound = MusicPlayer.getInstance();
		// Origin shift applied throughout: every entry of imageX and imageY gets +28/+18, and many
		// draws subtract it again.
		offsetX=28;
		offsetY=18;
	}
	public void reset(){
		loadImages();//初始化图片
		gameScreen.start();
		// Holds 60 values for drawScenery, which reads indexes i and i+30 for i below 30; jitterY
		// holds 80 values, read as i and i+40 for i below 40.
		jitterX = new byte[20 * 3];
		jitterY = new byte[20 * 4];
		for (int i = 0; i < 60; i++) {
			// randomInt(175) gives 0..174; the byte cast turns values above 127 negative, so 150
			// is stored as -106.
			jitterX[i] = (byte) randomInt(175);
		}
		for (int i = 0; i < 80; i++) {
			jitterY[i] = (byte) randomInt(175);
		}
		projX=0-offsetX;
		projY=10;
		stoneX=30;
		stoneY=140;
		lastX = 0; 
        lastY = 0;
		hitCount=0;
		chances=3;
		menuPhase=0;
		score=0;
		tick = 0;
		timer = 0;
		shakeTimer = 0;
		flashOffset = 0;
		randomValue = 0 ;
		started=false;
		needInit=true;
		state=(byte)stateIdle;
		
		// The target score depends on the stage: below 4 gives 10, 4 to 6 gives 20, and 7 and up
		// gives 30.
		if(gameState.getStage()<4){
			passScore=10;
		}else if(gameState.getStage()<7){
			passScore=20;
		}else{
			passScore=30;
		}
	}
	public void enter(){
		//关闭
		release();
		gameScreen.shutdown();
		//返回商店界面
		CakeShopScreen screen=CakeShopScreen.getInstance();
		MainGameCanvas.state = 9;
		screen.enterScreen();
		
		if(gameState.getStep()==3){
			gameState.markDirty();
		}
	}
	/**
	 * Keys 2/13, 4/11, 6/12 and 8/14 only matter while the gameScreen panel is open. Key 16 is
	 * always forwarded to it, and keys 5/15 act on the game itself.
	 */
	protected void handleKey(int commandID){
		switch(commandID){
		case 2:
		case 13:
			if (gameScreen.panelOpen) {
                gameScreen.handleKey(commandID);
            }
			break;
		case 4:
		case 11:
			if (gameScreen.panelOpen) {
                gameScreen.handleKey(commandID);
            }
			break;
		case 5:
		case 15:
			if (gameScreen.panelOpen) {
                gameScreen.handleKey(commandID);
                return;
            }
			if(state != stateWon && state != stateLost){
				if(!started){
					//游戏未开始只能强制开始
					switch(menuPhase){
						case 0:
							menuPhase++;
							timer = 15;
							break;
						case 1:
							break;
					}
				}else{
					if(state==stateIdle){//只有在IDLE点才可以锁定投食
						//进入攻击状态
						state = (byte)stateAim;
						sound.play(14);
					}else{
						//投食阶段 无作用
					}
				}
			}else{
				// Applies the stamina threshold at once, even if the result panel has not finished
				// draining to it.
				gameState.setStamina(threshold);
				enter();
			}
			break;
		case 6:
		case 12:
			if (gameScreen.panelOpen) {
                gameScreen.handleKey(commandID);
            }
			break;
		case 8:
		case 14:
			if (gameScreen.panelOpen) {
                gameScreen.handleKey(commandID);
            }
			break;
		case 16:
            gameScreen.handleKey(commandID);
            break;
		case 19:
			break;
		}
	}
	
	protected void paint(Graphics g){
		// tick wraps to 0 after 30000, so the tick % 4 blink in drawCharacter skips one beat at
		// the wrap.
		if (tick < 30000) {
            tick++;
        } else {
            tick = 0;
        }
		if (shakeTimer > 0) {
            shakeTimer--;
        }
        // flashOffset is positive after a hit and negative after a miss, and steps one frame
        // toward zero from either side.
        if (flashOffset > 0) {
            flashOffset--;
        } else if (flashOffset < 0) {
            flashOffset++;
        }
        if (timer > 0) {
            timer--;
        }
		// While the panel is open the timers still count down, but no game sprite moves, because
		// the movement happens inside the draw methods.
		if(gameScreen.panelOpen){
			gameScreen.paint(g);
			return ;
		}
		drawBackground(g);
		drawScenery(g);
		drawMenuPanel(g);
		drawHud( g);
        drawCharacter( g);
        // After a hit or a wrap, shakeTimer hides the projectile for 0 to 14 frames, and it does
        // not move during that time.
        if(shakeTimer == 0 && started )
        	drawProjectile(g);
		switch(state){
			case 0 :
				//IDLE
				//无状态
				break ;
			case 1 :
				g.drawImage(images[13],imageX[12]+28,imageY[12]+140,20);
				//Aim
				drawStone(g);
				break ;
			case 2 :
				updateRound(g);
				break ;
			case 3 :
				checkChances(g);
				break ;
			case 4:
			case 5:
				drawResultPanel(g);
				break;
		}
	}
	private void drawScenery(Graphics g){
		for (int i = 0; i < 10 * 3; i++) {
			g.drawImage(images[26], imageX[12] + jitterX[i], imageY[12]
					+ jitterX[i + 10 * 3] - offsetY, 20);
		}
		for (int i = 0; i < 20 * 2; i++) {
			g.drawImage(images[25], imageX[12] + 10 + jitterY[i] - offsetX,
					imageY[12] + 20 + jitterY[i + 20 * 2] - offsetY, 20);
		}
		g.drawImage(images[12], imageX[12] - offsetX, imageY[12] + offsetY + 101, 20);
		g.drawImage(images[20], imageX[12] + 110, imageY[12] + 20, 20);
		for (int i = 0; i < 2; i++) {
			g.drawImage(images[18], imageX[12] + 10 + i * 50, imageY[12] + 20
					+ i * 30, 20);
			g.drawImage(images[19], imageX[12] + 50 + i * 30, imageY[12] + 30
					+ i * 50, 20);
		}
	}
	/**
	 * Starting from (30,140), the stone moves +10/-13 per frame and is tested after it moves. It
	 * hits when it is strictly within 8 px of the projectile on both axes. At stoneX 150, on the
	 * 12th frame, it is out. The edge test runs last, so a hit found on that frame ends up as
	 * stateMiss.
	 */
	private void drawStone(Graphics g){
		g.drawImage(images[14], imageX[12] + stoneX, imageY[12] + stoneY, 3);
		stoneX += 10;
		stoneY -= 13;
		if (stoneX + 8 > (projX) && stoneX - 8 < (projX) && stoneY + 8 > projY && stoneY - 8 < projY) {
			hitCount++;
			shakeTimer = (byte) randomInt(15);
			state = (byte) stateHit;
			sound.reset();
		}
		
		if (stoneX >= 176 - offsetX) {
			state = (byte) stateMiss;
		}
	}
	/**
	 * The projectile starts at (-28,10) and moves +9/+3 per frame. On the 20th frame projX reaches
	 * 152, which is at least 148, so it restarts.
	 */
	private void drawProjectile(Graphics g) {
		if (started) {
			if (hitCount >= 3) {
				g.drawImage(images[17], imageX[12] + projX, imageY[12] + projY, 3);
			} else {
				g.drawImage(images[16], imageX[12] + projX, imageY[12] + projY, 3);
			}
			projX += 9;
			projY += 3;
			if (projX >= 176 - offsetX) {
				projX = 0-offsetX;
				projY = 10;
				shakeTimer = (byte) randomInt(15);
			}
		}
	}
	/**
	 * hitCount is cleared only by checkChances, so hits build up across rounds until a miss. The
	 * 1st to 3rd hits of a streak add 1 each, and the 4th onward add 3.
	 */
	private void updateRound(Graphics g) {
		if (hitCount > 3) {
			score += 3;
		}else {
			score++;
		}
		if (score >= passScore) {
			state = (byte) stateWon;
			sound.play(13);
			return;
		}
		state = (byte) stateIdle;
		// Remembers where the hit happened, so drawCharacter can flash there on the following
		// frames.
		lastX = projX;
		lastY = projY;
		stoneX = 30;
		stoneY = 140;
		projX= 0 - offsetX;
		projY = 10;
		flashOffset = 10;
		sound.play(2);
	}
	private void checkChances(Graphics g) {
		// The test uses the value before the decrement. Starting at 3, the first three misses
		// continue, leaving 2, 1 and 0. The fourth miss sees 0, ends the game and leaves chances
		// at -1.
		if(chances--==0){
			state = (byte) stateLost;
			sound.play(7);
			return;
		}
		state = (byte) stateIdle;
		stoneX = 30;
		stoneY = 140;
		hitCount = 0;
		flashOffset = -10;
	}
	/**
	 * paint has already decremented flashOffset from 10 before this runs. So the first frame after
	 * a hit sees 9 and draws images[21], and frames 8 to 6 draw images[22].
	 */
	private void drawCharacter(Graphics g) {
		if (flashOffset > 0) {
			if (flashOffset > 8 && flashOffset < 10) {
				g.drawImage(images[21], imageX[12] + lastX, imageY[12] + lastY,
						3);
			} else if (flashOffset > 5 && flashOffset < 9) {
				g.drawImage(images[22], imageX[12] + lastX, imageY[12] + lastY,
						3);
			}
			
			if (tick % 4 == 0) {
				g.drawImage(images[23], imageX[12] + 20, imageY[12] + 112
						+ 18, 3);
			} else {
				g.drawImage(images[24], imageX[12] + 20, imageY[12] + 112
						+ 18, 3);
			}
			if (hitCount >= 2) {
				if (hitCount < 10) {
					// Counts 2 to 9 use images 35 to 42.
					g.drawImage(images[hitCount + 10 + 23], imageX[12] + 88
							- offsetX, imageY[12] + 88 - offsetY, 3);
				} else {
					// For 10 and above, images[34] is drawn on the left and the units digit on the
					// right. A count of 14 draws images[34] and images[37].
					g.drawImage(images[34], imageX[12] + 88 - 9
							- offsetX, imageY[12] + 88 - offsetY, 3);
					int i = hitCount % 10;
					g.drawImage(images[i + 10 + 23], imageX[12] + 88
							+ 9 - offsetX, imageY[12] + 88 - offsetY, 3);
				}
				g.drawImage(images[43], imageX[12] + 88 - offsetX,
						imageY[12] + 88 + 11 - offsetY, 3);
			}else{
				g.drawImage(images[10 + 18], imageX[12] + 88 - offsetX, imageY[12] + 88 - offsetY, 3);
			}
			
		} else if (flashOffset < 0) {
			g.drawImage(images[10 + 17], imageX[12] + 88 - offsetX, imageY[12] + 88 - offsetY, 3);
		}
	}
	private void drawResultPanel(Graphics g) {
		g.setColor(0xffffff);
		g.fillRect(imageX[12] + 7, imageY[12] + 41, 106, 73);
		g.setColor(0xff00aa);
		g.drawRect(imageX[12] + 8, imageY[12] + 42, 103, 70);
		g.setColor(0x000000);
		for (int i = 0; i < 2; i++) {
			if (state == stateWon) {
				g.drawString(resultTexts[i], imageX[0] + 88 - offsetX, imageY[0] + 48
						+ i * 18, 17);
			} else {
				g.drawString(resultTexts[i+2], imageX[0] + 88 - offsetX, imageY[0] + 48
						+ i * 18, 17);
			}
		}
		g.drawImage(images[32], imageX[12] + 88 - offsetX, imageY[12] + 105, 3);
		// The threshold is computed only on the first frame of the result panel. A win sets it to
		// 0. A loss sets it to half the current stamina, using integer division, or 0 when stamina
		// is 1 or less.
		if (needInit) {
			if (state == stateWon) {
				threshold = 0;
			} else if (state == stateLost) {
				if(gameState.getStamina()>1){
					threshold = (byte) ((gameState.getStamina())/2);
				}else{
					threshold = 0;
				}
			}
			needInit = false;
		}
		g.setColor(0x000000);
		g.fillRect(imageX[12] + 13, imageY[12] + 91, 68, 5);
		g.setColor(0xffdaaa);
		g.fillRect(imageX[12] + 14, imageY[12] + 92, 66, 3);
		// The bar width scales stamina over 66 px, so a stamina of 50 gives 33 px.
		int width = 66*gameState.getStamina()/100;
		g.setColor(0xffdaaa);
		g.fillRect(imageX[12] + 14, imageY[12] + 92, width, 1);
		g.setColor(0xff0055);
		g.fillRect(imageX[12] + 14, imageY[12] + 93, width, 1);
		g.setColor(0xb60055);
		g.fillRect(imageX[12] + 14, imageY[12] + 94, width, 1);
		g.drawImage(images[31], imageX[12] + 80, imageY[12] + 87, 20);
		
		if (tick % 1 == 0) {
			// Stamina drops 2 per frame, clamped at 0, while it is at or above the threshold.
			// After a loss with stamina 50 (threshold 25), it goes 50, 48, ..., 26, 24 and then
			// stops, because 24 is below 25.
			if (gameState.getStamina() >= threshold) {
				if(gameState.getStamina()-2>=0){
					gameState.setStamina((byte)(gameState.getStamina()-2));
				}else{
					gameState.setStamina((byte)0);
				}
			}
		}
	}
	private void drawMenuPanel(Graphics g) {
		if (!started) {
			if(state!=stateIdle) return;
			if (menuPhase == 0) {
				g.setColor(0xffffff);
				g.fillRect(imageX[12] + 7, imageY[12] + 21, 106, 112);
				g.setColor(0xff00aa);
				g.drawRect(imageX[12] + 8, imageY[12] + 22, 103, 109);
				g.setColor(0x000000);
				for (int i = 0; i < menuTexts.length; i++) {
					g.drawString(menuTexts[i], imageX[0] + 88 - offsetX, imageY[0] + 27
							+ i * 20, 17);
				}
				g.drawImage(images[32], imageX[12] + 88 - offsetX, imageY[12] + 121, 3);
			} else if (menuPhase == 1) {
				// The timer was set to 15 and is decremented before this runs. Values 14 to 7 show
				// images[29], 6 to 1 show images[30], and 0 starts the game.
				if (timer > 6) {
					g.drawImage(images[29], imageX[12] + 88 - offsetX,
							imageY[12] + 88 - offsetY, 3);
				} else if (timer > 0) {
					g.drawImage(images[30], imageX[12] + 88 - offsetX,
							imageY[12] + 88 - offsetY, 3);
				} else {
					timer = 0;
					started = true;
				}
			}
		}
	}
	/**
	 * Flips negative values to positive and then takes the remainder, so the usual result is
	 * 0..l-1.
	 */
	private int randomInt(int l) {
		randomValue = random.nextInt();
		if (randomValue < 0) {
            randomValue *= -1;
        }
		randomValue %= l;
		return randomValue;
	}
	private void drawHud(Graphics g) {
		g.setColor(0xda24aa);
		g.fillRect(imageX[12] + 44, imageY[12] + 10 - offsetY, 11*3, 9);
		g.setColor(0xffffff);
		g.drawRect(imageX[12] + 44, imageY[12] + 10 - offsetY, 11*3, 9);
		// The target is drawn as digit passScore/10 followed by a fixed digit 0. Score is split
		// into tens and units using the num2 digit images at indexes 0 to 9.
		g.drawImage(images[passScore/10], imageX[12] + 62, imageY[12] + 14 - offsetY, 3);
		g.drawImage(images[0], imageX[12] + 66, imageY[12] + 14 - offsetY, 3);
		g.drawImage(images[10], imageX[12] + 58, imageY[12] + 15 - offsetY, 3);
		g.drawImage(images[11], imageX[12] + 73, imageY[12] + 14 - offsetY, 3);
		int i=score/10;
		int j=score%10;
		g.drawImage(images[i], imageX[12] + 48, imageY[12] + 14 - offsetY, 3);
		g.drawImage(images[j], imageX[12] + 52, imageY[12] + 14 - offsetY, 3);
		// Draws chances+1 icons: 4 at the start, 1 after three misses, and none once chances
		// reaches -1.
		for(int k=0;k<=chances;k++){
			g.drawImage(images[10+13], imageX[12] + 110-k*10, imageY[12] + 10*13
					+ 18, 3);
		}
	}
	private void drawBackground(Graphics g){
		g.setColor(0x000055);
		g.fillRect(imageX[0]-offsetX, imageY[0]-offsetY, 176, 176);
	}
	/**
	 * Index layout: 0-9 num2, 10-11 score, 12-22 star0-10, 23-24 heart, 25-26 star11-12, 27-28
	 * text, 29-30 start, 31 stress, 32 text3, 33-43 combo_0-10.
	 */
	protected void loadImages(){
		images=new Image[44];
		try{
			for(int i=0;i<10;i++)
				images[i]=Image.createImage(
						new StringBuffer().append("/num2_")
						.append(Integer.toString(i)).append(".png")
						.toString());
			for(int i=0;i<2;i++)
				images[i+10]=Image.createImage(
						new StringBuffer().append("/score_")
						.append(Integer.toString(i)).append(".png")
						.toString());
			
			for(int i=0;i<11;i++)
				images[i+12]=Image.createImage(
						new StringBuffer().append("/star")
						.append(Integer.toString(i)).append(".png")
						.toString());
			
			for(int i=0;i<2;i++)
				images[i+23]=Image.createImage(
						new StringBuffer().append("/heart_")
						.append(Integer.toString(i)).append(".png")
						.toString());
			for(int i=0;i<2;i++)
				images[i+25]=Image.createImage(
						new StringBuffer().append("/star")
						.append(Integer.toString(i+11)).append(".png")
						.toString());
			for(int i=0;i<2;i++)
				images[i+27]=Image.createImage(
						new StringBuffer().append("/text_")
						.append(Integer.toString(i)).append(".png")
						.toString());
			for(int i=0;i<2;i++)
				images[i+29]=Image.createImage(
						new StringBuffer().append("/start_")
						.append(Integer.toString(i)).append(".png")
						.toString());
			images[31] = Image.createImage("/stress.png");
			images[32] = Image.createImage("/text3.png");
			for(int i=0;i<11;i++)
				images[i+33]=Image.createImage(
						new StringBuffer().append("/combo_")
						.append(Integer.toString(i)).append(".png")
						.toString());
			
			// Every entry gets the same position, so imageX[0] and imageX[12] are interchangeable
			// in the draw code. If any load throws, this step is skipped as well.
			imageX=new int[images.length];
			imageY=new int[images.length];
			
			for(int i=0;i<images.length;i++){
				imageX[i]=MainGameCanvas.offsetX + offsetX;
				imageY[i]=MainGameCanvas.offsetY + offsetY;
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	/**
	 * After this, paint and drawScenery would index null arrays until reset runs again.
	 */
	public void release() {
		for (int i = 0; i < images.length; i++) {
			images[i] = null;
		}
		jitterX = null;
		jitterY = null;
    }
	
}
