package com.ixvetec.model.beans;

import java.io.Serializable;

/**
 * A private-message folder. Folder 0 is the inbox and -1 the sent items.
 */
public class PrivateEditFoldersItem implements Serializable {

	private static final long serialVersionUID = 8830148585012375063L;

	/**
	 * A folder built without an id keeps 0, which is the inbox id.
	 */
	private int folderid;
	private String foldername;

	public int getFolderid() {
		return folderid;
	}

	public void setFolderid(int folderid) {
		this.folderid = folderid;
	}

	public String getFoldername() {
		return foldername;
	}

	public void setFoldername(String foldername) {
		this.foldername = foldername;
	}
}
