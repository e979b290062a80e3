/*
 * Lists a book's tracks: each row shows the name and "Total Duration : " plus the length, with the
 * length colour set by the download state. When the music player service was available at
 * construction, the row of the track whose id matches the service's current chapter id gets a play
 * or pause background. Every other row has its background cleared, so a reused row drops a stale
 * marker. A holder kept in the view's tag avoids repeated findViewById calls on reused rows.
 */
package com.renmebex.sonic_classical.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.RemoteException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.renmebex.sonic_classical.MainActivity;
import com.renmebex.sonic_classical.R;
import com.renmebex.sonic_classical.model.Book;
import com.renmebex.sonic_classical.musicplayer.MusicPlayerServiceInterface;

import java.util.ArrayList;

public class TrackListAdapter extends ArrayAdapter<Book> {
	
	Context context;
	int layoutResId;
	ArrayList<Book> tracks;
	/**
	 * Read once at construction. If MainActivity.musicPlayerService is null then, no marker is ever drawn
	 * by this adapter.
	 */
	private MusicPlayerServiceInterface player = MainActivity.musicPlayerService;

	public TrackListAdapter(Context context, int resource,
			ArrayList<Book> data) {
		super(context, resource, data);
		this.context = context;
		this.layoutResId = resource;
		this.tracks = data;
	}
	
	/**
	 * Reuses convertView through its holder. Text, colours and the marker are set on every bind,
	 * so nothing from a previous track remains.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		
		View view = convertView;
		TrackViewHolder holder;
		if(view == null) {
			
			LayoutInflater vi = ((Activity) context).getLayoutInflater();
			view = vi.inflate(layoutResId, parent, false);
			
			holder = new TrackViewHolder();
			holder.playButton = (ImageButton) view.findViewById(R.id.PlayIcon);
			holder.playButton.setTag(holder.track);
			holder.chapterName = (TextView) view.findViewById(R.id.TextViewChapterName);
			holder.lengthText = (TextView) view.findViewById(R.id.TextViewLength);
			view.setTag(holder);
		} else {
			holder = (TrackViewHolder) view.getTag();
		}
		
		Book track = tracks.get(position);
		holder.chapterName.setText(track.getName());
		// The duration is appended as given; for example, "12:30" shows as "Total Duration :
		// 12:30".
		holder.lengthText.setText("Total Duration : " +track.getDuration());
		
		// The name is always grey. The length is grey for download state 0 and blue for any other
		// state.
		if(tracks.get(position).getDownloadState() == 0){
			holder.chapterName.setTextColor(Color.parseColor("#4a5a6d"));
			holder.lengthText.setTextColor(Color.parseColor("#4a5a6d"));
		} else {
			holder.chapterName.setTextColor(Color.parseColor("#4a5a6d"));
			holder.lengthText.setTextColor(Color.parseColor("#02a3ff"));
		}
		
		
		try {

            // Without a player, no background is set here, so a reused row keeps whatever marker
            // it already had.
            if(player != null) {

                Integer val = player.getChapterId();
                // A chapter id of -1, or an id that differs from this track's id, clears the
                // button background; setting resource 0 removes it.
                if (val == -1 || !val.equals(tracks.get(position).getId())) {
                    holder.playButton.setBackgroundResource(0);
                } else if (val.equals(tracks.get(position).getId())) {
                    // Only the matching track reaches here, and the service's isPlaying() picks
                    // between the two drawables.
                    if (player.isPlaying()) {
                        holder.playButton.setBackgroundResource(R.drawable.btn_play_blue);
                    }
                    else {
                        holder.playButton.setBackgroundResource(R.drawable.btn_pause_blue);
                    }
                }

            }

		} catch (RemoteException e) {
			// If the service call fails, the marker is cleared, so a failed query shows no play
			// state.
			holder.playButton.setBackgroundResource(0);
			e.printStackTrace();
		}
		
		return view;
	}

	
	static class TrackViewHolder {

        ImageButton playButton;
		Book track;
		TextView chapterName;
		TextView lengthText;
		
	}
}
