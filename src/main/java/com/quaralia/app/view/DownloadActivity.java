/*
 * Downloads one URL into the app's download folder and then offers to open the file. go() carries
 * the URL, file name, open type and three flags in the intent. onCreate derives the target file,
 * builds a DownloadTask for it and picks one of three starts: an existing file is treated as
 * already downloaded unless redownload is set, autostart begins at once, and otherwise a start
 * button waits for a tap. start() deletes any existing copy and enqueues the task. Its listener
 * drives the progress bar and calls onDownloaded, which shows the file size and an open button.
 */
package com.quaralia.app.view;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.quaralia.app.R;
import com.quaralia.core.util.file.FileUtil;
import com.quaralia.ui.baseactivity.FrmBaseActivity;
import com.quaralia.ui.widget.toast.ToastHelper;
import com.liulishuo.okdownload.DownloadTask;
import com.liulishuo.okdownload.core.cause.EndCause;
import com.liulishuo.okdownload.core.cause.ResumeFailedCause;
import com.liulishuo.okdownload.core.listener.DownloadListener1;
import com.liulishuo.okdownload.core.listener.assist.Listener1Assist;

import java.io.File;

/**
 * 文件下载：把 url 下载到下载文件夹（同名文件已存在且不要求重新下载时直接使用）。
 * autostart 进入即开始下载（否则点“下载”），autoopen 下载完成后即打开文件；type 为打开时的 MIME 类型或扩展名，空时按文件名判断
 */
public class DownloadActivity extends FrmBaseActivity {
    private String type;
    private boolean autoOpen;
    private File file;
    private DownloadTask task;
    private ProgressBar pbDownload;
    private TextView tvStatus;
    private Button btnAction;

    /**
     * fileName may be empty; onCreate then takes the last path segment of the URL.
     */
    public static void go(Context context, String url, String fileName, String type, boolean redownload, boolean autoOpen, boolean autoStart) {
        Intent intent = new Intent(context, DownloadActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("filename", fileName);
        intent.putExtra("type", type);
        intent.putExtra("redownload", redownload);
        intent.putExtra("autoopen", autoOpen);
        intent.putExtra("autostart", autoStart);
        // NEW_TASK is needed only when starting from a non-activity context.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * 下载文件所在的文件夹
     */
    public static File getDownloadDir(Context context) {
        // getExternalFilesDir returns null when external storage is unavailable; the internal
        // files directory is then used, with a Download subfolder either way.
        File root = context.getExternalFilesDir(null);
        File dir = new File(root == null ? context.getFilesDir() : root, Environment.DIRECTORY_DOWNLOADS);
        // The mkdirs result is ignored; it is false when the folder already exists.
        dir.mkdirs();
        return dir;
    }

    /**
     * 用其他应用打开文件
     *
     * @param type MIME 类型或扩展名，空时按文件名判断
     */
    public static void open(Context context, File file, String type) {
        if (TextUtils.isEmpty(type)) {
            // With no type given, the value from FileUtil.encode(file) is used as the MIME type.
            type = FileUtil.encode(file);
        } else if (!type.contains("/")) {
            // A value without "/" is treated as an extension. For example, "PDF" is lower-cased to
            // "pdf" and becomes "application/pdf", while an unknown extension falls back to
            // application/octet-stream. A value containing "/" is used unchanged as the MIME type.
            String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(type.toLowerCase());
            type = mime == null ? "application/octet-stream" : mime;
        }
        // FileProvider needs the authority declared as the package name plus ".fileprovider". A
        // file outside its configured paths throws IllegalArgumentException, which is caught
        // below.
        try {
            // 经FileProvider交出文件（file_paths 中列出的文件夹）
            Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(uri, type);
            // Grants the receiving app temporary read access to the content Uri.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        } catch (ActivityNotFoundException | IllegalArgumentException e) {
            // Both a missing viewer app and a file the provider can't map end in the same no-app
            // toast.
            ToastHelper.show(context, context.getString(R.string.download_no_app));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLayout(R.layout.download_activity);
        pageControl.getNbBar().setTitle(getString(R.string.download_title));
        String url = getIntent().getStringExtra("url");
        String fileName = getIntent().getStringExtra("filename");
        if (TextUtils.isEmpty(fileName)) {
            // For example, a URL with path "/files/report.pdf" gives "report.pdf".
            fileName = Uri.parse(url).getLastPathSegment();
        }
        type = getIntent().getStringExtra("type");
        autoOpen = getIntent().getBooleanExtra("autoopen", false);
        // The name "download" is used when neither the extra nor the URL provides a file name.
        file = new File(getDownloadDir(this), TextUtils.isEmpty(fileName) ? "download" : fileName);
        pbDownload = findViewById(R.id.pb_download);
        tvStatus = findViewById(R.id.tv_status);
        btnAction = findViewById(R.id.btn_action);
        ((TextView) findViewById(R.id.tv_filename)).setText(file.getName());
        // setPassIfAlreadyCompleted(false) makes the task download again even if the library
        // records it as complete. Progress callbacks arrive at most every 150 ms.
        task = new DownloadTask.Builder(url, file.getParentFile()).setFilename(file.getName())
                .setPassIfAlreadyCompleted(false).setMinIntervalMillisCallbackProcess(150).build();

        // An existing file without redownload skips the network and goes straight to the finished
        // state, including any auto-open.
        if (file.exists() && !getIntent().getBooleanExtra("redownload", false)) {
            onDownloaded();
        } else if (getIntent().getBooleanExtra("autostart", false)) {
            start();
        } else {
            btnAction.setText(R.string.download_start);
            btnAction.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    start();
                }
            });
        }
    }

    private void start() {
        // Deletes any existing copy first, so a retry or a redownload writes the file anew.
        FileUtil.deleteFile(file);
        // Hidden while downloading; taskEnd shows it again as a retry button, and onDownloaded
        // shows it as an open button.
        btnAction.setVisibility(View.GONE);
        tvStatus.setText(R.string.download_ing);
        task.enqueue(new DownloadListener1() {
            @Override
            public void taskStart(@NonNull DownloadTask task, @NonNull Listener1Assist.Listener1Model model) {
            }

            @Override
            public void retry(@NonNull DownloadTask task, @NonNull ResumeFailedCause cause) {
            }

            @Override
            public void connected(@NonNull DownloadTask task, int blockCount, long currentOffset, long totalLength) {
            }

            @Override
            public void progress(@NonNull DownloadTask task, long currentOffset, long totalLength) {
                if (totalLength > 0) {
                    // Percentage from bytes: for example, 512,000 of 2,048,000 gives 25. The
                    // multiplication is done in long before the cast, so large byte counts don't
                    // overflow int. An unknown length of 0 or less leaves the bar unchanged.
                    pbDownload.setProgress((int) (currentOffset * 100 / totalLength));
                }
            }

            @Override
            public void taskEnd(@NonNull DownloadTask task, @NonNull EndCause cause, @Nullable Exception realCause, @NonNull Listener1Assist.Listener1Model model) {
                // A cancel end, such as the one caused by onDestroy, changes nothing. Any other
                // failure shows the error and a retry button.
                if (cause == EndCause.COMPLETED) {
                    onDownloaded();
                } else if (cause != EndCause.CANCELED) {
                    // Prefers the exception message and falls back to the end cause name;
                    // String.valueOf turns a null message into "null".
                    tvStatus.setText(getString(R.string.download_fail, realCause == null ? cause.name() : String.valueOf(realCause.getMessage())));
                    btnAction.setText(R.string.download_retry);
                    btnAction.setVisibility(View.VISIBLE);
                    btnAction.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            start();
                        }
                    });
                }
            }
        });
    }

    private void onDownloaded() {
        // Set to 100 because this method is also reached, without any download, when the file
        // already exists.
        pbDownload.setProgress(100);
        tvStatus.setText(getString(R.string.download_done) + " " + FileUtil.formatFileSize(file.length()));
        btnAction.setText(R.string.download_open);
        btnAction.setVisibility(View.VISIBLE);
        btnAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                open(DownloadActivity.this, file, type);
            }
        });
        // autoOpen applies both after a fresh download and when an existing file is reused.
        if (autoOpen) {
            open(this, file, type);
        }
    }

    @Override
    protected void onDestroy() {
        // Stops any running download when the page closes; the resulting CANCELED end is ignored
        // in taskEnd.
        task.cancel();
        super.onDestroy();
    }
}
