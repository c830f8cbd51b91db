/*
 * Draws one private-message folder row: buildViewHolder finds the title TextView in a new row
 * once, and fillView writes the folder's name into it.
 */
package com.ixvetec.view;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.ixvetec.build_5414.R;
import com.ixvetec.model.beans.PrivateEditFoldersItem;

public class PrivateMessagesFoldersViewAdapter extends ViewAdapter<PrivateEditFoldersItem> {

	public PrivateMessagesFoldersViewAdapter(Context context) {
		super(R.layout.privatemessages_folders_item, context);
	}

	@Override
	protected BaseViewHolder<PrivateEditFoldersItem> buildViewHolder(View convertView) {
		ViewHolder viewHolder = new ViewHolder();
		viewHolder.titleText = convertView.findViewById(R.id.title_text);
		return viewHolder;
	}

	@Override
	protected View fillView(PrivateEditFoldersItem category, BaseViewHolder<PrivateEditFoldersItem> baseViewHolder, View view) {
		// The cast relies on the holder being the ViewHolder built by buildViewHolder.
		ViewHolder viewHolder = (ViewHolder) baseViewHolder;

		viewHolder.titleText.setText(category.getFoldername());

		// The same row view is returned, filled in place.
		return view;
	}

	protected class ViewHolder extends BaseViewHolder<PrivateEditFoldersItem> {
		TextView titleText;
	}

}
