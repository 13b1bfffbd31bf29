// Stand-in for the Baidu Mobile Statistics SDK (analytics): called members only, no-ops.
package com.baidu.mobstat;

import android.content.Context;

public class StatService {

    private StatService() {
    }

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }
}
