/*
 * Wraps a list of image Strings, and the constructor stores the caller's list itself.
 */
package com.elvolix.dada.http;

import java.util.List;

public class ReleaseImages {

    // 图片组binary
    public List<String> images_binary;

    public ReleaseImages(List<String> images_binary) {
        this.images_binary = images_binary;
    }
}
