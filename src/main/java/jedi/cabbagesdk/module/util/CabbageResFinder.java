package jedi.cabbagesdk.module.util;

import android.content.Context;

/**
 * Looks up the module's resources by name, so it does not depend on the app's R class.
 */
public class CabbageResFinder {
    public static int getId(Context context, String type, String name) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}
