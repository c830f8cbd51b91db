/*
 * Draws one profile category row: buildViewHolder finds the title TextView in a new row, and
 * fillView writes the category's title into it and returns the same row.
 */
package com.ixvetec.view;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.ixvetec.build_5414.R;
import com.ixvetec.model.beans.ProfileCategory;

public class ProfileCategoryViewAdapter extends ViewAdapter<ProfileCategory> {

	public ProfileCategoryViewAdapter(Context context) {
		super(R.layout.profile_category_item, context);
	}

	@Override
	protected BaseViewHolder<ProfileCategory> buildViewHolder(View convertView) {
		ViewHolder viewHolder = new ViewHolder();
		viewHolder.titleText = convertView.findViewById(R.id.title_text);
		return viewHolder;
	}

	@Override
	protected View fillView(ProfileCategory category, BaseViewHolder<ProfileCategory> baseViewHolder, View view) {
		// The cast relies on the holder having been built by buildViewHolder.
		ViewHolder viewHolder = (ViewHolder) baseViewHolder;

		viewHolder.titleText.setText(category.getTitle());

		return view;
	}

	protected class ViewHolder extends BaseViewHolder<ProfileCategory> {
		TextView titleText;
	}

}
