/*
 * Development logging at verbose level: start and stop time one task at a time through shared
 * static fields, and f logs a method name with its arguments.
 */
package my.talnodor.common.devtools;

import android.util.Log;

public class L {
    static private String mTag;
    static private String mTaskName;
    static private long mTime;

    static public void start(String tag, String taskName) {
        mTag = tag;
        mTaskName = taskName;
        mTime = System.currentTimeMillis();
    }

    static public void stop() {
        Log.v(mTag, mTaskName + ": " + ((System.currentTimeMillis() - mTime) / 1000f) + "s");
    }
    
    /**
     * Example: f("draw", 1, null) logs "draw(1, null)"; a comma goes in only once the text is
     * longer than "(".
     */
    static public void f(String methodName, Object ... params) {
        String paramsString = "(";
        for (Object param : params) {
            if (paramsString.length() > 1) paramsString += ", ";
            paramsString += param;
        }
        paramsString += ")";
        final String DEFAULT_TAG = "Talnodor";
        Log.v(DEFAULT_TAG, methodName + paramsString);
    }
    
}
