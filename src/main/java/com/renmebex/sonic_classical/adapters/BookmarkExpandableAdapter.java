/*
 * Feeds a two-level list: group names come from a list, and each name keys a list of Chapter
 * bookmarks in a map. Group rows show the name with an up or down arrow for the expanded state.
 * Child rows show the chapter name and the bookmark point. The row and its delete button both
 * carry the Chapter as their tag, so click handlers can recover it. Every group name must have a
 * map entry.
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
import com.renmebex.sonic_classical.model.Chapter;

import java.util.HashMap;
import java.util.List;

public class BookmarkExpandableAdapter extends BaseExpandableListAdapter {
	
	private Context context;
	private List<String> groups;
	private HashMap<String,List<Chapter>> children;
	
	public BookmarkExpandableAdapter(Context context, List<String> groups,
			HashMap<String, List<Chapter>> children) {
		
		this.context = context;
		this.groups = groups;
		this.children = children;
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		// The child object is the bookmark's chapter name, which is also the text shown for the row.
		return children.get(groups.get(groupPosition)).get(childPosition).getChapterName();
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Ids are plain positions, consistent with hasStableIds returning false.
		return childPosition;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		String chapterName = (String) getChild(groupPosition, childPosition);
		if(convertView == null) {
			LayoutInflater inflater = (LayoutInflater) context.
					getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Only new rows are inflated. Every field below is set on each bind, so a reused row
			// shows the current bookmark.
			convertView = inflater.inflate(R.layout.
					bookmark_expanded_list_row_layout, null);	
		}
		
		TextView textChapter = (TextView) convertView.findViewById(R.id.TextViewChapterName);		
		ImageButton buttonDelete = (ImageButton) convertView.findViewById(R.id.ButtonDelete);
		TextView textBookmarkPt = (TextView) convertView.findViewById(R.id.TextViewBookmarkPt);
		
		Chapter chapter = children.get(groups.get(groupPosition)).get(childPosition);
		
		// Click handlers read the Chapter back with getTag, from the button or from the whole row.
		buttonDelete.setTag(chapter);
		textChapter.setText(chapterName);
		textBookmarkPt.setText(children.get(groups.get(groupPosition)).get(childPosition).getPoint());
		
		convertView.setTag(chapter);
		
		return convertView;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// Throws NullPointerException if a group name has no entry in the map.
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
		
		// Reapplied on each bind: 10 px of padding top and bottom, none at the sides.
		convertView.setPadding(0, 10, 0, 10);
		
		TextView textBookName = (TextView) convertView.findViewById(R.id.TextBookName);
		ImageView expansionIndicator = (ImageView) convertView.findViewById(R.id.ImageView_expansionHeader);
		
		// Reset on each bind, because header views are reused between expanded and collapsed
		// groups.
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
