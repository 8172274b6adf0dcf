/*
 * The Builder only stores values; create() inflates a fixed layout and fills or hides its parts to
 * match them. createLoadingDialog builds a text-only progress dialog. The Builder remembers the
 * last dialog it made so dimiss() can close it. Button clicks only call the listener; closing the
 * dialog is left to that listener.
 */
package com.up360.newschool.android.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.up360.parentsschool.android.activity.R;

/**
 * The app's dialog: a title, a message or a content view, and up to two buttons.
 */
public class CustomDialog extends Dialog {

    public CustomDialog(Context context) {
        super(context);
        // Must run before any content is set on the dialog, since a window feature cannot be
        // requested afterward. It removes the platform title, so only the layout's own title
        // shows.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    /**
     * Setters can be called in any order, and a later call overwrites an earlier one, because
     * nothing is built until create() or createLoadingDialog().
     */
    public static class Builder {
        private Context context;
        private String title;
        private String message;
        private View contentView;
        private String positiveText;
        private String negativeText;
        private DialogInterface.OnClickListener positiveListener;
        private DialogInterface.OnClickListener negativeListener;
        // 最近一次创建的对话框, dimiss() 关闭它
        private Dialog dialog;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setMessage(int resId) {
            this.message = context.getString(resId);
            return this;
        }

        public Builder setContentView(View view) {
            this.contentView = view;
            return this;
        }

        public Builder setPositiveButton(String text, DialogInterface.OnClickListener listener) {
            this.positiveText = text;
            this.positiveListener = listener;
            return this;
        }

        public Builder setNegativeButton(String text, DialogInterface.OnClickListener listener) {
            this.negativeText = text;
            this.negativeListener = listener;
            return this;
        }

        /**
         * Each call makes a new, unshown dialog from the stored values, so one builder can make
         * several.
         */
        public CustomDialog create() {
            final CustomDialog customDialog = new CustomDialog(context);
            View layout = LayoutInflater.from(context).inflate(R.layout.view_custom_dialog, null);
            TextView titleText = (TextView) layout.findViewById(R.id.custom_title_text);
            TextView messageText = (TextView) layout.findViewById(R.id.custom_dialog_content_text);
            LinearLayout contentLayout = (LinearLayout) layout.findViewById(R.id.custom_content_layout);
            View negativeButton = layout.findViewById(R.id.custom_dialog_cancle_layout);
            View positiveButton = layout.findViewById(R.id.custom_dialog_confim_layout);

            // Only a null title hides the title view; an empty string still shows it.
            if (title != null) {
                titleText.setText(title);
            } else {
                titleText.setVisibility(View.GONE);
            }
            // 有内容视图时替换掉消息文字
            if (contentView != null) {
                contentLayout.removeAllViews();
                // A view can have only one parent, so a content view still held by an earlier
                // dialog or layout is detached first; otherwise addView would throw.
                if (contentView.getParent() != null) {
                    ((ViewGroup) contentView.getParent()).removeView(contentView);
                }
                contentLayout.addView(contentView, new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            } else if (message != null) {
                messageText.setText(message);
            } else {
                // With neither a content view nor a message, the whole content area is hidden,
                // leaving only the title and the buttons.
                contentLayout.setVisibility(View.GONE);
            }
            if (negativeText != null) {
                ((TextView) layout.findViewById(R.id.custom_dialog_cancle_text)).setText(negativeText);
                negativeButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The listener receives this dialog and BUTTON_NEGATIVE, as with a
                        // platform dialog; the dialog stays open unless the listener dismisses it.
                        negativeListener.onClick(customDialog, DialogInterface.BUTTON_NEGATIVE);
                    }
                });
            } else {
                negativeButton.setVisibility(View.GONE);
            }
            if (positiveText != null) {
                ((TextView) layout.findViewById(R.id.custom_dialog_confim_text)).setText(positiveText);
                positiveButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        positiveListener.onClick(customDialog, DialogInterface.BUTTON_POSITIVE);
                    }
                });
            } else {
                positiveButton.setVisibility(View.GONE);
            }
            // The divider between the buttons shows only when both buttons do.
            if (negativeText == null || positiveText == null) {
                layout.findViewById(R.id.custom_dialog_line_view).setVisibility(View.GONE);
            }
            customDialog.setContentView(layout);
            // Replaces any earlier remembered dialog, so dimiss() reaches only the newest one.
            dialog = customDialog;
            return customDialog;
        }

        public Dialog createLoadingDialog(String text) {
            CustomDialog loadingDialog = new CustomDialog(context);
            View layout = LayoutInflater.from(context).inflate(R.layout.view_dialog_loading, null);
            ((TextView) layout.findViewById(R.id.dialog_loading_text)).setText(text);
            loadingDialog.setContentView(layout);
            // A touch outside does not close the loading dialog, but the back key still cancels it
            // because the dialog stays cancelable.
            loadingDialog.setCanceledOnTouchOutside(false);
            dialog = loadingDialog;
            return loadingDialog;
        }

        public void dimiss() {
            // Does nothing when no dialog was made yet or the last one is already closed.
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        }
    }
}
