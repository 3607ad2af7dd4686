// Stand-in for esafirm ImagePicker (com.esafirm.imagepicker): instead of its own gallery screen,
// start(requestCode) opens the system picker (ACTION_GET_CONTENT, image/*) for a result in the given
// activity, and getImages(intent) turns the returned Uri(s) into files: a file: Uri is used as it
// is; any other Uri (content:) is copied into the app's cache directory, because the app reads the
// picked image by path.
package com.esafirm.imagepicker.features;

import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.util.Log;

import com.esafirm.imagepicker.model.Image;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class ImagePicker {

    private static final String TAG = "ImagePicker";

    /**
     * getImages(Intent) has no Context of its own; the application context of the last activity a
     * picker was created for is kept here to reach the content resolver and the cache directory.
     */
    private static Context appContext;

    private final Activity activity;
    private String folderTitle;
    private String imageTitle;
    private boolean single = false;
    private boolean showCamera = true;
    private int limit = Integer.MAX_VALUE;

    private ImagePicker(Activity activity) {
        this.activity = activity;
    }

    /** A picker whose result arrives in this activity's onActivityResult. */
    public static ImagePicker create(Activity activity) {
        appContext = activity.getApplicationContext();
        return new ImagePicker(activity);
    }

    /**
     * Kept only: the system picker titles its own folder (root) list.
     */
    public ImagePicker folderTitle(String title) {
        folderTitle = title;
        return this;
    }

    /** Passed to the system picker as its title (EXTRA_TITLE); pickers may show it. */
    public ImagePicker imageTitle(String title) {
        imageTitle = title;
        return this;
    }

    /** One image only. */
    public ImagePicker single() {
        single = true;
        return this;
    }

    /**
     * Kept only: the system picker offers the sources the device has; a camera capture would need
     * the CAMERA permission at run time, which the app never asks for.
     */
    public ImagePicker showCamera(boolean show) {
        showCamera = show;
        return this;
    }

    /** Most images that can be picked; 1 means a single image. */
    public ImagePicker limit(int count) {
        limit = count;
        return this;
    }

    public void start(int requestCode) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, !single && limit > 1);
        if (imageTitle != null) {
            intent.putExtra(Intent.EXTRA_TITLE, imageTitle);
        }
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * The images of a picker result: the intent's ClipData items when several were picked, else its
     * data Uri. A Uri that cannot be read is left out (and logged).
     */
    public static List<Image> getImages(Intent intent) {
        ArrayList<Image> images = new ArrayList<>();
        if (intent == null) {
            return images;
        }
        ClipData clip = intent.getClipData();
        if (clip != null && clip.getItemCount() > 0) {
            for (int i = 0; i < clip.getItemCount(); i++) {
                addImage(images, clip.getItemAt(i).getUri());
            }
        } else if (intent.getData() != null) {
            addImage(images, intent.getData());
        }
        return images;
    }

    private static void addImage(List<Image> images, Uri uri) {
        if (uri == null) {
            return;
        }
        if ("file".equals(uri.getScheme())) {
            File file = new File(uri.getPath());
            images.add(new Image(file.getName(), file.getAbsolutePath()));
            return;
        }
        if (appContext == null) {
            Log.w(TAG, "No picker was created in this process; cannot read " + uri);
            return;
        }
        String name = displayName(uri);
        File dir = new File(appContext.getCacheDir(), "imagepicker");
        File file = new File(dir, name);
        try {
            if (!dir.isDirectory() && !dir.mkdirs()) {
                throw new IOException("cannot create " + dir);
            }
            InputStream in = appContext.getContentResolver().openInputStream(uri);
            if (in == null) {
                throw new IOException("no stream for " + uri);
            }
            OutputStream out = new FileOutputStream(file);
            try {
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                }
            } finally {
                in.close();
                out.close();
            }
            images.add(new Image(name, file.getAbsolutePath()));
        } catch (IOException | SecurityException e) {
            Log.w(TAG, "Cannot copy " + uri, e);
        }
    }

    /** The provider's display name, else the Uri's last segment; never a path. */
    private static String displayName(Uri uri) {
        String name = null;
        Cursor cursor = null;
        try {
            cursor = appContext.getContentResolver().query(uri, new String[]{OpenableColumns.DISPLAY_NAME},
                    null, null, null);
            if (cursor != null && cursor.moveToFirst() && !cursor.isNull(0)) {
                name = cursor.getString(0);
            }
        } catch (RuntimeException e) {
            Log.w(TAG, "No display name for " + uri, e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        if (name == null || name.isEmpty()) {
            name = uri.getLastPathSegment();
        }
        if (name == null || name.isEmpty()) {
            name = "image";
        }
        return new File(name).getName();
    }
}
