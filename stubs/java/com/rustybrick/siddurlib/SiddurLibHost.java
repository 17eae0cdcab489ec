// Replacement for the maker's unpublished siddur library: the activity that hosts it.
package com.rustybrick.siddurlib;

public interface SiddurLibHost {
    ActivityModuleSiddurLib getSiddurModule();

    void onLoadingChanged(boolean loading);

    void onProgressChanged(boolean progress);
}
