/*
 * Public-field bean for one image returned by an upload, with its path and its size.
 */
package com.quaviro.starpic.entity;

/**
 * 图片服务器上传返回的一张图（images[]），isOriginal 标记原图。
 */
public class UploadItem {

    public boolean isOriginal;
    public String path;
    public int width;
    public int height;
}
