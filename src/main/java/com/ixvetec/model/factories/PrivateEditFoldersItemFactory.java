/*
 * Maps one entry of the "folders" list to a PrivateEditFoldersItem, copying its id and name when
 * present.
 */
package com.ixvetec.model.factories;

import com.ixvetec.model.beans.PrivateEditFoldersItem;

import org.json.JSONObject;

/**
 * Builds a PrivateEditFoldersItem from one entry of "folders".
 */
public class PrivateEditFoldersItemFactory implements ModelFactory<PrivateEditFoldersItem> {

	private static final String FOLDERID_JSON_FIELD = "folderid";
	private static final String FOLDERNAME_JSON_FIELD = "foldername";

	private static PrivateEditFoldersItemFactory factory = new PrivateEditFoldersItemFactory();

	public static PrivateEditFoldersItemFactory getFactory() {
		return factory;
	}

	@Override
	public PrivateEditFoldersItem create(JSONObject jsonObject) {
		PrivateEditFoldersItem item = new PrivateEditFoldersItem();

		// When folderid is missing or JSON null, the field keeps its default 0, the same id the
		// bean documents for the inbox.
		if (!jsonObject.isNull(FOLDERID_JSON_FIELD)) {
			// optInt accepts numbers or numeric text, so "-1" gives -1, the sent-items id;
			// unreadable text gives 0.
			item.setFolderid(jsonObject.optInt(FOLDERID_JSON_FIELD));
		}

		if (!jsonObject.isNull(FOLDERNAME_JSON_FIELD)) {
			item.setFoldername(jsonObject.optString(FOLDERNAME_JSON_FIELD));
		}

		return item;
	}
}
