// Stand-in for the maker's unpublished library: what ContentFragment.initContent is told.
package com.rustybrick.app.state;

public class FragmentState {
    /** True when the content view was kept from an earlier initContent. */
    public final boolean restored;

    public FragmentState(boolean restored) {
        this.restored = restored;
    }
}
