/*
 * Drives MainActivity under Robolectric through its views. launch resolves the manifest's launcher
 * intent, and the helpers tap grid cells, press backspace with touch events, read TextViews and
 * the clipboard, and search by filling etSearch, clicking tvSearch and idling the engine. The
 * tests follow the tvAction label between "close" and "copy", copying with a toast, backspace on
 * emojis and search text, the candidate strip, and the hits logged by the Tracker stub.
 * SimejiInputActivityTest reuses tapEmoji, tapBackspace and text.
 */
package cc.ixteria.kemoji;

import static cc.ixteria.engine.EmojiEngineTest.idleEngine;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /** Starts the launcher entry of the manifest, as a phone's launcher does. */
    private static MainActivity launch() {
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // This fails if the manifest's launcher entry names another activity.
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        // setup takes the activity through create, start, resume and visible, so the views are
        // attached before any tap.
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    /** Taps the keyboard's emoji at the given place of the page that is shown. */
    static void tapEmoji(Activity activity, int position) {
        ViewGroup pager = (ViewGroup) activity.findViewById(R.id.emojis_pager);
        GridView grid = null;
        // The pager keeps neighbouring pages as children, so the shown one is picked by a
        // non-empty visible rect; if none is visible, grid stays null and the click throws.
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (pager.getChildAt(i).getGlobalVisibleRect(new Rect())) {
                grid = (GridView) pager.getChildAt(i).findViewById(R.id.Emoji_GridView);
            }
        }
        // getChildAt takes an index among laid-out children, which matches the adapter position
        // only while the grid starts at its first item.
        grid.performItemClick(grid.getChildAt(position), position, position);
    }

    /** Presses and releases the keyboard's backspace key. */
    static void tapBackspace(Activity activity) {
        View backspace = activity.findViewById(R.id.emojis_backspace);
        long now = SystemClock.uptimeMillis();
        // Down and up share one timestamp and the point 0,0, so the press lasts zero milliseconds.
        backspace.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 0, 0, 0));
        backspace.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 0, 0, 0));
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static String clipboard() {
        ClipboardManager clipboard = (ClipboardManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CLIPBOARD_SERVICE);
        // This assumes a clip was set; with none, getPrimaryClip gives null and this line throws.
        return clipboard.getPrimaryClip().getItemAt(0).getText().toString();
    }

    private static void search(Activity activity, String keyword) {
        ((EditText) activity.findViewById(R.id.etSearch)).setText(keyword);
        activity.findViewById(R.id.tvSearch).performClick();
        // Idling here lets the engine answer and the main thread fill the strip before the caller
        // asserts.
        idleEngine();
    }

    @Test
    public void startsWithTheKeyboardTheSearchRowAndClose() {
        MainActivity activity = launch();
        assertNotNull(activity.findViewById(R.id.emojis_pager));
        assertTrue(activity.findViewById(R.id.ll_search).isShown());
        assertEquals(View.GONE, activity.findViewById(R.id.sv_translates).getVisibility());
        assertEquals("close", text(activity, R.id.tvAction));
    }

    @Test
    public void composesEmojisAndCopiesThem() {
        MainActivity activity = launch();
        tapEmoji(activity, 0);
        tapEmoji(activity, 1);
        String composed = text(activity, R.id.tvEmojiShow);
        // Each of the first two emojis is two UTF-16 chars, so 2 + 2 gives a length of 4.
        assertEquals(4, composed.length());
        assertEquals("copy", text(activity, R.id.tvAction));
        activity.findViewById(R.id.tvAction).performClick();
        assertEquals(composed, clipboard());
        assertEquals(activity.getString(R.string.clipboard_tips), ShadowToast.getTextOfLatestToast());
        // Copying leaves the activity open; only a tap with no text finishes it.
        assertFalse(activity.isFinishing());
    }

    @Test
    public void closesWithNoText() {
        MainActivity activity = launch();
        activity.findViewById(R.id.tvAction).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backspaceRemovesAWholeEmojiAndASearchCharacter() {
        MainActivity activity = launch();
        ((EditText) activity.findViewById(R.id.etSearch)).append("ab");
        // The emoji at position 4 is one char and the one at 0 is two, so the shown text is 3
        // chars and substring(0, 1) is the first emoji alone.
        tapEmoji(activity, 4);
        tapEmoji(activity, 0);
        String single = text(activity, R.id.tvEmojiShow).substring(0, 1);
        // One press removes both chars of the last emoji (3 chars down to 1) and also the last
        // search character ("ab" becomes "a").
        tapBackspace(activity);
        assertEquals(single, text(activity, R.id.tvEmojiShow));
        assertEquals("a", text(activity, R.id.etSearch));
        assertEquals("copy", text(activity, R.id.tvAction));
        tapBackspace(activity);
        assertEquals("", text(activity, R.id.tvEmojiShow));
        // With no text left, the label returns to "close".
        assertEquals("close", text(activity, R.id.tvAction));
    }

    @Test
    public void searchFillsTheStripAndACandidateIsCopied() {
        MainActivity activity = launch();
        search(activity, "smile");
        LinearLayout strip = (LinearLayout) activity.findViewById(R.id.ll_translates);
        assertTrue(activity.findViewById(R.id.sv_translates).isShown());
        // The keyword "smile" yields 19 candidates on the strip.
        assertEquals(19, strip.getChildCount());
        View first = strip.getChildAt(0);
        assertEquals("\uD83D\uDE00", ((TextView) first.findViewById(R.id.emojicon_icon)).getText().toString());
        // Tapping a candidate copies its text and shows the same toast as the copy action.
        first.performClick();
        assertEquals("\uD83D\uDE00", clipboard());
        assertEquals(activity.getString(R.string.clipboard_tips), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aKeywordWithNoMatchHidesTheStrip() {
        MainActivity activity = launch();
        search(activity, "smile");
        // A second search with no match must clear the previous candidates and hide the strip, not
        // leave them in place.
        search(activity, "zz");
        assertEquals(View.GONE, activity.findViewById(R.id.sv_translates).getVisibility());
        assertEquals(0, ((LinearLayout) activity.findViewById(R.id.ll_translates)).getChildCount());
    }

    @Test
    public void appTracksScreenViewsAndEvents() {
        // The tracker exists before any activity starts, because Robolectric creates the
        // application first.
        assertNotNull(App.tracker());
        MainActivity activity = launch();
        tapEmoji(activity, 0);
        StringBuilder hits = new StringBuilder();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Tracker")) {
            hits.append(item.msg).append('\n');
        }
        // The stub logs "screen=<name> <hit map>", so this checks that the screen name was set
        // before the screen-view hit was sent.
        assertTrue(hits.toString(), hits.toString().contains("screen=Home-false {type=screenview}"));
        // Only a substring is checked, because the order of a HashMap's entries in the logged text
        // is not fixed.
        assertTrue(hits.toString(), hits.toString().contains("action=emoji-click"));
    }
}
