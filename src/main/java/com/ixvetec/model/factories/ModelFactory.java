package com.ixvetec.model.factories;

import org.json.JSONObject;

/**
 * Builds one model object from its JSON object.
 */
public interface ModelFactory<T> {

	/**
	 * A null result makes JsonUtil.optModelObjectList leave the item out.
	 */
	T create(JSONObject jsonObject);
}
