/*
 * Connects the device to the game: a full-screen Nokia canvas whose own thread loops repaint and
 * serviceRepaints, so each paint runs one GameEngine.render step of drawing, input and logic. Key
 * presses and releases go to the engine's PlayerController with their game action. Hiding the
 * canvas halts rendering, parks gameplay in the pause state and clears every held-key flag.
 */
import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Graphics;

public class GameCanvas extends FullCanvas implements Runnable {
    Thread frameThread = null;
    GameEngine game = null;
    public static Midlet midlet;

    /**
     * Call after construction; each call starts one more thread running run.
     */
    public void startThread() {
        frameThread = new Thread(this);
        frameThread.start();
    }

    public GameCanvas(Midlet midlet) {
        game = new GameEngine(this);
        GameCanvas.midlet = midlet;
    }

    /**
     * States 2 to 5 are the gameplay states. The interrupted one is kept in nextState, and state
     * 6, which render draws as the pause menu, takes over with its first entry selected.
     */
    protected void hideNotify() {
        if (GameEngine.state == 2 || GameEngine.state == 3 ||
                GameEngine.state == 4 || GameEngine.state == 5) {
            GameEngine.nextState = GameEngine.state;
            GameEngine.state = 6;
            GameData.pauseMenuIndex = 0;
        }
        GameEngine.paused = true;
        // A key released while hidden is never reported, so every held flag is cleared here and
        // none stays stuck.
        PlayerController.key0Held = false;
        PlayerController.key1Held = false;
        PlayerController.key2Held = false;
        PlayerController.key3Held = false;
        PlayerController.key4Held = false;
        PlayerController.key5Held = false;
        PlayerController.key6Held = false;
        PlayerController.key7Held = false;
        PlayerController.key8Held = false;
        PlayerController.key9Held = false;
        PlayerController.keyPoundHeld = false;
        PlayerController.keyStarHeld = false;
        PlayerController.upHeld = false;
        PlayerController.downHeld = false;
        PlayerController.leftHeld = false;
        PlayerController.rightHeld = false;
        PlayerController.fireHeld = false;
        PlayerController.softRightHeld = false;
        PlayerController.softLeftHeld = false;
    }

    protected void showNotify() {
        GameEngine.paused = false;
    }

    protected void paint(Graphics graphics) {
        game.render(graphics);
    }

    /**
     * There is no sleep: serviceRepaints blocks until paint returns, so render sets the frame
     * rate. Failures are printed and the loop goes on.
     */
    public void run() {
        do {
            try {
                repaint();
                serviceRepaints();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } while (true);
    }

    protected void keyPressed(int keyCode) {
        // Presses are dropped during the load states 17 to 30. Releases below always pass, so a
        // key held through a load is still released.
        if (GameEngine.state < 17 || GameEngine.state > 30) {
            game.input.setKeyState(0, keyCode, getGameAction(keyCode));
        }
    }

    protected void keyReleased(int keyCode) {
        game.input.setKeyState(1, keyCode, getGameAction(keyCode));
    }
}
