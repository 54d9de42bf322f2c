/*
 * Tests the EmojiEngine singleton's asynchronous search. Each query goes to getEmojicon with an
 * IEvent callback and is answered on a looper thread named "engine session". Under Robolectric
 * that looper runs only when idleEngine advances it. send records the answer and the thread name
 * in a two-slot array, and ask sends and then idles. The tests cover queries that differ in case,
 * spaces or underscores, null answers, and a second quick search replacing the first.
 */
package cc.ixteria.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import io.github.rockerhieu.emojicon.emoji.Emojicon;

import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class EmojiEngineTest {

    /** Lets the engine thread handle what is due within 200 ms, then the main thread. */
    public static void idleEngine() {
        // The engine looper is found only by its thread name, so renaming that thread leaves every
        // answer unrun.
        for (Looper looper : ShadowLooper.getAllLoopers()) {
            if ("engine session".equals(looper.getThread().getName())) {
                // Advancing the clock by 200 ms runs messages that are due within that window;
                // anything due later stays queued.
                shadowOf(looper).idleFor(Duration.ofMillis(200));
            }
        }
        // The main looper runs last, so that work the engine posts back to the main thread, such
        // as view updates in the activity tests, is done before asserting.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Asks the engine and returns what it answered and on which thread, as {answer, thread}. */
    private static Object[] ask(String key) {
        Object[] reply = send(key);
        idleEngine();
        return reply;
    }

    /** Sends a search without waiting; the array is filled in when the engine answers it. */
    private static Object[] send(String key) {
        // Both slots stay null until the callback runs, so a null thread name means no answer came
        // at all.
        final Object[] reply = new Object[2];
        EmojiEngine.getEngine().getEmojicon(key, new IEvent() {
            @Override
            public Object onEvent(Object object) {
                reply[0] = object;
                reply[1] = Thread.currentThread().getName();
                return null;
            }
        });
        return reply;
    }

    @Test
    public void answersANormalisedQueryOnTheEngineThread() {
        // Leading and trailing spaces, capitals and an underscore are all present here, yet the
        // query still yields one match.
        Object[] reply = ask(" Heart_Eyes ");
        assertEquals("engine session", reply[1]);
        List<Emojicon> emojis = (List<Emojicon>) reply[0];
        assertEquals(1, emojis.size());
        assertEquals("\uD83D\uDE0D", emojis.get(0).getEmoji());
        // The plain form must give an equal list, so both spellings reach the same entry.
        assertEquals(emojis, ask("heart eyes")[0]);
    }

    @Test
    public void answersNullForAnEmptyQueryAndForNoMatch() {
        Object[] reply = ask("");
        assertEquals("engine session", reply[1]);
        // An empty query is answered with null, not an empty list, and it is still answered on the
        // engine thread.
        assertNull(reply[0]);
        reply = ask("no such keyword");
        assertEquals("engine session", reply[1]);
        assertNull(reply[0]);
    }

    @Test
    public void answersOnlyTheLatestOfTwoQuickSearches() {
        Object[] older = send("heart eyes");
        Object[] latest = send("no such keyword");
        idleEngine();
        // A null thread slot shows that the older search's callback never ran, which is different
        // from it answering null.
        assertNull(older[1]);
        assertEquals("engine session", latest[1]);
        // The latest search is answered, with null because it has no match.
        assertNull(latest[0]);
    }
}
