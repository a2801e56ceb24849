/*
 * Extends BaseFragment so that each constructor also picks the bottom navigation visibility.
 * BaseFragment.onCreate later applies that value. Constructors that take a visibility store it
 * after the superclass initializer has set GONE. The no-arg constructor shows the navigation
 * instead.
 */
package no.fennerel.ocmc.mycall.support

import android.view.View

open class MainFragment : BaseFragment {

    /**
     * Does not set a visibility, so the bottom navigation keeps BaseFragment's GONE default.
     */
    protected constructor(showToolbar: Boolean, toolBarTitleResId: Int) : super(
        showToolbar,
        toolBarTitleResId
    )

    protected constructor(
        showToolbar: Boolean,
        toolBarTitleResId: Int,
        bottomNavigationViewVisibility: Int
    ) : super(showToolbar, toolBarTitleResId) {
        this.bottomNavigationViewVisibility = bottomNavigationViewVisibility
    }

    protected constructor(
        showToolbar: Boolean,
        toolBarTitle: String,
        bottomNavigationViewVisibility: Int
    ) : super(showToolbar, toolBarTitle) {
        this.bottomNavigationViewVisibility = bottomNavigationViewVisibility
    }

    protected constructor(
        showToolbar: Boolean,
        toolBarTitleResId: Int,
        bottomNavigationViewVisibility: Int,
        toolbarNavigationEnabled: Boolean
    ) : super(showToolbar, toolBarTitleResId, toolbarNavigationEnabled) {
        this.bottomNavigationViewVisibility = bottomNavigationViewVisibility
    }

    /**
     * Implicitly uses BaseFragment's no-arg constructor: toolbar hidden and app-name title, but
     * the bottom navigation is visible.
     */
    constructor() {
        this.bottomNavigationViewVisibility = View.VISIBLE
    }
}
