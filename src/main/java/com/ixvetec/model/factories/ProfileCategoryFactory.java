/*
 * Maps one profile category to a ProfileCategory. It passes the category's "fields" array, or a
 * single field object, to ProfileFieldFactory.
 */
package com.ixvetec.model.factories;

import com.ixvetec.model.beans.ProfileCategory;

import org.json.JSONObject;

/**
 * Builds a ProfileCategory from its "title" and its "fields".
 */
public class ProfileCategoryFactory implements ModelFactory<ProfileCategory> {

	private static final String TITLE_JSON_FIELD = "title";
	private static final String FIELDS_JSON_FIELD = "fields";

	private static ProfileCategoryFactory factory = new ProfileCategoryFactory();

	public static ProfileCategoryFactory getFactory() {
		return factory;
	}

	@Override
	public ProfileCategory create(JSONObject jsonObject) {
		ProfileCategory category = new ProfileCategory();

		if (!jsonObject.isNull(TITLE_JSON_FIELD)) {
			category.setTitle(jsonObject.optString(TITLE_JSON_FIELD));
		}

		// Always sets a new list, empty when "fields" is missing, so getFields does not return
		// null after create.
		category.setFields(JsonUtil.optModelObjectList(jsonObject.opt(FIELDS_JSON_FIELD), ProfileFieldFactory.getFactory()));

		return category;
	}
}
