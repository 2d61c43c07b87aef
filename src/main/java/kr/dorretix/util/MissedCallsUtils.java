/*
 * Keeps the ids of missed calls in an in-memory set mirrored to app preferences as one string of
 * ids, each followed by a semicolon. The constructor loads the set once and every change rewrites
 * the whole string, so another instance built earlier does not see later changes.
 */
package kr.dorretix.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashSet;

public class MissedCallsUtils {
    private final static String PREFERENCES_NAME = "SOFTPHONE_APPLICATION";
    private final static String PREFERENCES_MISSED_CALLS = "MISSED_CALLS";

    private Context context;
    private HashSet<Integer> missedCalls;

    public MissedCallsUtils(Context context) {
        this.context = context;
        loadMissedCalls();
    }

    public SharedPreferences getPreferences() {
        return context.getSharedPreferences(PREFERENCES_NAME,
                Context.MODE_PRIVATE);
    }

    public void addMissedCallId(int callId){
        // A duplicate id leaves the set unchanged but the set is still saved again.
        missedCalls.add(callId);
        saveMissedCalls();
    }

    public boolean isMissedCall(int callId){
        return missedCalls.contains(callId);
    }

    public void clearMissedCalls(){
        missedCalls.clear();
        saveMissedCalls();
    }

    public int getMissedCallsCount(){
        return missedCalls.size();
    }

    private void saveMissedCalls() {
        String ids = "";
        for (Integer id : missedCalls) {
            // Order follows the set's iteration order; for example ids 3 and 7 give the text 3;7;.
            ids += id + ";";
        }
        SharedPreferences.Editor ed = getPreferences().edit();
        ed.putString(PREFERENCES_MISSED_CALLS, ids);
        // apply() writes asynchronously; the in-memory set is already current before the write
        // finishes.
        ed.apply();

    }

    private void loadMissedCalls() {
        missedCalls = new HashSet<>();
        SharedPreferences sharedPreferences = getPreferences();
        try {
            String ids = sharedPreferences.getString(PREFERENCES_MISSED_CALLS, "");
            if (!ids.equals("")) {
                // split() already drops the trailing empty entry after the last ';'
                String[] split = ids.split(";");
                for (int i = 0; i < split.length; i++) {
                    missedCalls.add(Integer.parseInt(split[i]));
                }
            }
        } catch (Exception e) {
            // A malformed entry ends the loop here, keeping only the ids parsed before it.
            e.printStackTrace();
        }
    }
}
