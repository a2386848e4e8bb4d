package net.pelmenia.xgame;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * The start (README): does the host's part only. Brings up the Cabbage server stand-in, then starts
 * the process (MyApplication) and the launcher activity under Robolectric, printing the log.
 * Not a test: run it with mvn test -Dtest=GameHost.
 */
@RunWith(RobolectricTestRunner.class)
public class GameHost {
    @Test
    public void start() {
        ShadowLog.stream = System.out;
        Game.launch();
    }
}
