package my.talnodor.common;

import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * Contains all the {@link Worker} implementation which can be referenced as weak object.
 */
public class Workers {
    /**
     * Tracking holds workers weakly, so the caller must keep its own strong reference or the
     * worker silently drops out.
     */
    private List<WeakReference<Worker>> workers = new LinkedList<WeakReference<Worker>>();

    /**
     * Weak referencing of a {@link Worker} will not be {@link Worker#work()} if it has been garbage-collected.
     * 
     * @param worker
     */
    public void track(Worker worker) {
        synchronized (workers) {
            workers.add(new WeakReference<Worker>(worker));
        }
    }

    /**
     * Loops over all available work and call them.
     * 
     * @param ex
     *            exemption work to skip, "null" means nothing will be skipped.
     * 
     * @return true if at least 1 work returns true, otherwise false.
     */
    public boolean work(Object ex) {
        boolean result = false;
        // work() runs under the list lock. A worker that calls track() on this same instance
        // during work() changes the list under the live iterator, and the iteration then fails.
        synchronized (workers) {
            for (Iterator<WeakReference<Worker>> iter = workers.iterator(); iter.hasNext();) {
                WeakReference<Worker> wr = iter.next();
                Worker worker = wr.get();
                if (worker == null) {
                    iter.remove();
                    continue;
                }
                // Identity comparison, so only the exact instance passed as ex is skipped.
                if (worker != ex) {
                    // avoid short-cut evaluation of "||", which would skip execution.
                    result |= worker.work();
                }
            }
        }
        return result;
    }
}
