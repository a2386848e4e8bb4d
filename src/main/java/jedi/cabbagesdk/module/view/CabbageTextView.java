/*
 * A TextView with only the two plain constructors; the AttributeSet one lets layouts inflate it.
 */
package jedi.cabbagesdk.module.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class CabbageTextView extends TextView {
    public CabbageTextView(Context context) {
        super(context);
    }

    public CabbageTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
