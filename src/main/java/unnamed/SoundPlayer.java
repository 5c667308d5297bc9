/*
 * Plays a sequence of audio clips through a Player on a background worker thread. play records the
 * clip ids and wakes the worker through lock. run then opens a stream for each id, appends the
 * closing clip when one is configured, and hands the streams to a new instance of playerClass; it
 * then creates, prefetches and starts the Player. End-of-media or stop events, release,
 * setEnabled(false) and any setup failure all go through releasePlayer, which clears playing so
 * that isReady and play accept the next request; stop also ends the worker.
 */
package unnamed;

import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VolumeControl;

public final class SoundPlayer implements Lifecycle,
        Runnable, PlayerListener {

    private DataLoader dataSource;

    private static int closingClipId;

    private AppController owner;
    private MultiStreamSource sourceImpl;
    private String mimeType;
    private int sourceType;
    private int[] sourceIds;

    private Player player;

    private boolean playing = false;
    private int volume = 100;
    private boolean enabled = true;
    private int sourceCount;
    private Node timer;
    private boolean stopRequested = false;
    private Object lock = new Object();
    private InputStream[] streams;
    private Thread worker;
    private Class playerClass;

    public SoundPlayer(AppController controller, int manager, String contentType, Class playerImpl,
    		boolean isEnabled) {
        owner = controller;
        worker = new Thread(this);
        worker.start();
        sourceType = 1;
        mimeType = contentType;
        playerClass = playerImpl;
        closingClipId = Config2.getValue(11);
    }

    private InputStream openSource(int fileId) {
        InputStream stream = null;
        
        // Ids with a zero top byte name plain files, read from dataSource when sourceType is 1 or
        // as a class resource when it is 3; any other sourceType gives null.
        if ((fileId & 0xFF000000) == 0) {
            if (sourceType == 1) {
                stream = dataSource.getStream(fileId);
            } else if (sourceType == 3) {
                String filename = Config2.getFileName(fileId);
                stream = getClass().getResourceAsStream(filename);
            }
        } else {
            // a top byte of 1 addresses an entry inside a resource pack
            if (fileId >> 24 == 1) {
                // For 0x01020005 this gives entry 2 of pack 5; top bytes other than 0 and 1 yield
                // null.
                int entryIndex = fileId >> 16 & 0xff;
                int packId = fileId & 0xffff;
                ResourcePack pack = new ResourcePack();
                PackEntry entry;
                // The stream is opened only when the pack loads with result 1, the entry exists
                // and its offset is not -1; otherwise null is returned.
                if (owner.storage.packStore.load(packId, pack) == 1 && (entry = pack.getEntry(entryIndex)) != null && entry.offset != -1) {
                    stream = entry.openStream();
                }
            }
        }
        return stream;
    }

    public final synchronized boolean isReady() {
        return (!playing) && enabled;
    }

    public final synchronized boolean play(int[] sound, int count) {
    	// playing is set here, before the worker runs, so a second call returns false until
    	// releasePlayer clears it.
    	if ((! playing) && enabled) {
            playing = true;
            synchronized (lock) {
                sourceIds = sound;
                sourceCount = count;
                lock.notify();
            }
            return true;
        }
        return false;
    }

    public final void setEnabled(boolean enabled) {
        this.enabled = enabled;
        if (! enabled) {
            releasePlayer();
        }
    }

    public final void setVolume(int level) {
    	// The level is applied to the VolumeControl only when run prepares the next Player, not to
    	// one already playing.
    	volume = level;
    }

    public final void stop() {
        releasePlayer();
        // The worker checks stopRequested only after it wakes, so the notify below is what lets it
        // return.
        stopRequested = true;
        synchronized (lock) {
            lock.notify();
        }
    }

    private synchronized void releasePlayer() {
    	// Each close step has its own catch, so a failure in one still lets the later ones run,
    	// and the finally resets the state even if something escapes.
    	try {
            if (player != null) {
                try {
                    player.removePlayerListener(this);
                } catch (Throwable e) {
                    ;
                }
                try {
                    player.stop();
                } catch (Throwable e) {
                    ;
                }
                try {
                    player.close();
                } catch (Throwable e) {
                    ;
                }
            }
            if (streams != null) {
                for (int i = 0; i < streams.length; i++)
                    try {
                        if (streams[i] != null) {
                            streams[i].close();
                            streams[i] = null;
                        }
                    } catch (Exception e) {
                        ;
                    }
            }
        } finally {
            streams = null;
            playing = false;
            player = null;
        }
        return;
    }

    public final void playerUpdate(Player player, String event, Object data) {
        if (event != null) {
            if ((event.equals(STOPPED)) || ((event.equals(END_OF_MEDIA)))) {
                // Both events end the clip sequence, so the timer and the Player are dropped and
                // playing becomes false.
                releaseTimer();
                releasePlayer();
            }
        }
    }

    private synchronized void releaseTimer() {
        if (timer != null) {
            Timers.cancel(timer);
            timer = null;
        }
    }

    public final boolean release(int t) {
        releaseTimer();
        releasePlayer();
        return false;
    }

    public final void run() {
    	
    	while (true) {
            synchronized (lock) {
                try {
                    lock.wait();
                    if (stopRequested) {
                        return;
                    }
                    System.currentTimeMillis();
                    if (closingClipId == -1) {
                        // One extra slot is kept for the closing clip: with 3 clips and a closing
                        // clip set, the array has 4 entries and index 3 holds the closing clip.
                        streams = new InputStream[sourceCount];
                    } else {
                        streams = new InputStream[sourceCount + 1];
                    }
                    for (int i = 0; i < sourceCount; i++) {
                        streams[i] = openSource(sourceIds[i]);
                    }
                    // no clip to play: done at once, so the next prompt is not held back
                    int missing = 0;
                    while (missing < sourceCount && streams[missing] == null) missing++;
                    if (missing == sourceCount) throw new Exception("no clip");
                    // The closing clip is opened after the check above, so on its own it never
                    // counts as something to play.
                    if (closingClipId != -1) {
                        streams[sourceCount] = openSource(closingClipId);
                    }
                    sourceImpl = (MultiStreamSource) playerClass.newInstance();
                    sourceImpl.setStreams(streams);
                    player = Manager.createPlayer(sourceImpl, mimeType);
                    player.addPlayerListener(this);
                    player.prefetch();
                    VolumeControl ctl;
                    if ((ctl = (VolumeControl) player.getControl("VolumeControl")) != null) {
                        ctl.setLevel(volume);
                    }
                    // The timer handle is stored so releaseTimer can cancel it when playback ends.
                    timer = Timers.schedule(null, this, 25000);
                    // When disabled, the Player is prepared but not started.
                    if (enabled) {
                        player.start();
                    }
                } catch (Exception e) {
                    // Any failure, including the no-clip case, releases everything, so playing is
                    // false again and play will accept a new request.
                    try {
                        releasePlayer();
                    } catch (Exception e2) {
                        ;
                    }
                }
            }
        }
    }

    public final void setDataSource(DataLoader loader) {
        dataSource = loader;
    }
}
