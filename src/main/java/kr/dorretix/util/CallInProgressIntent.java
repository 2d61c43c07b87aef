/*
 * Holds one Intent, set at construction and returned unchanged by its getter.
 */
package kr.dorretix.util;

import android.content.Intent;

public class CallInProgressIntent {
    private Intent intent;

    public CallInProgressIntent(Intent intent) {
        this.intent = intent;
    }

    public Intent getIntent() {
        return intent;
    }
}
