/*
 * Runs a background thread that repeatedly asks a decoder for the next chunk. It swaps two Buffers
 * so each chunk can be compared with the one before it, turns each result into a Status (label,
 * id, start and end distance, row), and calls listView.onFinished whenever status bits are set.
 * attach must run before start, because it creates the buffers and helpers that reset and run use,
 * and setListener must supply listView before run reaches onFinished. start launches the thread,
 * and resetState or a mode change raises stopped to end it. Status bits: 1 on start or stop, 2 for
 * the placeholder, 4 per chunk, 8 at the end, and 16 alone after retries run out.
 */
package unnamed;

import java.util.Hashtable;

import javax.microedition.lcdui.Image;

public final class ThreadedLoader
        extends Panel implements Runnable {
    /**
     * retryCount is static, so every instance shares it. It is cleared when run begins and after
     * each decode not in -1..-3.
     */
    private static int retryCount;
    public DetailController owner;
    public Status state = null;
    private Buffer currentBuffer = null;
    private Buffer previousBuffer = null;
    private Session session = null;
    private Request request = null;
    private Info pieceInfo = null;
    private Cursor piecePath = null;
    private Widget listView = null;
    private Decoder decoder = null;
    public int status = 0;
    private int startDistance = 0;
    private int direction = 1;
    private int row = 0;
    public boolean finished = false;
    public boolean useRecords = false;
    /**
     * stopped and running are volatile because the caller's thread writes them while the loader
     * thread reads them.
     */
    private volatile boolean stopped = false;
    private volatile boolean running = false;
    private int lastMode = -1;
    private Hashtable imageCache;

    public ThreadedLoader(int id, AppController host) {
        super(404, host);
        this.session = host.session;
    }

    public final void attach(DetailController owner) {
        this.owner = owner;
        this.previousBuffer = new Buffer();
        this.currentBuffer = new Buffer();
        this.request = new Request();
        this.state = new Status();
        this.pieceInfo = new Info();
        this.piecePath = new Cursor();
        this.imageCache = new Hashtable(8);
        this.reset();
    }

    public final void setListener(Widget listener) {
        this.listView = listener;
    }

    private void reset() {
        this.resetBuffer(this.previousBuffer);
        this.resetBuffer(this.currentBuffer);
        this.request.reset();
        this.pieceInfo.reset();
        this.piecePath.reset();
        this.state.reset();
    }

    /**
     * Every buffer reset also clears session.changed and session.index, including the reset of
     * currentBuffer before each decode.
     */
    private void resetBuffer(Buffer buf) {
        buf.clear();
        for (int i = 0; i < buf.items.length; ++i) {
            buf.items[i].reset();
        }
        this.session.changed = false;
        this.session.index = 0;
    }

    /**
     * While a thread is running, only lastMode is updated. On the first call lastMode is -1, so a
     * full reset happens unless GlobalState.mode is also -1. The start distance comes from the
     * route length, or from the current length when fixState is 1 or 4.
     */
    public final void start() {
        if (!this.running) {
            if (this.decoder == null) {
                this.decoder = this.owner.decoder;
            }
            if (this.lastMode != GlobalState.mode || this.status == 16) {
                this.status = 0;
                this.stopped = true;
                this.finished = false;
                this.reset();
            }
            // status is zeroed even without a reset, so bits from a finished run do not carry
            // over.
            this.status = 0;
            if (!this.finished) {
                this.running = true;
                this.status |= 1;
                if (this.session.options.fixState != 1 && this.session.options.fixState != 4) {
                    this.startDistance = this.session.routes.getLength();
                    this.direction = 1;
                } else {
                    this.startDistance = this.session.current.length;
                    this.direction = 1;
                }
                this.row = 0;
                this.useRecords = false;
                // stopped is cleared here, after the reset branch may have set it, so the new
                // thread does not exit at once.
                this.stopped = false;
                Thread loader = new Thread(this);
                loader.setPriority(Thread.NORM_PRIORITY);
                loader.start();
            }
        }
        this.lastMode = GlobalState.mode;
    }

    @Override
    public void run() {
        retryCount = 0;
        do {
            try {
                if (this.stopped) {
                    this.status |= 1;
                } else {
                    // Without records, each pass publishes a placeholder Status (string 152, id
                    // -1, row -1), sets bit 2, notifies listView and sleeps 500 before the next
                    // pass.
                    if (!this.useRecords) {
                        this.state.reset();
                        this.state.label = StringTable.getString(152);
                        this.state.id = -1;
                        this.state.start = 0;
                        this.state.end = 0;
                        this.state.row = -1;
                        this.status |= 2;
                        Thread.sleep(500L);
                    } else {
                        this.request.reset();
                        this.request.fixState = 1;
                        this.request.startDistance = this.startDistance;
                        this.request.direction = this.direction;
                        this.resetBuffer(this.currentBuffer);
                        // Results -1, -2 and -3 are retried after sleeping 500. After 120 such
                        // results in a row, status becomes 16 and the loop stops. continue in a
                        // do-while jumps to the condition, and status is 0 there, so the loop goes
                        // on unless stopped.
                        int result = this.decoder.decode(this.request, this.previousBuffer, this.currentBuffer, true, false, 41);
                        this.status = 0;
                        if (result == -1 || result == -2 || result == -3) {
                            try {
                                Thread.sleep(500L);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            if (++retryCount < 120) continue;
                            this.status = 16;
                            this.listView.onFinished();
                            break;
                        }
                        retryCount = 0;
                        // The label comes from the last type-1 item because that loop does not
                        // break, while the id comes from the first type-8 item.
                        if (result == 1 && this.currentBuffer != null) {
                            int j;
                            this.state.reset();
                            for (j = 0; j < this.currentBuffer.count; ++j) {
                                if (this.currentBuffer.items[j].type != 1) continue;
                                this.state.label = this.currentBuffer.items[j].value;
                            }
                            int id = -1;
                            for (j = 0; j < this.currentBuffer.count; ++j) {
                                if (this.currentBuffer.items[j].type != 8) continue;
                                id = this.currentBuffer.items[j].code;
                                break;
                            }
                            this.state.id = id;
                            int n;
                            // With a previous distanceToGo of 1200 and a current one of 900, start
                            // becomes 300. With no previous distance, start is measured from the
                            // current pieces instead.
                            if (this.previousBuffer.distanceToGo > 0) {
                                n = this.previousBuffer.distanceToGo - this.currentBuffer.distanceToGo;
                            } else {
                                n = 0;
                                if (this.currentBuffer.pieceCount > 1) {
                                    Info first = new Info();
                                    int hasFirst = this.session.routes.measure(this.currentBuffer.pieces[0], first);
                                    Info last = new Info();
                                    int hasLast = this.session.routes.measure(this.currentBuffer.pieces[this.currentBuffer.pieceCount - 1], last);
                                    if (hasFirst == 1 && hasLast == 1) {
                                        n = first.distance - last.distance;
                                    }
                                } else {
                                    n = Measure.measure(this.currentBuffer.pieces[0]);
                                }
                            }
                            this.state.start = n;
                            n = 0;
                            // end is the distance of the last piece when there are several,
                            // otherwise the buffer's own distanceToGo.
                            if (this.currentBuffer.pieceCount > 1) {
                                Info last = new Info();
                                if (this.session.routes.measure(this.currentBuffer.pieces[this.currentBuffer.pieceCount - 1], last) == 1) {
                                    n = last.distance;
                                }
                            } else {
                                n = this.currentBuffer.distanceToGo;
                            }
                            this.state.end = n;
                            this.state.row = (short) this.row;
                            ++this.row;
                            boolean endOfStream = false;
                            // A type-32 item marks the end. Bits 4 and 8 (0xC) are set and
                            // finished stays true, so start will not relaunch until a reset.
                            for (j = 0; j < this.currentBuffer.count; ++j) {
                                if (this.currentBuffer.items[j].type != 32) continue;
                                endOfStream = true;
                                break;
                            }
                            if (endOfStream) {
                                this.status |= 0xC;
                                this.finished = true;
                            } else {
                                this.status |= 4;
                            }
                            // The swap makes the chunk just decoded the previous buffer for the
                            // next delta. The old previous buffer becomes current and is reset
                            // before the next decode.
                            Buffer buffer = this.previousBuffer;
                            this.previousBuffer = this.currentBuffer;
                            this.currentBuffer = buffer;
                        }
                        // When the previous buffer holds no pieces, status becomes 8 alone and the
                        // loop stops.
                        if (this.previousBuffer.pieceCount < 1) {
                            this.status = 8;
                            this.listView.onFinished();
                            break;
                        }
                        // The next request starts from the last piece. If a limit other than -1 is
                        // shorter than the measured path, that limit becomes the direction and the
                        // start is the piece start; otherwise it continues from the piece end with
                        // direction 1.
                        int measured = this.session.routes.measure(this.previousBuffer.pieces[this.previousBuffer.pieceCount - 1], this.pieceInfo);
                        int located = this.session.routes.locate(this.previousBuffer.pieces[this.previousBuffer.pieceCount - 1], this.piecePath);
                        int limit = this.previousBuffer.limit;
                        if (measured == 1 && located == 1) {
                            if (limit != -1 && limit < Measure.measure(this.piecePath)) {
                                this.direction = limit;
                                this.startDistance = this.pieceInfo.start;
                            } else {
                                this.direction = 1;
                                this.startDistance = this.pieceInfo.end;
                            }
                        } else {
                            this.direction = 1;
                            this.startDistance = this.pieceInfo.end;
                        }
                    }
                }
            } catch (Exception e) {
                try {
                    Thread.sleep(500L);
                } catch (InterruptedException ie) {
                }
                continue;
            }
            if (this.status != 0) {
                this.listView.onFinished();
            }
        } while ((this.status & 8) == 0 && !this.stopped);
        // Clearing running lets a later start launch a new thread.
        this.running = false;
    }

    public final Image loadImage(Status state) {
        // Images are looked up by the Status id through imageCache.
        Image image = GameHost.createImage(state.id, this.imageCache, true);
        return image;
    }

    /**
     * Setting stopped makes a running loader leave at its next condition check. Clearing finished
     * lets the next start launch again.
     */
    public final void resetState() {
        this.status = 0;
        this.stopped = true;
        this.finished = false;
        this.reset();
    }
}
