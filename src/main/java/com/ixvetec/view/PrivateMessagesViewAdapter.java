/*
 * Draws one private-message row and opens the message when it is tapped. fillView writes the
 * title, the recipients with the date, and the unread mark into the holder from buildViewHolder,
 * then registers this adapter as the row's click listener. onClick finds the row's item through
 * getData, flags the message lists for reload when the message was unread, and starts the message
 * screen.
 */
package com.ixvetec.view;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvetec.build_5414.R;
import com.ixvetec.model.beans.PrivateMessageListItem;
import com.ixvetec.util.NavigationActivityHelper;
import com.ixvetec.util.SharedPreferencesHelper;

public class PrivateMessagesViewAdapter extends ViewAdapter<PrivateMessageListItem> implements View.OnClickListener {

	public PrivateMessagesViewAdapter(Activity context) {
		super(R.layout.privatemessages_list_item, context);
	}

	@Override
	protected BaseViewHolder<PrivateMessageListItem> buildViewHolder(View convertView) {
		ViewHolder viewHolder = new ViewHolder();
		viewHolder.titleText = convertView.findViewById(R.id.title_text);
		viewHolder.usernameAndDateText = convertView.findViewById(R.id.username_and_date_text);
		viewHolder.contentText = convertView.findViewById(R.id.content_text);
		viewHolder.unreadIcon = convertView.findViewById(R.id.unread_icon);
		return viewHolder;
	}

	@Override
	protected View fillView(PrivateMessageListItem item, BaseViewHolder<PrivateMessageListItem> baseViewHolder, View view) {
		ViewHolder viewHolder = (ViewHolder) baseViewHolder;

		viewHolder.titleText.setText(item.getTitle());

		// Recipients are joined with ", " and the trailing separator is cut: ["u1", "u2"] gives
		// "u1, u2, " then "u1, u2", and an empty list leaves "".
		String recipients = "";
		if (item.getRecipientinfos().size() > 0) {
			for (PrivateMessageListItem.RecipientInfo recipientInfo : item.getRecipientinfos()) {
				recipients += recipientInfo.getUsername() + ", ";
			}
			recipients = recipients.substring(0, recipients.length() - 2);
		}

		// Folder id -1 picks the "to" wording and any other folder the "from" wording; both are
		// filled with the recipient string and the formatted date.
		if (item.getFolderid() == -1) {
			viewHolder.usernameAndDateText.setText(getContext().getString(R.string.pm_to_username_sent_on_tag, recipients, item.getFormattedDate()));
		} else {
			viewHolder.usernameAndDateText.setText(getContext().getString(R.string.pm_from_username_sent_on_tag, recipients, item.getFormattedDate()));
		}

		if (item.isUnread()) {
			viewHolder.unreadIcon.setVisibility(View.VISIBLE);
		} else {
			// INVISIBLE keeps the icon's space, so read and unread rows stay aligned.
			viewHolder.unreadIcon.setVisibility(View.INVISIBLE);
		}

		view.setOnClickListener(this);

		return view;
	}

	@Override
	public void onClick(View view) {
		// One listener serves every row, so the tapped item is looked up from the row view.
		PrivateMessageListItem item = getData(view);

		if (item.isUnread()) {
			// mark the PM lists as stale so they get reloaded
			SharedPreferencesHelper.setPreference(getContext(), "pmListInboxDirty", true);
			SharedPreferencesHelper.setPreference(getContext(), "pmListSentDirty", true);
			SharedPreferencesHelper.setPreference(getContext(), "pmFolderListDirty", true);
		}

		// Navigation happens whether or not the message was unread.
		NavigationActivityHelper.startPMActivity(getContext(), item.getPmid(), item.getFolderid());
	}

	protected class ViewHolder extends BaseViewHolder<PrivateMessageListItem> {
		TextView titleText;
		TextView usernameAndDateText;
		TextView contentText;
		ImageView unreadIcon;
	}

}
