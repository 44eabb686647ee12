/*
 * Tests a set of shared helpers under Robolectric with native graphics: undo/redo history, a
 * worker collection, SharedPreferences wrappers, text direction codes, the L log helper, text and
 * balloon drawables, and a bitmap drawable with a static sample size. Each test builds its own
 * objects. The bitmap test changes that static sample size, so it resets it at both its start and
 * its end, which keeps other tests on the default.
 */
package my.talnodor.common;

import static org.junit.Assert.*;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ShapeDrawable;
import android.util.Log;

import com.talnodor.sketch.graphic.DownSamplebleBitmapDrawable;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

import my.talnodor.common.devtools.L;
import my.talnodor.common.graphics.BalloonDrawable;
import my.talnodor.common.graphics.DataSource;
import my.talnodor.common.graphics.TextDrawable;
import my.talnodor.common.text.Direction;
import my.talnodor.common.utils.History;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CommonTest {
    /**
     * The Robolectric application, used as the Context for preferences and resources.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void historyUndoesNewestFirstAndARecordDropsTheRedoTail() {
        final List<String> steps = new ArrayList<String>();
        // A one-element array lets the anonymous listener bump a count that the enclosing method
        // can read.
        final int[] changes = new int[1];
        History history = new History(new History.HistoryChangeListener() {
            @Override
            public void onHistoryChanged() {
                changes[0]++;
            }
        });
        // Records three steps. Each Recordable logs -name on back and +name on forth, so the list
        // records the order in which undo and redo call them.
        for (final String name : new String[] { "a", "b", "c" }) {
            history.record(new History.Recordable() {
                @Override
                public void back() {
                    steps.add("-" + name);
                }

                @Override
                public void forth() {
                    steps.add("+" + name);
                }
            });
        }
        // The two undos go newest first, c then b, and the redo reapplies b, giving [-c, -b, +b].
        // That leaves a and b undoable (2) and c redoable (1).
        history.undo();
        history.undo();
        history.redo();
        assertEquals("[-c, -b, +b]", steps.toString());
        assertEquals(2, history.getMaxUndo());
        assertEquals(1, history.getMaxRedo());

        // Recording after an undo discards the pending redo of c. The undo count goes from 2 to 3
        // and the redo count drops to 0.
        history.record(new History.Recordable() {
            @Override
            public void back() {
            }

            @Override
            public void forth() {
            }
        });
        assertEquals(3, history.getMaxUndo());
        assertEquals(0, history.getMaxRedo());
        // A redo with nothing left to redo. The count of 7 matches one notification for each of
        // the four records, two undos and one redo, so this empty redo is expected to add none.
        history.redo();
        assertEquals(7, changes[0]);
    }

    @Test
    public void workersAllWorkButTheExemptOne() {
        final List<String> done = new ArrayList<String>();
        // Worker a reports false from work and b reports true. Both log their name when run.
        Worker a = new Worker() {
            @Override
            public boolean work() {
                done.add("a");
                return false;
            }
        };
        Worker b = new Worker() {
            @Override
            public boolean work() {
                done.add("b");
                return true;
            }
        };
        Workers workers = new Workers();
        workers.track(a);
        workers.track(b);
        // With null no worker is exempt, so both run and the result is true. With b passed, only a
        // runs and the result is false, so done ends as [a, b, a].
        assertTrue(workers.work(null));
        assertFalse(workers.work(b));
        assertEquals("[a, b, a]", done.toString());
    }

    @Test
    public void preferencesDirectionMarksAndLogs() {
        // Both values go into the preferences file p under the keys i and b. After the remove,
        // getInt falls back to the default passed in, 3.
        SharedPreferencesHelper.putInt(context, "p", "i", 7);
        SharedPreferencesHelper.putBoolean(context, "p", "b", true);
        assertEquals(7, SharedPreferencesHelper.getInt(context, "p", "i", 0));
        assertTrue(SharedPreferencesHelper.getBoolean(context, "p", "b", false));
        SharedPreferencesHelper.remove(context, "p", "i");
        assertEquals(3, SharedPreferencesHelper.getInt(context, "p", "i", 3));

        // RTL.getCode('x') yields a code char that valueOfCode maps back to RTL. UNDEFINED hands
        // back the given char unchanged, and a plain 'x' is not one of the codes.
        assertEquals(Direction.RTL, Direction.valueOfCode(Direction.RTL.getCode('x')));
        assertEquals('x', Direction.UNDEFINED.getCode('x'));
        assertFalse(Direction.isCode('x'));

        // The newest captured log entry is expected at VERBOSE, with the method name and its
        // arguments formatted as name(arg, arg) and null written out as null.
        L.f("draw", 1, null);
        ShadowLog.LogItem item = ShadowLog.getLogs().get(ShadowLog.getLogs().size() - 1);
        assertEquals(Log.VERBOSE, item.type);
        assertEquals("draw(1, null)", item.msg);
    }

    @Test
    public void textAndBalloonDrawablesDraw() {
        // The text "888" is expected to measure more than twice the width of "8".
        TextDrawable text = new TextDrawable("8");
        int narrow = text.getIntrinsicWidth();
        text.setText("888");
        assertTrue(text.getIntrinsicWidth() > 2 * narrow);
        Bitmap bitmap = Bitmap.createBitmap(100, 40, Bitmap.Config.ARGB_8888);
        text.setBounds(0, 0, text.getIntrinsicWidth(), text.getIntrinsicHeight());
        text.draw(new Canvas(bitmap));
        // Drawing on a fresh transparent bitmap must change at least one pixel compared with an
        // untouched bitmap of the same size.
        assertFalse(bitmap.sameAs(Bitmap.createBitmap(100, 40, Bitmap.Config.ARGB_8888)));

        // A translucent arrow replaces the body under it instead of blending over it.
        ShapeDrawable body = new ShapeDrawable();
        body.getPaint().setColor(Color.RED);
        ShapeDrawable arrow = new ShapeDrawable();
        arrow.getPaint().setColor(0x800000ff);
        // The arrow is 10 by 10 inside a balloon 40 high that points at x 50. The test expects
        // pixel (50, 35) on the arrow and pixel (50, 5) on the body only.
        arrow.setIntrinsicWidth(10);
        arrow.setIntrinsicHeight(10);
        BalloonDrawable balloon = new BalloonDrawable(body, arrow);
        balloon.setBounds(0, 0, 100, 40);
        body.setBounds(0, 0, 100, 40);
        balloon.setPointingX(50);
        bitmap = Bitmap.createBitmap(100, 40, Bitmap.Config.ARGB_8888);
        balloon.draw(new Canvas(bitmap));
        // The ints are compared as plain numbers within 0x01010101, not channel by channel.
        assertEquals(0x800000ff, bitmap.getPixel(50, 35), 0x01010101);
        assertEquals(Color.RED, bitmap.getPixel(50, 5));
    }

    @Test
    public void bitmapDrawableDecodesAtTheGlobalSampleSizeAndDownSamplesOnOutOfMemory() {
        // A 40x20 bitmap is encoded to PNG so that the drawable decodes real image bytes held in
        // the DataSource.
        Bitmap source = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        source.compress(Bitmap.CompressFormat.PNG, 100, png);
        DataSource data = new DataSource(null, png.toByteArray(), null, 0);
        // The global sample size is static. Resetting it first keeps a value left by an earlier
        // test from changing these results.
        DownSamplebleBitmapDrawable.resetGlobalSampleSize();
        // The overridden decode throws OutOfMemoryError on the first call only, since
        // failures[0]-- > 0 is true just once, and decodes normally after that.
        final int[] failures = { 1 };
        DownSamplebleBitmapDrawable drawable = new DownSamplebleBitmapDrawable(context.getResources(), data, true) {
            @Override
            protected Bitmap decode(DataSource source) {
                if (failures[0]-- > 0) {
                    throw new OutOfMemoryError();
                }
                return super.decode(source);
            }
        };
        // The intrinsic width is expected to be the source's 40 both before any bitmap exists and
        // after recycle.
        assertEquals(40, drawable.getIntrinsicWidth());

        // The first decode fails. The drawable is expected to down-sample the global size to 2 and
        // retry, giving a bitmap 40 / 2 = 20 wide.
        Bitmap first = drawable.getOrCreateBitmap();
        assertEquals(2, DownSamplebleBitmapDrawable.getSampleSize());
        assertEquals(20, first.getWidth());
        // Setting a new global size is expected to recycle the bitmap already made. The next
        // getOrCreateBitmap then decodes again at the full width of 40.
        DownSamplebleBitmapDrawable.setSampleSize(1);
        assertTrue(first.isRecycled());
        assertEquals(40, drawable.getOrCreateBitmap().getWidth());
        // recycle gives true when it freed a bitmap and false when none was left.
        assertTrue(drawable.recycle());
        assertFalse(drawable.recycle());
        assertEquals(40, drawable.getIntrinsicWidth());

        // The options' default of 0 down-samples to 2.
        DownSamplebleBitmapDrawable.setSampleSize(0);
        DownSamplebleBitmapDrawable.downSample();
        assertEquals(2, DownSamplebleBitmapDrawable.getSampleSize());
        // Resetting again keeps the static size changed here out of later tests.
        DownSamplebleBitmapDrawable.resetGlobalSampleSize();
    }
}
