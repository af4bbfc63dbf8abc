/*
 * Draws every screen of the game into a 176x208 off-screen image, which drawBuffer then copies to
 * a caller's Graphics. loadImages picks which image sets to load from GameEngine.state, and the
 * draw methods place objects from the GameData arrays after subtracting the shared offsetX/offsetY
 * camera. Many draw methods also apply pending hits: they clear the hit flag, lower hp, add score,
 * take explosion slots from GameLogic.findFreeSlot and play sounds, so damage takes effect as the
 * frame is drawn. loadImages has to run for the current state before that state's draw methods,
 * and releaseImages drops the references again. drawCredits, drawProlog and drawEnding also move
 * the game to its next state through setState.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public class GameRenderer {	
	/**
	 * Camera position in map pixels, static so every draw method and drawTileMap share it. Each
	 * world coordinate has these subtracted before it is drawn, and the constructor resets both to
	 * 0.
	 */
	public static int offsetX;
	public static int offsetY;
	
	/**
	 * All draw methods paint into this 176x208 image through graphics. The constructor ignores a
	 * failure here, which leaves both fields null.
	 */
	private Image backBuffer;
	private Graphics graphics;	
	/**
	 * A single Sprite that drawSprite reuses for every flipped draw. loadImages creates it first
	 * from bg.png and then, in play states, from a chariot frame. releaseImages sets it to null,
	 * so a flipped draw needs loadImages to have run since then.
	 */
	private Sprite sprite;
	
	//menu
	Image logo0 = null;
	Image logo1 = null;
	Image logo2 = null;
	Image background = null;
	Image equipmentImage = null;
	Image cursorImage = null;
	Image equipmentBadge = null;
		
	Image titleImage = null;
	Image arrowImage = null;
	Image titleBackground = null;
	Image menuLabel0 = null;
	Image menuLabel1 = null;
	Image menuLabel2 = null;
	Image menuLabel3 = null;
	Image menuLabel4 = null;
	Image menuLabel5 = null;
	
	Image prologBackground = null;
	/**
	 * Three full-width bands cut from the prolog background at rows 0-5, 7-13 and 15-22.
	 * drawProlog scrolls bands 0 and 2.
	 */
	Image[] prologStrips = new Image[3];
	Image epilogSheet = null;
	Image epilogTitle = null;
	Image epilogBackground = null;
	/**
	 * Frames 0..3 that drawEnding picks by GameData.endingSpriteFrame once the piece path has
	 * ended.
	 */
	Image[] epilogSprites = new Image[4];
	Image jetImage = null;
	Image chariotEastImage = null;
	Image thingSheet = null;	
	/**
	 * The two pieces that drawEnding swaps in turn while walking GameData.thingPath.
	 */
	Image[] thingPieces = new Image[2];
	
	// player
	Image[] chariotFrames = new Image[6];
	/**
	 * Three weapon sets (mweap1..3) with n, ne and e images each, so index = set*3 + direction.
	 * drawChariotWeapons derives this from projDir.
	 */
	Image[] chariotWeaponFrames = new Image[9];
	
	// enemies
	Image[] wormFrames = new Image[10];
	/**
	 * Index 0 is the base that every sentry slot draws, 1 is shown on a non-fatal hit, and 2 and 3
	 * are the n and ne direction images.
	 */
	Image[] beetleFrames = new Image[4];
	Image chariotAttackWeapon = null;	
	/**
	 * Indexed straight by GameData.spiderFrame, so that value has to stay in 0..3. Index 3 (r.png)
	 * is stored into spiderFrame on a non-fatal hit.
	 */
	Image[] lizardFrames = new Image[4];
	Image lizardWeapon = null;
	/**
	 * Five poses indexed by GameData.explosionFrame. drawExplosions retires a slot once it shows
	 * index 4.
	 */
	Image[] explosionFrames = new Image[5];
	
	Image bulletImage = null;
	Image deviceImage = null;
	Image chipImage = null;
	
	// bosses
	Image[] hugeFrogFrames = new Image[3];
	Image[] hugeBeeFrames = new Image[3];
	Image[] ghostFlowerFrames = new Image[4];
	Image tendrilImage = null;
	/**
	 * 0 base, 1 cannon, 2 hit image used instead of the base, 3 eye overlay drawn while
	 * stage5Blink is set.
	 */
	Image[] bioComFrames = new Image[4];
	Image cannonBallImage = null;
	Image currentImage = null;
	//gate
	Image[] gateFrames = new Image[3];
	//ui
	Image bossHpBar = null;
	Image chariotHpBar = null;
	
		
	/**
	 * Screen culling test. It returns false only when the rectangle lies wholly past an edge. A
	 * rectangle that ends exactly at the left or top edge, such as x = -10 with w = 10 (x + w =
	 * 0), still counts as on screen.
	 */
	public static boolean isOnScreen(int x, int y, int w, int h) {
		if (x + w < 0 || x >= 176 || y + h < 0
				|| y >= 208) {
			return false;
		} else {
			return true;
		}
	}

	/**
	 * Creates the back buffer and its Graphics. Because offsetX/offsetY are static, building a
	 * renderer also resets the camera for every user of this class.
	 */
	public GameRenderer() {
		try {
			backBuffer = Image.createImage(176,
					208);
			graphics = backBuffer.getGraphics();
		
			offsetX = 0;
			offsetY = 0;
			
		} catch (Exception e) {
		}
	}

	/**
	 * Always loads bg.png and builds sprite from it, then loads only the sets that
	 * GameEngine.state needs. States 19..22 share one large set of play images and each adds its
	 * own boss images; 17, 18, 23 and 34 load screen-specific images. The first failing load jumps
	 * to the catch, so every field after it stays null.
	 */
	public void loadImages() {
		// Counts successful loads inside the play block only. The catch prints it to show which
		// load failed; in other states it prints 0.
		int cnt = 0;

		try {
			background = Image.createImage("/res/gfx/ui/bg.png");
			// In play states this sprite is replaced by one built around chariotFrames[0].
			// drawSprite sets the image on each draw, so the starting image only matters for the
			// first frame size.
			sprite = new Sprite(background);
			if(GameEngine.state==34){
				logo0 = Image.createImage("/res/gfx/logo_0.png");
				logo1 = Image.createImage("/res/gfx/logo_1.png");
				logo2 = Image.createImage("/res/gfx/logo_2.png");
			}			
		
			// This state loads the prolog images plus epilogTitle, because drawProlog also slides
			// that title in at its end.
			if(GameEngine.state==18){
				prologBackground = Image.createImage("/res/gfx/movie/prolog/bg.png");
				// Image.createImage with a region copies part of the loaded sheet. Here bands are
				// cut at y 0, 7 and 15 with heights 6, 7 and 8.
				prologStrips[0] = Image.createImage(prologBackground, 0,0,176,6,Sprite.TRANS_NONE);
				prologStrips[1] = Image.createImage(prologBackground, 0,7,176,7,Sprite.TRANS_NONE);
				prologStrips[2] = Image.createImage(prologBackground, 0,15,176,8,Sprite.TRANS_NONE);
				epilogSheet = Image.createImage("/res/gfx/movie/epilog/sc.png");
				epilogTitle = Image.createImage(epilogSheet,87,0,22,6,Sprite.TRANS_NONE);
			}
			if(GameEngine.state==23){
				epilogSheet = Image.createImage("/res/gfx/movie/epilog/sc.png");
				epilogTitle = Image.createImage(epilogSheet,87,0,22,6,Sprite.TRANS_NONE);
				epilogSprites[0] = Image.createImage(epilogSheet,87,6,7,8,Sprite.TRANS_NONE);
				epilogSprites[1] = Image.createImage(epilogSheet,87,14,7,15,Sprite.TRANS_NONE);
				epilogSprites[2] = Image.createImage(epilogSheet,94,6,7,14,Sprite.TRANS_NONE);
				epilogSprites[3] = Image.createImage(epilogSheet,101,6,7,14,Sprite.TRANS_NONE);
				
				jetImage = Image.createImage("/res/gfx/movie/epilog/jet.png");
				epilogBackground = 	Image.createImage("/res/gfx/movie/epilog/bg.png");
				
				chariotEastImage = Image.createImage("/res/gfx/chariot/chariot_e.png");
				thingSheet = Image.createImage("/res/gfx/thing.png");
				thingPieces[0] = Image.createImage(thingSheet,0,1,3,5,Sprite.TRANS_NONE);
				thingPieces[1] = Image.createImage(thingSheet,4,0,7,8,Sprite.TRANS_NONE);
				
				// explosion
				explosionFrames[0] = Image.createImage("/res/gfx/exp/pose1.png");
				explosionFrames[1] = Image.createImage("/res/gfx/exp/pose2.png");
				explosionFrames[2] = Image.createImage("/res/gfx/exp/pose3.png");
				explosionFrames[3] = Image.createImage("/res/gfx/exp/pose4.png");
				explosionFrames[4] = Image.createImage("/res/gfx/exp/pose5.png");
					
			
			}
			
			// States 19..22 load the same player, enemy, weapon, explosion, item, gate and HUD
			// images. Only the boss blocks below differ between them.
			if (GameEngine.state == 19
				|| GameEngine.state == 20 ||GameEngine.state == 21
				||GameEngine.state == 22) {
				
				System.out.println("6666666");
				// chariot
				chariotFrames[0] = Image.createImage("/res/gfx/chariot/chariot_n.png");
				chariotFrames[1] = Image.createImage("/res/gfx/chariot/chariot_ne.png");
				chariotFrames[2] = Image.createImage("/res/gfx/chariot/chariot_e.png");
				chariotFrames[3] = Image.createImage("/res/gfx/chariot/chariot_n_r.png");
				chariotFrames[4] = Image.createImage("/res/gfx/chariot/chariot_ne_r.png");
				chariotFrames[5] = Image.createImage("/res/gfx/chariot/chariot_e_r.png");
				sprite = new Sprite(chariotFrames[0]);
				System.out.println("7777777");
				// worm
				wormFrames[0] = Image.createImage("/res/gfx/worm/n1.png");
				cnt++;
				wormFrames[1] = Image.createImage("/res/gfx/worm/n2.png");
				cnt++;
				wormFrames[2] = Image.createImage("/res/gfx/worm/n_r.png");
				cnt++;
				wormFrames[3] = Image.createImage("/res/gfx/worm/ne1.png");
				cnt++;
				wormFrames[4] = Image.createImage("/res/gfx/worm/ne2.png");
				cnt++;
				wormFrames[5] = Image.createImage("/res/gfx/worm/ne_r.png");
				cnt++;
				wormFrames[6] = Image.createImage("/res/gfx/worm/e1.png");
				cnt++;
				wormFrames[7] = Image.createImage("/res/gfx/worm/e2.png");
				cnt++;
				wormFrames[8] = Image.createImage("/res/gfx/worm/e_r.png");
				cnt++;
				wormFrames[9] = Image.createImage("/res/gfx/worm/dead.png");
				cnt++;

				// beetle
				beetleFrames[0] = Image.createImage("/res/gfx/beetle/base.png");
				cnt++;
				beetleFrames[1] = Image.createImage("/res/gfx/beetle/r.png");
				cnt++;
				beetleFrames[2] = Image.createImage("/res/gfx/beetle/n.png");
				cnt++;
				beetleFrames[3] = Image.createImage("/res/gfx/beetle/ne.png");
				cnt++;	
				//lizard
				lizardFrames[0] = Image.createImage("/res/gfx/lizard/pose1.png");
				cnt++;
				lizardFrames[1] = Image.createImage("/res/gfx/lizard/pose2.png");
				cnt++;
				lizardFrames[2] = Image.createImage("/res/gfx/lizard/pose3.png");
				cnt++;
				lizardFrames[3] = Image.createImage("/res/gfx/lizard/r.png");
				cnt++;	
				lizardWeapon = Image.createImage("/res/gfx/lizard/weap.png");
				cnt++;			
				
				// chariot weapon
				chariotWeaponFrames[0] = Image.createImage("/res/gfx/chariot/mweap1_n.png");
				cnt++;
				chariotWeaponFrames[1] = Image.createImage("/res/gfx/chariot/mweap1_ne.png");
				cnt++;
				chariotWeaponFrames[2] = Image.createImage("/res/gfx/chariot/mweap1_e.png");
				cnt++;
				chariotWeaponFrames[3] = Image.createImage("/res/gfx/chariot/mweap2_n.png");
				cnt++;
				chariotWeaponFrames[4] = Image.createImage("/res/gfx/chariot/mweap2_ne.png");
				cnt++;
				chariotWeaponFrames[5] = Image.createImage("/res/gfx/chariot/mweap2_e.png");
				cnt++;
				chariotWeaponFrames[6] = Image.createImage("/res/gfx/chariot/mweap3_n.png");
				cnt++;
				chariotWeaponFrames[7] = Image.createImage("/res/gfx/chariot/mweap3_ne.png");
				cnt++;
				chariotWeaponFrames[8] = Image.createImage("/res/gfx/chariot/mweap3_e.png");
				cnt++;	

				chariotAttackWeapon = Image.createImage("/res/gfx/chariot/aweap.png");
				cnt++;
				// explosion
				explosionFrames[0] = Image.createImage("/res/gfx/exp/pose1.png");
				cnt++;
				explosionFrames[1] = Image.createImage("/res/gfx/exp/pose2.png");
				cnt++;
				explosionFrames[2] = Image.createImage("/res/gfx/exp/pose3.png");
				cnt++;
				explosionFrames[3] = Image.createImage("/res/gfx/exp/pose4.png");
				cnt++;
				explosionFrames[4] = Image.createImage("/res/gfx/exp/pose5.png");
				cnt++;
				
				bulletImage =   Image.createImage("/res/gfx/misc/bullet.png");
				cnt++;
				deviceImage = Image.createImage("/res/gfx/misc/device.png");
				cnt++;
				chipImage = Image.createImage("/res/gfx/misc/chip.png");
				cnt++;
				
				// gate
				gateFrames[0] =   Image.createImage("/res/gfx/misc/gate_b.png");
				cnt++;
				gateFrames[1] =   Image.createImage("/res/gfx/misc/gate_r.png");
				cnt++;
				gateFrames[2] =   Image.createImage("/res/gfx/misc/gate.png");
				cnt++;
				
				
				//ui
				bossHpBar = Image.createImage("/res/gfx/ui/bosshp.png");
				cnt++;
				chariotHpBar = Image.createImage("/res/gfx/ui/chariothp.png");
				cnt++;
				equipmentImage = Image.createImage("/res/gfx/ui/equipment.png");
				cnt++;
				System.out.println("888888");
				// equipment menu
				cursorImage = Image.createImage(equipmentImage,1,209,6,6,Sprite.TRANS_NONE);
				equipmentBadge = Image.createImage(equipmentImage,9,208,16,9,Sprite.TRANS_NONE);				
			
			}
			// huge frog
			if (GameEngine.state == 19) {
				System.out.println("999999");
				hugeFrogFrames[0] = Image.createImage("/res/gfx/hugefrog/stillness.png");
	            hugeFrogFrames[1] = Image.createImage("/res/gfx/hugefrog/leap.png");
	            hugeFrogFrames[2] = Image.createImage("/res/gfx/hugefrog/r.png");
			}
			// huge bee
			if (GameEngine.state == 20) {
				hugeBeeFrames[0] = Image.createImage("/res/gfx/hugebee/pose1.png");
				hugeBeeFrames[1] = Image.createImage("/res/gfx/hugebee/pose2.png");
				hugeBeeFrames[2] = Image.createImage("/res/gfx/hugebee/r.png");
				
			}
						
			// ghost flower
            if (GameEngine.state == 21) {
				ghostFlowerFrames[0] = Image.createImage("/res/gfx/ghostflower/pose1.png");
				ghostFlowerFrames[1] = Image.createImage("/res/gfx/ghostflower/pose2.png");
				ghostFlowerFrames[2] = Image.createImage("/res/gfx/ghostflower/r.png");
                ghostFlowerFrames[3] = Image.createImage("/res/gfx/ghostflower/root.png");
                tendrilImage = Image.createImage("/res/gfx/ghostflower/tendril_l.png");
		    }
            // biocom
            if (GameEngine.state == 22) {
				bioComFrames[0] = Image.createImage("/res/gfx/biocom/base.png");
				bioComFrames[1] = Image.createImage("/res/gfx/biocom/cannon.png");
				bioComFrames[2] = Image.createImage("/res/gfx/biocom/r.png");
				bioComFrames[3] = Image.createImage("/res/gfx/biocom/whiteeye.png");
                cannonBallImage = Image.createImage("/res/gfx/biocom/cannonball.png");
                currentImage = Image.createImage("/res/gfx/biocom/current.png");
		    }
			
			// The title sheet supplies the 176x134 background, six menu labels 13 px high and the
			// 7x13 arrow, each cut from fixed regions.
			if(GameEngine.state==17){
				//title
				titleImage = Image.createImage("/res/gfx/ui/title.png");
				titleBackground = Image.createImage(titleImage, 0, 0,176,134, Sprite.TRANS_NONE);
				menuLabel2 = Image.createImage(titleImage, 99, 0, 25, 13, Sprite.TRANS_NONE);
				menuLabel5 = Image.createImage(titleImage, 124, 0, 24, 13, Sprite.TRANS_NONE);
				menuLabel0 = Image.createImage(titleImage, 0, 134, 61, 13, Sprite.TRANS_NONE);
				menuLabel4 = Image.createImage(titleImage, 61, 134, 49, 13, Sprite.TRANS_NONE);
				menuLabel3 = Image.createImage(titleImage, 110, 134, 25, 13, Sprite.TRANS_NONE);
				menuLabel1 = Image.createImage(titleImage, 135, 134, 37, 13, Sprite.TRANS_NONE);
				arrowImage = Image.createImage(titleImage, 148, 0, 7, 13, Sprite.TRANS_NONE);
			}	
		} catch (Exception e) {
			System.out.println("Game.gameState=" + GameEngine.state);
			System.out.println("cnt=" + cnt);
			e.printStackTrace();
		}
	}

	/**
	 * Sets the loaded image references and sprite to null so they can be collected, then asks for
	 * garbage collection. The arrays themselves stay allocated so loadImages can refill them.
	 * backBuffer and graphics are kept, so drawing into the buffer still works afterwards.
	 */
	public void releaseImages() {
		for (int i = 0; i < chariotFrames.length; i++) {
			chariotFrames[i] = null;
		}
		
		for (int i = 0; i < wormFrames.length; i++) {
			wormFrames[i] = null;
		}		
		for (int i = 0; i < beetleFrames.length; i++) {
			beetleFrames[i] = null;
		}
		for (int i = 0; i < lizardFrames.length; i++) {
			lizardFrames[i] = null;
		}
		
		for (int i = 0; i < chariotWeaponFrames.length; i++) {
			chariotWeaponFrames[i] = null;
		}
		
		for (int i = 0; i < explosionFrames.length; i++) {
			explosionFrames[i] = null;
		}
		
		for (int i = 0; i < hugeFrogFrames.length; i++) {
			hugeFrogFrames[i] = null;
		}
		for (int i = 0; i < hugeBeeFrames.length; i++) {
			hugeBeeFrames[i] = null;
		}
		for (int i = 0; i < ghostFlowerFrames.length; i++) {
			ghostFlowerFrames[i] = null;
		}
		for (int i = 0; i < bioComFrames.length; i++) {
			bioComFrames[i] = null;
		}
		for (int i = 0; i < prologStrips.length; i++) {
			prologStrips[i] = null;
		}
		for (int  i= 0; i < epilogSprites.length; i++) {
			epilogSprites[i] = null;
		}
		for (int  i= 0; i < thingPieces.length; i++) {
			thingPieces[i] = null;
		}
		 tendrilImage=null;		
		 chariotAttackWeapon=null;		
		 sprite=null;		
		 lizardWeapon=null;
		 bulletImage=null;
		 deviceImage=null;
		 chipImage=null;
		 cannonBallImage=null;
		 currentImage=null;	
		 //menu
		titleBackground=null;
		menuLabel2=null;
		menuLabel5=null;
		 menuLabel0=null;
		 menuLabel4=null;
		 menuLabel3=null;
		 menuLabel1=null;
		
		arrowImage=null;
		bossHpBar=null;
		chariotHpBar=null;
		background = null;
		equipmentImage = null;
		cursorImage = null;
		equipmentBadge = null;
		prologBackground = null;
		epilogSheet = null;
        epilogTitle = null;
        epilogBackground = null;
        jetImage = null;
        chariotEastImage = null;
        thingSheet = null;
		logo0=null;
		logo1=null;
		logo2=null;
		System.gc();
	}

	/**
	 * Copies the whole back buffer to g at its top-left corner, so a frame only appears after this
	 * call.
	 */
	public final void drawBuffer(Graphics g) {
		g.drawImage(backBuffer, 0, 0, Graphics.LEFT | Graphics.TOP);
	}

	/**
	 * Paints the whole 176x208 back buffer black.
	 */
	public void clearBuffer() {
		backBuffer.getGraphics().setColor(0x000000);
		backBuffer.getGraphics().fillRect(0, 0, 176, 208);
	}

	/**
	 * Draws image i with its top-left at (x, y). With no flip it draws the image directly.
	 * Otherwise it sets the shared sprite's transform: ROT180 for both flips, MIRROR for flipX and
	 * MIRROR_ROT180 for a vertical flip. setImage with the full w and h makes the whole image a
	 * single frame, and setPosition places the transformed bounds at (x, y).
	 */
	private final void drawSprite(Image i, int x, int y, int w, int h,
			boolean flipX, boolean flipY) {
		if (flipX && flipY) {
			sprite.setTransform(Sprite.TRANS_ROT180);
		} else if (flipX) {
			sprite.setTransform(Sprite.TRANS_MIRROR);
		} else if (flipY) {
			sprite.setTransform(Sprite.TRANS_MIRROR_ROT180);
		} else {
			graphics.drawImage(i, x, y, Graphics.TOP | Graphics.LEFT);

			return;
		}
		sprite.setImage(i, w, h);
		sprite.setPosition(x, y);
		sprite.paint(graphics);
	}

	private final void drawImageAt(Image i, int x, int y) {
		graphics.drawImage(i, x, y, Graphics.TOP | Graphics.LEFT);
	}

	/**
	 * Draws only the 16x16 tiles the camera can see. For example, offsetX = 40 gives firstTileX =
	 * 2, lastTileX = (40+175)>>4 = 13 and paintX = 32-40 = -8, so 12 columns are drawn starting 8
	 * px off the left edge. Nothing clamps these indices, so the camera offsets must keep every
	 * visible tile inside TileMap.tileGrid.
	 */
	public final void drawTileMap(TileMap tm) {

		int map_xright = offsetX + 176 - 1;
		int map_ybottom = offsetY + 208 - 1;
		int firstTileX, firstTileY, lastTileX, lastTileY;
		firstTileX = offsetX >> 4;
		firstTileY = offsetY >> 4;
		lastTileX = map_xright >> 4;
		lastTileY = map_ybottom >> 4;
		int paintX = (firstTileX << 4) - offsetX;
		int paintY = (firstTileY << 4) - offsetY;
		for (int currentRow = firstTileY, tilePaintY = 0; currentRow <= lastTileY; currentRow++, tilePaintY += 16) {
			for (int currentColumn = firstTileX, tilePaintX = 0; currentColumn <= lastTileX; currentColumn++, tilePaintX += 16) {
				char tid = TileMap.tileGrid[currentRow][currentColumn];
				// lookupTableValue returns the tile's pixel position on the tile sheet (1 for y, 0
				// for x). Shifting by 4 turns it into a sheet row and column.
				int row = tm.lookupTableValue(tid, 1) >> 4;
				int column = tm.lookupTableValue(tid, 0) >> 4;			
				// tile sheet is 11 tiles wide
				int index = column + row * 11;
				Image tim = tm.tileImages[index];

				// An anchor of 0 is taken as TOP|LEFT by Graphics.drawImage.
				graphics.drawImage(tim, paintX+tilePaintX, paintY+tilePaintY, 0);
			}
		}
	}

	/**
	 * Maps the eight directions in GameData.playerDirection onto three images plus flips; for
	 * example 4 draws frame 0 flipped vertically and 6 draws frame 2 mirrored. It also applies a
	 * pending hit: it cuts hp, starts a death explosion at 0 hp, and picks the _r image for a hit
	 * that counts.
	 */
	public final void drawPlayer() {
		int frame = 0;
		boolean flipX = false;
		boolean flipY = false;
		switch (GameData.playerDirection) {
		case 0:
			frame = 0;
			break;
		case 1:
			frame = 1;
			break;
		case 2:
			frame = 2;
			break;
		case 3:
			frame = 1;
			flipY = true;
			break;
		case 4:
			frame = 0;
			flipY = true;
			break;
		case 5:
			frame = 1;
			flipY = true;
			flipX = true;
			break;
		case 6:
			frame = 2;
			flipX = true;
			break;
		case 7:
			frame = 1;
			flipX = true;
			break;
		}
		if (GameData.playerHit) {
			// Damage is rate-limited to one point per 15 clock ticks. playerHit is cleared below
			// either way, so hits inside the cooldown are dropped.
			if ((GameUtil.abs(GameEngine.clockTicks - GameData.chariotHitTime)) > 15) {
				GameData.chariotHitTime = GameEngine.clockTicks;
				GameData.chariotHp--;
				GameEngine.sound.playEffect(1);
				// On death it returns before drawing, so the chariot disappears on the frame it
				// dies and only the explosion marks its place.
				if (GameData.chariotHp <= 0) {
					GameData.playerAlive = false;
					GameData.lives--;
					GameData.deathTick = (int) GameEngine.frameCount;
					short explIdx = GameLogic.findFreeSlot((byte) 17);
					if (-1 != explIdx) {
						GameData.explosionFrame[explIdx] = 0;
						GameData.explosionX[explIdx] = GameData.playerX;
						GameData.explosionY[explIdx] = GameData.playerY;
						GameData.explosionActive[explIdx] = true;
						GameEngine.sound.playEffect(0);
					}

					return;
				} else {
					// red (hit) frames follow the normal ones
					frame += 3;
				}
			}
		}
		// Cleared on every call, including hits dropped by the cooldown, so a hit flag never
		// carries over to the next frame.
		GameData.playerHit = false;
		int w = chariotFrames[frame].getWidth();
		int h = chariotFrames[frame].getHeight();
		// Centres the image on the player position; for example playerX 200, offsetX 120 and w 16
		// give x = 72.
		int x = GameData.playerX - offsetX - (w >> 1);
		int y = GameData.playerY - offsetY - (h >> 1);
		// Invincibility is checked first, so the blink draws even when playerAlive is false.
		// Visibility toggles every 8 frames.
		if (GameData.shielded) {
			// blink while invincible
			if ((GameEngine.frameCount >> 3 & 1) == 0) {
				drawSprite(chariotFrames[frame], x, y, w, h, flipX, flipY);
			}
		} else if (GameData.playerAlive) {
			drawSprite(chariotFrames[frame], x, y, w, h, flipX, flipY);
		}
	}

	/**
	 * render calls this twice. live false draws dead worms (dead.png) first, then live true
	 * draws live worms over them and applies hits.
	 */
	public final void drawWorms( boolean live) {
		int frame = 0;
		boolean flipX = false;
		boolean flipY = false;
		
		int i;
		boolean draw=false;

		for (i = 0; i < GameData.enemyState.length; i++) {
			flipX = false;
			flipY = false;	
			draw=false;
			// enemyState 0..15 picks the image and flips for sixteen headings; for example 14 uses
			// frame 3 flipped both ways. frame is not reset between slots, so a state outside
			// 0..15 reuses the previous slot's frame.
			if(live && GameData.enemyActive[i]){
				switch (GameData.enemyState[i] ){
				case 0:
					frame = 0;
					flipY = true;
					break;
				case 1:
					frame = 1;
					flipY = true;
					break;
				case 2:
					frame = 3;
					flipY = true;
					break;
				case 3:
					frame = 4;
					flipY = true;
					break;
				case 4:
					frame = 6;
					break;
				case 5:
					frame = 7;
					break;
				case 6:
					frame = 3;
					break;
				case 7:
					frame = 4;
					break;
				case 8:
					frame = 0;
					break;
				case 9:
					frame = 1;
					break;
				case 10:
					frame = 3;
					flipX = true;
					break;				
				case 11:
					frame = 4;
					flipX = true;
					break;
				case 12:
					frame = 6;
					flipX = true;
					break;
				case 13:
					frame = 7;
					flipX = true;
					break;
				case 14:				
					frame = 3;
					flipY = true;
					flipX = true;
					break;
				case 15:
					frame = 4;
					flipY = true;
					flipX = true;
					break;
			}
				
				
				// The hit is applied while drawing. frame++ shows the next image in that slot for
				// this frame only. A worm killed here is still drawn in this pass and moves to the
				// dead pass from the next frame on.
				if(GameData.enemyHit[i]){
					GameData.enemyHit[i] = false;
					GameData.enemyLife[i]--;
					if(GameData.enemyLife[i] <= 0){						
						GameData.enemyActive[i] = false;
						GameData.score += 50;
						GameEngine.sound.playEffect(3);								
					}
					frame++;
				}
				draw = true;
				
			}
			// In the dead pass every inactive slot is drawn as dead.png without flips, because the
			// flags are reset at the top of the loop.
			if (!live && !GameData.enemyActive[i]) {
				
				frame = 9;
				draw = true;
			}
	         if(draw){
				int w = wormFrames[frame].getWidth();
				int h = wormFrames[frame].getHeight();
				int x = GameData.enemyX[i] - offsetX - (w >> 1);
				int y = GameData.enemyY[i] - offsetY - (h >> 1);
				if (isOnScreen(x, y, w, h)) {
					drawSprite(wormFrames[frame], x, y, w, h, flipX, flipY);
				}
				draw=false;
			
			}
			

			
			
		}
	}

	/**
	 * Draws the base image for every sentry slot, active or not, then for active slots draws a
	 * direction image on top. sentryFrame 0..5 covers six headings using frames 2 and 3 with
	 * flips. A non-fatal hit shows frame 1 unflipped for this frame. A fatal one adds 300 points
	 * and an explosion but still draws the direction image this time.
	 */
	private final void drawBeetles() {
		int frame = 0;		
		boolean flipX = false;
		boolean flipY = false;
       
		
		int w;
		int h;
		int x;
		int y;
		
		for (int i = 0; i < GameData.sentryFrame.length; i++) {
			 w = beetleFrames[0].getWidth();
			 h = beetleFrames[0].getHeight();
			 x = GameData.sentryX[i] - offsetX - (w >> 1);
			 y = GameData.sentryY[i] - offsetY - (h >> 1);
			flipX = false;
		    flipY = false;
			 if (isOnScreen(x, y, w, h)) {
				 drawImageAt(beetleFrames[0], x,y);
			 }
			 
			if(GameData.sentryActive[i]){
			switch (GameData.sentryFrame[i]) {
			case 0:
				frame = 2;
				flipY = true;
				break;
			case 1:
				frame = 3;
				flipY = true;
				flipX = true;
				break;
			case 2:
				frame = 3;
				flipX = true;
				break;
			case 3:
				 frame = 2;
				 break;
			case 4:
				 frame = 3;
				 break;
			case 5:
				 frame = 3;
				 flipY = true;
				 break;
			}
			
			
			if(GameData.sentryHit[i]){
				GameData.sentryHit[i] = false;
				GameData.sentryHp[i]--;
				if(GameData.sentryHp[i] <= 0){
					GameData.sentryActive[i] = false;
					GameData.score += 300;
					short pos=GameLogic.findFreeSlot((byte) 17);
					if(-1!=pos){
						GameData.explosionFrame[pos]=0;
						GameData.explosionX[pos]=GameData.sentryX[i];
						GameData.explosionY[pos]=GameData.sentryY[i];
						GameData.explosionActive[pos]=true;
					
					}
					GameEngine.sound.playEffect(3);
				}else {					
					frame = 1;
					flipX = false;
					flipY = false;
				}
			}	
			
			
			 w = beetleFrames[frame].getWidth();
			 h = beetleFrames[frame].getHeight();
			 x = GameData.sentryX[i] - offsetX - (w >> 1);
			 y = GameData.sentryY[i] - offsetY - (h >> 1);
				if (isOnScreen(x, y, w, h)) {
					drawSprite(beetleFrames[frame], x,y, w, h, flipX, flipY);
				}
			 
			 
			}
		}
	}

	/**
	 * Active lizards only. A non-fatal hit stores frame 3 in GameData.spiderFrame, so it lasts
	 * until other code changes it. A fatal hit adds 200 points and an explosion, and the lizard is
	 * still drawn on this frame because the active check has already passed.
	 */
	private final void drawLizards() {
		for (int i = 0; i < GameData.spiderFrame.length; i++) {
			if (GameData.spiderActive[i]) {
				if (GameData.spiderHit[i]) {
					GameData.spiderHit[i] = false;
					GameData.spiderHp[i]--;
					if (GameData.spiderHp[i] <= 0) {
						GameData.spiderActive[i] = false;
						GameData.score += 200;
						short pos=GameLogic.findFreeSlot((byte) 17);
						if(-1!=pos){
							GameData.explosionFrame[pos]=0;
							GameData.explosionX[pos]=GameData.spiderX[i];
							GameData.explosionY[pos]=GameData.spiderY[i];
							GameData.explosionActive[pos]=true;
						}
						GameEngine.sound.playEffect(3);
						
					}else{
						GameData.spiderFrame[i] = 3;
					}
				} 

				int w = lizardFrames[GameData.spiderFrame[i]].getWidth();
				int h = lizardFrames[GameData.spiderFrame[i]].getHeight();
				int x = GameData.spiderX[i] - offsetX - (w >> 1);
				int y = GameData.spiderY[i] - offsetY - (h >> 1);
				if (isOnScreen(x, y, w, h)) {
					drawImageAt(lizardFrames[GameData.spiderFrame[i]], x, y);
				}
			}
		}

	}

	

	/**
	 * Walks all 32 projectile slots without screen culling. projDir 0..23 forms three groups of
	 * eight headings whose base frames are 0, 3 and 6; for example projDir 13 is group 1, heading
	 * 5, so frame 4 flipped both ways. Values above 24 keep the previous slot's frame.
	 */
	private final void drawChariotWeapons() {
		int frame = 0;
		boolean flipX = false;
		boolean flipY = false;

		int w;
		int h;
		int x;
		int y;
		for (int i = 0; i < 32; i++) {
			if (GameData.projActive[i]) {
				 flipX = false;
				 flipY = false;
				switch (GameData.projDir[i]) {
				case 0:
					frame = 0;
					break;
				case 1:
					frame = 1;
					break;
				case 2:
					frame = 2;
					break;
				case 3:
					frame = 1;
					flipY = true;
					break;
				case 4:
					frame = 0;
					flipY = true;
					break;
				case 5:
					frame = 1;
					flipY = true;
					flipX = true;
					break;
				case 6:
					frame = 2;
					flipX = true;
					break;
				case 7:
					frame = 1;
					flipX = true;
					break;
				case 8:
					frame = 3;
					break;
				case 9:
					frame = 4;
					break;
				case 10:
					frame = 5;
					break;
				case 11:
					frame = 4;
					flipY = true;
					break;
				case 12:
					frame = 3;
					flipY = true;
					break;
				case 13:
					frame = 4;
					flipY = true;
					flipX = true;
					break;
				case 14:
					frame = 5;
					flipX = true;
					break;
				case 15:
					frame = 4;
					flipX = true;
					break;
				case 16:
					frame = 6;
					break;
				case 17:
					frame = 7;
					break;
				case 18:
					frame = 8;
					break;
				case 19:
					frame = 7;
					flipY = true;
					break;				
				case 20:
					frame = 6;
					flipY = true;
					break;
				case 21:
					frame = 7;
					flipY = true;
					flipX = true;
					break;
				case 22:
					frame = 8;
					flipX = true;
					break;
				case 23:
					frame = 7;
					flipX = true;
					break;
				}

				// type 24 uses the attack weapon image
				if (GameData.projDir[i] == 24) {
					
					w = chariotAttackWeapon.getWidth();
					h = chariotAttackWeapon.getHeight();
					x = GameData.projX[i] - offsetX - (w >> 1);
					y = GameData.projY[i] - offsetY - (h >> 1);
					drawImageAt(chariotAttackWeapon, x, y);
				} else {
					
					 w = chariotWeaponFrames[frame].getWidth();
					h = chariotWeaponFrames[frame].getHeight();
					 x = GameData.projX[i] - offsetX - (w >> 1);
					 y = GameData.projY[i] - offsetY - (h >> 1);

						drawSprite(chariotWeaponFrames[frame], x, y, w, h,
								flipX, flipY);
				}
			}
		}
	}

	/**
	 * Draws active explosions and then retires any slot whose frame has reached 4, so the last
	 * pose is drawn once before the slot frees. That check also runs for inactive slots. The frame
	 * index must stay in 0..4 while a slot is active.
	 */
	private final void drawExplosions() {
		int w;
		int h;
		int x;
		int y;
		for (int i = 0; i < 8; i++) {
			if (GameData.explosionActive[i]) {
				 w = explosionFrames[GameData.explosionFrame[i]].getWidth();
				 h = explosionFrames[GameData.explosionFrame[i]].getHeight();
				 x = GameData.explosionX[i] - offsetX - (w >> 1);
				 y = GameData.explosionY[i] - offsetY - (h >> 1);
				drawImageAt(explosionFrames[GameData.explosionFrame[i]], x, y);
			}if (GameData.explosionFrame[i] == 4){
				GameData.explosionActive[i] = false;
			}
		}
	}

	/**
	 * Draws each active missile, of 8 slots, centred on its position with the lizard weapon image.
	 */
	private final void drawLizardWeapons() {
		
		int w;
		int h;
		int x;
		int y;

		for (int i = 0; i < 8; i++) {
			if (GameData.missileActive[i]) {

				w = lizardWeapon.getWidth();
				h = lizardWeapon.getHeight();
				x = GameData.missileX[i] - offsetX - (w >> 1);
				y = GameData.missileY[i] - offsetY - (h >> 1);
				drawImageAt(lizardWeapon, x, y);
			}
		}
	}

	/**
	 * Draws each active shot, of 32 slots, centred with the bullet image and no culling.
	 */
	private final void drawBullets() {
		
		int w;
		int h;
		int x;
		int y;
		for (int i = 0; i < 32; i++) {
			if (GameData.shotActive[i]) {
			 w = bulletImage.getWidth();
				 h = bulletImage.getHeight();
				 x = GameData.shotX[i] - offsetX - (w >> 1);
				 y = GameData.shotY[i] - offsetY - (h >> 1);
				drawImageAt(bulletImage, x, y);
			}
			
		}
	}

	/**
	 * Draws active turrets, then applies a pending hit. A destroyed turret plays sound 0, takes
	 * one explosion slot and drops chips. No score is added here.
	 */
	private final void drawDevices() {
		int w;
		int h;
		int x;
		int y;
		for (int i = 0; i < GameData.turretActive.length; i++) {
			if (GameData.turretActive[i]) {
				w = deviceImage.getWidth();
				h = deviceImage.getHeight();
				x = GameData.turretX[i] - offsetX - (w >> 1);
				y = GameData.turretY[i] - offsetY - (h >> 1);
				drawImageAt(deviceImage, x, y);

				if (GameData.turretHit[i]) {
					GameData.turretHit[i] = false;
					GameData.turretHp[i]--;
					if (GameData.turretHp[i] <= 0) {
						GameData.turretActive[i] = false;
						GameEngine.sound.playEffect(0);
						
						short pos=GameLogic.findFreeSlot((byte) 17);
						if(-1!=pos){
							GameData.explosionFrame[pos]=0;
							GameData.explosionX[pos]=GameData.turretX[i];
							GameData.explosionY[pos]=GameData.turretY[i];
							GameData.explosionActive[pos]=true;
						}
								
						// create chips.
						int num = (int) (GameEngine.frameCount % 2L) + 1;
						for (int j = 0; j < num; j++) {
							 pos=GameLogic.findFreeSlot((byte) 20);
							if (-1 != pos) {
								GameData.coinActive[pos] = true;
								GameData.coinX[pos] = GameData.turretX[i] + j * 20
										- 20;
								GameData.coinY[pos] = GameData.turretY[i] + j * 20
										- 20;								
								
								
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Draws every active chip, of 32 slots, centred on coinX/coinY.
	 */
	private final void drawChips() {
        for(int i = 0; i<32; i++)
        {
            if(GameData.coinActive[i])
            {
                int width = chipImage.getWidth();
                int height = chipImage.getHeight();
                int x = GameData.coinX[i] - offsetX - (width >> 1);
                int y = GameData.coinY[i] - offsetY - (height >> 1);

				drawImageAt(chipImage, x, y);
            }
        }
	}

	// boss
	private final void drawHugeFrog() {
		if (GameData.activated) {
			if (GameData.stage2Active) {
				byte frame = GameData.stage2Mode;
				if (GameData.stage2Hit) {
					frame = 2;
					GameData.stage2Hit = false;
					GameData.stage2Hp--;
					GameEngine.sound.playEffect(2);

					if (GameData.stage2Hp <= 0) {
						GameData.stage2Active = false;
						GameData.score += 1500;

						GameEngine.sound.playEffect(0);
						return;
					}
				}

				
				int w = hugeFrogFrames[frame].getWidth();
				int h = hugeFrogFrames[frame].getHeight();
				int x = GameData.stage2X - offsetX - (w >> 1);
				int y = GameData.stage2Y - offsetY - (h >> 1);
				drawImageAt(hugeFrogFrames[frame], x, y);
			}
		}
	}

	/**
	 * Uses the same flow as the frog, with stage3 fields and 2500 points on the killing hit.
	 */
	private final void drawHugeBee() {
		if (!GameData.activated) {
			return;
		}
		if (GameData.stage3Active) {
			byte frame = GameData.stage3Mode;
			if (GameData.stage3Hit) {
				frame = 2;
				GameData.stage3Hit = false;
				GameData.stage3Hp--;
				GameEngine.sound.playEffect(2);
				if (GameData.stage3Hp <= 0) {
					GameData.stage3Active = false;
					GameData.score += 2500;
					GameEngine.sound.playEffect(0);
					return;
				}
			}

			int w = hugeBeeFrames[frame].getWidth();
			int h = hugeBeeFrames[frame].getHeight();
			int x = GameData.stage3X - offsetX - (w >> 1);
			int y = GameData.stage3Y - offsetY - (h >> 1);
			drawImageAt(hugeBeeFrames[frame], x, y);
		}
	}

	/**
	 * Draws the root (frame 3) at stage4X/Y first, then the body at stage4BodyX/Y using stage4Mode
	 * or the hit image. On the killing hit (3500 points) the root has already been drawn this
	 * frame but the body is skipped.
	 */
	private final void drawGhostFlower() {
		if (!GameData.activated) {
			return;
		}
		if (GameData.stage4Active) {
			
			int w = ghostFlowerFrames[3].getWidth();
			int h = ghostFlowerFrames[3].getHeight();
			int x = GameData.stage4X - offsetX - (w >> 1);
			int y = GameData.stage4Y - offsetY - (h >> 1);
			drawImageAt(ghostFlowerFrames[3], x, y);
			
				int frame = GameData.stage4Mode;
				if (GameData.stage4Hit) {
					frame = 2;
					GameData.stage4Hit = false;
					GameData.stage4Hp--;
					GameEngine.sound.playEffect(2);
					if (GameData.stage4Hp <= 0) {
						GameData.stage4Active = false;
						GameData.score += 3500;
						GameEngine.sound.playEffect(0);
						return;
					}

					
				} 
				 w = ghostFlowerFrames[frame].getWidth();
				 h = ghostFlowerFrames[frame].getHeight();				
				 x = GameData.stage4BodyX - offsetX - (w >> 1);
				 y = GameData.stage4BodyY - offsetY - (h >> 1);
				drawImageAt(ghostFlowerFrames[frame], x, y);
			
		}
	}

    /**
     * Draws the base, or the hit image 2, at stage5X/Y. While stage5Blink is set it adds the eye
     * at +14, +6 from the base's top-left. The cannon is placed relative to stage5BodyX/Y at +56,
     * +28. The killing hit adds 5000 points and returns before any of these are drawn.
     */
    private final void drawBioCom()
    {
        if(!GameData.activated)
        {
            return;
        }
        if(GameData.stage5Active)
        {
            int frame = 0;
            if (GameData.stage5Hit) {
				frame = 2;
				GameData.stage5Hit = false;
				GameData.stage5Hp--;
				GameEngine.sound.playEffect(2);
				if (GameData.stage5Hp <= 0) {
					GameData.stage5Active = false;
					GameData.score += 5000;
					GameEngine.sound.playEffect(0);
					return;
				}
			}
            int width = bioComFrames[frame].getWidth();
            int height = bioComFrames[frame].getHeight();
            int x = GameData.stage5X - offsetX - (width >> 1);
            int y = GameData.stage5Y - offsetY - (height >> 1);
            drawImageAt(bioComFrames[frame], x, y);
            if(GameData.stage5Blink)
            {
                int eyeWidth = bioComFrames[3].getWidth();
                int eyeHeight = bioComFrames[3].getHeight();
                int eyeX = (GameData.stage5X - offsetX - (eyeWidth >> 1)) + 14;
                int eyeY = (GameData.stage5Y - offsetY - (eyeHeight >> 1)) + 6;
                drawImageAt(bioComFrames[3], eyeX, eyeY);
            }
            int cannonWidth = bioComFrames[1].getWidth();
            int cannonHeight = bioComFrames[1].getHeight();
            int cannonX = (GameData.stage5BodyX - offsetX - (cannonWidth >> 1)) + 56;
            int cannonY = (GameData.stage5BodyY - offsetY - (cannonHeight >> 1)) + 28;
            drawImageAt(bioComFrames[1], cannonX, cannonY);
        }
    }

	/**
	 * Draws the 5 tendril slots with one image, mirrored when laserDir is 1.
	 */
	private final void drawTendrils() {
	
		int w;
		int h;
		int x;
		int y;
		for (int i = 0; i < 5; i++) {
			if (GameData.laserActive[i]) {
				w = tendrilImage.getWidth();
				h = tendrilImage.getHeight();
				x = GameData.laserX[i] - offsetX - (w >> 1);
				y = GameData.laserY[i] - offsetY - (h >> 1);
				boolean flipX = false;
				if(GameData.laserDir[i]==1)
				flipX=true;
				drawSprite(tendrilImage,x , y , w, h, flipX, false);
			}
		}
	}

	/**
	 * Draws the 16 wave slots with the cannon ball image, centred and without culling.
	 */
	private final void drawCannonBalls() {
		
		int w;
		int h;
		int x;
		int y;
		for (int i = 0; i < 16; i++) {
			if (GameData.waveActive[i]) {
				 w = cannonBallImage.getWidth();
				 h = cannonBallImage.getHeight();
				  x = GameData.waveX[i] - offsetX - (w >> 1);
				  y = GameData.waveY[i] - offsetY - (h >> 1);
					drawImageAt(cannonBallImage, x, y);
			}
		}
	}

	/**
	 * Draws the 16 blast slots with the current image in the same way.
	 */
	private final void drawCurrents() {		
		int w;
		int h;
		int x;
		int y;
		for (int i = 0; i < 16; i++) {
			if (GameData.blastActive[i]) {
				 w = currentImage.getWidth();
				 h = currentImage.getHeight();
				  x = GameData.blastX[i] - offsetX - (w >> 1);
				  y = GameData.blastY[i] - offsetY - (h >> 1);
					drawImageAt(currentImage, x, y);
			}
		}
	}

	/**
	 * Gates are drawn from their top-left, not centred. Inactive walls still draw gate_b.
	 * Destroying a wall takes up to five explosion slots placed 0..59 px right and 0..19 px down
	 * from its corner, then returns, so walls later in the array are not drawn on that frame.
	 */
	private final void drawGates() {
		int frame;
		
		
		int w;
		int h;
		int x;
		int y;
		Image image ;
		for (int i = 0; i < GameData.wallActive.length; i++) {
			frame = 0;			
			if (GameData.wallActive[i]) {
				if (GameData.wallHit[i]) {
					GameData.wallHit[i] = false;
					GameData.wallHp[i]--;
					frame = 1;
					if (GameData.wallHp[i] <= 0) {
						// destroyed: make explosions
						short pos=0;
						for (int j = 0; j  < 5; j++) {
							 pos=GameLogic.findFreeSlot((byte) 17);
							if (-1 != pos) {
								GameData.explosionActive[pos]= true;
								GameData.explosionFrame[pos]=0;
								GameData.explosionX[pos]=GameData.wallX[i] + GameUtil.abs(GameData.random.nextInt())%60;
								GameData.explosionY[pos]=GameData.wallY[i] + GameUtil.abs(GameData.random.nextInt())%20;
							}
						}

						GameData.wallActive[i] = false;
						
						GameEngine.sound.playEffect(0);
						return;
					}
				} else {
					frame = 2;
				}
			}
			image = gateFrames[frame];
			w=image.getWidth();
			h=image.getHeight();
			 x = GameData.wallX[i] - offsetX;
			 y = GameData.wallY[i] - offsetY;
			if(isOnScreen(x, y, w,h)){
				drawImageAt(image, x, y);
			}
		}
	}

	

	/**
	 * The call order sets the layering: tiles first, dead worms under live ones, the player under
	 * weapons, explosions above them, the boss only while activated in state 2..5, and the HUD
	 * last. Because several draw methods consume hit flags, calling render once per frame applies
	 * each pending hit once.
	 */
	public void render(TileMap tm) {		
		drawTileMap(tm);
		drawWorms(false);
		drawWorms(true);
		drawBeetles();
		drawGates();
		drawLizards();
		drawPlayer();
		drawDevices();
		drawChips();
		drawChariotWeapons();
		drawLizardWeapons();
		drawBullets();
		drawExplosions();
		if (GameData.activated == true) {
			if (GameEngine.state == 2) {
				drawHugeFrog();
			}
			if (GameEngine.state == 3) {
				drawHugeBee();
			}
			if (GameEngine.state == 4) {
				drawTendrils();
				drawGhostFlower();
			}
			if (GameEngine.state == 5) {
				drawBioCom();
                drawCannonBalls();
				drawCurrents();
			}
		}
		drawHud();
	}

	/**
	 * Clears to black, draws the title background 5 px down, then blacks out a 56x18 block at
	 * (99,0). It centres the label for titleMenuIndex at (88,161) and puts arrows at x 43 and 133.
	 * The right arrow is mirrored through drawSprite, which works because loadImages always builds
	 * sprite.
	 */
	public final void drawTitle() {
		graphics.setColor(0, 0, 0);
		graphics.fillRect(0, 0, 176,
				208);
		graphics.drawImage(titleBackground, 0, 5, 0);
		graphics.fillRect(99, 0, 56, 18);
		Image menu = null;
		switch (GameEngine.titleMenuIndex) {
		case 0:
			menu = menuLabel0;
			break;
		case 1:
			menu = menuLabel1;
			break;
		case 2:
			menu = menuLabel2;
			break;
		case 3:
			menu = menuLabel3;
			break;
		case 4:
			menu = menuLabel4;
			break;
		case 5:
			menu = menuLabel5;
			break;
		}
		// titleMenuIndex must be 0..5, or menu stays null and drawImage throws.
		graphics.drawImage(menu, 88, 161, Graphics.VCENTER | Graphics.HCENTER);
		drawSprite(arrowImage, 43, 156,arrowImage.getWidth(), arrowImage.getHeight(), false, false);
		drawSprite(arrowImage, 133, 156, arrowImage.getWidth(), arrowImage.getHeight(),true, false);
	
		
		
	}
	
	
	/**
	 * Draws the lives icon and count, the score right-aligned at the top and the chariot hp bar.
	 * With hp 7, the black cover is (10-7)*80/10 = 24 px wide from x 32, hiding the lost part of
	 * the bar image. At 0 hp the width is 76 and a small triangle is added. Negative lives show a
	 * centred message and display 0.
	 */
	public final void drawHud() {
		graphics.drawImage(chariotFrames[0], 0,0, 0);
		graphics.setColor(0xFFFFFF);
		// draw life
		int cnt = GameData.lives;
		if (cnt < 0) {
			cnt = 0;
			graphics.setColor(0xFFFFFF);
			graphics.drawString("游戏结束", 88, 104, Graphics.BASELINE | Graphics.HCENTER);
		}
		graphics.drawString("X" + cnt, 30, 10, 0);
		graphics.drawString(GameData.score + "", 176, 0, Graphics.TOP
				| Graphics.RIGHT);
		// chariot power.
		int w, baseSize = 10;
		graphics.setColor(0x000000);
		graphics.drawImage(chariotHpBar, 30, 0, 0);
		cnt = GameData.chariotHp;
		if (cnt > 0) {
			w = (baseSize - cnt) * 80 / baseSize;

		} else {
			w = 76;
			graphics.fillTriangle(108, 2, 111, 2, 108, 5);
		}
		graphics.fillRect(32, 2, w, 4);

		// The boss bar uses full hp 60, 90, 120 or 150 for states 2..5; for example state 3 with
		// hp 45 covers (90-45)*127/90 = 63 px. In any other state baseSize and cnt keep the
		// chariot values.
		if (GameData.activated) {
			graphics.drawImage(bossHpBar, 20, 193, 0);
			if (GameEngine.state == 2) {
				baseSize = 60;
				cnt = GameData.stage2Hp;
			} else if (GameEngine.state == 3) {
				baseSize = 90;
				cnt = GameData.stage3Hp;
			} else if (GameEngine.state == 4) {
				baseSize = 120;
				cnt = GameData.stage4Hp;
			} else if (GameEngine.state == 5) {
				baseSize = 150;
				cnt = GameData.stage5Hp;
			}

			if (cnt > 0) {
				w = (baseSize - cnt) * 127 / baseSize;
			} else {
				w = 127;
			}
			graphics.fillRect(21, 195, w, 8);
		}
	}

	
	public void drawPauseMenu(){		
		graphics.drawImage(background, 0,0, 0);
		// The selected entry (pauseMenuIndex 0..4) is red and the rest white. Rows are 30 px apart.
		if(GameData.pauseMenuIndex==0){
			graphics.setColor(0xFF0000);
		}else{
		graphics.setColor(0xFFFFFF);
		}
		graphics.drawString("继续", 88, 40, Graphics.BASELINE | Graphics.HCENTER);
		if(GameData.pauseMenuIndex==1){
			graphics.setColor(0xFF0000);
		}else{
		graphics.setColor(0xFFFFFF);
		}
		graphics.drawString("声音设置", 88, 70, Graphics.BASELINE | Graphics.HCENTER);
		if(GameData.pauseMenuIndex==2){
			graphics.setColor(0xFF0000);
		}else{
		graphics.setColor(0xFFFFFF);
		}
		graphics.drawString("装备改装", 88, 100, Graphics.BASELINE | Graphics.HCENTER);
		if(GameData.pauseMenuIndex==3){
			graphics.setColor(0xFF0000);
		}else{
		graphics.setColor(0xFFFFFF);
		}
		graphics.drawString("帮助", 88, 130, Graphics.BASELINE | Graphics.HCENTER);
		if(GameData.pauseMenuIndex==4){
			graphics.setColor(0xFF0000);
		}else{
		graphics.setColor(0xFFFFFF);
		}
		graphics.drawString("返回主菜单", 88, 160, Graphics.BASELINE | Graphics.HCENTER);
		
	}
	
	/**
	 * Draws the equipment sheet and the point count in whatever color graphics last had, then the
	 * cursor at the slot for upgradeCursor and a badge beside each of the 40 installed cells.
	 */
	public void drawEquipment(){
		graphics.drawImage(equipmentImage, 0,0, 0);
		graphics.drawString(""+GameData.upgradePoints, 100, 15,
				0);
	
		// slotPositions[0] holds slot x and [1] holds slot y. The cursor must be below 40, and
		// installed slots get a badge offset by -4, +8.
		graphics.drawImage(cursorImage, GameData.slotPositions[0][GameData.upgradeCursor], GameData.slotPositions[1][GameData.upgradeCursor], 0);
		for(int i=0;i<40;i++){
			if(GameData.upgradeCells[i]){
			graphics.drawImage(equipmentBadge , GameData.slotPositions[0][i]-4, GameData.slotPositions[1][i]+8, 0);			
			}
		}	
	}
	
	/**
	 * soundMode 0 makes the first entry red and any mode other than 0 or 1 makes the second red.
	 * Mode 1 leaves both white.
	 */
	public void drawSoundMenu(){		
		graphics.setColor(0, 0, 0);
		graphics.fillRect(0,0, 176, 208);
		int bgColor=0xFFFFFF;
		int mdColor=0xFFFFFF;
		if(GameEngine.sound.soundMode==0){			
			bgColor=0xFF0000;
		}else if(GameEngine.sound.soundMode!=1){
			mdColor=0xFF0000;
		}
		graphics.setColor(bgColor);
		graphics.drawString("背景音乐", 88, 74, Graphics.BASELINE | Graphics.HCENTER);
		graphics.setColor(mdColor);
		graphics.drawString("静音", 88, 104, Graphics.BASELINE | Graphics.HCENTER);
		
	}

	public void drawCredits(GameEngine game) {	
		graphics.drawImage(background, 0, 0, 0);
		// Scrolls 1 px up whenever clockTicks has moved on by more than 1 since the last step.
		if (GameEngine.clockTicks - GameData.creditsTime > 1) {
			GameData.creditsY--;
			GameData.creditsTime = GameEngine.clockTicks;
		}
		graphics.setColor(0xFFFFFF);
		graphics.drawString(GameData.creditLines[0], 88, GameData.creditsY, Graphics.BASELINE | Graphics.HCENTER);
		int y = GameData.creditsY + 25;
		for (int i = 1; i < 7; i++) {
			y += 25;
			graphics.drawString(GameData.creditLines[i], 88, y, Graphics.BASELINE | Graphics.HCENTER);
		}
		y += 25 * 2;
		graphics.drawString(GameData.creditLines[7], 88, y, Graphics.BASELINE | Graphics.HCENTER);
		y += 25 * 2;
		graphics.drawString(GameData.creditLines[8], 88, y, Graphics.BASELINE | Graphics.HCENTER);
		y += 25;
		graphics.drawString(GameData.creditLines[9], 88, y, Graphics.BASELINE | Graphics.HCENTER);
		y += 25 * 2;
		graphics.drawString(GameData.creditLines[10], 88, y, Graphics.BASELINE | Graphics.HCENTER);

		// credits scrolled off screen
		if (y < -50) {
			// The save data is split on spaces into name/score pairs, so scores are at indices 1,
			// 3 and 5. It needs at least six tokens with numeric scores, or indexing or parseInt
			// throws.
			String ranking = GameEngine.saver.data;
			String[] rank = GameUtil.splitString(ranking, ' ');
			int rank1 = Integer.parseInt(rank[1]);
			int rank2 = Integer.parseInt(rank[3]);
			int rank3 = Integer.parseInt(rank[5]);
			// A score that reaches any of the three stored scores goes to name entry (state 33)
			// with the cursor at 0 and every letter reset to 'A'. Otherwise the images are
			// released and the game moves to state 24.
			if (GameData.score >= rank1 || GameData.score >= rank2
					|| GameData.score >= rank3) {
				game.setState((byte) 33);

				GameData.nameCursor = 0;

				for (int i = 0; i < GameData.playerName.length; i++) {
					GameData.playerName[i] = 'A';
				}
			} else {
				game.release();
				 game.setState((byte) 24);
			}
		}
	}

	/**
	 * The first string of the page for optionIndex is the title at y 25 and the last is the footer
	 * at y 193. The strings in between run from y 55 in 20 px steps. For example, a 5-string page
	 * puts its body at 55, 75 and 95 and entry 4 at the bottom. A page needs at least two strings.
	 */
	public void drawHelp(){
		graphics.drawImage(background, 0, 0, 0);
		int i;
		graphics.setColor(0xFFFFFF);
		graphics.drawString(GameData.helpPages[ GameData.optionIndex][0], 88, 25,Graphics.BASELINE|Graphics.HCENTER);
		for(i=1;i<GameData.helpPages[ GameData.optionIndex].length-1;i++){
			graphics.drawString(GameData.helpPages[ GameData.optionIndex][i], 88, 55+(i-1)*20,Graphics.BASELINE|Graphics.HCENTER);
		}
		graphics.drawString(GameData.helpPages[ GameData.optionIndex][i], 88, 193,Graphics.BASELINE|Graphics.HCENTER);
	}
	
	
	
    /**
     * Draws the prolog lines from prologTextY in 20 px steps, then paints the top 120 rows black,
     * so a line is only visible below y 120 as it scrolls up.
     */
    private void drawMessageLines()
    {
        graphics.setColor(0xffffff);
        for(int i = 0; i < GameData.prologLines.length; i++)
        {
            graphics.drawString(GameData.prologLines[i], 88, GameData.prologTextY + i * 20, Graphics.BASELINE | Graphics.HCENTER);
        }

        graphics.setColor(0);
        graphics.fillRect(0, 0, 176, 120);
    }
	
	/**
	 * Advances only when clockTicks has moved on by more than 1 since animTime. Each step moves
	 * bands 0 and 2 down by 4 and wraps them, band 0 cycling 68, 72, 76, 80 and band 2 cycling
	 * 78..90. Each step also scrolls the text up by 1 until it passes -150, which sets
	 * prologTextDone.
	 */
	public void drawProlog(GameEngine game) {
		graphics.setColor(0);
		graphics.fillRect(0, 0, 176, 208);
		if(GameUtil.abs(GameEngine.clockTicks - GameData.animTime) > 1 ){
			GameData.animTime = GameEngine.clockTicks;
			GameData.stripY[0] += 4;
			GameData.stripY[2] += 4;
			if(GameData.stripY[0] >= 81){
				GameData.stripY[0] = 68;
			}
			if(GameData.stripY[2] >= 91){
				GameData.stripY[2] = 78;
			}
			if(GameData.prologTextY < -150){
				GameData.prologTextDone = true;
			}else{
				GameData.prologTextY--;
			}
		}
		
		drawMessageLines();
		graphics.drawImage(prologBackground, 0,0,0);
		graphics.drawImage(prologStrips[0], 0, GameData.stripY[0],0);
		graphics.drawImage(prologStrips[2], 0, GameData.stripY[2],0);
		graphics.setColor(0);
		graphics.fillRect(0, 0,176, 24);
		// After the text is done, the title moves 3 px right and 1 px down on every call, not just
		// on ticked steps. It is drawn only while prologTitleX is below 86, and once X passes 86
		// the images are released and the game moves to state 26.
		if(GameData.prologTextDone && GameData.prologTitleX < 86){
			GameData.prologTitleX+=3;
			GameData.prologTitleY++;
			graphics.drawImage(epilogTitle, GameData.prologTitleX, GameData.prologTitleY, 0);
		}
		if (GameData.prologTitleX > 86) {
			game.release();
			game.setState((byte) 26);
		}
	}
	
	/**
	 * Advances each active explosion on odd frameCount only, so each pose lasts about two frames
	 * before drawExplosions retires the slot at pose 4.
	 */
	private void advanceParticles()
    {
        for(int j = 0; j < 8; j++)
        {
            if(GameData.explosionActive[j] && 1L == (GameEngine.frameCount & 1L))
            {
                GameData.explosionFrame[j]++;
            }
        }
	}
	
	/**
	 * Runs only when more than 1 tick has passed since animTime; on other calls nothing is drawn
	 * and the buffer keeps its last image. For the first 200 ticks after endingStartTime the
	 * chariot crosses a scrolling background; from 200 to 329 the title, the piece path and the
	 * end sprites play; at 330 or later the images are released and the game moves to state 31.
	 */
	public void drawEnding(GameEngine game) {
		// slow down screen painting
		if (GameUtil.abs(GameEngine.clockTicks - GameData.animTime) > 1) {
			GameData.animTime = GameEngine.clockTicks;
			if (GameEngine.clockTicks - GameData.endingStartTime < 200) {
				// The two background copies move right 11 px per step. When the first reaches x >=
				// 0 they reset to -176 and 0, which makes a seamless loop.
				if ((GameData.endingBgX1) < 0) {
					GameData.endingBgX1 += 11;
					GameData.endingBgX2 += 11;
				} else {
					GameData.endingBgX1 = -176;
					GameData.endingBgX2 = 0;
				}
				graphics.setColor(0);
				graphics.fillRect(0, 0, 176,
						208);
				graphics.drawImage(epilogBackground, GameData.endingBgX1, 40, 0);
				graphics.drawImage(epilogBackground, GameData.endingBgX2, 40, 0);
				drawSprite(chariotEastImage, GameData.playerX, GameData.playerY, 
						chariotEastImage.getWidth(),chariotEastImage.getHeight(),true, false);

				// After 100 ticks the jet moves right 3 px per step until x >= 0; those steps
				// return before the explosions. The chariot then moves left 6 px per step until it
				// is past the left edge, and after that the jet backs out to -60. Each of these
				// later steps adds up to 10 explosions between playerX and the right edge, with
				// random poses 0..2.
				if (GameEngine.clockTicks - GameData.endingStartTime > 100) {
					
					 graphics.drawImage(jetImage, GameData.jetX, 45, 0);
			            if ( GameData.jetX < 0 &&  GameData.playerX >= -chariotEastImage.getWidth()) {
			                 GameData.jetX += 3;
			                 return;
			            } else if( GameData.playerX >= -chariotEastImage.getWidth()) {
			                 GameData.playerX -= 6;
			            } else if( GameData.jetX > -60) {
			                 GameData.jetX -= 3;
			            }
					 for(int i = 0; i<10; i++)
					 {
						 short pos = GameLogic.findFreeSlot((byte) 17);
						 if(-1 != pos)
						 {
							 GameData.explosionActive[pos] = true;
							 GameData.explosionFrame[pos] = (byte)(GameUtil.abs(GameData.random.nextInt()) % 3);
							 GameData.explosionX[pos] = GameData.playerX + GameUtil.abs(GameData.random.nextInt()) % (176 - GameData.playerX);
							 GameData.explosionY[pos] = GameUtil.abs(GameData.random.nextInt()) % 208;
							 
					 }
					 }

					
					 advanceParticles();
					 drawExplosions();
					return;
				}
			} else {
				if (GameEngine.clockTicks - GameData.endingStartTime < 330) {

					graphics.setColor(0);
					graphics.fillRect(0, 0, 176,
							208);
					graphics.drawImage(epilogSheet, 0, 36, 0);
					graphics.fillRect(0, 0, 176, 74);
					// The title moves 7 px left and 1 px up per step until X <= -30. After that
					// the two pieces take turns along thingPath steps 0..9, advancing on every
					// other step; for example piece 1 is offset 2*1 + 37 = 39 px in x.
					if ((GameData.endingTitleX) > -30) {
						GameData.endingTitleX -= 7;
						GameData.endingTitleY--;
						graphics.drawImage(epilogTitle, GameData.endingTitleX, GameData.endingTitleY, 0);
					} else {
						if (GameData.thingStep <= 9) {
							int pieceOffsetX = (GameData.thingPiece << 1) + 37;
							int pieceOffsetY = 48;
							graphics.drawImage(thingPieces[GameData.thingPiece], GameData.thingPath[0][GameData.thingStep] + pieceOffsetX,
									  GameData.thingPath[1][GameData.thingStep] + pieceOffsetY, 0);
							if ((GameData.endingTick++ & 1) == 0) {
								if (GameData.thingPiece != 0) {
									GameData.thingPiece = 0;
								} else {
									GameData.thingPiece = 1;
								}
								GameData.thingStep++;
							}
						} else {
							// Shows the end sprites 0..3, advancing every other step; after frame
							// 3 the text line is drawn instead.
							if(GameData.endingSpriteFrame >= 0 && GameData.endingSpriteFrame <= 3){
								graphics.drawImage(epilogSprites[GameData.endingSpriteFrame], GameData.thingPath[0][9] + 37,
										GameData.thingPath[1][9] + 48, 0);
							}else{
								graphics.setColor(0xFFFFFF);
								graphics.drawString("胜利！", 88, 180, Graphics.BASELINE | Graphics.HCENTER);
							}

							if (0 == (GameData.endingTick++ & 1)){
								GameData.endingSpriteFrame++;
							}
						}
					}
					
					// Each step in this phase adds one explosion at x 137..190, y 103..130 if a
					// slot is free.
					short pos = GameLogic.findFreeSlot((byte) 17);
					if(-1 != pos){
						GameData.explosionActive[pos] = true;
						GameData.explosionFrame[pos] = 0;
						GameData.explosionX[pos] = 137 + GameUtil.abs(GameData.random.nextInt()) % 54;
						GameData.explosionY[pos] = 103 + GameUtil.abs(GameData.random.nextInt()) % 28;
					}
					advanceParticles();
					drawExplosions();
					return;
				} else {
					game.release();
					game.setState((byte) 31);
				}
			}
		}
	}

	/**
	 * Shows the three stored name/score pairs from the save data at y 80, 120 and 160 under a
	 * heading. It needs at least six space-separated tokens.
	 */
	public void drawRanking() {
		String ranking = GameEngine.saver.data;
		String[] rank = GameUtil.splitString(ranking, ' ');

		graphics.drawImage(background, 0, 0, 0);

		graphics.setColor(0xFFFFFF);
		graphics.drawString("排行榜", 88, 40, Graphics.BASELINE | Graphics.HCENTER);
		graphics.drawString(rank[0] + " " + rank[1], 88, 80,
				Graphics.BASELINE | Graphics.HCENTER);
		graphics.drawString(rank[2] + " " + rank[3], 88, 120,
				Graphics.BASELINE | Graphics.HCENTER);
		graphics.drawString(rank[4] + " " + rank[5], 88, 160,
				Graphics.BASELINE | Graphics.HCENTER);
	}

	/**
	 * Draws each letter of playerName 20 px apart starting at x 20, with an underscore 8 px lower
	 * under the letter at nameCursor.
	 */
	public void drawNameEntry() {
		graphics.drawImage(background, 0, 0, 0);

		graphics.setColor(0xFFFFFF);
		graphics.drawString("请输入名字", 88, 40, Graphics.BASELINE | Graphics.HCENTER);

		for (int i = 0; i < GameData.playerName.length; i++) {
			graphics.drawChar(GameData.playerName[i], (i + 1) * 20, 104, 0);
		}
		graphics.drawChar('_', 20 * (GameData.nameCursor + 1), 112, 0);
	}
	
	
}
