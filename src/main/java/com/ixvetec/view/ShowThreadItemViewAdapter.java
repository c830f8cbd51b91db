/*
 * Renders each post of a thread into a thread_post_list_item row and handles taps on it. fillView
 * shows a deleted or ignored-user notice or the message converted from BBCode, sizes a grid of
 * attachment thumbnails, and loads the avatar. In moderate mode each row gets a checkbox bound to
 * the post's moderation flag, plus text lists of pending, image and other attachments with links.
 * Otherwise, tapping a row records the post as last read and opens it in ForumPostActivity.
 * setThread, setForumPass and setModerateMode supply the state these paths read when rows are
 * filled or tapped.
 */
package com.ixvetec.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.method.MovementMethod;
import android.text.util.Linkify;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixvetec.activity.ForumPostActivity;
import com.ixvetec.activity.ForumPostsList;
import com.ixvetec.build_5414.R;
import com.ixvetec.cache.DownloadImageListener;
import com.ixvetec.model.beans.Attachment;
import com.ixvetec.model.beans.Post;
import com.ixvetec.model.beans.Thread;
import com.ixvetec.util.LastReadPostHelper;
import com.ixvetec.util.NavigationActivityHelper;
import com.ixvetec.util.ServicesManager;
import com.ixvetec.util.StringUtils;
import com.ixvetec.util.bbcode.HtmlHelper;

import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ShowThreadItemViewAdapter extends ViewAdapter<Post> implements View.OnClickListener{

	private DownloadImageListener _downloadListener;
	private Thread _parentThread;
	/**
	 * Page of the thread being shown, stored with the last read post on tap; set only through
	 * setThread.
	 */
	private int _page;
	/**
	 * Forum password passed on to ForumPostActivity; null unless setForumPass was called.
	 */
	private String forumPass;
	/**
	 * Read on each fill to choose between the checkbox moderation layout and the tap-to-open
	 * layout, so a change affects only rows filled afterwards.
	 */
	private boolean moderateMode;

	/**
	 * Alpha on the 0 to 255 scale for a deleted post's background, about 60 percent opaque.
	 */
	private static final int BACKGROUND_ALPHA_POST_DELETED = 153;

	public ShowThreadItemViewAdapter(Activity context, DownloadImageListener downloadListener, Thread parentThread,
			CompoundButton.OnCheckedChangeListener moderateModeOnCheckedListener) {
		super(R.layout.thread_post_list_item, context);
		this.moderateModeOnCheckedParentListener = moderateModeOnCheckedListener;
		_downloadListener = downloadListener;
		_parentThread = parentThread;
	}

	@Override
	protected BaseViewHolder<Post> buildViewHolder(View convertView) {
		ShowThreadItemViewAdapter.ViewHolder postHolder = new ViewHolder();
		postHolder.username = convertView.findViewById(R.id.username_text);
		postHolder.postDate = convertView.findViewById(R.id.date_text);
		postHolder.avatar = convertView.findViewById(R.id.avatar);
		postHolder.hasAttach = convertView.findViewById(R.id.has_attach);
		postHolder.attachList = convertView.findViewById(R.id.post_attach_data);
		postHolder.attachImageList = convertView.findViewById(R.id.post_attach_images_data);
		postHolder.attachimages = convertView.findViewById(R.id.post_attach_images);
		postHolder.attachOtherList = convertView.findViewById(R.id.post_attach_other_data);
		postHolder.attachothers = convertView.findViewById(R.id.post_attach_other);
		postHolder.attachApprovalList = convertView.findViewById(R.id.post_attach_pending_data);
		postHolder.attachapproval = convertView.findViewById(R.id.post_attach_pending);
		postHolder.moderateForum = convertView.findViewById(R.id.thread_checkbox);
		postHolder.itemLayout = convertView.findViewById(R.id.item_layout);
		postHolder.postData = convertView.findViewById(R.id.post_data_text);		
		postHolder.attachmentsGridView = convertView.findViewById(R.id.attachments_gridview);
		return postHolder;
	}

	/**
	 * In moderate mode a tap anywhere on the row clicks its checkbox, so the change goes through
	 * the checked listener set in fillView.
	 */
	private View.OnClickListener moderateModeOnClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			CheckBox c = v.findViewById(R.id.thread_checkbox);
			c.performClick();
		}
	};

	/**
	 * Optional callback from the screen, told after a post's moderation flag is updated; may be
	 * null.
	 */
	private CompoundButton.OnCheckedChangeListener moderateModeOnCheckedParentListener;

	/**
	 * Fills the post into the view
	 */
	@Override
	protected View fillView(final Post post, BaseViewHolder<Post> viewHolder, View convertView) {
		ShowThreadItemViewAdapter.ViewHolder postHolder = (ShowThreadItemViewAdapter.ViewHolder) viewHolder;
		
		// Alpha is set on every fill, so a recycled row never keeps the dimmed look of a deleted
		// post; the background is mutated first, so rows do not share it.
		postHolder.itemLayout.getBackground().mutate().setAlpha(post.isDeleted() ? BACKGROUND_ALPHA_POST_DELETED : 255);
		// Hidden first so deleted and ignored posts never show a recycled row's attachment grid.
		postHolder.attachmentsGridView.setVisibility(View.GONE);
		if (post.isDeleted()) {
			String userName = post.getDel_username();
			// Without the deleting member's name a generic notice is shown; otherwise the name is
			// formatted into the notice.
			if (StringUtils.isEmpty(userName)) {
				HtmlHelper.bbCodeToView(postHolder.postData, getContext().getString(R.string.post_deleted));
			} else {
				HtmlHelper.bbCodeToView(postHolder.postData,
						String.format(getContext().getString(R.string.post_deleted_by), userName));
			}
		} else {
			if (Post.POSTBIT_TYPE_IGNORE.equalsIgnoreCase(post.getPostbit_type())) {
				// Appending an empty string turns a null username into the text null instead of
				// passing null to the format.
				String message = getContext().getString(R.string.ignoreduser_message_hidden, post.getUsername() + "");
				HtmlHelper.htmlToView(postHolder.postData, message);
			} else {
				// Plain text is preferred; the BBCode form is the fallback when no plain message
				// is present.
				String message = post.getMessage_plain();
				if (message == null) {
					message = post.getMessage_bbcode();
				}
				if (hasInlineAttachments(post) && !post.hasAttachments()){ //If there is an inline attachment but we could not load it
					message +=	"\n\n" + getContext().getString(R.string.click_to_view_attachment); 
				}
				HtmlHelper.bbCodeToView(postHolder.postData, message);
				
				
				postHolder.hasAttachments = hasAttachments(post);
				if(postHolder.hasAttachments){
					int numberOfItems = getAttachments(post).size();	
					
					int attachmentWidth = 90; //in DP, change this value to change the width of an attachment
					int horizontalSpacingWidth = 10; //in DP, change this value to set the horizontal spacing between items
					
					DisplayMetrics dm = new DisplayMetrics();
					WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
					wm.getDefaultDisplay().getMetrics(dm);
					float density = dm.density;		
					// Worked example: three attachments at density 2.0 give a 600 px grid, 180 px
					// columns and 20 px spacing, so 3 × 180 + 2 × 20 = 580 px fits. All items sit
					// in one row because the column count equals the item count.
					int gridWidth = (int) (numberOfItems * 100 * density); //in PX, change this number to adjust the total width of the GridView if necessary 	
					int columnWidth = (int)(attachmentWidth * density);
					int horizontalSpacing = (int)(horizontalSpacingWidth * density);
					LinearLayout.LayoutParams gridViewParams = (LinearLayout.LayoutParams)postHolder.attachmentsGridView.getLayoutParams();
					gridViewParams.width = gridWidth;
					postHolder.attachmentsGridView.setLayoutParams(gridViewParams);
					postHolder.attachmentsGridView.setColumnWidth(columnWidth);
					postHolder.attachmentsGridView.setHorizontalSpacing(horizontalSpacing);
					postHolder.attachmentsGridView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
					postHolder.attachmentsGridView.setNumColumns(numberOfItems);
					
					// A new adapter is built on every fill, so a recycled row shows only this
					// post's attachments.
					AttachmentListAdapter adapter = new AttachmentListAdapter((Activity)getContext(), 
							_downloadListener, getAttachments(post));
					postHolder.attachmentsGridView.setAdapter(adapter);
					postHolder.attachmentsGridView.setVisibility(View.VISIBLE);
				}
				else
					postHolder.attachmentsGridView.setVisibility(View.GONE);
			}
		}

		postHolder.postDate.setText(post.getLongFormattedPostDate());
		postHolder.username.setText(post.getUsername());
		// INVISIBLE rather than GONE keeps the checkbox's space, so the row layout does not shift
		// between modes.
		postHolder.moderateForum.setVisibility(moderateMode ? View.VISIBLE : View.INVISIBLE);
		ServicesManager.getImageCache().asyncDownloadImage(post.getAvatarurl(), _downloadListener, postHolder.avatar);
		if (moderateMode) {
			convertView.setOnClickListener(moderateModeOnClickListener);
			// The old listener is removed before setChecked. Otherwise, restoring this post's
			// state on a recycled row would write into the previously bound post and notify the
			// parent.
			postHolder.moderateForum.setOnCheckedChangeListener(null);
			postHolder.moderateForum.setChecked(post.isCheckedForModerate());
			postHolder.moderateForum.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					post.setCheckedForModerate(isChecked);
					if (moderateModeOnCheckedParentListener != null) {
						moderateModeOnCheckedParentListener.onCheckedChanged(buttonView, isChecked);
					}
				}
			});
			// Pending attachments are listed whenever any exist, even if the post has no approved
			// attachments.
			if (post.hasAttachments() || post.hasModeratedAttachments()) {
				postHolder.attachList.setVisibility(View.VISIBLE);
				fillAttachments(post.hasModeratedAttachments(), post.getModeratedattachments(), postHolder.attachApprovalList,
						postHolder.attachapproval);
				fillAttachments(post.hasImageAttachments(), post.getAllImageAttachments(), postHolder.attachImageList,
						postHolder.attachimages);
				fillAttachments(post.hasOtherAttachments(), post.getOtherattachments(), postHolder.attachOtherList,
						postHolder.attachothers);
			} else {
				postHolder.attachList.setVisibility(View.GONE);
			}
		} else {
			// Outside moderate mode the attachment text lists stay hidden, and the adapter itself
			// handles row taps.
			postHolder.attachList.setVisibility(View.GONE);
			convertView.setOnClickListener(this);
		}
		// Both the avatar and the name open the poster's profile.
		View.OnClickListener listener = new View.OnClickListener() {
			public void onClick(View v) {
				onHeaderClicked(post.getUserid());
			}
		};
		postHolder.avatar.setOnClickListener(listener);
		postHolder.username.setOnClickListener(listener);
		return convertView;
	}

	public void onHeaderClicked(String userid) {
		// Run UserProfile activity
		NavigationActivityHelper.startProfile(getContext(), userid);
	}

	/**
	 * Builds one line per attachment as name (size unit), with no newline after the last one. When
	 * showAttach is false it only hides the layout and leaves the old text. A file size containing
	 * a dot is shown in KB, otherwise in bytes: 12.5 gives KB, 300 gives bytes.
	 */
	private void fillAttachments(boolean showAttach, List<Attachment> list, ViewGroup layout, TextView view) {
		if (showAttach) {
			SpannableStringBuilder linkBuilder = new SpannableStringBuilder();
			Iterator<Attachment> i = list.iterator();
			while (i.hasNext()) {
				Attachment a = i.next();
				String sizeUnit;
				if (a.getFilesize().indexOf(".") < 0) {
					sizeUnit = "bytes";
				} else {
					sizeUnit = "KB";
				}
				// Html.fromHtml decodes entities in the stored filename, so both the shown text
				// and the link pattern use the plain name.
				String file = Html.fromHtml(a.getFilename()).toString();
				String filename = String.format("%s (%s %s)%s", file, a.getFilesize(), sizeUnit,
						i.hasNext() ? "\n" : "");
				linkBuilder.append(filename);
				if (a.getUrl() != null) {
					// Only the first filename occurrence is linked, via a literal pattern, so
					// characters such as dots in the name are not treated as regex syntax. The link
					// target is the attachment's URL itself.
					final String url = a.getUrl();
					Linkify.addLinks(linkBuilder, Pattern.compile(file, Pattern.LITERAL), "", null,
							new Linkify.TransformFilter() {
								public String transformUrl(Matcher match, String text) {
									return url;
								}
							});
					// Needed only when some attachment has a URL, since otherwise nothing in the
					// text is clickable.
					addLinkMovementMethod(view);
				}
			}
			view.setText(linkBuilder);
		}
		layout.setVisibility(showAttach ? View.VISIBLE : View.GONE);
	}

	/**
	 * Installs LinkMovementMethod only when the view allows clickable links and is not already
	 * using it, so taps on the link spans open their URLs.
	 */
	private final void addLinkMovementMethod(TextView t) {
		MovementMethod m = t.getMovementMethod();
		if ((m == null || !(m instanceof LinkMovementMethod))
				&& t.getLinksClickable()) {
			t.setMovementMethod(LinkMovementMethod.getInstance());
		}
	}

	/**
	 * Clicks on a row opens the post
	 */
	public void onClick(View view) {
		// Does nothing until a thread is set; deleted and ignored posts open no detail screen.
		if (_parentThread != null) {
			Post post = getData(view);
			if(!post.isDeleted() && !Post.POSTBIT_TYPE_IGNORE.equalsIgnoreCase(post.getPostbit_type())){
				// The tapped post is recorded as last read, with the thread id and page, before
				// the detail screen starts.
				LastReadPostHelper.setLastReadPost(getContext(), _parentThread.getThreadid(), _page, post.getPostid());
				Intent in = new Intent(getContext(), ForumPostActivity.class);
				in.putExtra(Post.class.getName(), post);
				in.putExtra(ForumPostsList.EXTRA_THREAD, _parentThread);
				in.putExtra(ForumPostsList.EXTRA_FORUMPASS, forumPass);
				getContext().startActivity(in);
			}
		}
	}

	public void setModerateMode(boolean moderateMode) {
		this.moderateMode = moderateMode;
	}

	public boolean isModerateMode() {
		return moderateMode;
	}

	/**
	 * The page is used only in the last read post record written on tap.
	 */
	public void setThread(Thread thread, int page) {
		_parentThread = thread;
		_page = page;
	}

	protected class ViewHolder extends BaseViewHolder<Post> {

		TextView username;
		TextView postDate;
		ImageView avatar;
		ImageView hasAttach;
		GridView attachmentsGridView;
		boolean hasAttachments;
		boolean hasSignature;
		boolean hasHtmlContent;
		CheckBox moderateForum;

		ViewGroup attachList;
		ViewGroup attachImageList;
		ViewGroup attachOtherList;
		ViewGroup attachApprovalList;
		TextView attachimages;
		TextView attachothers;
		TextView attachapproval;

		public View itemLayout;

		HtmlView postData;
	}

	private boolean hasInlineAttachments(Post post) {
		// Appending an empty string turns a null BBCode into the text null, so the search cannot
		// fail; the match ignores case.
		String messageBbcode = post.getMessage_bbcode() + "";
		return (messageBbcode.toLowerCase().contains("[/attach]"));
	}

	public void setForumPass(String password){
		forumPass = password;
	}
	
	/**
	 * Protected hooks that fillView uses for the thumbnail grid, so a subclass can change which
	 * attachments the grid shows.
	 */
	protected boolean hasAttachments(Post data) {
		return data.hasAttachments();
	}

	protected List<Attachment> getAttachments(Post data) {
		return data.getAttachments();
	}
	
	// Replaces embedded YouTube iframes with a video poster image linking to the video
	private String convertIframeVideoToThumbnail(String html){
		Pattern p = Pattern.compile("\\(?\\b(http://|www[.])[-A-Za-z0-9+&@#/%?=~_()|!:,.;]*[-A-Za-z0-9+&@#/%=~_()|]");
		String thumbnail = "<img src=\"file:///android_asset/default_video_poster.png\"/> ";
		for(int i = html.indexOf("<iframe"); i >= 0; i = html.indexOf("<iframe", i + 1)){
			int end = html.indexOf("</iframe>", i);
			String iframe = html.substring(i, "</iframe>".length() + end);
			if ((i >= 0) && (iframe.contains("youtube.com"))) {
				Matcher m = p.matcher(iframe);
				m.find();
				String url = m.group();
				if(!url.startsWith("http://"))
					url = "http://" + url;
				String converted = "<a href=\"" + url + "\">" + thumbnail + "</a>";
				html = html.substring(0, i) + converted + html.substring("</iframe>".length() + end);
			}
		}
		return html;
	}

}
