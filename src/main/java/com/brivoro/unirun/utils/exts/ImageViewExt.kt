/*
 * Two entry points choose how Glide is scoped, by a Context or by a Fragment; both pass to the
 * private load, which builds the request.
 */
package com.brivoro.unirun.utils.exts

import android.content.Context
import android.support.annotation.DrawableRes
import android.support.v4.app.Fragment
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestManager
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions

/**
 * 用 Glide 加载网络图片：占位图和失败图都是 placeholder，circle 为圆形，否则圆角 radius（px）。
 */
fun ImageView.loadImage(context: Context, url: String?, @DrawableRes placeholder: Int, circle: Boolean, radius: Int) =
        load(Glide.with(context), url, placeholder, circle, radius)

/**
 * Scoping to the fragment lets Glide pause and clear the request along with the fragment's
 * lifecycle.
 */
fun ImageView.loadImage(fragment: Fragment, url: String?, @DrawableRes placeholder: Int, circle: Boolean, radius: Int) =
        load(Glide.with(fragment), url, placeholder, circle, radius)

/**
 * When circle is true, radius is ignored. A null url shows placeholder, because it doubles as the
 * error image.
 */
private fun ImageView.load(glide: RequestManager, url: String?, placeholder: Int, circle: Boolean, radius: Int) {
    glide.load(url)
            .apply(RequestOptions().placeholder(placeholder).error(placeholder)
                    .transform(if (circle) CircleCrop() else RoundedCorners(radius)))
            .into(this)
}
