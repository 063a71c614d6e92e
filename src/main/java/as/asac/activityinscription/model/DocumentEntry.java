/*
 * Models a stored document entry: numeric ids, a name, and an upload file with its file name, all
 * held in the shared map. The upload file is a java.io.File kept in the map as an object; getFile
 * is left to implementers.
 */
package as.asac.activityinscription.model;

import java.io.File;

public interface DocumentEntry extends ActivityInscriptionModel {

	default long getClassNameId() {
		return getLong("classNameId");
	}

	default long getClassPK() {
		return getLong("classPK");
	}

	default long getDocumentEntryId() {
		return getLong("documentEntryId");
	}

	/**
	 * Abstract, and not tied to the uploadFile attribute by anything shown here.
	 */
	File getFile();

	default long getFileEntryId() {
		return getLong("fileEntryId");
	}

	default String getName() {
		return getString("name");
	}

	/**
	 * Cast straight from the map: null when unset, ClassCastException if a non-File value was
	 * stored under uploadFile.
	 */
	default File getUploadFile() {
		return (File)getModelAttributes().get("uploadFile");
	}

	default String getUploadFileName() {
		return getString("uploadFileName");
	}

	default void setClassNameId(long value) {
		set("classNameId", value);
	}

	default void setClassPK(long value) {
		set("classPK", value);
	}

	default void setDocumentEntryId(long value) {
		set("documentEntryId", value);
	}

	default void setFileEntryId(long value) {
		set("fileEntryId", value);
	}

	default void setName(String value) {
		set("name", value);
	}

	default void setUploadFile(File value) {
		set("uploadFile", value);
	}

	default void setUploadFileName(String value) {
		set("uploadFileName", value);
	}

}
