package my.talnodor.common;

/**
 * An object that can be recycled.
 */
public interface Recycleble {
    /**
     * Nothing here defines the result; its meaning is up to each implementer.
     */
    public boolean recycle();
}
