/*
 * A custom dialog built by createDialog and configured through chained setters, then shown with
 * either one or two buttons. The constructor inflates dlg_layout and caches the views, so every
 * setter can be used right after creation. Each button runs its stored Runnable and then always
 * dismisses the dialog; the single OK button and the left button share runnableLeft. The two
 * showDialog overloads size the layout from the screen and choose which button row is visible.
 */
package com.telleza.durak;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class MyDialog extends Dialog {

    private TextView tvTitle;

    private TextView tvMessage;

    private Button btnOk;

    private Button btnLeft;

    private Button btnRight;

    private Runnable runnableLeft;

    private Runnable runnableRight;

    private LinearLayout llOneButton;

    private LinearLayout llTwoButtons;

    private LinearLayout llMain;

    private RelativeLayout rlButtons;

    /**
     * Dialogs start non-cancelable, so the back key does nothing unless setCancel() is called.
     */
    public static MyDialog createDialog(Activity activity) {
        MyDialog dialog = new MyDialog(activity, R.style.Theme_Dialog_Translucent);
        dialog.setCancelable(false);
        return dialog;
    }

    private MyDialog(Activity activity, int themeResId) {
        super(activity, themeResId);
        // Must come before setContentView, because Android rejects window feature requests once
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        assert inflater != null;
        // Inflated with no parent, so the root's layout size is not applied; showDialog sets the
        // widths and heights later.
        View view = inflater.inflate(R.layout.dlg_layout, null);
        setContentView(view);

        initializeControls();
    }

    private View.OnClickListener button_click = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btnDlgOk:
                        if(runnableLeft != null) {
                            runnableLeft.run();
                        }
                    break;

                case R.id.btnLeft:
                    if(runnableLeft != null) {
                        runnableLeft.run();
                    }
                    break;

                case R.id.btnRight:
                    if(runnableRight != null) {
                        runnableRight.run();
                    }
                    break;
            }
            dismiss();
        }
    };

    private void initializeControls() {
        btnOk = findViewById(R.id.btnDlgOk);
        btnOk.setOnClickListener(button_click);
        btnLeft = findViewById(R.id.btnLeft);
        btnLeft.setOnClickListener(button_click);
        btnRight = findViewById(R.id.btnRight);
        btnRight.setOnClickListener(button_click);
        tvTitle = findViewById(R.id.tvDlgTitle);
        tvMessage = findViewById(R.id.tvDlgMessage);
        llTwoButtons = findViewById(R.id.llDlgButtons);
        llOneButton = findViewById(R.id.llDlgButton);
        llMain = findViewById(R.id.llDlgLayout);
        rlButtons = findViewById(R.id.rlButtonsLayout);
    }

    public MyDialog setTitle(String title) {
        tvTitle.setText(title);
        // An empty string hides the view, so it takes no space; the title must not be null,
        // because equals is called on it.
        if(title.equals("")) {
            tvTitle.setVisibility(View.GONE);
        } else {
            tvTitle.setVisibility(View.VISIBLE);
        }
        return this;
    }

    public MyDialog setMessage(String message) {
        tvMessage.setText(message);
        if(message.equals("")) {
            tvMessage.setVisibility(View.GONE);
        } else {
            tvMessage.setVisibility(View.VISIBLE);
        }
        return this;
    }

    public MyDialog setRunnables(Runnable runnableLeft, Runnable runnableRight) {
        this.runnableLeft = runnableLeft;
        this.runnableRight = runnableRight;
        return this;
    }
    /**
     * Sets only the left/OK action and leaves runnableRight as it was.
     */
    public MyDialog setRunnable(Runnable runnable) {
        this.runnableLeft = runnable;
        return this;
    }

     /**
      * Package-private; it turns cancel on but never back off.
      */
     MyDialog setCancel() {
        setCancelable(true);
        return this;
    }

    /**
     * Single-button form: the button row gets vertical padding of 1/30 of the screen height, and
     * the button area is 15% of the height; a screen 720 high gives 24 px padding and a 108 px
     * area. The dialog is 40% of the screen width.
     */
    public void showDialog(String buttonText) {
        llOneButton.setPadding(0, MyStaff.getScreenHeight() / 30, 0, MyStaff.getScreenHeight() / 30);
        rlButtons.getLayoutParams().height = (int)(MyStaff.getScreenHeight() * 0.15);
        llMain.getLayoutParams().width = (int)(MyStaff.getScreenWidth() * 0.4);
        llOneButton.setVisibility(View.VISIBLE);
        llTwoButtons.setVisibility(View.INVISIBLE);
        btnOk.setText(buttonText);
        show();
    }

    /**
     * showDialog(String, String) sets the right label again, so a label set here before that call
     * is replaced.
     */
    public void setRightText(String rightText) {
        btnRight.setText(rightText);
    }

    /**
     * Two-button form: the same padding and button height as the single-button form, but the
     * dialog is 50% of the screen width.
     */
    public void showDialog(String leftText, String rightText) {
        llTwoButtons.setPadding(0, MyStaff.getScreenHeight() / 30, 0, MyStaff.getScreenHeight() / 30);
        rlButtons.getLayoutParams().height = (int)(MyStaff.getScreenHeight() * 0.15);
        llMain.getLayoutParams().width = (int)(MyStaff.getScreenWidth() * 0.5);
        llTwoButtons.setVisibility(View.VISIBLE);
        llOneButton.setVisibility(View.INVISIBLE);
        btnLeft.setText(leftText);
        btnRight.setText(rightText);
        show();
    }

}
