/*
 * Draws one profile field row as a title and value pair: buildViewHolder finds both TextViews in a
 * new row, and fillView writes the field's title and value into them.
 */
package com.ixvetec.view;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.ixvetec.build_5414.R;
import com.ixvetec.model.beans.ProfileField;

public class ProfileFieldViewAdapter extends ViewAdapter<ProfileField> {

	public ProfileFieldViewAdapter(Context context) {
		super(R.layout.profile_field_item, context);
	}

	@Override
	protected BaseViewHolder<ProfileField> buildViewHolder(View convertView) {
		ViewHolder viewHolder = new ViewHolder();
		viewHolder.titleText = convertView.findViewById(R.id.title_text);
		viewHolder.valueText = convertView.findViewById(R.id.value_text);
		return viewHolder;
	}

	@Override
	protected View fillView(ProfileField field, BaseViewHolder<ProfileField> baseViewHolder, View view) {
		// The cast relies on the holder being the ViewHolder built by buildViewHolder.
		ViewHolder viewHolder = (ViewHolder) baseViewHolder;

		viewHolder.titleText.setText(field.getTitle());
		// The value is shown as the field supplies it, with no formatting here.
		viewHolder.valueText.setText(field.getValue());

		return view;
	}

	protected class ViewHolder extends BaseViewHolder<ProfileField> {
		TextView titleText;
		TextView valueText;
	}

}
