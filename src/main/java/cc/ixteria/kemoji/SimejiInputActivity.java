/*
 * Emoji picker started for a result by another app that passes text under
 * SimejiParams.REPLACE_KEY. With that extra, the text is searched at once and the window sits at
 * the bottom at full display width. The picked text is returned through setResult as an
 * ACTION_INTERCEPT intent in REPLACE_CATEGORY, carrying it under REPLACE_KEY; closing with an
 * empty field returns RESULT_CANCELED. Without the extra, the activity starts MainActivity and
 * finishes. The search box is hidden, so searches come only from the caller's text. Backspace and
 * grid clicks work as in MainActivity.
 */
package cc.ixteria.kemoji;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cc.ixteria.engine.EmojiEngine;
import cc.ixteria.engine.IEvent;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.analytics.HitBuilders;

import io.github.rockerhieu.emojicon.EmojiconEditText;
import io.github.rockerhieu.emojicon.EmojiconGridFragment;
import io.github.rockerhieu.emojicon.EmojiconTextView;
import io.github.rockerhieu.emojicon.EmojiconsFragment;
import io.github.rockerhieu.emojicon.emoji.Emojicon;

import java.util.List;
import java.util.Stack;

public class SimejiInputActivity extends FragmentActivity
        implements EmojiconGridFragment.OnEmojiconClickedListener, EmojiconsFragment.OnEmojiconBackspaceClickedListener {

    private EmojiconEditText mEmojiShowView;
    private TextView mAction;
    private Stack<Integer> mEmojisLength;
    /**
     * Set to true only in the branch that finds the replace extra; it feeds the screen name, which
     * becomes "Home-true".
     */
    private boolean isFromSimeji=false;

    private LinearLayout mSearchView;
    private EditText mSearchText;
    private TextView mSearchAction;

    private HorizontalScrollView mTranslateShowView;
    private LinearLayout mTranslateListView;

    private String mPreKeyText = "";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_simeji_input);

        getSupportFragmentManager().beginTransaction()
                .replace(R.id.emojicons, EmojiconsFragment.newInstance(false))
                .commit();

        // Views and listeners are only set up in this branch; the else branch redirects without
        // touching them.
        if (getIntent()!=null && getIntent().getExtras()!=null && getIntent().getExtras().containsKey(SimejiParams.REPLACE_KEY)) {
            mPreKeyText = getIntent().getStringExtra(SimejiParams.REPLACE_KEY);
            isFromSimeji = true;

            mEmojisLength = new Stack<>();
            mEmojiShowView = (EmojiconEditText) findViewById(R.id.tvEmojiShow);

            mTranslateShowView = (HorizontalScrollView) findViewById(R.id.sv_translates);
            mTranslateListView = (LinearLayout) findViewById(R.id.ll_translates);

            mSearchView = (LinearLayout) findViewById(R.id.ll_search);
            mSearchText = (EditText) findViewById(R.id.etSearch);
            mSearchAction = (TextView) findViewById(R.id.tvSearch);

           // Hidden search box also means backspace skips the DEL key event meant for it.
           mSearchView.setVisibility(View.GONE);

            mAction = (TextView) findViewById(R.id.tvAction);
            mAction.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String text = mEmojiShowView.getText().toString();
                    // Empty field cancels with no result data; otherwise the whole field goes back
                    // to the caller as the replacement text.
                    if (TextUtils.isEmpty(text)) {
                        App.tracker().send(new HitBuilders.EventBuilder()
                                .setCategory("Home").setAction("close")
                                .build());
                        SimejiInputActivity.this.setResult(RESULT_CANCELED, null);
                        SimejiInputActivity.this.finish();
                    } else {
                        App.tracker().send(new HitBuilders.EventBuilder()
                                .setCategory("Home").setAction("simeji-replace")
                                .build());
                        Intent intent = new Intent(SimejiParams.ACTION_INTERCEPT);
                        intent.addCategory(SimejiParams.REPLACE_CATEGORY);
                        intent.putExtra(SimejiParams.REPLACE_KEY, text);
                        SimejiInputActivity.this.setResult(RESULT_OK, intent);
                        SimejiInputActivity.this.finish();
                    }
                }
            });

            // Anchors the window at the bottom and stretches it to the display width in pixels.
            Window window = getWindow();
            if (window != null) {
                window.setGravity(Gravity.BOTTOM);
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.width = getResources().getDisplayMetrics().widthPixels;
                window.setAttributes(lp);
            }

            App.tracker().setScreenName("Home-" + isFromSimeji);
            App.tracker().send(new HitBuilders.ScreenViewBuilder().build());

            // Counts launches with the extra, stopping once the ad shows: from 0, six launches
            // store 1 to 6, and the seventh sees 6 > 5 and loads the banner ad on that launch and
            // on every later one.
            int startCount=Utils.getInt(this,"use_count",0);
            if(startCount>5){
                AdView mAdView = (AdView) findViewById(R.id.adView);
                AdRequest adRequest = new AdRequest.Builder().build();
                mAdView.loadAd(adRequest);
            }else{
                startCount++;
                Utils.setInt(this,"use_count",startCount);
            }

            // Searches the caller's text right away; results arrive after the engine's 200 ms
            // delay and, on first use, after its load.
            if (!TextUtils.isEmpty(mPreKeyText)) {
                searchEmoji(mPreKeyText);
            }
        }else{
            Intent mainintent = new Intent(this, MainActivity.class);
            mainintent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(mainintent);
            finish();
        }
    }

    /**
     * Same flow as in MainActivity: a List fills the strip and null hides it, both applied on the
     * UI thread.
     */
    private void searchEmoji(String text){
        if(!TextUtils.isEmpty(text)){
            EmojiEngine.getEngine().getEmojicon(text, new IEvent() {
                @Override
                public Object onEvent(Object obj) {
                    if(obj instanceof List){
                        final List<Emojicon> emojis = (List<Emojicon>)obj;
                        SimejiInputActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                fillResultToLayout(emojis);
                            }
                        });
                    }else{
                        SimejiInputActivity.this.runOnUiThread(new Runnable() {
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
     * Tapping a candidate returns only that emoji, not the field's content, and finishes with
     * RESULT_OK.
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
                            String text = icon.getText().toString();
                            App.tracker().send(new HitBuilders.EventBuilder()
                                    .setCategory("Home").setAction("simeji-translate-replace")
                                    .build());
                            Intent intent = new Intent(SimejiParams.ACTION_INTERCEPT);
                            intent.addCategory(SimejiParams.REPLACE_CATEGORY);
                            intent.putExtra(SimejiParams.REPLACE_KEY, text);
                            SimejiInputActivity.this.setResult(RESULT_OK, intent);
                            SimejiInputActivity.this.finish();
                        }
                    });
                    mTranslateListView.addView(v);
                }
            }
        }
    }

    @Override
    public void onEmojiconBackspaceClicked(View v) {
        // The search box is hidden here, so in practice only the stacked emoji length is removed.
        if(mSearchView.getVisibility()==View.VISIBLE){
            KeyEvent event = new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL, 0, 0, 0, 0, KeyEvent.FLAG_SOFT_KEYBOARD | KeyEvent.FLAG_KEEP_TOUCH_MODE);
            mSearchText.dispatchKeyEvent(event);
        }
        try {
            if (!mEmojisLength.empty()) {
                int length=mEmojisLength.pop();
                int lastPos=mEmojiShowView.getText().length();
                mEmojiShowView.getText().replace(lastPos-length,lastPos,"",0,0);
            }
        } catch (Exception e) {

        }
        String text=mEmojiShowView.getText().toString();
        if(TextUtils.isEmpty(text)){
            mAction.setText(R.string.home_action_close);
        }
    }

    @Override
    public void onEmojiconClicked(Emojicon emojicon) {
        if(mTranslateShowView.getVisibility()==View.VISIBLE){
            mTranslateShowView.setVisibility(View.GONE);
            mTranslateListView.removeAllViews();
        }
        if (emojicon != null) {
            App.tracker().send(new HitBuilders.EventBuilder()
                    .setCategory("Home").setAction("emoji-click")
                    .build());
            EmojiconsFragment.input(mEmojiShowView, emojicon);
            mEmojisLength.push(emojicon.getEmoji().length());
            // Label switches to commit; the click handler still decides by the field's content.
            mAction.setText(R.string.home_action_commit);
        }
    }
}
