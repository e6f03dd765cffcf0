/*
 * Image loader for the EasyPhotos picker that hands every path to Glide.
 */
package com.brivoro.unirun.utils;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.huantansheng.easyphotos.engine.ImageEngine;

/**
 * 相册和网络图片都用 Glide 加载。
 */
public class GlideEngine implements ImageEngine {

    private static GlideEngine instance;

    /**
     * Creates one shared instance on the first call; later calls return that same one.
     */
    public static GlideEngine getInstance() {
        if (instance == null) {
            instance = new GlideEngine();
        }
        return instance;
    }

    @Override
    public void loadPhoto(Context context, String path, ImageView imageView) {
        // Glide.with(context) ties the request to that context's lifecycle.
        Glide.with(context).load(path).into(imageView);
    }
}
