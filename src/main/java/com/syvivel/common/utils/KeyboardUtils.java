/*
 * Show and hide the soft keyboard for a view through the system InputMethodManager, either at once
 * or after a 300 ms delay. The immediate methods use the view's context and window token; the
 * delayed one schedules the same calls on a Timer thread, and its status string picks between
 * showing and hiding.
 */
package com.syvivel.common.utils;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 键盘工具类
 */
public class KeyboardUtils {

    /**
     * 关闭软键盘
     */
    public static void HideKeyboard(View v) {
        if (v == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // The window token tells the input method which window's keyboard to close; the 0 flag
        // passes no options.
        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
    }

    /**
     * 显示键盘
     **/
    public static void ShowKeyboard(View v){
        InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            // The view takes focus first, since the input method shows the keyboard for the
            // focused view.
            v.requestFocus();
            imm.showSoftInput(v, 0);
        }
    }

    //延时300毫秒打开（status为"open"）或关闭软键盘
    public static void KeyBoard(final EditText txtSearchKey, final String status) {
        Timer timer = new Timer();
        // The task runs on the Timer's own background thread, and a new Timer is created for each
        // call.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                InputMethodManager imm = (InputMethodManager) txtSearchKey.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                // Only the exact string "open" shows the keyboard; any other non-null value hides
                // it, and status must not be null.
                if (status.equals("open")) {
                    imm.showSoftInput(txtSearchKey, InputMethodManager.SHOW_FORCED);
                } else {
                    imm.hideSoftInputFromWindow(txtSearchKey.getWindowToken(), 0);
                }
            }
        }, 300);
    }
}
