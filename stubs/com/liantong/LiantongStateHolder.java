// Stand-in for the China Unicom (联通) operator client's local state store
// com.liantong.LiantongStateHolder (part of the operator client replacement in
// stubs/com/liantong). Keeps the app's last known LTState in SharedPreferences "liantong_state".
package com.liantong;

import android.content.Context;
import android.content.SharedPreferences;

public class LiantongStateHolder {
    private static final String PREFS = "liantong_state";
    private static LTState memoryState;

    /** The saved state (a copy); a fresh state with orderState 0 when none is saved. */
    public static synchronized LTState getState() {
        SharedPreferences sp = prefs();
        LTState state = new LTState();
        if (sp == null) {
            if (memoryState != null) {
                state.phoneNumber = memoryState.phoneNumber;
                state.IMEI = memoryState.IMEI;
                state.IMSI = memoryState.IMSI;
                state.orderState = memoryState.orderState;
            }
            return state;
        }
        state.phoneNumber = sp.getString("phoneNumber", "");
        state.IMEI = sp.getString("IMEI", "");
        state.IMSI = sp.getString("IMSI", "");
        state.orderState = sp.getInt("orderState", 0);
        return state;
    }

    public static LTState getInstance() {
        return getState();
    }

    /** Saves the state; null clears it. */
    public static synchronized void saveState(LTState state) {
        SharedPreferences sp = prefs();
        if (sp == null) {
            memoryState = state;
            return;
        }
        SharedPreferences.Editor editor = sp.edit();
        if (state == null) {
            editor.clear();
        } else {
            editor.putString("phoneNumber", state.phoneNumber == null ? "" : state.phoneNumber);
            editor.putString("IMEI", state.IMEI == null ? "" : state.IMEI);
            editor.putString("IMSI", state.IMSI == null ? "" : state.IMSI);
            editor.putInt("orderState", state.orderState);
        }
        editor.commit();
    }

    public static void setState(LTState state) {
        saveState(state);
    }

    private static SharedPreferences prefs() {
        Context context = UnicomOperator.appContext();
        return context == null ? null : context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
