// Stand-in for the support library's @RequiresApi annotation (android.support.annotation).
package android.support.annotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * This stub has no value() and no defaults, unlike the library.
 */
@Retention(RetentionPolicy.CLASS)
public @interface RequiresApi {
    int api();
}
