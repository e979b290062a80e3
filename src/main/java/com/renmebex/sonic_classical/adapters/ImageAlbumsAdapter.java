/*
 * Builds album rows from AlbumDetail entries: title, an HTML "Artist: name" line, and a cover
 * downloaded by Universal Image Loader from the album's small image URL. Rows of type "Paid" show
 * two buttons tagged with their album; other rows hide them. Each bound row plays a slide-in
 * animation whose direction depends on whether its position is above or below the last one bound.
 * A holder kept in the view's tag avoids repeated findViewById calls on reused rows.
 */
package com.renmebex.sonic_classical.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.renmebex.sonic_classical.R;
import com.renmebex.sonic_classical.model.AlbumDetail;

import java.util.ArrayList;

public class ImageAlbumsAdapter extends ArrayAdapter<AlbumDetail> {

    Context context;
    int layoutResId;
    ArrayList<AlbumDetail> albums;
    /**
     * Position of the previously bound row; it starts at 0 and decides the direction of the next
     * row's animation.
     */
    int lastPosition;

    DisplayImageOptions options;

    public ImageAlbumsAdapter(Context context, int layoutResourceId, ArrayList<AlbumDetail> data) {
        super(context, layoutResourceId, data);
        this.context = context;
        this.albums = data;
        this.layoutResId = layoutResourceId;

        // Built once and shared by every row. It shows a stub drawable while loading, an empty
        // icon for an empty URI and an error icon on failure. Images are cached in memory and on
        // disk, and RGB_565 uses 2 bytes per pixel instead of 4.
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.ic_stub)
                .showImageForEmptyUri(R.drawable.ic_empty)
                .showImageOnFail(R.drawable.ic_error)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View view = convertView;
        ImageAlbumViewHolder holder;
        if (view == null) {

            LayoutInflater vi = ((Activity) context).getLayoutInflater();
            view = vi.inflate(layoutResId, parent, false);

            holder = new ImageAlbumViewHolder();
            holder.albumName = (TextView) view.findViewById(R.id.TextViewAlbumName);
            holder.authorName = (TextView) view.findViewById(R.id.TextViewAuthor);
            holder.albumImage = (ImageView) view.findViewById(R.id.imageViewAlbum);

            holder.paidButton = (TextView) view.findViewById(R.id.button_paid);
            holder.demoButton = (TextView) view.findViewById(R.id.button_demo);

            view.setTag(holder);

        } else {
            holder = (ImageAlbumViewHolder) view.getTag();
        }

        // getType() must not be null. Button visibility and tags are set on every bind, as a
        // recycled row may have been built for another album.
        if (albums.get(position).getType().equals("Paid")) {
            holder.paidButton.setVisibility(View.VISIBLE);
            holder.demoButton.setVisibility(View.VISIBLE);
            holder.demoButton.setTag(albums.get(position));
            holder.paidButton.setTag(albums.get(position));
        } else {
            holder.paidButton.setVisibility(View.GONE);
            holder.demoButton.setVisibility(View.GONE);
        }


        // Text is set on every bind, overwriting whatever a reused row showed.
        holder.albumName.setText(albums.get(position).getAlbumTitle());

        String artist_Name="Artist";
        // Example: artist "Trio\nLive" (a literal backslash-n) becomes a bold blue "Artist", then
        // ": Trio", a line break and "Live." in grey.
        String track_info = "<b><font color='#02a3ff' weight='bold'>" + artist_Name + "</font></b>"
                + ": <font color='#4a5a6d'>"
                + fixEscapedNewlines(albums.get(position).getArtistName())
                + "</font>" + ".";
        holder.authorName.setText(Html.fromHtml(track_info),
                TextView.BufferType.SPANNABLE);


        // The small image's URL: only spaces are encoded, e.g. "cover art.jpg"
        // becomes "cover%20art.jpg".
        String imageUrl = albums.get(position).getSmallImageUrl().replaceAll(" ", "%20");

        // The listener callbacks are empty, so the result of a load shows only through the
        // placeholder drawables in options.
        ImageLoader.getInstance().displayImage(imageUrl, holder.albumImage, options, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingStarted(String s, View view) {

            }

            @Override
            public void onLoadingFailed(String s, View view, FailReason failReason) {

            }

            @Override
            public void onLoadingComplete(String s, View view, Bitmap bitmap) {

            }
        });


        // Example: with lastPosition 3, binding position 4 slides up from the bottom, while
        // binding position 2 comes down from the top. The very first row, position 0, is not
        // greater than the initial 0, so it comes from the top.
        Animation animation = AnimationUtils.loadAnimation(getContext(),
                (position > lastPosition) ? R.anim.up_from_bottom : R.anim.downloan_from_top);
        view.startAnimation(animation);
        // Recorded after choosing the animation, so the next bind compares against this row.
        lastPosition = position;


        return view;
    }


    static class ImageAlbumViewHolder {

        TextView albumName;
        TextView authorName;
        ImageView albumImage;
        TextView paidButton;
        TextView demoButton;
    }

    /**
     * Turns each literal backslash-n pair into an HTML line break, as the text goes through
     * Html.fromHtml; a null input throws.
     */
    private String fixEscapedNewlines(String str) {
        return str.replaceAll("\\\\n", "<br>");

    }



}
