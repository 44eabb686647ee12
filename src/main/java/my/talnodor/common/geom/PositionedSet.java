/*
 * Stores objects at float positions in a two-level sorted map, x column then y, so a rectangle
 * query walks only matching key ranges through subMap views. Keys are kept in pre-offset
 * coordinates: offset moves only the running offset and the bounds, add subtracts the current
 * offset before storing, and the iterator adds it back, yielding new Positioned copies.
 */
package my.talnodor.common.geom;

import android.graphics.Rect;
import android.graphics.RectF;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;

/**
 * <p>
 * A geometry set contains points that have precise position that are {@link Positioned}.
 * </p>
 * <p>
 * The objects are kept in sorted maps keyed by x and then y, so the objects within an area can be retrieved quickly.
 * The whole set can be offset without touching the stored keys.
 * </p>
 */
public class PositionedSet<T> implements Iterable<Positioned<T>> {
    /**
     * Consulted by add only when a non-null object already sits at the same stored position; a
     * null old value is always overwritten.
     */
    public interface ReplaceStrategy<T> {
        /**
         * Should the new object replace the old object?
         * 
         * @param oldObj
         * @param newObj
         * @return true if should be replaced, otherwise false.
         */
        boolean shouldReplace(T oldObj, T newObj);
    }

    private ReplaceStrategy<T> forceReplace = new ReplaceStrategy<T>() {
        @Override
        public boolean shouldReplace(T oldObj, T newObj) {
            return true;
        }
    };
    private ReplaceStrategy<T> doNotReplace = new ReplaceStrategy<T>() {
        @Override
        public boolean shouldReplace(T oldObj, T newObj) {
            return false;
        }
    };

    /**
     * <p>
     * The point collection, with keys before offset:
     * 
     * <code><pre>
     * X -> SortedMap( Y -> obj)
     * java.util.SortedMap<Float, java.util.SortedMap<Float, T>>
     * <code></pre>
     */
    private SortedMap<Float, SortedMap<Float, T>> mapXY;

    /**
     * Sum of all offset calls since construction or reset. Example: after offset(10, 0), add(15,
     * 3, ...) stores under x key 5 and iteration reports x = 15.
     */
    private float offsetX;
    private float offsetY;
    /**
     * Union of added points in current, offset coordinates; offset moves it along, so it is never
     * recomputed from the keys.
     */
    private RectF offsetedBounds;
    private boolean isEmpty;

    public PositionedSet() {
        mapXY = new TreeMap<Float, SortedMap<Float, T>>();
        offsetX = 0;
        offsetY = 0;
        offsetedBounds = new RectF();
        isEmpty = true;
    }

    public void reset() {
        mapXY.clear();
        offsetX = 0;
        offsetY = 0;
        offsetedBounds.set(0, 0, 0, 0);
        isEmpty = true;
    }

    /**
     * Returns the internal rectangle itself, so later adds and offsets show through it and changes
     * by the caller alter the set's bounds.
     */
    public RectF getBounds() {
        return offsetedBounds;
    }

    public void offset(float dx, float dy) {
        offsetX += dx;
        offsetY += dy;
        offsetedBounds.offset(dx, dy);
    }

    public void add(float x, float y, T obj, boolean forceReplace) {
        add(x, y, obj, forceReplace ? this.forceReplace : this.doNotReplace);
    }

    /**
     * Bounds grow before the replace decision, so a refused add still counts in them; the new
     * object is put first and the old one put back when the strategy refuses.
     */
    public void add(float x, float y, T obj, ReplaceStrategy<T> replaceStrategy) {
        if (isEmpty) {
            offsetedBounds.set(x, y, x, y);
        } else {
            offsetedBounds.union(x, y);
        }
        x -= offsetX;
        y -= offsetY;
        SortedMap<Float, T> mapOnX = mapXY.get(x);
        if (mapOnX == null) {
            mapOnX = new TreeMap<Float, T>();
            mapXY.put(x, mapOnX);
        }
        T oldObj = mapOnX.put(y, obj);
        if (oldObj != null && !replaceStrategy.shouldReplace(oldObj, obj)) {
            // put back the old one.
            mapOnX.put(y, oldObj);
        } else {
            isEmpty = false;
        }
    }

    /**
     * Iterates the objects positioned within the given bounds, the right and bottom edges excluded.
     */
    public Iterable<Positioned<T>> get(final Rect bounds) {
        // Each iterator call builds a fresh ObjectIterator from the rectangle's current values and
        // the offset at that moment.
        return new Iterable<Positioned<T>>() {
            @Override
            public Iterator<Positioned<T>> iterator() {
                return new ObjectIterator(bounds);
            }
        };
    }

    @Override
    public Iterator<Positioned<T>> iterator() {
        final Rect biggest = new Rect(-Integer.MAX_VALUE, -Integer.MAX_VALUE, Integer.MAX_VALUE, Integer.MAX_VALUE);
        return get(biggest).iterator();
    }

    @Override
    public String toString() {
        String s = super.toString();
        for (Map.Entry<Float, SortedMap<Float, T>> entryAtX : mapXY.entrySet()) {
            s += "{x=" + (entryAtX.getKey() + offsetX) + "->{";
            for (Map.Entry<Float, T> entryAtY : entryAtX.getValue().entrySet()) {
                s += (entryAtY.getKey() + offsetY) + "->" + entryAtY.getValue() + "; ";
            }
            s += "};\n";
        }
        return s;
    }

    private class ObjectIterator implements Iterator<Positioned<T>> {
        private Iterator<Map.Entry<Float, SortedMap<Float, T>>> iteratorX;
        private Iterator<Map.Entry<Float, T>> iteratorY;
        private float x;
        private float y;
        private final RectF preOffsetBounds;

        public ObjectIterator(Rect bounds) {
            // Shifts the query into stored-key space: with offset 10 in x, Rect(10, 0, 20, 5)
            // becomes [0, 10) by [0, 5). subMap excludes its upper key, and a rectangle with left
            // above right makes it throw IllegalArgumentException.
            preOffsetBounds = new RectF(bounds);
            preOffsetBounds.offset(-offsetX, -offsetY);
            Set<Map.Entry<Float, SortedMap<Float, T>>> entrySetX =
                mapXY.subMap(preOffsetBounds.left, preOffsetBounds.right).entrySet();
            iteratorX = entrySetX.iterator();
        }

        @Override
        public boolean hasNext() {
            // Skips x columns with no y keys inside the bounds, so hasNext is true only when an
            // entry is ready.
            iterToNextXIfAtTheEndOfY();
            return iteratorY != null && iteratorY.hasNext();
        }

        @Override
        public Positioned<T> next() {
            iterToNextXIfAtTheEndOfY();
            // When no entry remains this returns null rather than throwing.
            if (!iteratorY.hasNext()) return null;

            Map.Entry<Float, T> targetEntry = iteratorY.next();
            y = targetEntry.getKey();
            T value = targetEntry.getValue();
            return new Positioned<T>(x + offsetX, y + offsetY, value);
        }

        private void iterToNextXIfAtTheEndOfY() {
            // Loops because a column can have no y keys inside the bounds; x is kept so next can
            // report it.
            while ((iteratorY == null || !iteratorY.hasNext()) && iteratorX.hasNext()) {
                Map.Entry<Float, SortedMap<Float, T>> entryX = iteratorX.next();
                x = entryX.getKey();
                Set<Map.Entry<Float, T>> entrySetY =
                    entryX.getValue().subMap(preOffsetBounds.top, preOffsetBounds.bottom).entrySet();
                iteratorY = entrySetY.iterator();
            }
        }

        @Override
        public void remove() {
            throw new UnsupportedOperationException();
        }
    }
}
