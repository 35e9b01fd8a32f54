/*
 * Feeds a fixed array of bitmaps to a ViewPager, building one centre-cropped ImageView per page on
 * demand and removing it when the pager discards the page. The view itself serves as the page key.
 */
package com.tortavan.waptraining.Utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

/**
 * Image slider of ShowPepiniereActivity: one ImageView a bitmap. A null bitmap (image missing or
 * unreadable) shows a plain grey placeholder.
 */
public class ViewPagerAdapter extends PagerAdapter {

    private final Context context;
    private final Bitmap[] images;

    public ViewPagerAdapter(Context context, Bitmap[] images) {
        this.context = context;
        this.images = images;
    }

    @Override
    public int getCount() {
        return images.length;
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        // Works because instantiateItem returns the ImageView itself as the page object.
        return view == object;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        ImageView imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // A null entry gets a light-grey placeholder, so the page count still matches the array
        // length.
        if (images[position] != null) {
            imageView.setImageBitmap(images[position]);
        } else {
            imageView.setImageDrawable(new ColorDrawable(Color.LTGRAY));
        }
        container.addView(imageView);
        return imageView;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        // Removes the same view that instantiateItem added, so the container does not keep pages
        // that have scrolled away.
        container.removeView((View) object);
    }
}
