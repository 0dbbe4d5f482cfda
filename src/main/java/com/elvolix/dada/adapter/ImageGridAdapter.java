package com.elvolix.dada.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.elvolix.dada.model.ImageInfo;
import com.elvolix.dada.utils.ScreenUtil;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;

/**
 * Grid of picked images for the release screen; an item marked as the add button shows a "+"
 * tile. Deleting an image brings the add tile back while the grid holds fewer than maxImage.
 */
public class ImageGridAdapter extends BaseAdapter {

    private Context context;
    private int maxImage;
    private ArrayList<ImageInfo> list = new ArrayList<>();

    public ImageGridAdapter(Context context, int maxImage) {
        this.context = context;
        this.maxImage = maxImage;
    }

    public void setList(ArrayList<ImageInfo> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    public void deleteItem(int position) {
        list.remove(position);
        boolean hasAdd = false;
        for (ImageInfo info : list) {
            if (info.isAddButton()) {
                hasAdd = true;
            }
        }
        if (!hasAdd && list.size() < maxImage) {
            ImageInfo add = new ImageInfo();
            add.setAddButton(true);
            list.add(add);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public ImageInfo getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int size = ScreenUtil.dip2px(context, 80);
        ImageView imageView = (ImageView) convertView;
        if (imageView == null) {
            imageView = new ImageView(context);
            imageView.setLayoutParams(new AbsListView.LayoutParams(size, size));
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        }
        ImageInfo info = getItem(position);
        if (info.isAddButton()) {
            imageView.setImageResource(android.R.drawable.ic_input_add);
        } else {
            Picasso.with(context).load(new File(info.getSource_image())).resize(size, size).centerCrop().into(imageView);
        }
        return imageView;
    }
}
