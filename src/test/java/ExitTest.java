import org.junit.Test;

import static org.junit.Assert.assertEquals;

/** Exit ends the MIDlet; it runs in a JVM of its own, since nothing runs after it. */
public class ExitTest {
    @Test
    public void exitSavesTheRankingThatTheNextStartReads() throws Exception {
        Emu.start();
        GameEngine.saver.data = "AAAAAAA 9000 TWINSEN 5000 JOHN 2000";
        Emu.press(Emu.LEFT);
        assertEquals(5, GameEngine.titleMenuIndex);
        Emu.frames(10);
        Emu.canvas.keyPressed(Emu.FIRE);
        Thread.sleep(500);
        long frames = GameEngine.frameCount;
        Thread.sleep(500);
        assertEquals("the MIDlet goes on drawing", frames, GameEngine.frameCount);
        RecordSaver next = new RecordSaver("CrimsonBlade");
        next.open();
        assertEquals("AAAAAAA 9000 TWINSEN 5000 JOHN 2000", next.data);
    }
}
