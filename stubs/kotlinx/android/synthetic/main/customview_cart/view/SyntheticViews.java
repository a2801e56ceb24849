// Stands in for the view lookup that the Kotlin Android Extensions compiler plugin (kotlinx.android.synthetic)
// generated for layout customview_cart; that plugin no longer runs with the Kotlin this app builds with.
package kotlinx.android.synthetic.main.customview_cart.view;

import android.view.View;

final class SyntheticViews {
    private SyntheticViews() {}

    /** The view with this id under root, or null when there is none. */
    static <T extends View> T find(View root, int id) {
        return root.<T>findViewById(id);
    }
}
