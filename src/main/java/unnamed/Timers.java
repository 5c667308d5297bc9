/*
 * Runs delayed callbacks on one background thread that is started on the first schedule. schedule
 * puts a node into a doubly linked queue sorted by due time, behind any node due at the same
 * moment, and wakes the thread. run sleeps until the head is due, unlinks it under the lock and
 * calls fire outside the lock. It queues the node again with the same delay when the callback
 * returns true. Every change to the queue or to node links happens while holding lock, which the
 * scheduling threads and the timer thread share.
 */
package unnamed;

public class Timers implements Runnable {
    private static Node queue;
    private static Thread thread;
    private static final Object lock = new Object();

    public static Node schedule(Node node, Lifecycle listener, int delayMs) {
        if (node == null) node = new Node(0);
        synchronized (lock) {
            // Unlinking first lets a node that is already queued be moved rather than linked
            // twice.
            unlink(node);
            node.owner = listener;
            node.delayMs = delayMs;
            node.dueTime = System.currentTimeMillis() + delayMs;
            node.scheduled = true;
            Node prev = null;
            Node n = queue;
            while (n != null && n.dueTime <= node.dueTime) {
                prev = n;
                n = n.next;
            }
            node.next = n;
            node.prev = prev;
            if (n != null) n.prev = node;
            if (prev == null) queue = node; else prev.next = node;
            if (thread == null) {
                thread = new Thread(new Timers());
                thread.setPriority(BaseMidlet.TIMER_PRIORITY);
                thread.start();
            }
            // Wakes the timer thread so it recomputes its wait if the new node is now the head.
            lock.notify();
        }
        return node;
    }

    public static void schedule(Node node) {
        if (node != null && node.owner != null) schedule(node, node.owner, node.delayMs);
    }

    public static void cancel(Node node) {
        if (node == null) return;
        synchronized (lock) {
            unlink(node);
            node.scheduled = false;
        }
    }

    private static void unlink(Node node) {
        if (node.prev != null) node.prev.next = node.next;
        else if (queue == node) queue = node.next;
        if (node.next != null) node.next.prev = node.prev;
        node.next = null;
        node.prev = null;
    }

    public void run() {
        while (true) {
            Node due;
            synchronized (lock) {
                // With an empty queue the wait is 0, which for Object.wait means waiting until
                // notified.
                long wait = queue == null ? 0 : queue.dueTime - System.currentTimeMillis();
                if (queue == null || wait > 0) {
                    try {
                        lock.wait(wait);
                    } catch (InterruptedException e) {
                    }
                    continue;
                }
                due = queue;
                unlink(due);
            }
            boolean again = false;
            try {
                again = fire(due.owner, due.id);
            } catch (Throwable t) {
                t.printStackTrace();
            }
            synchronized (lock) {
                // Only a node that was not scheduled again during its callback is handled here,
                // since a re-queued node has a prev link or is the head. A cancel during the
                // callback clears scheduled, so that node is not repeated.
                if (due.prev == null && queue != due) {
                    if (again && due.scheduled) schedule(due, due.owner, due.delayMs);
                    else due.scheduled = false;
                }
            }
        }
    }

    private static boolean fire(Lifecycle l, int id) {
        if (l instanceof BlinkingCanvas) return ((BlinkingCanvas) l).onBlinkTick(id);
        if (l instanceof SoundPlayer) return ((SoundPlayer) l).release(id);
        if (l instanceof AppScreen) return ((AppScreen) l).onTimer(id);
        if (l instanceof NavigationThread) return ((NavigationThread) l).syncSettings(id);
        return false;
    }
}
