// Plain stand-in for the maker's Facebook sign-in module: a sign-in service is not rebuilt here,
// so a login is always cancelled.
package com.rustybrick.modules;

public class ActivityModuleFacebook {
    public interface LoginListener {
        void onCancel();

        void onLogin(String token);
    }

    public void login(boolean a, boolean b, boolean c, boolean d, LoginListener listener) {
        listener.onCancel();
    }
}
