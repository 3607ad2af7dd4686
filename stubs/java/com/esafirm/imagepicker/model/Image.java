// Stand-in for esafirm ImagePicker (com.esafirm.imagepicker): a picked image, as a file on the
// device (absolute path) and its display name.
package com.esafirm.imagepicker.model;

public class Image {

    private final String name;
    private final String path;

    public Image(String name, String path) {
        this.name = name;
        this.path = path;
    }

    public String getName() {
        return name;
    }

    public String getPath() {
        return path;
    }
}
