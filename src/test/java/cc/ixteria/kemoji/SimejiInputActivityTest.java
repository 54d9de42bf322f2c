/*
 * Tests SimejiInputActivity, the panel that another keyboard app starts with ACTION_INTERCEPT and
 * REPLACE_CATEGORY. That app passes its text under REPLACE_KEY and takes the replacement back as a
 * result intent. launch resolves the activity through the package manager, so the manifest's
 * intent filter is tested too. assertResult expects RESULT_OK with the same action and category
 * and the chosen text. The tests also cover cancelling, starting MainActivity when there is no
 * text, and the launch counter that gates the ad.
 */
package cc.ixteria.kemoji;

import static cc.ixteria.engine.EmojiEngineTest.idleEngine;
import static cc.ixteria.kemoji.MainActivityTest.tapBackspace;
import static cc.ixteria.kemoji.MainActivityTest.tapEmoji;
import static cc.ixteria.kemoji.MainActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class SimejiInputActivityTest {

    /**
     * Starts the panel as a keyboard app does: the activity that the package manager resolves
     * for ACTION_INTERCEPT and REPLACE_CATEGORY, with the text under REPLACE_KEY when it is given.
     */
    private static SimejiInputActivity launch(String text) {
        Intent intent = new Intent(SimejiParams.ACTION_INTERCEPT);
        intent.addCategory(SimejiParams.REPLACE_CATEGORY);
        // If no intent filter matches, info is null and the next line throws.
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
        assertEquals(SimejiInputActivity.class.getName(), info.activityInfo.name);
        // The class name is set explicitly so that the resolved activity is the one built.
        intent.setClassName(info.activityInfo.packageName, info.activityInfo.name);
        // Passing null leaves the extra out entirely, which differs from passing an empty string.
        if (text != null) {
            intent.putExtra(SimejiParams.REPLACE_KEY, text);
        }
        return Robolectric.buildActivity(SimejiInputActivity.class, intent).setup().get();
    }

    private static void assertResult(Activity activity, String text) {
        ShadowActivity shadow = shadowOf(activity);
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        Intent result = shadow.getResultIntent();
        assertEquals(SimejiParams.ACTION_INTERCEPT, result.getAction());
        assertTrue(result.hasCategory(SimejiParams.REPLACE_CATEGORY));
        assertEquals(text, result.getStringExtra(SimejiParams.REPLACE_KEY));
    }

    @Test
    public void replacesTheGivenTextWithACandidate() {
        SimejiInputActivity activity = launch("smile");
        // The window is placed at the bottom, as a panel over the calling keyboard.
        assertEquals(Gravity.BOTTOM, activity.getWindow().getAttributes().gravity);
        // The search row is hidden because the caller supplies the text.
        assertEquals(View.GONE, activity.findViewById(R.id.ll_search).getVisibility());
        // No search click is needed: launching with text starts the search, and idling lets its
        // answer fill the strip.
        idleEngine();
        LinearLayout strip = (LinearLayout) activity.findViewById(R.id.ll_translates);
        assertEquals(19, strip.getChildCount());
        strip.getChildAt(0).performClick();
        assertResult(activity, "\uD83D\uDE00");
    }

    @Test
    public void commitsTheComposedText() {
        SimejiInputActivity activity = launch("");
        tapEmoji(activity, 4);
        tapEmoji(activity, 0);
        // The label reads "commit" here, where MainActivity shows "copy".
        assertEquals("commit", text(activity, R.id.tvAction));
        String composed = text(activity, R.id.tvEmojiShow);
        activity.findViewById(R.id.tvAction).performClick();
        assertResult(activity, composed);
    }

    @Test
    public void backspaceRemovesAWholeEmojiAndNoTextCancels() {
        SimejiInputActivity activity = launch("");
        tapEmoji(activity, 0);
        tapBackspace(activity);
        assertEquals("", text(activity, R.id.tvEmojiShow));
        assertEquals("close", text(activity, R.id.tvAction));
        activity.findViewById(R.id.tvAction).performClick();
        assertTrue(activity.isFinishing());
        // Closing with no text cancels and sets no result intent.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        assertNull(shadowOf(activity).getResultIntent());
    }

    @Test
    public void withoutTheTextItOpensMainActivity() {
        SimejiInputActivity activity = launch(null);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // FLAG_ACTIVITY_CLEAR_TOP must be set on the MainActivity intent.
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void countsSixLaunchesThenLoadsTheAd() {
        // Shared preferences and the log persist across launches within this test.
        for (int launch = 1; launch <= 7; launch++) {
            launch("");
            int count = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                    .getInt("use_count", 0);
            // Launches 1 to 6 store 1 to 6 under "use_count", and launch 7 still stores 6, so the
            // counter stops at 6.
            assertEquals(Math.min(launch, 6), count);
            // The AdView stub logs each loadAd, so a log entry appears only on launch 7, once the
            // count already stood at 6.
            assertEquals(launch == 7, !ShadowLog.getLogsForTag("AdView").isEmpty());
        }
    }
}
