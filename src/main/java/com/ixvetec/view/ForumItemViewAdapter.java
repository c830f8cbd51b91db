/*
 * Fills forum rows for ViewAdapter. buildViewHolder looks up the three text views once per
 * inflated row, and fillView writes the forum into them on each bind. onClick recovers the tapped
 * row's forum from the data tag that ViewAdapter.getView set, then opens that forum by its id.
 */
package com.ixvetec.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.ixvetec.build_5414.R;
import com.ixvetec.model.beans.Forum;
import com.ixvetec.util.NavigationActivityHelper;

/**
 * Draws one forum row (title, description, thread and reply counts); a tap opens that forum.
 */
public class ForumItemViewAdapter extends ViewAdapter<Forum> implements View.OnClickListener {

	public ForumItemViewAdapter(Context context) {
		super(R.layout.forum_item, context);
	}

	@Override
	protected BaseViewHolder<Forum> buildViewHolder(View convertView) {
		ViewHolder holder = new ViewHolder();
		holder.titleText = convertView.findViewById(R.id.forum_title_text);
		holder.descriptionText = convertView.findViewById(R.id.forum_description_text);
		holder.countsText = convertView.findViewById(R.id.forum_counts_text);
		return holder;
	}

	@Override
	protected View fillView(Forum forum, BaseViewHolder<Forum> viewHolder, View convertView) {
		ViewHolder holder = (ViewHolder) viewHolder;
		holder.titleText.setText(forum.getTitle());
		holder.descriptionText.setText(forum.getDescription());
		// TextUtils.isEmpty is true for null as well as "", so a forum without a description
		// collapses the line instead of leaving a blank gap.
		holder.descriptionText.setVisibility(TextUtils.isEmpty(forum.getDescription()) ? View.GONE : View.VISIBLE);
		holder.countsText.setText(getContext().getString(R.string.forum_item_counts,
				forum.getThreadcount(), forum.getReplycount()));
		// The listener is set on every fill; the same adapter handles every row and tells them
		// apart only by the data tag.
		convertView.setOnClickListener(this);
		return convertView;
	}

	@Override
	public void onClick(View view) {
		NavigationActivityHelper.startForum(getContext(), getData(view).getForumid());
	}

	protected class ViewHolder extends BaseViewHolder<Forum> {
		TextView titleText;
		TextView descriptionText;
		TextView countsText;
	}
}
