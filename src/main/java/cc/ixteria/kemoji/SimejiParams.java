/*
 * String constants for the intent exchange with the calling app: extra keys, intent categories and
 * actions. The activities use REPLACE_KEY for the text passed in, for the text returned and as the
 * clipboard label. They build the result intent from ACTION_INTERCEPT with REPLACE_CATEGORY.
 */
package cc.ixteria.kemoji;

public class SimejiParams {
    public static final String EDITOR_META_KEY = "editor_meta";
    public static final String PACKAGE_KEY = "package";
    public static final String CANDIDATE_KEY = "candidate_key";
    /**
     * Its presence on the launching intent selects SimejiInputActivity's replace mode; the result
     * intent carries the chosen text under it.
     */
    public static final String REPLACE_KEY = "replace_key";


    public static final String CANDIDATES_CATEGORY = "com.adamrocker.android.simeji.CANDIDATES";
    public static final String REPLACE_CATEGORY = "com.adamrocker.android.simeji.REPLACE";
    public static final String REPLACE_ALL_CATEGORY = "com.adamrocker.android.simeji.REPLACE_ALL";
    public static final String REPLACE_DIRECT_CATEGORY = "com.adamrocker.android.simeji.REPLACE_DIRECT";
    public static final String VOICEINPUT_CATEGORY = "com.adamrocker.android.simeji.VOICE";

    public static final String ACTION_INTERCEPT = "com.adamrocker.android.simeji.ACTION_INTERCEPT";
    public static final String ACTION_INPUT = "com.adamrocker.android.simeji.ACTION_INPUT";
    public static final String ACTION_DIRECT_MUSHROOM = "com.adamrocker.android.simeji.ACTION_DIRECT_MUSHROOM";
    public static final String ACTION_INJECTION = "com.adamrocker.android.simeji.ACTION_INJECTION";

    public static final String CANDIDATE_SPLIE_TERM = ":s-m-j:";

}
