package com.mivetec.blog.model;

public class ImageUploadModel {
    private String path;

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }
}
