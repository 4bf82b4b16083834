/*
 * Shows a full-screen popup with two share buttons that pass the stored text to an AndroidShare
 * helper. doShareText builds the popup, sets its text and shows it centred. The constructor
 * inflates the layout and routes both button clicks through one listener, keyed by view id, to
 * startCall3rdPartShare. The text is read only when a button is tapped, so it must be set before
 * then.
 */
package com.galnevo.dzy.livecameraprocess;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

public class SharePopWin extends PopupWindow {
    /**
     * The inflated content view; the touch listener reads the panel's top from it on every touch.
     */
    private View view;
    /**
     * Null until setText runs; a later setText call changes what the next tap shares.
     */
    public String text;

    public static void doShareText(String text, Context context, View rootView) {
        SharePopWin menuWindow = new SharePopWin(context);
        menuWindow.setText(text);
        // rootView only supplies the window; with zero offsets and a MATCH_PARENT size, the popup
        // covers that window.
        menuWindow.showAtLocation(rootView, Gravity.CENTER, 0, 0);
    }

    public void setText(String text) {
        this.text = text;
    }

    /**
     * Maps the tag "qq" or "wx" to the matching AndroidShare call with a fixed title, the stored
     * text, AndroidShare.TEXT and null; any other tag shares nothing.
     */
    private void startCall3rdPartShare(Context mContext, String media_type) {
        AndroidShare as = new AndroidShare(mContext);

        if (media_type == "qq") {
            as.shareQQFriend("我的错题集", this.text, AndroidShare.TEXT, null);
        } else if (media_type == "wx") {
            as.shareWeChatFriend("我的错题集", this.text, AndroidShare.TEXT, null);
        }
    }

    public SharePopWin(final Context mContext) {

        // loads the layout
        view = LayoutInflater.from(mContext).inflate(R.layout.share_pop_win, null);

        // bind
        LinearLayout qqButton = (LinearLayout) view.findViewById(R.id.qq_s_btn);
        LinearLayout wxButton = (LinearLayout) view.findViewById(R.id.wx_s_btn);

        // One listener serves both buttons and picks the share target from the clicked view's id.
        View.OnClickListener itemsOnClick = new View.OnClickListener() {
            public void onClick(View v) {

                if (v.getId() == R.id.qq_s_btn) {
                    startCall3rdPartShare(mContext, "qq");
                } else if (v.getId() == R.id.wx_s_btn) {
                    startCall3rdPartShare(mContext, "wx");
                }
            }
        };

        // arrange the click listener
        qqButton.setOnClickListener(itemsOnClick);
        wxButton.setOnClickListener(itemsOnClick);
        this.setOutsideTouchable(true);

        // set its own OnTouchListener: releasing a touch above the share panel closes the popup
        view.setOnTouchListener(new View.OnTouchListener() {

            public boolean onTouch(View v, MotionEvent event) {
                int height = view.findViewById(R.id.float_share_container).getTop();
                int y = (int) event.getY();
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (y < height) {
                        dismiss();
                    }
                }
                // Returning true consumes each touch that reaches the root, so none passes through
                // to the views behind the popup.
                return true;
            }
        });

        // pre-wired the popupview
        this.setContentView(view);
        this.setHeight(LayoutParams.MATCH_PARENT);
        this.setWidth(LayoutParams.MATCH_PARENT);
        // Focusable lets the popup take key input, such as back, while it is shown.
        this.setFocusable(true);
        // Alpha 0xb0 over black dims whatever lies behind the full-screen popup.
        ColorDrawable dw = new ColorDrawable(0xb0000000);
        this.setBackgroundDrawable(dw);
    }
}
