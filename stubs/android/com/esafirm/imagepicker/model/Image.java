// Stand-in for esafirm android-image-picker (com.esafirm.imagepicker.model.Image), which is not served here.
// A picked image: the app reads its file path.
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
