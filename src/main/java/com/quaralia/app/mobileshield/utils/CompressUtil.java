/*
 * Backs up and restores the app's private files directory through an archive named files.zip, kept
 * on external storage in a folder named after the package. saveDataToExt calls zipFolder, which
 * walks the tree with zipFiles and names each entry by its absolute path. deCompressExtData calls
 * unzipFile into a scratch folder, then copyDir copies the nested files tree back over the private
 * directory, and afterwards both the archive and the scratch folder are deleted. The restore
 * relies on those absolute entry names, so backup and restore must see the same files directory
 * path.
 */
package com.quaralia.app.mobileshield.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Environment;
import android.util.Log;

import com.quaralia.core.util.file.FileUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

public class CompressUtil {

    private static final String TAG = "CompressUtil";

    /**
     * Any exception is caught and only printed, so callers get no signal about whether the archive
     * was written.
     */
    public static void saveDataToExt(final Context context) {
        try {
            Log.i("kkk", "deCompressExtData:证书备份拉");
            File filesDir = context.getFilesDir();
            String packageName = context.getPackageName();
            File destFolder = new File(Environment.getExternalStorageDirectory(), packageName);
            String dest = destFolder.getAbsolutePath();
            if (!destFolder.exists())
                destFolder.mkdirs();
            File source = new File(dest, "files.zip");

            FileUtil.deleteFile(source);
            zipFolder(filesDir.getAbsolutePath(), source.getAbsolutePath());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void deCompressExtData(final Activity context) {
        String packageName = context.getPackageName();
        String dest = new File(Environment.getExternalStorageDirectory(), packageName).getAbsolutePath();
        try {
            Log.i("kkk", "deCompressExtData:证书还原拉");
            File filesDir = context.getFilesDir();
            File source = new File(dest, "files.zip");
            File destFiles = new File(dest + "/dir/files");
            // When there is no archive, nothing is restored, but the cleanup below still runs.
            if (source.exists()) {
                unzipFile(source.getAbsolutePath(), destFiles.getAbsolutePath());
                // 条目名是备份时 files 目录的绝对路径，从解压出的这一层拷回
                File saved = new File(destFiles, filesDir.getAbsolutePath());
                // If the files directory path differs from the one at backup time, this directory
                // does not exist and nothing is copied.
                if (saved.isDirectory())
                    copyDir(saved, filesDir);
            }

            // Cleanup runs only when extraction and copying finish without an IOException;
            // otherwise the archive and the extracted files stay on external storage.
            FileUtil.deleteFile(source);
            FileUtil.deleteFile(destFiles);
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * Merges source into out recursively. Existing files with the same name are replaced, a file
     * standing where a directory is needed is deleted and recreated as a directory, and files in
     * out that source lacks are left untouched. source must be a directory, since listFiles
     * returns null otherwise.
     */
    public static void copyDir(File source, File out) throws IOException {
        File[] files = source.listFiles();
        for (File value : files) {
            String fileName = value.getName();
            File outFile = new File(out, fileName);
            if (value.isDirectory()) {// 文件夹
                if (!outFile.exists()) {
                    outFile.mkdirs();
                } else {// 文件变文件夹
                    if (outFile.isFile()) {
                        outFile.delete();
                        outFile.mkdirs();
                    }
                }
                copyDir(value, outFile);// 此处递归
            } else {// 文件
                String oldPath = value.getAbsolutePath();
                if (outFile.exists()) {
                    FileUtil.deleteFile(outFile);
                }
                FileUtil.copyFile(oldPath, outFile.getAbsolutePath());
            }

        }
    }

    /**
     * 解压文件
     *
     * @param zipPath    需要解压的文件
     * @param targetPath 解压的目标路径
     */
    public static void unzipFile(String zipPath, String targetPath) throws IOException {
        Log.e(TAG, "开始解压的文件： " + zipPath + "\n解压的目标路径：" + targetPath);

        File targetDir = new File(targetPath);
        if (!targetDir.exists()) {

            targetDir.mkdirs();
        }
        FileInputStream input = new FileInputStream(zipPath);
        ZipInputStream zipInputStream = new ZipInputStream(input);
        ZipEntry zipEntry = zipInputStream.getNextEntry();

        byte[] buffer = new byte[1024 * 1024];
        int count = 0;
        while (zipEntry != null) {
            Log.e(TAG, "解压文件 入口 1： " + zipEntry);
            // Directory entries are skipped and each file entry creates its own parent
            // directories, so empty directories stored in the archive are not recreated.
            if (!zipEntry.isDirectory()) {
                String zipEntryName = zipEntry.getName();
                Log.e(TAG, "解压文件 原来 文件的位置： " + zipEntryName);
                Log.e(TAG, "解压文件 的名字： " + zipEntryName);
                //指定解压后的文件名，保留条目的目录，不出目标路径
                File file = new File(targetPath + File.separator + zipEntryName);
                // Comparing canonical paths resolves entries that contain .. or start with a
                // separator; any entry that would land outside targetDir aborts the whole
                // extraction with an IOException, and files already written stay in place.
                if (!file.getCanonicalPath().startsWith(targetDir.getCanonicalPath() + File.separator))
                    throw new IOException("解压路径越界： " + zipEntryName);
                file.getParentFile().mkdirs();
                file.createNewFile();
                //将压缩文件内容写入到这个文件中
                FileOutputStream fileOutputStream = new FileOutputStream(file);
                // Reads the current entry in chunks of up to 1 MiB; read returns -1 at the end of
                // that entry, which ends the inner loop.
                while ((count = zipInputStream.read(buffer)) > 0) {
                    fileOutputStream.write(buffer, 0, count);
                }
                fileOutputStream.close();
            }
            //定位到下一个文件入口
            zipEntry = zipInputStream.getNextEntry();
            Log.e(TAG, "解压文件 入口 2： " + zipEntry);
        }
        zipInputStream.close();
        Log.e(TAG, "解压完成");
    }

    /**
     * 压缩文件夹
     *
     * @param zipDirectory (待压缩文件路径)
     * @param zipfilePath  (压缩存放位置)
     * @throws Exception 异常
     */
    public static void zipFolder(String zipDirectory, String zipfilePath) throws Exception {
        // 创建Zip包
        ZipOutputStream outZip = new ZipOutputStream(new FileOutputStream(zipfilePath));

        // 打开要输出的文件
        File file = new File(zipDirectory);
        Log.e(TAG, "---->" + file.getParent() + "===" + file.getAbsolutePath());
        // Passing the parent path together with the folder name makes the folder itself the top
        // level that zipFiles walks.
        zipFiles(file.getParent() + File.separator, file.getName(), outZip);
        // 完成,关闭
        outZip.finish();
        outZip.close();

    }

    /**
     * 压缩文件
     *
     * @param folderString (所在文件夹路径)
     * @param fileString   (文件名称)
     * @param zipOutputSteam   (压缩输出流)
     * @throws Exception 异常
     */
    private static void zipFiles(String folderString, String fileString, ZipOutputStream zipOutputSteam) throws Exception {
        Log.e(TAG,
                "folderString:" + folderString + "\nfileString:" + fileString + "\n==========================");
        if (zipOutputSteam == null)
            return;
        // Entries named .protected, in any letter case and at any depth, are left out of the
        // archive.
        if (".protected".equalsIgnoreCase(fileString)) {
            return;
        }
        File file = new File(folderString + fileString);
        if (file.isFile()) {
            // The entry name is the file's absolute path, so a file a.txt directly inside the
            // files directory is stored under that directory's full path followed by /a.txt; this
            // is the layout the restore looks for in its scratch folder.
            ZipEntry zipEntry = new ZipEntry(file.getAbsolutePath());
            FileInputStream inputStream = new FileInputStream(file);
            zipOutputSteam.putNextEntry(zipEntry);

            int len = 0;
            byte[] buffer = new byte[4096];

            while ((len = inputStream.read(buffer)) != -1) {
                zipOutputSteam.write(buffer, 0, len);
            }
            inputStream.close();
            zipOutputSteam.closeEntry();
        } else {
            // 空文件夹也写入一个目录条目
            String fileList[] = file.list();
            if (fileList.length <= 0) {
                ZipEntry zipEntry = new ZipEntry(file.getAbsolutePath() + File.separator);
                zipOutputSteam.putNextEntry(zipEntry);
                zipOutputSteam.closeEntry();
            }
            // 递归压缩子文件
            for (String aFileList : fileList) {
                zipFiles(folderString + fileString + "/", aFileList, zipOutputSteam);
            }
        }
    }
}
