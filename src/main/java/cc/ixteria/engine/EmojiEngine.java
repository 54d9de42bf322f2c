/*
 * Builds an index from keyword to emoji out of the emojis.json file read through
 * Utils.getJsonFile, and answers lookups against it on one background thread. The singleton's
 * constructor starts a daemon HandlerThread and queues the load message first. Any search queued
 * later therefore waits behind the load on the same looper and sees the finished map. The map is
 * only read and written inside handleMessage on that thread. Searches are debounced: each new
 * request cancels the pending one and waits 200 ms, then the result, possibly null, goes to the
 * IEvent callback on the engine thread.
 */
package cc.ixteria.engine;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import cc.ixteria.kemoji.App;
import cc.ixteria.kemoji.Utils;

import io.github.rockerhieu.emojicon.emoji.Emojicon;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EmojiEngine {
    private static final int MSG_ENGINE_INIT = 1;
    private static final int MSG_KEY_SEARCH = MSG_ENGINE_INIT + 1;
    private static EmojiEngine mEngine;
    private HandlerThread mHandlerThread;
    /**
     * Maps a normalized keyword (underscores turned into spaces, trimmed) to every emoji listing
     * it; one emoji is filed under its name and under each of its keywords.
     */
    private Map<String, List<Emojicon>> mEmojiMap = new HashMap<>();
    private EmojiEngineHandler mEngineHandler;

    private EmojiEngine() {
        if (mHandlerThread == null) {
            mHandlerThread = new HandlerThread("engine session");
            mHandlerThread.setDaemon(true);
            mHandlerThread.start();
        }
        // getLooper waits until the started thread has prepared its looper, so this handler is
        // bound to the engine thread.
        mEngineHandler = new EmojiEngineHandler(mHandlerThread.getLooper());
        mEngineHandler.sendEmptyMessage(MSG_ENGINE_INIT);
    }

    /**
     * Lazily creates the single engine; the first call also starts the thread and queues the load.
     */
    public static EmojiEngine getEngine() {
        if (mEngine == null) {
            synchronized (EmojiEngine.class) {
                if (mEngine == null) {
                    mEngine = new EmojiEngine();
                }
            }
        }
        return mEngine;
    }

    /**
     * Rebuilds the index. Each top-level key is an emoji name whose object must hold a "char"
     * string and a "keywords" array. The name and every keyword become lookup keys, with
     * underscores replaced by spaces, trimmed, and case kept. For example "thumbs_up" with
     * keywords ["like", "_ok_"] files the emoji under "thumbs up", "like" and "ok". A keyword
     * equal to the name adds the emoji twice to that list.
     */
    private void initEngine() {
        mEmojiMap.clear();
        String mapStr = Utils.getJsonFile(App.getApplication(),"emojis.json");
        if (!TextUtils.isEmpty(mapStr)) {
            try {
                JSONObject mapjson = new JSONObject(mapStr);
                if (mapjson != null && mapjson.keys() != null) {
                    Iterator<String> iterator = mapjson.keys();
                    while (iterator.hasNext()) {
                        String key = iterator.next();
                        if (!TextUtils.isEmpty(key)) {
                            // getJSONObject here and getJSONArray below throw when the value is
                            // missing or of another type; the single catch ends the whole load,
                            // keeping only the entries added so far.
                            JSONObject value = mapjson.getJSONObject(key);
                            key = key.replaceAll("_", " ").trim();
                            if (!TextUtils.isEmpty(key) && value != null) {

                                String emojichar = value.optString("char", null);
                                if (emojichar != null) {
                                    Emojicon emojicon = Emojicon.fromChars(emojichar);
                                    if (emojicon != null && emojicon.getEmoji() != null) {
                                        List<String> keys = new ArrayList<>();
                                        keys.add(key);
                                        JSONArray keysJsons = value.getJSONArray("keywords");
                                        if (keysJsons != null) {
                                            for (int i = 0; i < keysJsons.length(); i++) {
                                                keys.add(keysJsons.getString(i));
                                            }
                                        }
                                        for (String k : keys) {
                                            k = k.replaceAll("_", " ").trim();
                                            if (!TextUtils.isEmpty(k)) {
                                                List<Emojicon> emojicons = mEmojiMap.get(k);
                                                if (emojicons == null) {
                                                    emojicons = new ArrayList<Emojicon>();
                                                }
                                                emojicons.add(emojicon);
                                                mEmojiMap.put(k, emojicons);
                                            }
                                        }

                                    }
                                }
                            }
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Normalizes the query like the stored keys, plus lowercasing: "  Thumbs_Up " becomes "thumbs
     * up". Returns null for an empty query or no match, otherwise the list held in the map.
     */
    private List<Emojicon> getEmojicon(String key) {
        List<Emojicon> list = null;
        if (!TextUtils.isEmpty(key)) {
            key = key.trim();
            key = key.toLowerCase();
            key = key.replaceAll("_", " ");
            list = mEmojiMap.get(key.trim());
        }
        return list;
    }

    public void getEmojicon(String key,IEvent callback){
        // Drops any older search still queued, so only the latest request gets a reply.
        mEngineHandler.removeMessages(MSG_KEY_SEARCH);
        Message msg = mEngineHandler.obtainMessage();
        msg.what = MSG_KEY_SEARCH;
        msg.obj = new Object[]{key,callback};
        // Together with the removal above this debounces: calls less than 200 ms apart run only
        // the last, so typing "s", "sm", "smile" quickly searches just "smile".
        mEngineHandler.sendMessageDelayed(msg, 200);
    }

    private class EmojiEngineHandler extends Handler {

        public EmojiEngineHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            String key = null;
            IEvent event = null;
            switch (msg.what) {
                case MSG_ENGINE_INIT:
                    // Clears any other queued load requests before rebuilding.
                    removeMessages(MSG_ENGINE_INIT);
                    initEngine();
                    break;
                case MSG_KEY_SEARCH:
                    if (msg.obj != null && msg.obj instanceof Object[]) {
                        key = (String) ((Object[]) msg.obj)[0];
                        event = (IEvent) ((Object[]) msg.obj)[1];
                        // The callback runs on the engine thread, not the UI thread, and receives
                        // null when nothing matched; callers post their UI work back themselves.
                        List<Emojicon> emojicons = getEmojicon(key);
                        if(event!=null){
                            event.onEvent(emojicons);
                        }
                    }
                    break;

            }
            super.handleMessage(msg);
        }
    }
}
