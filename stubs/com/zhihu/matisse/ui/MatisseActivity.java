/*
 * Stand-in for the Matisse picker's screen (com.zhihu.matisse), which is not served on Maven
 * Central: it hands back the pictures or videos that the gallery holds (the external storage's
 * DCIM and Pictures folders), in name order, up to the count asked for, as file Uris; with none
 * it hands back nothing, as when the user leaves the picker.
 */
package com.zhihu.matisse.ui;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;

import java.io.File;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Started for a result by SelectionCreator.forResult; the intent's type is "image/*" or "video/*". */
public class MatisseActivity extends Activity {

    public static final String EXTRA_MAX_SELECTABLE = "com.zhihu.matisse.MaxSelectable";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String kind = getIntent().getType().replace("*", "");
        List<File> found = new ArrayList<>();
        collect(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), kind, found);
        collect(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), kind, found);
        Collections.sort(found);
        ClipData clip = null;
        for (File file : found.subList(0, Math.min(found.size(), getIntent().getIntExtra(EXTRA_MAX_SELECTABLE, 1)))) {
            ClipData.Item item = new ClipData.Item(Uri.fromFile(file));
            if (clip == null) {
                clip = new ClipData("media", new String[]{getIntent().getType()}, item);
            } else {
                clip.addItem(item);
            }
        }
        if (clip != null) {
            Intent data = new Intent();
            data.setClipData(clip);
            setResult(RESULT_OK, data);
        }
        finish();
    }

    private static void collect(File folder, String kind, List<File> found) {
        File[] files = folder.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            String type = URLConnection.guessContentTypeFromName(file.getName());
            if (file.isDirectory()) {
                collect(file, kind, found);
            } else if (type != null && type.startsWith(kind)) {
                found.add(file);
            }
        }
    }
}
