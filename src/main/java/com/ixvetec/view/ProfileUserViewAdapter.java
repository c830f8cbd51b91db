/*
 * Binds a member's profile header (name, title, avatar, private-message button and Facebook
 * connect button) to the user_panel layout. buildViewHolder looks up the views once, wires the
 * click handlers, and restores the saved Facebook session into the shared Facebook instance before
 * initialising the connect button. fillView then sets the texts for each member and starts the
 * asynchronous avatar download. The click handlers read the userId field when clicked, so they act
 * on whichever member fillView bound last.
 */
package com.ixvetec.view;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.android.Facebook;
import com.ixvetec.BrandConstants;
import com.ixvetec.activity.ProfileAboutList;
import com.ixvetec.build_5414.R;
import com.ixvetec.cache.DownloadImageListener;
import com.ixvetec.facebook.FbLoginButton;
import com.ixvetec.facebook.SessionStore;
import com.ixvetec.model.beans.MemberInfo;
import com.ixvetec.util.FacebookUtils;
import com.ixvetec.util.NavigationActivityHelper;
import com.ixvetec.util.ServicesManager;

public class ProfileUserViewAdapter extends ViewAdapter<MemberInfo> {

	/**
	 * Handed to the image cache with each avatar download request.
	 */
	private DownloadImageListener downloadImageListener;
	private ViewHolder viewHolder;
	/**
	 * Id of the member last bound by fillView, read by both click handlers; null until the first
	 * fill.
	 */
	private String userId;

	public ProfileUserViewAdapter(Activity context, DownloadImageListener downloadImageListener) {
		super(R.layout.user_panel, context);
		this.downloadImageListener = downloadImageListener;
	}

	@Override
	protected BaseViewHolder<MemberInfo> buildViewHolder(View convertView) {
		ViewHolder viewHolder = new ViewHolder();
		viewHolder.userNameText = convertView.findViewById(R.id.username_text);
		viewHolder.userTitleText = convertView.findViewById(R.id.user_title);
		viewHolder.avatarImage = convertView.findViewById(R.id.avatar);
		viewHolder.sendPMEditProfileButton = convertView.findViewById(R.id.sendpm_button);
		viewHolder.avatarImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only the signed-in member may change their own avatar. With a camera a dialog
				// offers the choice; without one, the host activity, which must be a
				// ProfileAboutList, picks from the library.
				if((userId != null) && userId.equals(ServicesManager.getAuthenticator().getUserId())){
					if (getContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
						((Activity) getContext()).showDialog(R.string.album_dialog_new_photo);
					} else {
						((ProfileAboutList) getContext()).doPhotoFromLibrary();
					}
				}
			}
		});
		viewHolder.sendPMEditProfileButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens the new-message form only when the bound member is not the signed-in
				// member.
				if (!ServicesManager.getAuthenticator().getUserId().equals(userId)) {
					NavigationActivityHelper.startPMNewMessageForm(getContext(), userId);
				}
			}
		});
		
		
		final FbLoginButton button = convertView.findViewById(R.id.connect_facebook_button);
		FacebookUtils facebookUtils = FacebookUtils.getInstance();
		Facebook facebook = facebookUtils.get();
		// The saved session is restored into the shared Facebook instance before init, so the
		// button is initialised with any stored login.
		SessionStore.restore(facebook, getContext());
		button.init((Activity)getContext(), 0, facebook, FacebookUtils.PERMISSIONS);
		
		viewHolder.facebookButton = button;
		
		
		this.viewHolder = viewHolder;
		return viewHolder;
	}

	@Override
	protected View fillView(MemberInfo data, BaseViewHolder<MemberInfo> viewHolder, View convertView) {
		userId = data.getUserid();
		ViewHolder holder = (ViewHolder) viewHolder;
		holder.userNameText.setText(data.getUsername());
		holder.userTitleText.setText(data.getUsertitle());
		// On one's own profile the PM button is hidden; for other members it is labelled for
		// sending a PM.
		if (ServicesManager.getAuthenticator().getUserId().equals(userId)) {
			holder.sendPMEditProfileButton.setVisibility(View.GONE);
		} else {
			holder.sendPMEditProfileButton.setText(R.string.profile_sendpm_button);
		}
		// The connect button appears only on one's own profile, when Facebook login is enabled and
		// the brand URL is HTTPS; refresh hands it the current Facebook instance.
		if(ServicesManager.isFacebookLoginEnabled() 
				&& BrandConstants.BRAND_URL.startsWith("https") 
				&& ServicesManager.getAuthenticator().getUserId().equals(userId)){
			holder.facebookButton.setVisibility(View.VISIBLE);
			holder.facebookButton.refresh(FacebookUtils.getInstance().get());
		} else {
			holder.facebookButton.setVisibility(View.GONE);
		}
		
		
		
		ServicesManager.getImageCache().asyncDownloadImage(data.getAvatarurl(), downloadImageListener,
				holder.avatarImage);
		return convertView;
	}


	protected class ViewHolder extends BaseViewHolder<MemberInfo> {
		TextView userNameText;
		TextView userTitleText;
		ImageView avatarImage;
		Button sendPMEditProfileButton;
		public FbLoginButton facebookButton;
	}
}
