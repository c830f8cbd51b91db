package com.ixvetec.model.beans;

/**
 * An item (post or thread) that can be checked in moderate mode.
 */
public interface ModerateItem {

	/**
	 * Marks or unmarks the item in the moderate-mode selection.
	 */
	void setCheckedForModerate(boolean checkedForModerate);

	boolean isCheckedForModerate();
}
