/*
 * Standalone emoji picker screen. Emoji picked in the grid fragment are appended to a display
 * field, and the action button copies the collected text to the clipboard or, when the field is
 * empty, closes the screen. The search box sends its text to EmojiEngine; results arrive on the
 * engine thread and are posted to the UI thread, where they fill a horizontal strip of candidates
 * that each copy their own emoji when tapped. A stack of emoji lengths lets backspace remove one
 * whole emoji from the end of the field, however many chars it takes.
 */
package cc.ixteria.kemoji;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cc.ixteria.engine.EmojiEngine;
import cc.ixteria.engine.IEvent;

import com.google.android.gms.analytics.HitBuilders;

import io.github.rockerhieu.emojicon.EmojiconEditText;
import io.github.rockerhieu.emojicon.EmojiconGridFragment;
import io.github.rockerhieu.emojicon.EmojiconTextView;
import io.github.rockerhieu.emojicon.EmojiconsFragment;
import io.github.rockerhieu.emojicon.emoji.Emojicon;

import java.util.List;
import java.util.Stack;

public class MainActivity extends FragmentActivity
        implements EmojiconGridFragment.OnEmojiconClickedListener, EmojiconsFragment.OnEmojiconBackspaceClickedListener {

    private EmojiconEditText mEmojiShowView;
    private TextView mAction;
    /**
     * Char length of each emoji appended, in order; only emoji added through onEmojiconClicked are
     * pushed, and backspace pops the last one to know how many chars to cut.
     */
    private Stack<Integer> mEmojisLength;

    private LinearLayout mSearchView;
    private EditText mSearchText;
    private TextView mSearchAction;

    private HorizontalScrollView mTranslateShowView;
    private LinearLayout mTranslateListView;

    private String mPreKeyText = "";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Places the emoji grid fragment in the emojicons container; the activity implements that
        // fragment's click and backspace listener interfaces.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.emojicons, EmojiconsFragment.newInstance(false))
                .commit();

        mEmojisLength=new Stack<>();

        mEmojiShowView = (EmojiconEditText) findViewById(R.id.tvEmojiShow);

        mTranslateShowView= (HorizontalScrollView) findViewById(R.id.sv_translates);
        mTranslateListView= (LinearLayout) findViewById(R.id.ll_translates);

        mSearchView= (LinearLayout) findViewById(R.id.ll_search);
        mSearchText= (EditText) findViewById(R.id.etSearch);
        mSearchAction= (TextView) findViewById(R.id.tvSearch);

        mSearchView.setVisibility(View.VISIBLE);
        mSearchAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String text= mSearchText.getText().toString();
                searchEmoji(text);
            }
        });

        mAction =(TextView)findViewById(R.id.tvAction);
        mAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String text=mEmojiShowView.getText().toString();
                // The choice depends on the field's content, not the button label: empty text
                // closes the screen. Otherwise the whole field is copied as plain text labelled
                // with SimejiParams.REPLACE_KEY, and the screen stays open.
                if(TextUtils.isEmpty(text)){
                    App.tracker().send(new HitBuilders.EventBuilder()
                            .setCategory("Home").setAction("close")
                            .build());
                    MainActivity.this.finish();
                }else {
                    // Any exception from the clipboard or toast is swallowed, so a failed copy
                    // shows nothing.
                    try{
                        ClipboardManager clipboard = (ClipboardManager) MainActivity.this.getSystemService(Context.CLIPBOARD_SERVICE);
                        ClipData clip = ClipData.newPlainText(SimejiParams.REPLACE_KEY, text);
                        clipboard.setPrimaryClip(clip);
                        Toast toast = Toast.makeText(MainActivity.this, R.string.clipboard_tips, Toast.LENGTH_SHORT);
                        toast.show();
                        App.tracker().send(new HitBuilders.EventBuilder()
                                .setCategory("Home").setAction("copy")
                                .build());
                    }catch (Exception e){

                    }
                }
            }
        });


        App.tracker().setScreenName("Home-false");
        App.tracker().send(new HitBuilders.ScreenViewBuilder().build());

        if(!TextUtils.isEmpty(mPreKeyText)){
            searchEmoji(mPreKeyText);
        }

    }

    /**
     * Ignores empty text. A List result fills the candidate strip; null, meaning no match, hides
     * and empties a visible strip. Both branches hop to the UI thread because onEvent is called on
     * the engine thread.
     */
    private void searchEmoji(String text){
        if(!TextUtils.isEmpty(text)){
            EmojiEngine.getEngine().getEmojicon(text, new IEvent() {
                @Override
                public Object onEvent(Object obj) {
                    if(obj instanceof List){
                        final List<Emojicon> emojis = (List<Emojicon>)obj;
                        MainActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                fillResultToLayout(emojis);
                            }
                        });
                    }else{
                        MainActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if(mTranslateShowView.getVisibility()==View.VISIBLE){
                                    mTranslateShowView.setVisibility(View.GONE);
                                    mTranslateListView.removeAllViews();
                                }
                            }
                        });
                    }
                    return null;
                }
            });
        }
    }

    /**
     * Rebuilds the strip only for a non-empty list; null or an empty list leaves the current strip
     * as it is. Each candidate inflates item_candidate_search and shows one emoji.
     */
    private void fillResultToLayout(List<Emojicon> emojicons){
        if (emojicons != null) {
            if (emojicons.size() > 0) {
                mTranslateShowView.setVisibility(View.VISIBLE);
                mTranslateListView.removeAllViews();
                for (Emojicon emoji : emojicons) {
                    final View v = View.inflate(this, R.layout.item_candidate_search, null);
                    final EmojiconTextView icon=(EmojiconTextView) v.findViewById(R.id.emojicon_icon);
                    icon.setText(emoji.getEmoji());
                    v.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Reads the emoji back from its view and copies it with the same label
                            // as the main action.
                            String text= icon.getText().toString();
                            try{
                                ClipboardManager clipboard = (ClipboardManager) MainActivity.this.getSystemService(Context.CLIPBOARD_SERVICE);
                                ClipData clip = ClipData.newPlainText(SimejiParams.REPLACE_KEY, text);
                                clipboard.setPrimaryClip(clip);
                                Toast toast = Toast.makeText(MainActivity.this, R.string.clipboard_tips, Toast.LENGTH_SHORT);
                                toast.show();
                                App.tracker().send(new HitBuilders.EventBuilder()
                                        .setCategory("Home").setAction("simeji-translate-copy")
                                        .build());
                            }catch (Exception e){

                            }
                        }
                    });
                    mTranslateListView.addView(v);
                }
            }
        }
    }

    @Override
    public void onEmojiconBackspaceClicked(View v) {
        // While the search box is shown, a soft-keyboard DEL key event is sent to it, so one
        // backspace also deletes a char of the search text.
        if(mSearchView.getVisibility()==View.VISIBLE){
            KeyEvent event = new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL, 0, 0, 0, 0, KeyEvent.FLAG_SOFT_KEYBOARD | KeyEvent.FLAG_KEEP_TOUCH_MODE);
            mSearchText.dispatchKeyEvent(event);
        }
        try {
            // Cuts the last emoji's char count from the end. For a field holding two emoji of 2
            // chars each (length 4), popping 2 replaces chars 2 to 4 with nothing, leaving the
            // first emoji. If the field is shorter than the popped length, replace throws, the
            // exception is ignored and that length stays popped.
            if (!mEmojisLength.empty()) {
                int length=mEmojisLength.pop();
                int lastPos=mEmojiShowView.getText().length();
                mEmojiShowView.getText().replace(lastPos-length,lastPos,"",0,0);
            }
        } catch (Exception e) {

        }
        // An empty field switches the label back to close, matching the click handler's empty
        // branch.
        String text=mEmojiShowView.getText().toString();
        if(TextUtils.isEmpty(text)){
            mAction.setText(R.string.home_action_close);
        }
    }

    @Override
    public void onEmojiconClicked(Emojicon emojicon) {
        // Picking from the grid hides and clears any search results first.
        if(mTranslateShowView.getVisibility()==View.VISIBLE){
            mTranslateShowView.setVisibility(View.GONE);
            mTranslateListView.removeAllViews();
        }
        if (emojicon != null) {
            App.tracker().send(new HitBuilders.EventBuilder()
                    .setCategory("Home").setAction("emoji-click")
                    .build());
            EmojiconsFragment.input(mEmojiShowView, emojicon);
            // Records the chars just appended so backspace can remove this emoji whole.
            mEmojisLength.push(emojicon.getEmoji().length());
            mAction.setText(R.string.home_action_copy);
        }
    }
}
