// Stand-in for the support library's ContextCompat (android.support.v4.content; support-v4 r7 has
// no such class): colour and drawable look-ups from the context's resources.
package android.support.v4.content;

import android.content.Context;
import android.graphics.drawable.Drawable;

public class ContextCompat {

    /**
     * The theme is ignored here, unlike the library on newer platforms.
     */
    public static int getColor(Context context, int id) {
        return context.getResources().getColor(id);
    }

    public static Drawable getDrawable(Context context, int id) {
        return context.getDrawable(id);
    }
}
