/*
 * Stand-in for PhotoPicker (me.iwf.photopicker, an image-picking library the registries do not serve).
 * It keeps what the sign menu calls: builder().setPhotoCount(n).setGridColumnCount(n).start(activity),
 * which starts for REQUEST_CODE (233), and the result: the picked files as a list of paths under
 * KEY_SELECTED_PHOTOS ("SELECTED_PHOTOS"). The picking itself is handed on to the system's image picker
 * (ACTION_GET_CONTENT, image/*, several at once when the count is above one) by PickerActivity, which
 * turns the returned URIs (at most the count) into file paths: file: URIs as they are, content: URIs
 * copied into the app's cache. The grid column count has no meaning for the system picker.
 */
package me.iwf.photopicker;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class PhotoPicker {
    public static final int REQUEST_CODE = 233;
    public static final String KEY_SELECTED_PHOTOS = "SELECTED_PHOTOS";
    private static final String EXTRA_MAX_COUNT = "MAX_COUNT";

    public static PhotoPickerBuilder builder() {
        return new PhotoPickerBuilder();
    }

    public static class PhotoPickerBuilder {
        private int photoCount = 9;

        public PhotoPickerBuilder setPhotoCount(int photoCount) {
            this.photoCount = photoCount;
            return this;
        }

        public PhotoPickerBuilder setGridColumnCount(int columnCount) {
            return this;
        }

        public void start(Activity activity) {
            Intent intent = new Intent(activity, PickerActivity.class);
            intent.putExtra(EXTRA_MAX_COUNT, photoCount);
            activity.startActivityForResult(intent, REQUEST_CODE);
        }
    }

    /**
     * Opens the system's image picker and answers with the paths of what was picked.
     */
    public static class PickerActivity extends Activity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            if (savedInstanceState == null) {
                Intent pick = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*");
                pick.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, getIntent().getIntExtra(EXTRA_MAX_COUNT, 1) > 1);
                startActivityForResult(pick, REQUEST_CODE);
            }
        }

        @Override
        protected void onActivityResult(int requestCode, int resultCode, Intent data) {
            List<Uri> uris = new ArrayList<>();
            if (resultCode == RESULT_OK && data != null) {
                ClipData clip = data.getClipData();
                for (int i = 0; clip != null && i < clip.getItemCount(); i++) {
                    uris.add(clip.getItemAt(i).getUri());
                }
                if (uris.isEmpty() && data.getData() != null) {
                    uris.add(data.getData());
                }
            }
            ArrayList<String> paths = new ArrayList<>();
            int max = getIntent().getIntExtra(EXTRA_MAX_COUNT, 1);
            for (Uri uri : uris) {
                String path = toPath(uri);
                if (path != null && paths.size() < max) {
                    paths.add(path);
                }
            }
            if (paths.isEmpty()) {
                setResult(RESULT_CANCELED);
            } else {
                setResult(RESULT_OK, new Intent().putStringArrayListExtra(KEY_SELECTED_PHOTOS, paths));
            }
            finish();
        }

        private String toPath(Uri uri) {
            if (uri == null) {
                return null;
            }
            if ("file".equals(uri.getScheme())) {
                return uri.getPath();
            }
            File dir = new File(getCacheDir(), "photopicker");
            dir.mkdirs();
            File file = new File(dir, System.currentTimeMillis() + "_" + Math.abs(uri.hashCode()) + ".jpg");
            try (InputStream in = getContentResolver().openInputStream(uri);
                 OutputStream out = new FileOutputStream(file)) {
                if (in == null) {
                    return null;
                }
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) > 0) {
                    out.write(buffer, 0, n);
                }
                return file.getAbsolutePath();
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }
    }
}
