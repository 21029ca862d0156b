/*
 * Feeds a ViewPager with one full-page ImageView per bitmap in its list. Each view is created when
 * the pager asks for a page and removed when the pager drops that page.
 */
package com.belrovex.study;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

public class ImageAdapter extends PagerAdapter {
    Context context;
    List<Bitmap> images = new ArrayList<Bitmap>();

    public ImageAdapter(Context context) {
        this.context = context;
    }

    public void change(List<Bitmap> list) {
        // Keeps the caller's list itself, not a copy, so getCount and instantiateItem read that
        // list from then on.
        images = list;
    }

    @Override
    public int getCount() {
        return images.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the ImageView itself as the page key, so a page's view and its
        // key are the same object.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView iv = new ImageView(context);
        // FIT_XY stretches each bitmap to fill the page and ignores its aspect ratio.
        iv.setScaleType(ImageView.ScaleType.FIT_XY);
        iv.setImageBitmap(images.get(position));
        container.addView(iv);
        return iv;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
