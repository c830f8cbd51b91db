package com.ixvetec.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixvetec.build_5414.R;

/**
 * Draws one kind of row from a layout: inflates the layout when no row of this adapter can be
 * reused, keeps the view holder and the bound data on the row as view tags, then lets the subclass
 * fill the row.
 */
public abstract class ViewAdapter<T> {

	private final int layoutId;
	private final Context context;

	public ViewAdapter(int layoutId, Context context) {
		this.layoutId = layoutId;
		this.context = context;
	}

	public Context getContext() {
		return context;
	}

	/**
	 * Reuses convertView only when this adapter made it (a list may hand over a row of another
	 * adapter), else inflates a new row.
	 */
	@SuppressWarnings("unchecked")
	public View getView(T data, View convertView, ViewGroup parent) {
		BaseViewHolder<T> holder = null;
		// The owner is compared by identity, so two instances of the same adapter class never
		// share rows.
		if (convertView != null && convertView.getTag(R.id.view_adapter_owner) == this) {
			holder = (BaseViewHolder<T>) convertView.getTag(R.id.view_adapter_holder);
		}
		if (holder == null) {
			convertView = LayoutInflater.from(context).inflate(layoutId, parent, false);
			holder = buildViewHolder(convertView);
			convertView.setTag(R.id.view_adapter_owner, this);
			// Tags keyed by id leave the plain view tag free for subclasses.
			convertView.setTag(R.id.view_adapter_holder, holder);
		}
		// Set on every call, reused row or not, so getData returns the item last bound to the row.
		convertView.setTag(R.id.view_adapter_data, data);
		return fillView(data, holder, convertView);
	}

	/**
	 * The data bound to row, a row that this adapter's getView returned.
	 */
	@SuppressWarnings("unchecked")
	public T getData(View row) {
		// A row that never went through getView gives null.
		return (T) row.getTag(R.id.view_adapter_data);
	}

	protected abstract BaseViewHolder<T> buildViewHolder(View convertView);

	protected abstract View fillView(T data, BaseViewHolder<T> viewHolder, View convertView);
}
