/*
 * Describes a document slot attached to an activity: a label that can be localized, a name,
 * mandatory and visible flags, and a text list of file types, all kept in the shared attribute
 * map. Only the split form of the file types needs code of its own, which the implementing class
 * provides.
 */
package as.asac.activityinscription.model;

import java.util.Locale;
import java.util.Map;

public interface ActivityDocument extends ActivityInscriptionModel {

	default long getActivityDocumentId() {
		return getLong("activityDocumentId");
	}

	default long getActivityId() {
		return getLong("activityId");
	}

	/**
	 * Returns the file types exactly as stored; getFileTypesArray is the split, normalized form.
	 */
	default String getFileTypes() {
		return getString("fileTypes");
	}

	/**
	 * The only abstract accessor here, so every implementation must provide the parsing.
	 */
	String[] getFileTypesArray();

	default String getLabel() {
		return getString("label");
	}

	default String getLabel(Locale locale) {
		return getLocalized("label", locale);
	}

	default Map<Locale, String> getLabelMap() {
		return getLocalizedMap("label");
	}

	default String getName() {
		return getString("name");
	}

	/**
	 * Reads false when unset, so a slot is optional until setMandatory(true) is called.
	 */
	default boolean isMandatory() {
		return getBoolean("mandatory");
	}

	default boolean isVisible() {
		return getBoolean("visible");
	}

	default void setActivityDocumentId(long value) {
		set("activityDocumentId", value);
	}

	default void setActivityId(long value) {
		set("activityId", value);
	}

	default void setFileTypes(String value) {
		set("fileTypes", value);
	}

	default void setLabel(String value) {
		set("label", value);
	}

	default void setLabel(String value, Locale locale) {
		setLocalized("label", value, locale);
	}

	default void setLabelMap(Map<Locale, String> map) {
		setLocalizedMap("label", map);
	}

	default void setMandatory(boolean value) {
		set("mandatory", value);
	}

	default void setName(String value) {
		set("name", value);
	}

	default void setVisible(boolean value) {
		set("visible", value);
	}

}
