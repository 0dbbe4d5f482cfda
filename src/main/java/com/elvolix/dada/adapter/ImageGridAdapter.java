package com.elvolix.dada.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.elvolix.dada.model.ImageInfo;

import java.util.ArrayList;

/**
 * The image grid of ReleaseActivityOld, which nothing starts (ReleaseActivity never fills its field): just
 * the members they call, empty.
 */
public class ImageGridAdapter extends ArrayAdapter<ImageInfo> {

    public ImageGridAdapter(Context context, int maxImage) {
        super(context, 0);
    }

    public void setList(ArrayList<ImageInfo> list) {
    }

    public void deleteItem(int position) {
    }
}
