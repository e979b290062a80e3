/*
 * Feeds a two-level list of highlights: group names come from a list, and each name keys a list of
 * Track entries in a map. Each child row shows the chapter name and the highlight's start and stop
 * points, and tags both the row and its delete button with the Track. Group headers show the name
 * and an arrow that reflects the expanded state. Each group name needs a map entry, or the child
 * lookups throw.
 */
package com.renmebex.sonic_classical.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.renmebex.sonic_classical.R;
import com.renmebex.sonic_classical.model.Track;

import java.util.HashMap;
import java.util.List;

public class HighlightExpandableAdapter extends BaseExpandableListAdapter {

	private Context context;
	private List<String> groups;
	private HashMap<String,List<Track>> children;
	
	public HighlightExpandableAdapter(Context context, List<String> groups,
			HashMap<String, List<Track>> children) {
		
		this.context = context;
		this.groups = groups;
		this.children = children;
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		// The child object is the highlight's chapter name, used as the row's title.
		return this.children.get(this.groups.get(groupPosition)).get(childPosition).getChapterName();
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Positions serve as ids, so ids change when entries move; hasStableIds returns false
		// accordingly.
		return childPosition;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		
		String chapterName = (String) getChild(groupPosition, childPosition);
		if(convertView == null) {
			LayoutInflater inflater = (LayoutInflater) context.
					getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// A reused row skips inflation, but the text and tags below are rewritten on each
			// bind, so no stale highlight shows.
			convertView = inflater.inflate(R.layout.highlight_expandablelist_row_layout, null);	
		}
		
		TextView textChapter = (TextView) convertView.findViewById(R.id.TextViewChapterName);
		TextView textStartPt = (TextView) convertView.findViewById(R.id.TextViewStartPt);
		ImageButton buttonDelete = (ImageButton) convertView.findViewById(R.id.ButtonDelete);
		TextView textStopPt = (TextView) convertView.findViewById(R.id.TextViewStopPt);
		
		Track track = this.children.get(this.groups.get(groupPosition)).get(childPosition);
		
		// The Track is stored on the delete button and on the row, so their click handlers can
		// read back which highlight was picked.
		buttonDelete.setTag(track);
    	textChapter.setText(chapterName);
    	// The start and stop points come from the same Track object that is used for the tags.
    	textStopPt.setText(track.getStopPoint());
    	textStartPt.setText(track.getStartPoint());
    	
    	convertView.setTag(track);
		
		return convertView;
	}

	

	@Override
	public int getChildrenCount(int groupPosition) {
		// A group name missing from the map makes get return null, and size() then throws
		// NullPointerException.
		return this.children.get(this.groups.get(groupPosition)).size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return this.groups.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return this.groups.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		String groupName = (String) getGroup(groupPosition);
		if(convertView == null) {
			LayoutInflater inflater = (LayoutInflater) context.
					getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.expandable_list_header_layout, null);
		}
		
		// Padding is set again on each bind: 10 px above and below.
		convertView.setPadding(0, 10, 0, 10);
		
		TextView textBookName = (TextView) convertView.findViewById(R.id.TextBookName);
		ImageView expansionIndicator = (ImageView) convertView.findViewById(R.id.ImageView_expansionHeader);
		
		// Arrow up when expanded, down when collapsed, written each time, since a reused header
		// may carry the other arrow.
		if(isExpanded) {
			expansionIndicator.setImageResource(R.drawable.arrow_up);
		} else {
			expansionIndicator.setImageResource(R.drawable.arrow_down);
		}
		
		textBookName.setText(groupName);
		
		return convertView;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

}
