/*
 * Fills a collapsible header that lists a forum's subforums, one row per Forum, rendered by a
 * ForumItemViewAdapter into subforums_layout. fillView reuses the rows already in that layout,
 * appends rows for extra forums and removes the surplus, so repeated fills keep the layout in step
 * with the list. The toggle button shows or hides the rows.
 */
package com.ixvetec.view;

import android.app.Activity;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.ixvetec.build_5414.R;
import com.ixvetec.model.beans.Forum;

import java.util.List;

public class SubforumsHeaderViewAdapter extends ViewAdapter<List<Forum>> {

	/**
	 * Single item adapter that renders each subforum row.
	 */
	private ForumItemViewAdapter forumItemViewAdapter;

	public SubforumsHeaderViewAdapter(Activity context) {
		super(R.layout.subforums_header, context);
		forumItemViewAdapter = new ForumItemViewAdapter(context);
	}

	@Override
	protected BaseViewHolder<List<Forum>> buildViewHolder(View convertView) {
		SubforumsHeaderViewAdapter.ViewHolder viewHolder = new ViewHolder();
		viewHolder.subforumsTitleText = convertView.findViewById(R.id.subforums_title_text);
		viewHolder.expandButton = convertView.findViewById(R.id.expand_button);
		// Checked means expanded. It is set before any listener is attached, so no visibility
		// change runs here.
		viewHolder.expandButton.setChecked(true);
		viewHolder.subforumsLayout = convertView.findViewById(R.id.subforums_layout);
		return viewHolder;
	}

	/**
	 * Fills the subforums list into the view
	 */
	@Override
	protected View fillView(List<Forum> data, BaseViewHolder<List<Forum>> baseViewHolder, View convertView) {
		final ViewHolder viewHolder = (ViewHolder) baseViewHolder;
		
		// Replaced on each fill: checked shows the rows, unchecked removes them from the layout.
		viewHolder.expandButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				viewHolder.subforumsLayout.setVisibility(isChecked ? View.VISIBLE : View.GONE);
			}
		});
		
		LinearLayout subforumsLayout = viewHolder.subforumsLayout;
		int initialChildsCount = subforumsLayout.getChildCount();
		int childIndex = 0;
		// With null or empty data nothing is bound and the title keeps its old text, so the
		// removal loop below clears every row.
		if (data != null && !data.isEmpty()) {
			int subforumsLength = data.size();
			viewHolder.subforumsTitleText.setText(getContext().getString(R.string.forum_thread_subforums_text, subforumsLength));
			for (Forum forum : data) {
				// Existing children are rebound in order, and only forums beyond them get new
				// views.
				if (childIndex < initialChildsCount) {
					forumItemViewAdapter.getView(forum, subforumsLayout.getChildAt(childIndex++), subforumsLayout);
				} else {
					subforumsLayout.addView(forumItemViewAdapter.getView(forum, null, subforumsLayout));
				}
			}
			subforumsLayout.forceLayout();
		}
		// Remove the leftover children from the end so indices stay valid
		for (;childIndex < initialChildsCount; ) {
			// Example: five old rows and three forums leave childIndex at 3, so the rows at index
			// 4 and then 3 are removed.
			subforumsLayout.removeViewAt(--initialChildsCount);
		}
		return convertView;
	}

	protected class ViewHolder extends BaseViewHolder<List<Forum>> {

		ToggleButton expandButton;
		LinearLayout subforumsLayout;
		TextView subforumsTitleText;
	}

}
