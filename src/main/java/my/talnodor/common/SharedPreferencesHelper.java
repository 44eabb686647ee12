/*
 * Thin static wrappers that open a named private SharedPreferences file on every call and either
 * write one key with a synchronous commit or read one key with a fallback default; no state is
 * kept between calls.
 */
package my.talnodor.common;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPreferencesHelper {
    
    /**
     * Each write builds its own editor and calls commit, which blocks until the file is written;
     * commit's success result is discarded, so callers cannot tell whether a write failed.
     */
    static public void remove(Context context, String prefsName, String keyName){
        SharedPreferences prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = prefs.edit();
        edit.remove(keyName);
        edit.commit();
    }
    
    static public void putBoolean(Context context, String prefsName, String keyName, boolean value){
        SharedPreferences prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = prefs.edit();
        edit.putBoolean(keyName, value);
        edit.commit();
    }
    
    static public void putString(Context context, String prefsName, String keyName, String value){
        SharedPreferences prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = prefs.edit();
        edit.putString(keyName, value);
        edit.commit();
    }

    static public void putInt(Context context, String prefsName, String keyName, int value){
        SharedPreferences prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = prefs.edit();
        edit.putInt(keyName, value);
        edit.commit();
    }
    
    /**
     * Returns defaultValue when the key is absent; the SharedPreferences getters throw
     * ClassCastException if the key holds another type, for example an int stored by putInt and
     * read here.
     */
    static public boolean getBoolean(Context context, String prefsName, String prefsKey, boolean defaultValue){
        SharedPreferences prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        return prefs.getBoolean(prefsKey, defaultValue);
    }

    static public String getString(Context context, String prefsName, String prefsKey, String defaultValue){
        SharedPreferences prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        return prefs.getString(prefsKey, defaultValue);
    }

    static public int getInt(Context context, String prefsName, String prefsKey, int defaultValue){
        SharedPreferences prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        return prefs.getInt(prefsKey, defaultValue);
    }
}
