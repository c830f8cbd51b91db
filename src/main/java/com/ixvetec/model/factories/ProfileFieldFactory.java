/*
 * Maps one profile field object to a ProfileField, the innermost step of building a member
 * profile.
 */
package com.ixvetec.model.factories;

import com.ixvetec.model.beans.ProfileField;

import org.json.JSONObject;

/**
 * Builds a ProfileField from its "title" and "value".
 */
public class ProfileFieldFactory implements ModelFactory<ProfileField> {

	private static final String TITLE_JSON_FIELD = "title";
	private static final String VALUE_JSON_FIELD = "value";

	private static ProfileFieldFactory factory = new ProfileFieldFactory();

	public static ProfileFieldFactory getFactory() {
		return factory;
	}

	@Override
	public ProfileField create(JSONObject jsonObject) {
		ProfileField field = new ProfileField();

		if (!jsonObject.isNull(TITLE_JSON_FIELD)) {
			field.setTitle(jsonObject.optString(TITLE_JSON_FIELD));
		}

		if (!jsonObject.isNull(VALUE_JSON_FIELD)) {
			// optString turns a non-text value into its text form, so 5 gives "5"; a missing or
			// JSON-null value leaves the field null.
			field.setValue(jsonObject.optString(VALUE_JSON_FIELD));
		}

		return field;
	}
}
