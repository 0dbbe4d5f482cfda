package com.elvolix.dada.model;

/**
 * One tile of the release screen's image grid: a picked image's path, or the add button.
 */
public class ImageInfo {

    public String source_image;
    private boolean addButton = false;

    public String getSource_image() {
        return source_image;
    }

    public void setSource_image(String source_image) {
        this.source_image = source_image;
    }

    public boolean isAddButton() {
        return addButton;
    }

    public void setAddButton(boolean addButton) {
        this.addButton = addButton;
    }
}
