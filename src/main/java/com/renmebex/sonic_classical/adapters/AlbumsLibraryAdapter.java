package com.renmebex.sonic_classical.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.renmebex.sonic_classical.R;
import com.renmebex.sonic_classical.model.Album;

import java.util.ArrayList;

/**
 * Album rows showing the title, an "Artist: author" line built from HTML, and a cover decoded
 * from bytes held by the Album.
 */
public class AlbumsLibraryAdapter extends ArrayAdapter<Album> {

    Context context;
    int layoutResId;
    ArrayList<Album> albums;

    public AlbumsLibraryAdapter(Context context, int layoutResourceId, ArrayList<Album> data) {
        super(context, layoutResourceId, data);
        this.context = context;
        this.albums = data;
        this.layoutResId = layoutResourceId;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View view = convertView;
        AlbumViewHolder holder;
        if (view == null) {

            // The context must be an Activity, or this cast throws.
            LayoutInflater vi = ((Activity) context).getLayoutInflater();
            view = vi.inflate(layoutResId, parent, false);

            holder = new AlbumViewHolder();
            holder.albumName = (TextView) view.findViewById(R.id.TextViewAlbumName);
            holder.authorName = (TextView) view.findViewById(R.id.TextViewAuthor);
            holder.albumImage = (ImageView) view.findViewById(R.id.imageViewAlbum);
            holder.paidButton = (TextView) view.findViewById(R.id.button_paid);
            holder.demoButton = (TextView) view.findViewById(R.id.button_demo);

            view.setTag(holder);

        } else {
            holder = (AlbumViewHolder) view.getTag();
        }

        // getType() must not be null. "Paid" rows show both buttons, each tagged with its
        // album. Set on every bind, as a recycled row may have been built for another album.
        if (albums.get(position).getType().equals("Paid")) {
            holder.paidButton.setVisibility(View.VISIBLE);
            holder.demoButton.setVisibility(View.VISIBLE);
            holder.demoButton.setTag(albums.get(position));
            holder.paidButton.setTag(albums.get(position));
        } else {
            holder.paidButton.setVisibility(View.GONE);
            holder.demoButton.setVisibility(View.GONE);
        }


        holder.albumName.setText(albums.get(position).getTitle());

        String artist_Name="Artist";

        // Example: author "Op. 27" renders as a bold blue "Artist", then ": Op. 27." in grey.
        String track_info = "<b><font color='#02a3ff' weight='bold'>" + artist_Name + "</font></b>"
                + ": <font color='#4a5a6d'>"
                + fixEscapedNewlines(albums.get(position).getAuthorName())
                + "</font>" + ".";
        holder.authorName.setText(Html.fromHtml(track_info),
                TextView.BufferType.SPANNABLE);

        // Bytes that fail to decode, or no bytes at all, fall back to headsound.
        byte[] image = albums.get(position).getCoverImage();


        if (image != null) {
            Bitmap bitmapImage = BitmapFactory.decodeByteArray(image, 0, image.length);

            if(bitmapImage != null) {
                holder.albumImage.setImageBitmap(bitmapImage);
                Log.d("AlbumsLibraryAdapter", "Success : Thumb image is set");
            } else {
                holder.albumImage.setImageResource(R.drawable.headsound);
                Log.d("AlbumsLibraryAdapter", "Error : Setting Thumb image to default");
            }
        } else {
            holder.albumImage.setImageResource(R.drawable.headsound);
        }

        return view;
    }


    static class AlbumViewHolder {

        TextView albumName;
        TextView authorName;
        ImageView albumImage;
        TextView paidButton;
        TextView demoButton;

    }

    /**
     * Turns each literal backslash-n pair into an HTML line break, as the text goes through
     * Html.fromHtml; "a\nb" written as five characters becomes "a<br>b". A null input throws.
     */
    private String fixEscapedNewlines(String str) {
        return str.replaceAll("\\\\n", "<br>");

    }
}
