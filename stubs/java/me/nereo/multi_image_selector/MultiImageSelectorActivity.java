// Stand-in for multi-image-selector's picker screen (me.nereo, not served by any registry here):
// lists the image files under the device's Pictures and DCIM folders (and the top of external
// storage), newest first; "完成" returns the ticked paths in MultiImageSelector.EXTRA_RESULT with
// RESULT_OK, or no data when none is ticked.
package me.nereo.multi_image_selector;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.Set;

public class MultiImageSelectorActivity extends Activity {
    private final ArrayList<File> images = new ArrayList<>();
    private ListView list;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("图片");
        Set<File> found = new LinkedHashSet<>();
        // Unlike the library, which queries the MediaStore, this stub walks these three folders
        // and matches file extensions, so images stored elsewhere are not listed.
        scan(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), true, found);
        scan(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), true, found);
        scan(Environment.getExternalStorageDirectory(), false, found);
        images.addAll(found);
        Collections.sort(images, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                return Long.compare(b.lastModified(), a.lastModified());
            }
        });
        ArrayList<String> names = new ArrayList<>();
        for (File f : images) names.add(f.getName());

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        list = new ListView(this);
        list.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        // Rows show file names with check boxes instead of the library's grid of thumbnails with a
        // camera tile.
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_multiple_choice, names));
        TextView empty = new TextView(this);
        empty.setText("没有图片");
        root.addView(empty);
        list.setEmptyView(empty);
        root.addView(list, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        Button done = new Button(this);
        done.setText("完成");
        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishWithSelection();
            }
        });
        root.addView(done);
        setContentView(root);
    }

    private static void scan(File dir, boolean deep, Set<File> out) {
        File[] files = dir == null ? null : dir.listFiles();
        if (files == null) return;
        for (File f : files) {
            if (f.isDirectory()) {
                if (deep) scan(f, true, out);
            } else if (f.getName().toLowerCase().matches(".*\\.(jpe?g|png|gif|bmp|webp)")) {
                out.add(f.getAbsoluteFile());
            }
        }
    }

    private void finishWithSelection() {
        ArrayList<String> paths = new ArrayList<>();
        SparseBooleanArray checked = list.getCheckedItemPositions();
        for (int i = 0; i < images.size(); i++) {
            if (checked.get(i)) paths.add(images.get(i).getAbsolutePath());
        }
        if (paths.isEmpty()) {
            setResult(RESULT_CANCELED);
        } else {
            setResult(RESULT_OK, new Intent().putStringArrayListExtra(MultiImageSelector.EXTRA_RESULT, paths));
        }
        finish();
    }
}
