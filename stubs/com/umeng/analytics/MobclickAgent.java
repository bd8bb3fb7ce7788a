// Stand-in for the Umeng analytics SDK (com.umeng.analytics), which no registry serves: it sends
// nothing anywhere; each event is written to the log under the tag "MobclickAgent".
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

public final class MobclickAgent {

    private MobclickAgent() {}

    public static void onEvent(Context context, String eventId) {
        Log.i("MobclickAgent", eventId);
    }
}
