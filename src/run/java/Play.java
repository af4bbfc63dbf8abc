import org.microemu.app.Main;
import org.microemu.device.ui.EventDispatcher;

/**
 * The start: opens the MIDlet in MicroEmulator's window (org.microemu.app.Main) with the
 * emulator's own frame cap set. The game moves a fixed step each frame and leaves its pace to the
 * phone, so an uncapped desktop would run it thousands of frames a second. Not in the game jar.
 */
public class Play {
    public static final int MAX_FPS = 20;

    public static void main(String[] args) {
        EventDispatcher.maxFps = MAX_FPS;
        Main.main(args);
    }
}
