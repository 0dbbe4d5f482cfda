/*
 * Models an error code together with a list of image URL strings.
 */
package com.elvolix.dada.model;

import java.util.List;

public class ImageUrls {

    public int error_code;
    public List<String> images_url;

}
