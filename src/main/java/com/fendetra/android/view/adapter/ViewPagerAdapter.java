package com.fendetra.android.view.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.fendetra.android.R;

import java.io.File;

/**
 * Pages of the home banner pager. Each page is one downloaded banner folder (filesDir/fendetra/&lt;version&gt;/
 * &lt;main ad name&gt;/&lt;tag&gt;/), which holds the banner image img.* and its background bg.*; a click on a page
 * goes to the given listener.
 */
public class ViewPagerAdapter extends PagerAdapter {

    private final Context context;
    private final File[] banners;
    private final View.OnClickListener clickListener;

    public ViewPagerAdapter(Context context, File[] banners, View.OnClickListener clickListener) {
        this.context = context;
        this.banners = banners;
        this.clickListener = clickListener;
    }

    @Override
    public int getCount() {
        return banners.length;
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        View page = LayoutInflater.from(context).inflate(R.layout.item_banner_page, container, false);
        showImage((ImageView) page.findViewById(R.id.banner_bg), findFile(banners[position], "bg"));
        showImage((ImageView) page.findViewById(R.id.banner_img), findFile(banners[position], "img"));
        page.setOnClickListener(clickListener);
        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
    }

    /** The file in folder whose name is prefix followed by an extension (e.g. img.png), or null. */
    private static File findFile(File folder, String prefix) {
        File[] files = folder.listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.getName().startsWith(prefix + ".")) {
                    return file;
                }
            }
        }
        return null;
    }

    private static void showImage(ImageView view, File file) {
        if (file != null) {
            view.setImageURI(Uri.fromFile(file));
        }
    }
}
