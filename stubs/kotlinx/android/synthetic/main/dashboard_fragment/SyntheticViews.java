// Stands in for the view lookup that the Kotlin Android Extensions compiler plugin (kotlinx.android.synthetic)
// generated for layout dashboard_fragment; that plugin no longer runs with the Kotlin this app builds with.
package kotlinx.android.synthetic.main.dashboard_fragment;

import android.view.View;
import androidx.fragment.app.Fragment;

final class SyntheticViews {
    private SyntheticViews() {}

    /** The view with this id in the fragment's view, or null while the fragment has no view. */
    static <T extends View> T find(Fragment fragment, int id) {
        View root = fragment.getView();
        return root == null ? null : root.<T>findViewById(id);
    }
}
