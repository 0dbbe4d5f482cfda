// Stand-in for CameraSdkParameterInfo of the camerasdk photo picker: the settings handed to
// PhotoPickActivity and the list of picked image paths it hands back, under EXTRA_PARAMETER.
package com.muzhi.camerasdk.model;

import java.io.Serializable;
import java.util.ArrayList;

public class CameraSdkParameterInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    public static final String EXTRA_PARAMETER = "extra_camerasdk_parameter";

    private boolean single_mode = false;
    private int max_image = 9;
    private ArrayList<String> image_list = new ArrayList<>();

    public CameraSdkParameterInfo() {
    }

    public boolean isSingle_mode() {
        return single_mode;
    }

    public void setSingle_mode(boolean single_mode) {
        this.single_mode = single_mode;
    }

    public void setShow_camera(boolean show_camera) {
    }

    public void setCroper_image(boolean croper_image) {
    }

    public void setFilter_image(boolean filter_image) {
    }

    public int getMax_image() {
        return max_image;
    }

    public void setMax_image(int max_image) {
        this.max_image = max_image;
    }

    public void setPosition(int position) {
    }

    /**
     * The picked image paths; never null.
     */
    public ArrayList<String> getImage_list() {
        if (image_list == null) {
            image_list = new ArrayList<>();
        }
        return image_list;
    }
}
