/*
 * Supplies AttachmentViewAdapter with a post's content. The HTML is built from the message, the
 * link attachment and the signature. The plain text comes from the plain message. The attachments
 * are the post's own list.
 */
package com.ixvetec.view;

import android.app.Activity;

import com.ixvetec.cache.DownloadImageListener;
import com.ixvetec.model.beans.Attachment;
import com.ixvetec.model.beans.Post;

import java.util.List;

public class PostContentWithAttachmentViewAdapter extends AttachmentViewAdapter<Post>{

	public PostContentWithAttachmentViewAdapter(Activity context,
			DownloadImageListener downloadImageListener) {
		super(context, downloadImageListener);
	}

	@Override
	protected boolean hasHtmlContent(Post data) {
		// A post counts as having HTML when it has a message or a link attachment.
		return (data.getMessage()!=null)||(data.getLinkAttachment()!=null);
	}

	@Override
	protected boolean hasAttachments(Post data) {
		return data.hasAttachments();
	}

	@Override
	protected String getHtmlContent(Post data) {
		String message;
        // The plain message is used only when the HTML message is null.
        if (data.getMessage() != null) {
        	message = data.getMessage();
        } else {
        	message = data.getMessage_plain();
        }
        
        if (data.getLinkAttachment() != null) {
        	message += "<br>" + data.getLinkAttachment().toHtml();
        }
        
        if (data.getSignature() != null) {
            // Example: message "Hi" with signature "S" and no link attachment gives "Hi<hr/>S".
            message += "<hr/>" + data.getSignature();
        }
        
        return message;
	}

	@Override
	protected String getTextContent(Post data) {
		return data.getMessage_plain();
	}

	@Override
	protected List<Attachment> getAttachments(Post data) {
		return data.getAttachments();
	}

}
