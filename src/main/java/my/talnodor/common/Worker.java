package my.talnodor.common;

/**
 * Define to do certain jobs.
 */
public interface Worker {
    /**
     * Do the work and get done (return).
     */
    public boolean work();
}
