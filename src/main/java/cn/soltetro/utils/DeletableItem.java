package cn.soltetro.utils;

/**
 * An entry of a local file list that the user can mark in edit mode and delete.
 */
public interface DeletableItem {
	String getPath();

	String getName();

	/**
	 * Set in edit mode to mark the entry for deletion.
	 */
	void setIsDelete(boolean isDel);

	boolean getIsDelete();

	/** Deletes the file(s) behind the entry. */
	void delMySelf();
}
