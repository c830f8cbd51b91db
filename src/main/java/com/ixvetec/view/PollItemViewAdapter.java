/*
 * Binds a Poll to a row whose inflated root is itself a PollView. The holder just keeps that view,
 * and each fill hands it this adapter's listener and the poll to show.
 */
package com.ixvetec.view;

import android.app.Activity;
import android.view.View;

import com.ixvetec.build_5414.R;
import com.ixvetec.model.beans.Poll;

/**
 * Draws a thread's poll as a list row; the row is a PollView.
 */
public class PollItemViewAdapter extends ViewAdapter<Poll> {

	private final PollView.PollViewListener pollViewListener;

	public PollItemViewAdapter(Activity context, PollView.PollViewListener pollViewListener) {
		super(R.layout.poll_item, context);
		this.pollViewListener = pollViewListener;
	}

	@Override
	protected BaseViewHolder<Poll> buildViewHolder(View convertView) {
		ViewHolder holder = new ViewHolder();
		// The poll_item layout's root must be a PollView, or this cast fails when the row is first
		// inflated.
		holder.pollView = (PollView) convertView;
		return holder;
	}

	@Override
	protected View fillView(Poll poll, BaseViewHolder<Poll> viewHolder, View convertView) {
		PollView pollView = ((ViewHolder) viewHolder).pollView;
		pollView.setPollViewListener(pollViewListener);
		pollView.setPoll(poll);
		return convertView;
	}

	protected class ViewHolder extends BaseViewHolder<Poll> {
		PollView pollView;
	}
}
