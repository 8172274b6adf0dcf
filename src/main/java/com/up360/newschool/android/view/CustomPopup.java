/*
 * install() sets the content and size and makes the popup focusable, so it takes the back key, and
 * closable by outside touches. It must run before the popup is shown.
 */
package com.up360.newschool.android.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.PopupWindow;

/**
 * A drop-down popup; a tap outside it closes it.
 */
public class CustomPopup extends PopupWindow {

    public CustomPopup(Context context) {
        super(context);
    }

    public void install(View content, int width, int height) {
        setContentView(content);
        setWidth(width);
        setHeight(height);
        setFocusable(true);
        setOutsideTouchable(true);
        // On older platform versions, an outside tap or the back key closes a popup only when it
        // has a background, hence the opaque white one.
        setBackgroundDrawable(new ColorDrawable(0xffffffff));
    }
}
