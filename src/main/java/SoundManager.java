/*
 * Plays MIDI through the Mobile Media API. playStageMusic is called from the engine's load states
 * and rebuilds midiPlayers for the state being loaded. playMusic is called every frame in the
 * music states and picks which listed player becomes bgmPlayer, then starts it. Effect players are
 * made once and kept across levels. In MODE_MUSIC only music plays, in MODE_ON only effects, and
 * in MODE_MUTE neither. Both track choices read GameEngine.state at call time.
 */
import java.util.Vector;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

public class SoundManager {
    /**
     * For levels, index 0 holds the level's intro field, 1 stageMusic and 2 alternateMusic. For
     * the prolog only index 0 is used.
     */
    public Vector midiPlayers;
    /**
     * Indices 0 to 3 follow the order in which the four /res/se files are added in playStageMusic.
     */
    public Vector effectPlayers;
    public byte soundMode;
    public int maxPlayers;
    /**
     * Set after the first state 19 load, so the effect players are never rebuilt.
     */
    private boolean loaded = false;
    public static byte MODE_MUSIC = 0x00;
    public static byte MODE_ON = 0x01;
    public static byte MODE_MUTE = 0x02;
    /**
     * Null until a track is first chosen; after that, always a player taken from midiPlayers.
     */
    Player bgmPlayer = null;

    public SoundManager() {
        midiPlayers = new Vector();
        effectPlayers = new Vector();
        maxPlayers = 40;
        soundMode = MODE_MUSIC;
    }

    /**
     * Each player is closed before the list is emptied, so its resources go with it. bgmPlayer
     * keeps its reference, now closed, which stopAllPlayers and playStageMusic pass over.
     */
    public void clearPlayers() {
        try {
            stopAllPlayers();
            if (midiPlayers != null && !midiPlayers.isEmpty()) {
                for (int i = 0; i < midiPlayers.size(); i++) {
                    Player p = (Player) midiPlayers.elementAt(i);
                    // createPlayer leaves null where a player could not be made
                    if (p != null) {
                        p.close();
                    }
                }
                midiPlayers.removeAllElements();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Everything is stopped before the switch, so no track plays on into a mode that would not
     * restart it. Setting the current mode again does nothing.
     */
    public void setMode(byte mode) {
        if (soundMode != mode) {
            stopAllPlayers();
            soundMode = mode;
        }
    }

    public byte getMode() {
        return soundMode;
    }

    /**
     * Returns an unrealized player, which start realizes and prefetches on demand. Returns null on
     * failure.
     */
    public Player createPlayer(String resourcePath) {
        try {
            return Manager.createPlayer(getClass().getResourceAsStream(resourcePath), "audio/midi");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Realizes and prefetches before returning, so the first start has less to load. A loop count
     * of -1 repeats without end.
     */
    public Player createLoopingPlayer(String resourcePath, int loopCount) {
        try {
            Player player = Manager.createPlayer(getClass().getResourceAsStream(resourcePath), "audio/midi");
            player.realize();
            player.prefetch();
            player.setLoopCount(loopCount);
            return player;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public void playStageMusic() {
        // Clearing first means each load replaces the whole list instead of appending to it.
        clearPlayers();
        try {
            switch (GameEngine.state) {
                case 18:
                    midiPlayers.addElement(createPlayer("/res/bgm/prolog.mid"));
                    if (bgmPlayer != null) {
                        if (bgmPlayer.getState() == Player.STARTED) {
                            bgmPlayer.stop();
                        }
                        if (bgmPlayer.getState() == Player.PREFETCHED) {
                            bgmPlayer.deallocate();
                        }
                    }
                    bgmPlayer = (Player) midiPlayers.elementAt(0);
                    break;
                case 19:
                    // Effects are created only on the first state 19 load. clearPlayers leaves
                    // effectPlayers untouched, so the same players serve every later level.
                    if (!loaded) {
                        effectPlayers.addElement(createPlayer("/res/se/exp.mid"));
                        effectPlayers.addElement(createPlayer("/res/se/hurt.mid"));
                        effectPlayers.addElement(createPlayer("/res/se/hit.mid"));
                        effectPlayers.addElement(createPlayer("/res/se/dead.mid"));
                        loaded = true;
                    }
                    // bgmPlayer is not changed here. On the first gameplay frame, playMusic finds
                    // it differs from element 0 and switches.
                    midiPlayers.addElement(createPlayer(GameData.level1IntroMusic));
                    midiPlayers.addElement(createPlayer(GameData.stageMusic));
                    midiPlayers.addElement(createPlayer(GameData.alternateMusic));
                    break;
                case 20:
                    midiPlayers.addElement(createPlayer(GameData.level2IntroMusic));
                    midiPlayers.addElement(createPlayer(GameData.stageMusic));
                    midiPlayers.addElement(createPlayer(GameData.alternateMusic));
                    break;
                case 21:
                    midiPlayers.addElement(createPlayer(GameData.level3IntroMusic));
                    midiPlayers.addElement(createPlayer(GameData.stageMusic));
                    midiPlayers.addElement(createPlayer(GameData.alternateMusic));
                    break;
                case 22:
                    midiPlayers.addElement(createPlayer(GameData.level4IntroMusic));
                    midiPlayers.addElement(createPlayer(GameData.stageMusic));
                    midiPlayers.addElement(createPlayer(GameData.alternateMusic));
                    break;
                case 23:
                    // The ending leaves the list empty, and playMusic does nothing in state 9.
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void stopAllPlayers() {
        try {
            // stop leaves a started player PREFETCHED, so the second check then deallocates it
            // back to REALIZED (STARTED, stop, PREFETCHED, deallocate).
            if (bgmPlayer != null) {
                if (bgmPlayer.getState() == Player.STARTED) {
                    bgmPlayer.stop();
                }
                if (bgmPlayer.getState() == Player.PREFETCHED) {
                    bgmPlayer.deallocate();
                }
            }
            // Listed players are only stopped, not deallocated, and the first exception ends the
            // loop for the rest.
            for (int i = 0; i < midiPlayers.size(); i++) {
                Player p = (Player) midiPlayers.elementAt(i);
                if (p.getState() != Player.CLOSED) {
                    p.stop();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * An effect that is still playing is not restarted, so a repeat request during it is dropped.
     * A bad index only prints the error.
     */
    public void playEffect(int index) {
        if (soundMode == MODE_ON) {
            try {
                Player p = (Player) effectPlayers.elementAt(index);
                if (p.getState() != Player.STARTED) {
                    p.start();
                }
            } catch (Exception x) {
                x.printStackTrace();
            }
        }
    }

    public void playMusic() {
        if (soundMode == MODE_MUSIC) {
            try {
                switch (GameEngine.state) {
                    // Plays the prolog player that the state 18 load set as bgmPlayer.
                    case 1:
                        if (bgmPlayer.getState() != Player.STARTED) {
                            bgmPlayer.start();
                        }
                        break;
                    case 2:
                    case 3:
                    case 4:
                    case 5:
                        // Set when the current level must stay on the regular stage track
                        int keepStageTrack = 0;
                        if (GameEngine.state == 2 && GameData.level1KeepStageMusic) {
                            keepStageTrack = 1;
                        }
                        if (GameEngine.state == 3 && GameData.level2KeepStageMusic) {
                            keepStageTrack = 1;
                        }
                        if (GameEngine.state == 4 && GameData.level3KeepStageMusic) {
                            keepStageTrack = 1;
                        }
                        if (GameEngine.state == 5 && GameData.level4KeepStageMusic) {
                            keepStageTrack = 1;
                        }
                        // Before introFinished, index 0 plays. After it, index 1 plays while the
                        // level's keep flag is set or musicCounter is at most 20; otherwise index
                        // 2 plays. With no keep flag, musicCounter 20 stays on 1 and 21 moves to
                        // 2.
                        if (GameData.introFinished) {
                            if (keepStageTrack == 0 && GameData.musicCounter > 20) {
                                // A switch stops and deallocates the old player to free its
                                // resources, then takes the new one. The old player stays listed
                                // and can be started again later.
                                if (bgmPlayer != midiPlayers.elementAt(2)) {
                                    if (bgmPlayer.getState() == Player.STARTED) {
                                        bgmPlayer.stop();
                                    }
                                    if (bgmPlayer.getState() == Player.PREFETCHED) {
                                        bgmPlayer.deallocate();
                                    }
                                    bgmPlayer = (Player) midiPlayers.elementAt(2);
                                }
                                if (bgmPlayer.getState() != Player.STARTED) {
                                    // A failed start is tried once more; a second failure goes to
                                    // the outer catch.
                                    try {
                                        bgmPlayer.start();
                                    } catch (Exception x) {
                                        bgmPlayer.start();
                                    }
                                }
                            } else {
                                if (bgmPlayer != midiPlayers.elementAt(1)) {
                                    if (bgmPlayer.getState() == Player.STARTED) {
                                        bgmPlayer.stop();
                                    }
                                    if (bgmPlayer.getState() == Player.PREFETCHED) {
                                        bgmPlayer.deallocate();
                                    }
                                    bgmPlayer = (Player) midiPlayers.elementAt(1);
                                }
                                if (bgmPlayer.getState() != Player.STARTED) {
                                    try {
                                        bgmPlayer.start();
                                    } catch (Exception x) {
                                        bgmPlayer.start();
                                    }
                                }
                            }
                        } else {
                            if (bgmPlayer != midiPlayers.elementAt(0)) {
                                if (bgmPlayer.getState() == Player.STARTED) {
                                    bgmPlayer.stop();
                                }
                                if (bgmPlayer.getState() == Player.PREFETCHED) {
                                    bgmPlayer.deallocate();
                                }
                                bgmPlayer = (Player) midiPlayers.elementAt(0);
                            }
                            if (bgmPlayer.getState() != Player.STARTED) {
                                bgmPlayer.start();
                            }
                        }
                        break;
                    case 9:
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
