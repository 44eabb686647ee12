/*
 * Keeps an undo/redo list of Recordable steps split by a cursor: entries before it can be undone,
 * and entries from it onward can be redone. undo moves the cursor back and then calls back(), redo
 * calls forth() and then advances, and each change notifies the optional listener.
 */
package my.talnodor.common.utils;

import java.util.ArrayList;

public class History {

    public interface Recordable {
        void back();
        void forth();
    }

    public interface HistoryChangeListener {
        void onHistoryChanged();
    }

    private ArrayList<Recordable> mHistory = new ArrayList<>();
    private int mCursor = 0;

    private HistoryChangeListener mHistoryChangeListener;

    public History(HistoryChangeListener l) {
        mHistoryChangeListener = l;
    }

    public void undo() {
        if (getMaxUndo() > 0) {
            mCursor--;
            mHistory.get(mCursor).back();
            historyChanged();
        }
    }

    public void redo() {
        if (getMaxRedo() > 0) {
            mHistory.get(mCursor).forth();
            mCursor++;
            historyChanged();
        }
    }

    public void record(Recordable r) {
        // The redo tail is discarded first, e.g. with size 5 and cursor 3 entries 3 and 4 are
        // dropped, so the new step ends the list.
        mHistory.subList(mCursor, mHistory.size()).clear();
        mHistory.add(r);
        mCursor++;
        historyChanged();
    }

    public int getMaxUndo() {
        return mCursor;
    }

    public int getMaxRedo() {
        return mHistory.size() - mCursor;
    }

    private void historyChanged() {
        if (mHistoryChangeListener != null) {
            mHistoryChangeListener.onHistoryChanged();
        }
    }

}
