/*
 * Builds an Attachment bean from a JSON entry whose file metadata sits in a nested attachment
 * object, while pictureurl and url sit on the outer object. create reads the nested fields first,
 * then the two outer URLs, skipping any key that is missing or null.
 */
package com.ixvetec.model.factories;

import com.ixvetec.model.beans.Attachment;

import org.json.JSONObject;

public class AttachmentFactory implements ModelFactory<Attachment> {
	
	private static final String ATTACHMENT_JSON_FIELD="attachment";
	private static final String URL_JSON_FIELD="url";
	private static final String PICTUREURL_JSON_FIELD="pictureurl";
	private static final String ATTACHMENTEXTENSION_JSON_FIELD="attachmentextension";
	private static final String ATTACHMENTID_JSON_FIELD="attachmentid";
	private static final String CONTENTID_JSON_FIELD="contentid";
	private static final String DATELINE_JSON_FIELD="dateline";
	private static final String FILENAME_JSON_FIELD="filename";
	private static final String FILESIZE_JSON_FIELD="filesize";
	private static final String HASTHUMBNAIL_JSON_FIELD="hasthumbnail";
	private static final String CAPTION_JSON_FIELD="caption";

	/**
	 * Single shared instance; the class holds only constant key names, so one instance serves
	 * every call.
	 */
	private static AttachmentFactory factory=new AttachmentFactory();
	
	public static AttachmentFactory getFactory() {
		return factory;
	}
	
	@Override
	public Attachment create(JSONObject jsonObject) {
		
		Attachment attachment=new Attachment();

		// An "attachment" that is not an object is skipped, and the URLs below are still read.
		JSONObject attachmentJSONObject = jsonObject.optJSONObject(ATTACHMENT_JSON_FIELD);
		if(attachmentJSONObject != null){
			if(!attachmentJSONObject.isNull(ATTACHMENTEXTENSION_JSON_FIELD)){
				attachment.setAttachmentextension(attachmentJSONObject.optString(ATTACHMENTEXTENSION_JSON_FIELD));
			}
			
			if(!attachmentJSONObject.isNull(ATTACHMENTID_JSON_FIELD)){
				attachment.setAttachmentid(attachmentJSONObject.optString(ATTACHMENTID_JSON_FIELD));
			}
			
			if(!attachmentJSONObject.isNull(CONTENTID_JSON_FIELD)){
				attachment.setContentid(attachmentJSONObject.optString(CONTENTID_JSON_FIELD));
			}
			
			// dateline and filesize are kept as the strings given, so a numeric 1024 becomes
			// "1024"; no date or size parsing happens here.
			if(!attachmentJSONObject.isNull(DATELINE_JSON_FIELD)){
				attachment.setDateline(attachmentJSONObject.optString(DATELINE_JSON_FIELD));
			}
			
			if(!attachmentJSONObject.isNull(FILENAME_JSON_FIELD)){
				attachment.setFilename(attachmentJSONObject.optString(FILENAME_JSON_FIELD));
			}
			
			if(!attachmentJSONObject.isNull(FILESIZE_JSON_FIELD)){
				attachment.setFilesize(attachmentJSONObject.optString(FILESIZE_JSON_FIELD));
			}
			
			// hasthumbnail is the one numeric field; optInt turns "1" or 1 into 1 and a
			// non-numeric value into 0.
			if(!attachmentJSONObject.isNull(HASTHUMBNAIL_JSON_FIELD)){
				attachment.setHasthumbnail(attachmentJSONObject.optInt(HASTHUMBNAIL_JSON_FIELD));
			}
			
			if(!attachmentJSONObject.isNull(CAPTION_JSON_FIELD)){
				attachment.setCaption(attachmentJSONObject.optString(CAPTION_JSON_FIELD));
			}
		}
		
		// These two keys are read from the outer object, not the nested one, so they are filled
		// even when attachment is absent.
		if(!jsonObject.isNull(PICTUREURL_JSON_FIELD)){
			attachment.setPictureurl(jsonObject.optString(PICTUREURL_JSON_FIELD));
		}
		
		if(!jsonObject.isNull(URL_JSON_FIELD)){
			attachment.setUrl(jsonObject.optString(URL_JSON_FIELD));
		}
		
		return attachment;
	}
}
