/*
 * Lists the plain files of one folder, newest first, and either opens the tapped file or returns
 * its absolute path to the caller. The two go overloads pick the mode through intent extras. The
 * viewing overload passes a folder and a title. The selecting overload sets only the select flag,
 * so the folder falls back to the download folder. onCreate reads those extras and builds the
 * sorted file list once, and the click listener indexes that same list, so the list and the
 * adapter rows must stay in the same order.
 */
package com.quaralia.app.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.quaralia.app.R;
import com.quaralia.core.util.file.FileUtil;
import com.quaralia.ui.baseactivity.FrmBaseActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 文件管理：列出文件夹（默认下载文件夹）中的文件，最新的在前。
 * 查看方式点文件即打开；选择方式点文件即返回，resultData 为文件路径
 */
public class FileManageActivity extends FrmBaseActivity {

    /**
     * 查看文件夹中的文件
     *
     * @param path  文件夹，空时为下载文件夹
     * @param title 标题，空时为“已下载文件”
     */
    public static void go(Context context, String path, String title) {
        Intent intent = new Intent(context, FileManageActivity.class);
        intent.putExtra("path", path);
        intent.putExtra("title", title);
        // A non-Activity context, such as the application, has no task to start into, so the
        // new-task flag is needed there.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * 从下载文件夹中选择一个文件
     */
    public static void go(Activity activity, int requestCode) {
        Intent intent = new Intent(activity, FileManageActivity.class);
        // No path or title extras are set here, so onCreate uses the download folder and the
        // select-mode title.
        intent.putExtra("select", true);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLayout(R.layout.file_manage_activity);
        final boolean select = getIntent().getBooleanExtra("select", false);
        String title = getIntent().getStringExtra("title");
        // A non-empty title extra wins; otherwise the mode decides which title string is shown.
        pageControl.getNbBar().setTitle(!TextUtils.isEmpty(title) ? title
                : getString(select ? R.string.file_select_title : R.string.file_manage_title));
        String path = getIntent().getStringExtra("path");
        File dir = TextUtils.isEmpty(path) ? DownloadActivity.getDownloadDir(this) : new File(path);

        final List<File> files = new ArrayList<>();
        // listFiles returns null when the folder is missing or unreadable; that case leaves the
        // list empty and shows the empty view.
        File[] children = dir.listFiles();
        if (children != null) {
            for (File child : children) {
                // Subfolders are skipped, so only regular files reach the list.
                if (child.isFile()) {
                    files.add(child);
                }
            }
        }
        Collections.sort(files, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                // The arguments are swapped to sort in descending order: a file modified at 2000
                // ms comes before one modified at 1000 ms.
                return Long.compare(b.lastModified(), a.lastModified());
            }
        });
        List<Map<String, String>> rows = new ArrayList<>();
        for (File file : files) {
            // These keys match the adapter's from-array below: the name goes to text1 and the
            // formatted size goes to text2.
            Map<String, String> row = new HashMap<>();
            row.put("name", file.getName());
            row.put("size", FileUtil.formatFileSize(file.length()));
            rows.add(row);
        }
        ListView lvFile = findViewById(R.id.lv_file);
        lvFile.setAdapter(new SimpleAdapter(this, rows, android.R.layout.simple_list_item_2,
                new String[]{"name", "size"}, new int[]{android.R.id.text1, android.R.id.text2}));
        findViewById(R.id.tv_empty).setVisibility(files.isEmpty() ? View.VISIBLE : View.GONE);
        lvFile.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes files directly because rows were built from files in the same
                // order.
                File file = files.get(position);
                if (select) {
                    // The caller reads the absolute path from the resultData extra.
                    setResult(RESULT_OK, new Intent().putExtra("resultData", file.getAbsolutePath()));
                    finish();
                } else {
                    DownloadActivity.open(FileManageActivity.this, file, null);
                }
            }
        });
    }
}
