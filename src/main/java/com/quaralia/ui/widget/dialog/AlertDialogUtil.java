/*
 * Static helpers that build and show dialogs and return them so callers can dismiss them later.
 * The alert and confirm variants all end in showDialog, filling button text from string resources
 * and defaulting title and cancelable; showItems builds a list dialog the same way.
 * showRecordDialog drives an AudioRecordManager through one toggle button, refreshes the elapsed
 * time once a second on the main looper, and either hands the finished recording to a
 * RecordCallback or cancels it when the dialog is cancelled.
 */
package com.quaralia.ui.widget.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.quaralia.app.R;
import com.quaralia.core.util.audio.AudioRecordManager;
import com.quaralia.ui.component.record.RecordCallback;
import com.quaralia.ui.widget.toast.ToastHelper;

/**
 * 常用弹框。按钮的 listener 为 null 时点击只关闭弹框
 */
public class AlertDialogUtil {

    /**
     * 两个按钮的弹框：button1 为确认位（右），button2 为取消位（左）；按钮文字为空时不显示该按钮
     */
    public static AlertDialog showDialog(Context context, String title, String message, boolean cancelable,
                                         String button1, String button2,
                                         DialogInterface.OnClickListener listener1,
                                         DialogInterface.OnClickListener listener2) {
        // cancelable sets both the back key behaviour here and outside touches below, so one flag
        // governs both ways of closing.
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setMessage(message)
                .setCancelable(cancelable);
        if (!TextUtils.isEmpty(title)) {
            builder.setTitle(title);
        }
        // An empty button1 or button2 simply leaves that button out, e.g. showAlertDialog passes
        // null as button2 to get a single button.
        if (!TextUtils.isEmpty(button1)) {
            builder.setPositiveButton(button1, listener1);
        }
        if (!TextUtils.isEmpty(button2)) {
            builder.setNegativeButton(button2, listener2);
        }
        AlertDialog dialog = builder.create();
        // Set on the created dialog because AlertDialog.Builder has no option for outside touches.
        dialog.setCanceledOnTouchOutside(cancelable);
        dialog.show();
        return dialog;
    }

    /**
     * 只有“确定”按钮的提示框
     */
    public static AlertDialog showAlertDialog(Context context, String title, String message, boolean cancelable,
                                              DialogInterface.OnClickListener okListener) {
        // Passes null as button2, which showDialog treats as empty, so only the OK button appears.
        return showDialog(context, title, message, cancelable, context.getString(R.string.frm_ok), null, okListener, null);
    }

    public static AlertDialog showAlertDialog(Context context, String title, String message,
                                              DialogInterface.OnClickListener okListener) {
        // Defaults cancelable to true, so back and outside touches both close the dialog.
        return showAlertDialog(context, title, message, true, okListener);
    }

    /**
     * “确定”“取消”确认框
     */
    public static AlertDialog showConfirmDialog(Context context, String title, String message, boolean cancelable,
                                                DialogInterface.OnClickListener okListener,
                                                DialogInterface.OnClickListener cancelListener) {
        // okListener goes to the positive button and cancelListener to the negative one.
        return showDialog(context, title, message, cancelable, context.getString(R.string.frm_ok),
                context.getString(R.string.frm_cancel), okListener, cancelListener);
    }

    public static AlertDialog showConfirmDialog(Context context, String title, String message,
                                                DialogInterface.OnClickListener okListener,
                                                DialogInterface.OnClickListener cancelListener) {
        return showConfirmDialog(context, title, message, true, okListener, cancelListener);
    }

    /**
     * 无标题的确认框
     */
    public static AlertDialog showConfirmDialog(Context context, String message,
                                                DialogInterface.OnClickListener okListener,
                                                DialogInterface.OnClickListener cancelListener) {
        // Passes a null title, which showDialog skips, and makes the dialog cancelable.
        return showConfirmDialog(context, null, message, true, okListener, cancelListener);
    }

    /**
     * 列表选择框，listener 的 which 为选中项下标
     */
    public static AlertDialog showItems(Context context, String title, boolean cancelable, String[] items,
                                        DialogInterface.OnClickListener listener) {
        // Tapping an item calls listener with its index and closes the dialog; with a null
        // listener a tap only closes it.
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setItems(items, listener)
                .setCancelable(cancelable);
        if (!TextUtils.isEmpty(title)) {
            builder.setTitle(title);
        }
        AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(cancelable);
        dialog.show();
        return dialog;
    }

    /**
     * 录音弹框（布局 frm_record_dialog）：点按钮开始录音，再点结束，callback 收到文件路径和时长（秒）；
     * 录音中或录音前取消弹框时放弃录音并回调 cancelListener
     *
     * @param cancelable             返回键能否取消
     * @param canceledOnTouchOutside 点弹框外能否取消
     */
    public static Dialog showRecordDialog(final Context context, final RecordCallback callback,
                                          final DialogInterface.OnCancelListener cancelListener,
                                          boolean cancelable, boolean canceledOnTouchOutside) {
        // Inflated without a parent because the Dialog supplies the window it is placed in.
        View root = LayoutInflater.from(context).inflate(R.layout.frm_record_dialog, null);
        final TextView status = root.findViewById(R.id.frm_record_status);
        final Button button = root.findViewById(R.id.frm_record_button);
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(root);
        dialog.setCancelable(cancelable);
        dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);

        final AudioRecordManager recorder = AudioRecordManager.getInstance();
        // Bound to the main looper so ticker updates the status view on the UI thread.
        final Handler handler = new Handler(Looper.getMainLooper());
        // 每秒刷新已录时长
        final Runnable ticker = new Runnable() {
            @Override
            public void run() {
                // Stops rescheduling itself once recording has ended; removeCallbacks below also
                // stops a tick that is already queued.
                if (recorder.isRecording()) {
                    status.setText(context.getString(R.string.frm_record_time, recorder.getElapsedSeconds()));
                    handler.postDelayed(this, 1000);
                }
            }
        };
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // One button toggles: the first tap starts recording, the second stops it and
                // delivers the result.
                if (!recorder.isRecording()) {
                    try {
                        // If start throws, the button label and ticker are left unchanged, so the
                        // next tap tries to start again.
                        recorder.start(context);
                    } catch (Exception e) {
                        e.printStackTrace();
                        ToastHelper.show(context, context.getString(R.string.frm_record_fail));
                        return;
                    }
                    button.setText(R.string.frm_record_stop);
                    // Runs once right away to show the time now, then reschedules itself every
                    // 1000 ms.
                    ticker.run();
                } else {
                    // The ticker is removed before stop so no refresh runs against a stopped
                    // recorder.
                    handler.removeCallbacks(ticker);
                    recorder.stop();
                    // dismiss does not fire the cancel listener, so the finished recording is not
                    // cancelled afterwards.
                    dialog.dismiss();
                    if (callback != null) {
                        // File path and length are read from the recorder after stop.
                        callback.finish(recorder.getFilePath(), recorder.getRecordTime());
                    }
                }
            }
        });
        // Fires on back key or outside touch, as the two flags allow, but not on dismiss; an
        // unfinished recording is discarded.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface d) {
                handler.removeCallbacks(ticker);
                // Cancelling before recording started only stops the ticker and notifies
                // cancelListener.
                if (recorder.isRecording()) {
                    recorder.cancel();
                }
                if (cancelListener != null) {
                    cancelListener.onCancel(d);
                }
            }
        });
        dialog.show();
        return dialog;
    }
}
