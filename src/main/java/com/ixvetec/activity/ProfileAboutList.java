/*
 * Shows a member profile in one ListView: a header panel built by ProfileUserViewAdapter and rows
 * from ProfileRowsAdapter, a flat list of categories each followed by its fields. loadMember
 * requests the member and showMember fills both parts; the header is added only on the first
 * result. Changing the avatar goes from the choice dialog built in onCreateDialog to the camera or
 * the library picker, then through onActivityResult, which writes the picture to a cache file.
 * uploadAvatar then sends it, and its success calls loadMember again to refill the same header.
 */
package com.ixvetec.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.ixvetec.build_5414.R;
import com.ixvetec.model.beans.MemberInfo;
import com.ixvetec.model.beans.ProfileCategory;
import com.ixvetec.model.beans.ProfileField;
import com.ixvetec.server.requests.apimethods.MemberServerRequest;
import com.ixvetec.server.requests.apimethods.UpdateAvatarServerRequest;
import com.ixvetec.util.FileUtils;
import com.ixvetec.util.ServicesManager;
import com.ixvetec.util.StringUtils;
import com.ixvetec.view.ProfileCategoryViewAdapter;
import com.ixvetec.view.ProfileFieldViewAdapter;
import com.ixvetec.view.ProfileUserViewAdapter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * A member's profile (extra "userid", the logged-in user when missing): the user panel as the
 * list header and the profile categories with their fields as rows. On the user's own profile a
 * tap on the avatar picks a new picture (camera or library) and uploads it.
 */
public class ProfileAboutList extends BaseActivity {

	public static final String EXTRA_USERID = "userid";

	/**
	 * Request codes that let onActivityResult tell its two picture sources apart and ignore any
	 * other result.
	 */
	private static final int REQUEST_PHOTO_LIBRARY = 1001;
	private static final int REQUEST_PHOTO_CAMERA = 1002;

	/**
	 * Used by every loadMember call, including the reload after an avatar upload.
	 */
	private String userId;
	private ListView list;
	/**
	 * Null until the first member arrives; showMember uses it to tell the first fill from a
	 * reload.
	 */
	private View headerView;
	private ProfileUserViewAdapter userAdapter;
	private ProfileRowsAdapter rowsAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_profile_about);
		setTitle(R.string.profilescreen_title);

		userId = getIntent().getStringExtra(EXTRA_USERID);
		if (StringUtils.isEmpty(userId)) {
			userId = ServicesManager.getAuthenticator().getUserId();
		}

		list = findViewById(R.id.profile_list);
		// The image cache puts the avatar into the panel itself; no extra listener is needed.
		userAdapter = new ProfileUserViewAdapter(this, null);
		rowsAdapter = new ProfileRowsAdapter();

		loadMember();
	}

	/** Requests the member and shows it. */
	private void loadMember() {
		runRequest(new MemberServerRequest(), MemberServerRequest.createServerRequestParams(userId),
				new ScreenListener<MemberInfo>() {
					@Override
					public void onServerRequestSuccess(MemberInfo member) {
						showMember(member);
					}
				}, true);
	}

	private void showMember(MemberInfo member) {
		if (member == null) {
			return;
		}
		// The header is added before setAdapter, since ListView on older Android releases refuses
		// headers added afterwards; passing false keeps the header from being selectable.
		if (headerView == null) {
			headerView = userAdapter.getView(member, null, list);
			list.addHeaderView(headerView, null, false);
			list.setAdapter(rowsAdapter);
		} else {
			// Refills the same panel (a reload after an avatar change).
			userAdapter.getView(member, headerView, list);
		}

		// Flattens the categories: for category A with fields a1 and a2, and category B with none,
		// the rows are A, a1, a2, B. A null field list adds only its category.
		List<Object> rows = new ArrayList<Object>();
		if (member.getCategories() != null) {
			for (ProfileCategory category : member.getCategories()) {
				rows.add(category);
				if (category.getFields() != null) {
					rows.addAll(category.getFields());
				}
			}
		}
		rowsAdapter.setRows(rows);
	}

	/**
	 * Lets the user pick a picture from the image library for the new avatar.
	 */
	public void doPhotoFromLibrary() {
		// ACTION_GET_CONTENT is tried first; when no app handles it, the ACTION_PICK intent on the
		// external image store is used instead.
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.setType("image/*");
		try {
			startActivityForResult(intent, REQUEST_PHOTO_LIBRARY);
		} catch (ActivityNotFoundException e) {
			Intent pick = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			pick.setType("image/*");
			startActivityForResult(pick, REQUEST_PHOTO_LIBRARY);
		}
	}

	private void doTakePhoto() {
		try {
			startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), REQUEST_PHOTO_CAMERA);
		} catch (ActivityNotFoundException e) {
			// Without a camera app, the library picker is offered instead.
			doPhotoFromLibrary();
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		if (id == R.string.album_dialog_new_photo) {
			CharSequence[] choices = new CharSequence[] {
					getString(R.string.profilescreen_photo_camera),
					getString(R.string.profilescreen_photo_library) };
			return new AlertDialog.Builder(this)
					.setTitle(R.string.album_dialog_new_photo)
					.setItems(choices, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Index 0 is the camera entry and any other index the library,
							// matching the order of choices above.
							if (which == 0) {
								doTakePhoto();
							} else {
								doPhotoFromLibrary();
							}
						}
					}).create();
		}
		return super.onCreateDialog(id);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results of other requests are handled only by the superclass call above.
		if (requestCode != REQUEST_PHOTO_LIBRARY && requestCode != REQUEST_PHOTO_CAMERA) {
			return;
		}
		// A cancelled pick, or a result without an Intent, ends here without any message.
		if (resultCode != RESULT_OK || data == null) {
			return;
		}
		File file;
		try {
			// The library result is a content Uri in getData; the camera result is the bitmap
			// under the "data" extra.
			file = requestCode == REQUEST_PHOTO_LIBRARY ? copyPickedImage(data.getData()) : saveCameraImage(data);
		} catch (IOException e) {
			file = null;
		}
		// Null covers a missing Uri or stream, a camera extra that is not a Bitmap, and any
		// IOException, all reported with the same toast.
		if (file == null) {
			Toast.makeText(this, R.string.profilescreen_photo_read_error, Toast.LENGTH_LONG).show();
			return;
		}
		uploadAvatar(file.getAbsolutePath());
	}

	/** Copies the picked image into the cache folder. */
	private File copyPickedImage(Uri uri) throws IOException {
		if (uri == null) {
			return null;
		}
		InputStream in = getContentResolver().openInputStream(uri);
		if (in == null) {
			return null;
		}
		String type = getContentResolver().getType(uri);
		// The extension comes from the MIME type: "image/png" gives .png, "image/gif" gives .gif,
		// and anything else or an unknown type gives .jpg.
		String extension = ".jpg";
		if (type != null && type.contains("png")) {
			extension = ".png";
		} else if (type != null && type.contains("gif")) {
			extension = ".gif";
		}
		// One fixed name per extension, so each pick overwrites the previous copy of that type.
		File file = new File(getCacheDir(), "avatar_upload" + extension);
		FileUtils.copyStream(in, new FileOutputStream(file));
		return file;
	}

	/** Writes the camera's returned picture into the cache folder as a PNG. */
	private File saveCameraImage(Intent data) throws IOException {
		Object picture = data.getExtras() == null ? null : data.getExtras().get("data");
		if (!(picture instanceof Bitmap)) {
			return null;
		}
		// Saved as PNG at quality 100; PNG is lossless, so the quality value has no effect.
		File file = new File(getCacheDir(), "avatar_upload.png");
		FileOutputStream out = new FileOutputStream(file);
		try {
			((Bitmap) picture).compress(Bitmap.CompressFormat.PNG, 100, out);
		} finally {
			out.close();
		}
		return file;
	}

	/** Uploads the file as the new avatar, then reloads the member to show it. */
	private void uploadAvatar(String path) {
		runRequest(new UpdateAvatarServerRequest(), UpdateAvatarServerRequest.createServerRequestParams(path),
				new ScreenListener<Boolean>() {
					@Override
					public void onServerRequestSuccess(Boolean result) {
						Toast.makeText(ProfileAboutList.this, R.string.profilescreen_avatar_updated,
								Toast.LENGTH_SHORT).show();
						// The reload refills the existing header instead of adding a second one,
						// because headerView is already set.
						loadMember();
					}
				}, true);
	}

	/**
	 * Rows of the profile: categories and their fields, each drawn by its own view adapter.
	 */
	private class ProfileRowsAdapter extends BaseAdapter {

		/**
		 * Type values must stay within 0 to getViewTypeCount() - 1, so ListView recycles category
		 * views only for categories and field views only for fields.
		 */
		private static final int TYPE_CATEGORY = 0;
		private static final int TYPE_FIELD = 1;

		private final ProfileCategoryViewAdapter categoryAdapter = new ProfileCategoryViewAdapter(ProfileAboutList.this);
		private final ProfileFieldViewAdapter fieldAdapter = new ProfileFieldViewAdapter(ProfileAboutList.this);
		/**
		 * Starts empty so getCount is 0 until the first setRows call.
		 */
		private List<Object> rows = new ArrayList<Object>();

		void setRows(List<Object> rows) {
			this.rows = rows;
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return rows.size();
		}

		@Override
		public Object getItem(int position) {
			return rows.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public int getViewTypeCount() {
			return 2;
		}

		@Override
		public int getItemViewType(int position) {
			return rows.get(position) instanceof ProfileCategory ? TYPE_CATEGORY : TYPE_FIELD;
		}

		@Override
		public boolean areAllItemsEnabled() {
			return false;
		}

		@Override
		public boolean isEnabled(int position) {
			// No row can be tapped or selected; the list is for display only.
			return false;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Object row = rows.get(position);
			if (row instanceof ProfileCategory) {
				return categoryAdapter.getView((ProfileCategory) row, convertView, parent);
			}
			// Any row that is not a category is cast to ProfileField, so setRows must hold only
			// these two types.
			return fieldAdapter.getView((ProfileField) row, convertView, parent);
		}
	}
}
