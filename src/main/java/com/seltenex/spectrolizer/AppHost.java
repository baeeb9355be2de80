package com.seltenex.spectrolizer;

import com.seltenex.spectrolizer.ui.MainActivity;

/**
 * A screen that AppManager tracks as a host; the current one shows the app's messages.
 */
public interface AppHost {
    MainActivity getActivity();

    void setActive(boolean active);

    void showMessage(int resId, int duration, boolean optional);

    void showTextMessage(CharSequence text, int duration, boolean optional);
}
