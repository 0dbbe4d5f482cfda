// Stand-in for PhotoPickActivity of the camerasdk photo picker. It lists the image files (jpg, jpeg,
// png) in the device's Pictures folder by name; a tap puts the tapped file's absolute path into the
// CameraSdkParameterInfo it was given (under "extra_camerasdk_parameter") and returns that with
// RESULT_OK. Back returns nothing. No camera, cropping or filters; the views are built in code.
package com.muzhi.camerasdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.muzhi.camerasdk.model.CameraSdkParameterInfo;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public class PhotoPickActivity extends Activity {
    private CameraSdkParameterInfo mParameter;
    private final List<File> mImages = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("选择图片");
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            mParameter = (CameraSdkParameterInfo) extras.getSerializable(CameraSdkParameterInfo.EXTRA_PARAMETER);
        }
        if (mParameter == null) {
            mParameter = new CameraSdkParameterInfo();
        }

        mImages.addAll(listImages(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)));
        List<String> names = new ArrayList<>();
        for (File image : mImages) {
            names.add(image.getName());
        }

        FrameLayout root = new FrameLayout(this);
        ListView listView = new ListView(this);
        TextView empty = new TextView(this);
        empty.setText("没有图片");
        empty.setGravity(Gravity.CENTER);
        root.addView(listView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        root.addView(empty, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        listView.setEmptyView(empty);
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                pick(mImages.get(position));
            }
        });
        setContentView(root);
    }

    /**
     * In single mode, or when the list already holds max_image paths, the tapped image replaces
     * the earlier ones; otherwise it is added to them.
     */
    private void pick(File image) {
        ArrayList<String> list = mParameter.getImage_list();
        String path = image.getAbsolutePath();
        if (mParameter.isSingle_mode() || list.size() >= mParameter.getMax_image()) {
            list.clear();
        }
        list.remove(path);
        list.add(path);
        Bundle bundle = new Bundle();
        bundle.putSerializable(CameraSdkParameterInfo.EXTRA_PARAMETER, mParameter);
        Intent data = new Intent();
        data.putExtras(bundle);
        setResult(RESULT_OK, data);
        finish();
    }

    private static List<File> listImages(File dir) {
        File[] files = dir == null ? null : dir.listFiles(new FileFilter() {
            @Override
            public boolean accept(File file) {
                String name = file.getName().toLowerCase(Locale.ROOT);
                return file.isFile()
                        && (name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png"));
            }
        });
        if (files == null) {
            return new ArrayList<>();
        }
        Arrays.sort(files, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                return a.getName().compareTo(b.getName());
            }
        });
        return Arrays.asList(files);
    }
}
