package unnamed;

import java.util.Hashtable;

import javax.microedition.lcdui.Image;

public final class ThreadedLoader
        extends Panel implements Runnable {
    private static int threadRuns;
    public DetailController owner;
    public Status state = null;
    private Buffer currentBuffer = null;
    private Buffer previousBuffer = null;
    private Session config = null;
    private Request request = null;
    private Info tempInfo = null;
    private Cursor info = null;
    private Widget listener2 = null;
    private Decoder decoder = null;
    public int status = 0;
    private int position = 0;
    private int direction = 1;
    private int frame = 0;
    public boolean finished = false;
    public boolean useRecords = false;
    private volatile boolean stopped = false;
    private volatile boolean running = false;
    private int lastMode = -1;
    private Hashtable imageCache;

    public ThreadedLoader(int id, AppController host) {
        super(404, host);
        this.config = host.session;
    }

    public final void attach(DetailController owner) {
        this.owner = owner;
        this.previousBuffer = new Buffer();
        this.currentBuffer = new Buffer();
        this.request = new Request();
        this.state = new Status();
        this.tempInfo = new Info();
        this.info = new Cursor();
        this.imageCache = new Hashtable(8);
        this.reset();
    }

    public final void setListener(Widget listener) {
        this.listener2 = listener;
    }

    private void reset() {
        this.resetBuffer(this.previousBuffer);
        this.resetBuffer(this.currentBuffer);
        this.request.reset();
        this.tempInfo.reset();
        this.info.reset();
        this.state.reset();
    }

    private void resetBuffer(Buffer buf) {
        buf.clear();
        for (int i = 0; i < buf.items.length; ++i) {
            buf.items[i].reset();
        }
        this.config.changed = false;
        this.config.index = 0;
    }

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
            this.status = 0;
            if (!this.finished) {
                this.running = true;
                this.status |= 1;
                if (this.config.options.mode != 1 && this.config.options.mode != 4) {
                    this.position = this.config.routes.getLength();
                    this.direction = 1;
                } else {
                    this.position = this.config.current.length;
                    this.direction = 1;
                }
                this.frame = 0;
                this.useRecords = false;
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
        threadRuns = 0;
        do {
            try {
                if (this.stopped) {
                    this.status |= 1;
                } else {
                    if (!this.useRecords) {
                        this.state.reset();
                        this.state.label = StringTable.getString(152);
                        this.state.id = -1;
                        this.state.start = 0;
                        this.state.end = 0;
                        this.state.frame = -1;
                        this.status |= 2;
                        Thread.sleep(500L);
                    } else {
                        this.request.reset();
                        this.request.mode = 1;
                        this.request.position = this.position;
                        this.request.direction = this.direction;
                        this.resetBuffer(this.currentBuffer);
                        int count = this.decoder.decode(this.request, this.previousBuffer, this.currentBuffer, true, false, 41);
                        this.status = 0;
                        if (count == -1 || count == -2 || count == -3) {
                            try {
                                Thread.sleep(500L);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            if (++threadRuns < 120) continue;
                            this.status = 16;
                            this.listener2.onFinished();
                            break;
                        }
                        threadRuns = 0;
                        if (count == 1 && this.currentBuffer != null) {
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
                            if (this.previousBuffer.totalLength > 0) {
                                n = this.previousBuffer.totalLength - this.currentBuffer.totalLength;
                            } else {
                                n = 0;
                                if (this.currentBuffer.nodeCount > 1) {
                                    Info first = new Info();
                                    int hasFirst = this.config.routes.measure(this.currentBuffer.nodes[0], first);
                                    Info last = new Info();
                                    int hasLast = this.config.routes.measure(this.currentBuffer.nodes[this.currentBuffer.nodeCount - 1], last);
                                    if (hasFirst == 1 && hasLast == 1) {
                                        n = first.distance - last.distance;
                                    }
                                } else {
                                    n = Measure.measure(this.currentBuffer.nodes[0]);
                                }
                            }
                            this.state.start = n;
                            n = 0;
                            if (this.currentBuffer.nodeCount > 1) {
                                Info last = new Info();
                                if (this.config.routes.measure(this.currentBuffer.nodes[this.currentBuffer.nodeCount - 1], last) == 1) {
                                    n = last.distance;
                                }
                            } else {
                                n = this.currentBuffer.totalLength;
                            }
                            this.state.end = n;
                            this.state.frame = (short) this.frame;
                            ++this.frame;
                            boolean endOfStream = false;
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
                            Buffer buffer = this.previousBuffer;
                            this.previousBuffer = this.currentBuffer;
                            this.currentBuffer = buffer;
                        }
                        if (this.previousBuffer.nodeCount < 1) {
                            this.status = 8;
                            this.listener2.onFinished();
                            break;
                        }
                        int hasEnd = this.config.routes.measure(this.previousBuffer.nodes[this.previousBuffer.nodeCount - 1], this.tempInfo);
                        int hasStart = this.config.routes.locate(this.previousBuffer.nodes[this.previousBuffer.nodeCount - 1], this.info);
                        int limit = this.previousBuffer.limit;
                        if (hasEnd == 1 && hasStart == 1) {
                            if (limit != -1 && limit < Measure.measure(this.info)) {
                                this.direction = limit;
                                this.position = this.tempInfo.start;
                            } else {
                                this.direction = 1;
                                this.position = this.tempInfo.end;
                            }
                        } else {
                            this.direction = 1;
                            this.position = this.tempInfo.end;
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
                this.listener2.onFinished();
            }
        } while ((this.status & 8) == 0 && !this.stopped);
        this.running = false;
    }

    public final Image loadImage(Status state) {
        Image image = GameHost.createImage(state.id, this.imageCache, true);
        return image;
    }

    public final void resetState() {
        this.status = 0;
        this.stopped = true;
        this.finished = false;
        this.reset();
    }
}
