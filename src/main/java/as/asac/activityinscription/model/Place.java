/*
 * Models a venue record: localized name and description, contact and access text, ordering, a
 * visibility flag and two identifiers, all in the shared attribute map. Name and description each
 * have raw, single-locale and map forms backed by one key, like the localized fields of Activity.
 */
package as.asac.activityinscription.model;

import java.util.Locale;
import java.util.Map;

public interface Place extends ActivityInscriptionModel {

	/**
	 * Free text, not localized, unlike name and description.
	 */
	default String getAccess() {
		return getString("access");
	}

	default String getAddress() {
		return getString("address");
	}

	/**
	 * Raw stored value; use getDescription(locale) for one language's text.
	 */
	default String getDescription() {
		return getString("description");
	}

	default String getDescription(Locale locale) {
		return getLocalized("description", locale);
	}

	default Map<Locale, String> getDescriptionMap() {
		return getLocalizedMap("description");
	}

	default String getFax() {
		return getString("fax");
	}

	default String getFormDate() {
		return getString("formDate");
	}

	default String getLink() {
		return getString("link");
	}

	default String getMail() {
		return getString("mail");
	}

	default String getName() {
		return getString("name");
	}

	default String getName(Locale locale) {
		return getLocalized("name", locale);
	}

	default Map<Locale, String> getNameMap() {
		return getLocalizedMap("name");
	}

	/**
	 * Same "order_" key as Activity, 0 when unset.
	 */
	default int getOrder() {
		return getInteger("order_");
	}

	default String getPhone() {
		return getString("phone");
	}

	default String getPhotoCaption() {
		return getString("photoCaption");
	}

	default String getPhotoUuid() {
		return getString("photoUuid");
	}

	/**
	 * Text identifier kept apart from the numeric placeId.
	 */
	default String getPlaceExtId() {
		return getString("placeExtId");
	}

	/**
	 * Same key name that Activity.getPlaceId reads, read as a long and 0 when unset.
	 */
	default long getPlaceId() {
		return getLong("placeId");
	}

	/**
	 * false when unset.
	 */
	default boolean isVisible() {
		return getBoolean("visible");
	}

	default void setAccess(String value) {
		set("access", value);
	}

	default void setAddress(String value) {
		set("address", value);
	}

	/**
	 * Replaces the whole localized description, dropping translations merged by the locale setter.
	 */
	default void setDescription(String value) {
		set("description", value);
	}

	/**
	 * Merges the text for one locale into the existing value, so calls for several locales
	 * accumulate.
	 */
	default void setDescription(String value, Locale locale) {
		setLocalized("description", value, locale);
	}

	default void setDescriptionMap(Map<Locale, String> map) {
		setLocalizedMap("description", map);
	}

	default void setFax(String value) {
		set("fax", value);
	}

	default void setFormDate(String value) {
		set("formDate", value);
	}

	default void setLink(String value) {
		set("link", value);
	}

	default void setMail(String value) {
		set("mail", value);
	}

	default void setName(String value) {
		set("name", value);
	}

	default void setName(String value, Locale locale) {
		setLocalized("name", value, locale);
	}

	default void setNameMap(Map<Locale, String> map) {
		setLocalizedMap("name", map);
	}

	/**
	 * Writes "order_", matching getOrder.
	 */
	default void setOrder(int value) {
		set("order_", value);
	}

	default void setPhone(String value) {
		set("phone", value);
	}

	default void setPhotoCaption(String value) {
		set("photoCaption", value);
	}

	default void setPhotoUuid(String value) {
		set("photoUuid", value);
	}

	default void setPlaceExtId(String value) {
		set("placeExtId", value);
	}

	default void setPlaceId(long value) {
		set("placeId", value);
	}

	default void setVisible(boolean value) {
		set("visible", value);
	}

}
