/*
 * Shows each Event in a list row, copying its name, date and time, description and venue into the
 * row's text views. The venue label and venue views are made visible only when the event has a
 * venue, and the date view only when it has a date. Each row's tag is replaced by its Event, which
 * EventListActivity reads back when a row is tapped or long-pressed.
 */
package com.renmebex.sonic_classical.event;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.renmebex.sonic_classical.R;

import java.util.ArrayList;

public class EventAdapter extends ArrayAdapter<Event>{
	Context context;
	int layoutResId;
	ArrayList<Event> items;
	
	public EventAdapter(Context context, int layoutResId,
			ArrayList<Event> items) {
		super(context, layoutResId, items);
		this.context = context;
		this.layoutResId=layoutResId;
		this.items=items;
		
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The stored context is cast to Activity to reach its layout inflater, so the adapter must
		// be built with an Activity; EventListActivity passes itself. A new row is inflated on
		// every call and convertView is not used.
		View itemView=((Activity)context).getLayoutInflater().inflate(layoutResId, parent, false);
		EventAdapter.ViewHolder holder=(EventAdapter.ViewHolder)itemView.getTag();
		 
		if(holder==null){
			holder=new ViewHolder();
			
			holder.nameView=(TextView) itemView.findViewById(R.id.textView_event_name);
			holder.dateView=(TextView) itemView.findViewById(R.id.textView_event_date);
			holder.descriptionView=(TextView) itemView.findViewById(R.id.textView_event_discription);
			holder.venueView=(TextView) itemView.findViewById(R.id.textView_event_venue);
			holder.venueLabel=(TextView)itemView.findViewById(R.id.textView_venue);

		}
		
		// The tag ends up holding the Event rather than the holder, so click and context-menu
		// handlers can read the row's event from the view.
		itemView.setTag(items.get(position));
		holder.nameView.setText(items.get(position).name);
		// These views are only ever switched to visible here, and only for a non-empty value;
		// their starting visibility comes from the row layout.
		if(!items.get(position).date.equals("")) holder.dateView.setVisibility(View.VISIBLE);
		holder.dateView.setText(items.get(position).date + " " + items.get(position).time);
		holder.descriptionView.setText(items.get(position).description);
		if(!items.get(position).venue.equals("")){
			holder.venueLabel.setVisibility(View.VISIBLE);
			holder.venueView.setVisibility(View.VISIBLE);
		}
		holder.venueView.setText(items.get(position).venue);
		return itemView;
	}
	
	static class ViewHolder{
		TextView nameView;
		TextView dateView;
		TextView descriptionView;
		TextView venueLabel;
		TextView venueView;
	}

}
