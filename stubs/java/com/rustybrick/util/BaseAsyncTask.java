// Replacement for the maker's unpublished library: runs doInBackground on a background thread.
package com.rustybrick.util;

public abstract class BaseAsyncTask<Params, Progress, Result> {
    protected abstract Result doInBackground(Params... params);

    @SafeVarargs
    public final void start(final Params... params) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                doInBackground(params);
            }
        }).start();
    }
}
