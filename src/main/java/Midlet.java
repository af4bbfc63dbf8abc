/*
 * MIDlet entry point: startApp builds the canvas and starts its frame thread only on the first
 * call, so a resume reuses the running game. pauseApp does nothing; pausing is handled by the
 * canvas's hideNotify.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

public class Midlet extends MIDlet implements CommandListener {
    public Display display = null;
    private GameCanvas canvas = null;

    public void commandAction(Command c, Displayable d) {
    }

    public void startApp() {
        if (canvas == null) {
            display = Display.getDisplay(this);
            canvas = new GameCanvas(this);
            canvas.startThread();
            display.setCurrent(canvas);
        }
    }

    public void pauseApp() {
    }

    public void destroyApp(boolean unconditional) {
        notifyDestroyed();
    }
}
