// Stand-in for Android's data binding library (android.databinding, not served here). No annotation processor
// makes the bindings: each is written by hand, and a layout's root names its binding class in android:tag.
package android.databinding;

import android.view.View;

public class DataBindingUtil {

    /** The binding of a layout's root view, or null when the root names no binding class. */
    @SuppressWarnings("unchecked")
    public static <T extends ViewDataBinding> T bind(View root) {
        // An untagged root gives null here, where the library throws IllegalArgumentException;
        // each call also builds a new binding.
        Object tag = root.getTag();
        if (!(tag instanceof String)) {
            return null;
        }
        try {
            return (T) Class.forName((String) tag).getConstructor(View.class).newInstance(root);
        } catch (ReflectiveOperationException e) {
            return null;
        }
    }
}
