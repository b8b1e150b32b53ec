/*
 * Wraps a bottom-anchored, full-width Dialog that holds a title, a message, an optional text field
 * with a password toggle, and up to three buttons. The constructor inflates the layout, finds the
 * views and registers a broadcast receiver whose two actions each close the dialog. The caller
 * sets up the content with the setters and then calls show(). Each button reports its click
 * through the nested OnClickListener with one of the LEFT, MIDDLE or RIGHT constants, after
 * closing the dialog when its dismiss rule allows. The receiver is released by dismiss(), by a
 * right click that dismisses, or by a failed show().
 */
package com.ixvirex.chuanyin.view;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.InputType;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixvirex.chuanyin.R;
import com.ixvirex.chuanyin.ble.BleManagerService;
import com.ixvirex.chuanyin.running.Tools;

public class MyAlertDialog {
    /**
     * Kept so the receiver can be unregistered from the same context it was registered with.
     */
    private Context mContext;
    private BroadcastReceiver mStopBroadcastReceiver;
    private Dialog dialog;
    private Button leftButton;
    private Button middleButton;
    private Button rightButton;
    private TextView title;
    private TextView message;
    private LinearLayout editLayout;
    private EditText edit;
    private ImageView passwdShow;
    /**
     * Starts false, so the first tap on the eye icon reveals the text.
     */
    private boolean isShowPasswd;

    /**
     * Read at click time, so setRightButtonDismiss works whether it is called before or after
     * setRightButton; false keeps the dialog and its receiver alive after a right click.
     */
    private boolean rightButtonDismiss = true;
    private boolean leftButtonDismiss = true;

    /**
     * One-shot flag set by setShowPlayer and cleared once dialog.show() returns, so
     * BleManagerService.MusicThread starts once per setShowPlayer call.
     */
    private boolean isPlayer = false;

    /**
     * Values passed to OnClickListener.onClick to say which button was pressed.
     */
    public static final int LEFT_BUTTON = 1;
    public static final int MIDDLE_BUTTON = 2;
    public static final int RIGHT_BUTTON = 3;

    public static final String STOP_BLUETOOTH_ANTI_LOST_ACTIVITY = "stop.bluetooth.anti.lost.activity";
    public static final String STOP_BLUETOOTH_ANTI_LOST_DIALOG = "stop.bluetooth.anti.lost.dialog";

    /**
     * The receiver is registered here, so every instance holds a registration until it is
     * unregistered. isActivity false gives the window the TYPE_SYSTEM_ALERT type so it can appear
     * without an Activity, which needs the system-alert-window permission.
     */
    public MyAlertDialog(Context context, boolean isActivity) {

        mStopBroadcastReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                // Both actions behave the same: they close the dialog but leave the receiver
                // registered.
                if (STOP_BLUETOOTH_ANTI_LOST_ACTIVITY.equals(action))
                    dialog.dismiss();
                if (STOP_BLUETOOTH_ANTI_LOST_DIALOG.equals(action)) {
                    dialog.dismiss();
                }
            }

        };
        IntentFilter stopFilter = new IntentFilter();
        stopFilter.addAction(STOP_BLUETOOTH_ANTI_LOST_ACTIVITY);
        stopFilter.addAction(STOP_BLUETOOTH_ANTI_LOST_DIALOG);
        context.registerReceiver(mStopBroadcastReceiver, stopFilter);
        mContext = context;
        dialog = new Dialog(context, R.style.photo_dialogstyle);
        dialog.setContentView(R.layout.my_alter_dialog);// 设置布局
        dialog.setCanceledOnTouchOutside(false);// 触摸Dialog以外的空白位置，Dialog不消失
        dialog.setCancelable(false);// 取消后退键
        Window window = dialog.getWindow();
        window.setGravity(Gravity.BOTTOM);// 显示位置
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        android.view.WindowManager.LayoutParams params = window
                .getAttributes();
        // Stretches the window to the full display width in pixels.
        params.width = dm.widthPixels;
        window.setAttributes(params);
        if (!isActivity)
            dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        // Must run after setContentView, since it looks the views up in the dialog's content.
        iniView();
    }

    public void setShowPlayer() {
        isPlayer = true;
    }

    /**
     * Caches the child views once so the setters can change them directly, and wires up the
     * password eye toggle.
     */
    private void iniView() {
        title = (TextView) dialog.findViewById(R.id.dialog_title);
        message = (TextView) dialog.findViewById(R.id.dialog_message);
        leftButton = (Button) dialog.findViewById(R.id.button_left);
        middleButton = (Button) dialog.findViewById(R.id.button_middle);
        rightButton = (Button) dialog.findViewById(R.id.button_right);
        editLayout = (LinearLayout) dialog.findViewById(R.id.edit_layout);
        edit = (EditText) dialog.findViewById(R.id.dialog_edit);
        passwdShow = (ImageView) dialog.findViewById(R.id.password_show);
        passwdShow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Each tap flips between masked and plain text and swaps the icon to match.
                if (isShowPasswd) {
                    passwdShow
                            .setImageResource(R.drawable.none_password);
                    edit.setTransformationMethod(PasswordTransformationMethod
                            .getInstance());
                    isShowPasswd = false;
                } else {
                    passwdShow.setImageResource(R.drawable.show_password);
                    edit.setTransformationMethod(HideReturnsTransformationMethod
                            .getInstance());
                    isShowPasswd = true;
                }
                // Puts the cursor back at the end of the text, since swapping the transformation
                // method can reset the selection.
                edit.setSelection(getEditInput().length());
            }
        });
    }

    /**
     * Shows the left button with the given label; a later call replaces both the label and the
     * listener.
     */
    public void setLeftButton(String name, final OnClickListener listener) {
        leftButton.setText(name);
        leftButton.setVisibility(View.VISIBLE);
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // The dialog closes before the listener runs, but the views remain, so the
                // listener can still read getEditInput(). This path does not unregister the stop
                // receiver.
                if (leftButtonDismiss) {
                    dialog.dismiss();
                }
                if (listener != null) {
                    listener.onClick(LEFT_BUTTON);
                }
            }
        });
    }

    public void setLeftButton(int strId, final OnClickListener listener) {
        leftButton.setText(strId);
        leftButton.setVisibility(View.VISIBLE);
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if (leftButtonDismiss) {
                    dialog.dismiss();
                }
                if (listener != null) {
                    listener.onClick(LEFT_BUTTON);
                }
            }
        });
    }

    public void setMiddleButton(String name, final OnClickListener listener) {
        middleButton.setText(name);
        middleButton.setVisibility(View.VISIBLE);
        middleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {

                // The middle button always closes the dialog; no flag keeps it open.
                dialog.dismiss();
                if (listener != null) {
                    listener.onClick(MIDDLE_BUTTON);
                }
            }
        });
    }

    public void setMiddleButton(int strId, final OnClickListener listener) {
        middleButton.setText(strId);
        middleButton.setVisibility(View.VISIBLE);
        middleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {

                dialog.dismiss();
                if (listener != null) {
                    listener.onClick(MIDDLE_BUTTON);
                }
            }
        });
    }

    public void setRightButton(String name, final OnClickListener listener) {
        rightButton.setText(name);
        rightButton.setVisibility(View.VISIBLE);
        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {

                if (rightButtonDismiss) {
                    // Unregisters before dismissing, so later stop broadcasts no longer reach this
                    // instance.
                    unRegisterReceiver();
                    dialog.dismiss();
                }
                if (listener != null) {
                    listener.onClick(RIGHT_BUTTON);
                }
            }
        });
    }

    public void setRightButton(int strId, final OnClickListener listener) {
        rightButton.setText(strId);
        rightButton.setVisibility(View.VISIBLE);
        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {

                if (rightButtonDismiss) {
                    unRegisterReceiver();
                    dialog.dismiss();
                }
                if (listener != null) {
                    listener.onClick(RIGHT_BUTTON);
                }
            }
        });
    }

    /**
     * The extra dismiss argument must also be true for the click to close. For example,
     * setRightButtonDismiss(true) with dismiss false keeps the dialog open and only calls the
     * listener.
     */
    public void setRightButton(int strId, final OnClickListener listener,
                               final boolean dismiss) {
        rightButton.setText(strId);
        rightButton.setVisibility(View.VISIBLE);
        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {

                if (rightButtonDismiss && dismiss) {
                    unRegisterReceiver();
                    dialog.dismiss();
                }
                if (listener != null) {
                    listener.onClick(RIGHT_BUTTON);
                }
            }
        });
    }

    public void setTitle(String title) {
        this.title.setText(title);
    }

    /**
     * true shows the eye icon and masks the text as a password. false hides the icon and sets
     * InputType.TYPE_NULL, so the field declares no text input class to the keyboard.
     */
    public void setPassWord(boolean password) {
        if (password) {
            passwdShow.setVisibility(View.VISIBLE);
            edit.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD
                    | InputType.TYPE_CLASS_TEXT);
        } else {
            passwdShow.setVisibility(View.GONE);
            edit.setInputType(InputType.TYPE_NULL);
        }
    }

    /**
     * Uses GONE rather than INVISIBLE, so the hidden field takes no space in the dialog.
     */
    public void showEdit(boolean ifShow) {
        if (ifShow) {
            editLayout.setVisibility(View.VISIBLE);
        } else {
            editLayout.setVisibility(View.GONE);
        }
    }

    public void showMessage(boolean ifShow) {
        if (ifShow) {
            message.setVisibility(View.VISIBLE);
        } else {
            message.setVisibility(View.GONE);
        }
    }

    /**
     * Call once per registration: the platform throws IllegalArgumentException when unregistering
     * a receiver that is not registered.
     */
    public void unRegisterReceiver() {
        mContext.unregisterReceiver(mStopBroadcastReceiver);
    }

    public String getEditInput() {
        return edit.getText().toString();
    }

    public EditText getEditText() {
        return edit;
    }

    public void setTitle(int strId) {
        this.title.setText(strId);
    }

    public void setMessage(String txt) {
        this.message.setText(txt);
    }

    public void setMessage(int strId) {
        this.message.setText(strId);
    }

    public void setRightButtonDismiss(boolean ifDismiss) {
        rightButtonDismiss = ifDismiss;
    }

    public void setLeftButtonDismiss(boolean ifDismiss) {
        leftButtonDismiss = ifDismiss;
    }

    /**
     * If dialog.show() throws, for example when a TYPE_SYSTEM_ALERT window is refused, the
     * receiver is unregistered and the no_premission toast is shown. isPlayer then stays set,
     * because the exception skips its reset and the music thread start.
     */
    public void show() {
        try {
            dialog.show();
            if (isPlayer) {
                isPlayer = false;
                new BleManagerService.MusicThread().start();
            }
        } catch (Exception e) {
            unRegisterReceiver();
            Tools.makeToast(mContext.getResources()
                    .getString(R.string.no_premission));
        }
    }

    /**
     * Releases the stop receiver from the constructor, then closes the dialog.
     */
    public void dismiss() {
        unRegisterReceiver();
        dialog.dismiss();
    }

    public boolean isShowing() {

        return dialog.isShowing();

    }

    /**
     * One callback serves all three buttons; which is LEFT_BUTTON, MIDDLE_BUTTON or RIGHT_BUTTON.
     */
    public interface OnClickListener {
        public void onClick(int which);
    }

}
