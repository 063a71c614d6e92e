/*
 * Exposes an activity record as typed getters and setters, each bound to one fixed string key in
 * the attribute map that getModelAttributes supplies. Reads go through the shared conversion
 * helpers, so a key that was never set gives an empty string, zero, false or a null date rather
 * than an error. Nine text fields come in three forms: a raw string, a single-locale value and a
 * locale map, all backed by the same key. Many boolean flags come in Mandatory/Required pairs per
 * field, stored under separate keys that nothing here links.
 */
package as.asac.activityinscription.model;

import java.util.Date;
import java.util.Locale;
import java.util.Map;

public interface Activity extends ActivityInscriptionModel {

	/**
	 * Returns the raw stored string, so for a field filled through the locale setters this is the
	 * whole localization value, not one language's text; an unset key reads as an empty string.
	 */
	default String getActivities() {
		return getString("activities");
	}

	/**
	 * Extracts the text for the locale's language id from the same stored value through
	 * LocalizationUtil; what comes back when that language has no entry is decided by
	 * LocalizationUtil, not here.
	 */
	default String getActivities(Locale locale) {
		return getLocalized("activities", locale);
	}

	/**
	 * Builds a fresh map by parsing the stored string on every call, so edits to the returned map
	 * are never written back; pass it to setActivitiesMap to store them.
	 */
	default Map<Locale, String> getActivitiesMap() {
		return getLocalizedMap("activities");
	}

	/**
	 * Kept as free text under its own key, separate from the numeric activityId; setting one never
	 * changes the other.
	 */
	default String getActivityExtId() {
		return getString("activityExtId");
	}

	/**
	 * Goes through GetterUtil.getLong, so an unset id reads as 0 and cannot be told apart from an
	 * id explicitly stored as 0.
	 */
	default long getActivityId() {
		return getLong("activityId");
	}

	/**
	 * Same three-form localized pattern as activities: the plain getter returns the stored
	 * localization value as is.
	 */
	default String getAimedTo() {
		return getString("aimedTo");
	}

	default String getAimedTo(Locale locale) {
		return getLocalized("aimedTo", locale);
	}

	default Map<Locale, String> getAimedToMap() {
		return getLocalizedMap("aimedTo");
	}

	/**
	 * Dates are cast straight from the map: null when unset, and a ClassCastException if anything
	 * other than a Date was stored under the key, for example a String put in through set. The
	 * returned object is the stored instance, not a copy.
	 */
	default Date getBeginDate() {
		return getDate("beginDate");
	}

	default String getCategory() {
		return getString("category");
	}

	/**
	 * Read as a long through GetterUtil, 0 when unset.
	 */
	default long getConditionsLayoutPlid() {
		return getLong("conditionsLayoutPlid");
	}

	/**
	 * The plain getter is what a caller gets when no locale is passed; to get readable text for
	 * one language use getDescription(locale).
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

	default String getDocumentUuid() {
		return getString("documentUuid");
	}

	/**
	 * Plain text field with no localized form, unlike description; read as an empty string when
	 * unset.
	 */
	default String getEmailText() {
		return getString("emailText");
	}

	/**
	 * No check anywhere in these accessors that endDate follows beginDate.
	 */
	default Date getEndDate() {
		return getDate("endDate");
	}

	/**
	 * formDate is held as a String rather than a Date, so it goes through getString and never
	 * throws on type; no parsing or format check happens here.
	 */
	default String getFormDate() {
		return getString("formDate");
	}

	/**
	 * hours is also free text, not a number or a date, so any format the writer chose comes back
	 * unchanged.
	 */
	default String getHours() {
		return getString("hours");
	}

	/**
	 * Inscription dates are a second pair of Date attributes independent of beginDate and endDate;
	 * nothing here checks their order or that they fall inside the activity dates.
	 */
	default Date getInscriptionBeginDate() {
		return getDate("inscriptionBeginDate");
	}

	default Date getInscriptionEndDate() {
		return getDate("inscriptionEndDate");
	}

	default String getLink() {
		return getString("link");
	}

	default String getMethodology() {
		return getString("methodology");
	}

	default String getMethodology(Locale locale) {
		return getLocalized("methodology", locale);
	}

	default Map<Locale, String> getMethodologyMap() {
		return getLocalizedMap("methodology");
	}

	/**
	 * Example: after setName("Yoga", Locale.ENGLISH), getName(Locale.ENGLISH) returns "Yoga",
	 * while getName() returns the localization string LocalizationUtil built around it.
	 */
	default String getName() {
		return getString("name");
	}

	default String getName(Locale locale) {
		return getLocalized("name", locale);
	}

	default Map<Locale, String> getNameMap() {
		return getLocalizedMap("name");
	}

	default String getObjectives() {
		return getString("objectives");
	}

	default String getObjectives(Locale locale) {
		return getLocalized("objectives", locale);
	}

	default Map<Locale, String> getObjectivesMap() {
		return getLocalizedMap("objectives");
	}

	/**
	 * The key is "order_", not "order", and Place uses the same key; any code reading the raw map
	 * must use that spelling, case aside. Unset reads as 0.
	 */
	default int getOrder() {
		return getInteger("order_");
	}

	default String getOrganizer() {
		return getString("organizer");
	}

	default String getOrganizer(Locale locale) {
		return getLocalized("organizer", locale);
	}

	default Map<Locale, String> getOrganizerMap() {
		return getLocalizedMap("organizer");
	}

	default String getPhotoCaption() {
		return getString("photoCaption");
	}

	default String getPhotoUuid() {
		return getString("photoUuid");
	}

	default long getPlaceId() {
		return getLong("placeId");
	}

	/**
	 * Read through GetterUtil.getDouble, 0.0 when unset; the separate freePrice flag is not
	 * consulted or kept in step with this value here.
	 */
	default double getPrice() {
		return getDouble("price");
	}

	/**
	 * Stored and returned as text; nothing here generates or checks its content.
	 */
	default String getQrCode() {
		return getString("qrCode");
	}

	default String getRequirement() {
		return getString("requirement");
	}

	default String getRequirement(Locale locale) {
		return getLocalized("requirement", locale);
	}

	default Map<Locale, String> getRequirementMap() {
		return getLocalizedMap("requirement");
	}

	/**
	 * Read as an int, 0 when unset; no bound or sign check is applied when reading or writing.
	 */
	default int getSeats() {
		return getInteger("seats");
	}

	default String getSubTitle() {
		return getString("subTitle");
	}

	default String getSubTitle(Locale locale) {
		return getLocalized("subTitle", locale);
	}

	default Map<Locale, String> getSubTitleMap() {
		return getLocalizedMap("subTitle");
	}

	/**
	 * First of the Mandatory/Required flag pairs. Each flag reads false when unset, so a fresh
	 * record has every flag off until its setter runs.
	 */
	default boolean isAddressMandatory() {
		return getBoolean("addressMandatory");
	}

	default boolean isAddressRequired() {
		return getBoolean("addressRequired");
	}

	default boolean isAttachEmailText() {
		return getBoolean("attachEmailText");
	}

	default boolean isBirthDateMandatory() {
		return getBoolean("birthDateMandatory");
	}

	default boolean isBirthDateRequired() {
		return getBoolean("birthDateRequired");
	}

	default boolean isCityMandatory() {
		return getBoolean("cityMandatory");
	}

	default boolean isCityRequired() {
		return getBoolean("cityRequired");
	}

	/**
	 * Keys must match the literal text here, differing only in letter case, since the map compares
	 * keys case-insensitively.
	 */
	default boolean isDifusionConfirmAgentMandatory() {
		return getBoolean("difusionConfirmAgentMandatory");
	}

	default boolean isDifusionConfirmAgentRequired() {
		return getBoolean("difusionConfirmAgentRequired");
	}

	default boolean isDniMandatory() {
		return getBoolean("dniMandatory");
	}

	default boolean isDniRequired() {
		return getBoolean("dniRequired");
	}

	default boolean isDoorMandatory() {
		return getBoolean("doorMandatory");
	}

	default boolean isDoorRequired() {
		return getBoolean("doorRequired");
	}

	default boolean isFloorMandatory() {
		return getBoolean("floorMandatory");
	}

	default boolean isFloorRequired() {
		return getBoolean("floorRequired");
	}

	default boolean isFreePrice() {
		return getBoolean("freePrice");
	}

	default boolean isGenderAgentMandatory() {
		return getBoolean("genderAgentMandatory");
	}

	default boolean isGenderAgentRequired() {
		return getBoolean("genderAgentRequired");
	}

	default boolean isGenderMandatory() {
		return getBoolean("genderMandatory");
	}

	default boolean isGenderRequired() {
		return getBoolean("genderRequired");
	}

	/**
	 * A standalone flag with no Mandatory/Required partner; false when unset.
	 */
	default boolean isInscriptionOnline() {
		return getBoolean("inscriptionOnline");
	}

	default boolean isLaborSituationMandatory() {
		return getBoolean("laborSituationMandatory");
	}

	default boolean isLaborSituationRequired() {
		return getBoolean("laborSituationRequired");
	}

	default boolean isMobilePhoneAgentMandatory() {
		return getBoolean("mobilePhoneAgentMandatory");
	}

	default boolean isMobilePhoneAgentRequired() {
		return getBoolean("mobilePhoneAgentRequired");
	}

	default boolean isMobilePhoneMandatory() {
		return getBoolean("mobilePhoneMandatory");
	}

	default boolean isMobilePhoneRequired() {
		return getBoolean("mobilePhoneRequired");
	}

	default boolean isMunicipalityMandatory() {
		return getBoolean("municipalityMandatory");
	}

	default boolean isMunicipalityRequired() {
		return getBoolean("municipalityRequired");
	}

	default boolean isNationalityMandatory() {
		return getBoolean("nationalityMandatory");
	}

	default boolean isNationalityRequired() {
		return getBoolean("nationalityRequired");
	}

	default boolean isNotificationsMandatory() {
		return getBoolean("notificationsMandatory");
	}

	default boolean isNotificationsRequired() {
		return getBoolean("notificationsRequired");
	}

	default boolean isNumberMandatory() {
		return getBoolean("numberMandatory");
	}

	default boolean isNumberRequired() {
		return getBoolean("numberRequired");
	}

	default boolean isPhoneAgentMandatory() {
		return getBoolean("phoneAgentMandatory");
	}

	default boolean isPhoneAgentRequired() {
		return getBoolean("phoneAgentRequired");
	}

	default boolean isPhoneMandatory() {
		return getBoolean("phoneMandatory");
	}

	default boolean isPhoneRequired() {
		return getBoolean("phoneRequired");
	}

	default boolean isPostalCodeMandatory() {
		return getBoolean("postalCodeMandatory");
	}

	default boolean isPostalCodeRequired() {
		return getBoolean("postalCodeRequired");
	}

	default boolean isProvinceMandatory() {
		return getBoolean("provinceMandatory");
	}

	default boolean isProvinceRequired() {
		return getBoolean("provinceRequired");
	}

	default boolean isSecondSurNameAgentMandatory() {
		return getBoolean("secondSurNameAgentMandatory");
	}

	default boolean isSecondSurNameAgentRequired() {
		return getBoolean("secondSurNameAgentRequired");
	}

	default boolean isSecondSurNameMandatory() {
		return getBoolean("secondSurNameMandatory");
	}

	default boolean isSecondSurNameRequired() {
		return getBoolean("secondSurNameRequired");
	}

	default boolean isStudiesMandatory() {
		return getBoolean("studiesMandatory");
	}

	default boolean isStudiesRequired() {
		return getBoolean("studiesRequired");
	}

	/**
	 * false when unset, so a fresh record reads as not visible until setVisible(true) is called.
	 */
	default boolean isVisible() {
		return getBoolean("visible");
	}

	/**
	 * Overwrites the whole stored value with the given string, so calling it after the locale
	 * setters discards every translation merged so far.
	 */
	default void setActivities(String value) {
		set("activities", value);
	}

	/**
	 * Merges into the value already stored rather than replacing it, so calls for several locales
	 * accumulate: English then Spanish leaves both readable through getActivities(locale).
	 */
	default void setActivities(String value, Locale locale) {
		setLocalized("activities", value, locale);
	}

	/**
	 * Applies every entry of the map to the existing stored value in a single update.
	 */
	default void setActivitiesMap(Map<Locale, String> map) {
		setLocalizedMap("activities", map);
	}

	default void setActivityExtId(String value) {
		set("activityExtId", value);
	}

	/**
	 * The primitive is autoboxed to a Long before it goes into the map.
	 */
	default void setActivityId(long value) {
		set("activityId", value);
	}

	/**
	 * Each flag setter writes only its own key, so setting the Mandatory flag of a pair never
	 * changes its Required partner.
	 */
	default void setAddressMandatory(boolean value) {
		set("addressMandatory", value);
	}

	default void setAddressRequired(boolean value) {
		set("addressRequired", value);
	}

	default void setAimedTo(String value) {
		set("aimedTo", value);
	}

	default void setAimedTo(String value, Locale locale) {
		setLocalized("aimedTo", value, locale);
	}

	default void setAimedToMap(Map<Locale, String> map) {
		setLocalizedMap("aimedTo", map);
	}

	default void setAttachEmailText(boolean value) {
		set("attachEmailText", value);
	}

	/**
	 * Stores the given Date reference; null is accepted and getBeginDate then returns null.
	 */
	default void setBeginDate(Date value) {
		set("beginDate", value);
	}

	default void setBirthDateMandatory(boolean value) {
		set("birthDateMandatory", value);
	}

	default void setBirthDateRequired(boolean value) {
		set("birthDateRequired", value);
	}

	default void setCategory(String value) {
		set("category", value);
	}

	default void setCityMandatory(boolean value) {
		set("cityMandatory", value);
	}

	default void setCityRequired(boolean value) {
		set("cityRequired", value);
	}

	default void setConditionsLayoutPlid(long value) {
		set("conditionsLayoutPlid", value);
	}

	default void setDescription(String value) {
		set("description", value);
	}

	default void setDescription(String value, Locale locale) {
		setLocalized("description", value, locale);
	}

	default void setDescriptionMap(Map<Locale, String> map) {
		setLocalizedMap("description", map);
	}

	default void setDifusionConfirmAgentMandatory(boolean value) {
		set("difusionConfirmAgentMandatory", value);
	}

	default void setDifusionConfirmAgentRequired(boolean value) {
		set("difusionConfirmAgentRequired", value);
	}

	default void setDniMandatory(boolean value) {
		set("dniMandatory", value);
	}

	default void setDniRequired(boolean value) {
		set("dniRequired", value);
	}

	default void setDocumentUuid(String value) {
		set("documentUuid", value);
	}

	default void setDoorMandatory(boolean value) {
		set("doorMandatory", value);
	}

	default void setDoorRequired(boolean value) {
		set("doorRequired", value);
	}

	default void setEmailText(String value) {
		set("emailText", value);
	}

	default void setEndDate(Date value) {
		set("endDate", value);
	}

	default void setFloorMandatory(boolean value) {
		set("floorMandatory", value);
	}

	default void setFloorRequired(boolean value) {
		set("floorRequired", value);
	}

	default void setFormDate(String value) {
		set("formDate", value);
	}

	/**
	 * Writing this flag does not touch the stored price, and setPrice does not touch this flag.
	 */
	default void setFreePrice(boolean value) {
		set("freePrice", value);
	}

	default void setGenderAgentMandatory(boolean value) {
		set("genderAgentMandatory", value);
	}

	default void setGenderAgentRequired(boolean value) {
		set("genderAgentRequired", value);
	}

	default void setGenderMandatory(boolean value) {
		set("genderMandatory", value);
	}

	default void setGenderRequired(boolean value) {
		set("genderRequired", value);
	}

	default void setHours(String value) {
		set("hours", value);
	}

	default void setInscriptionBeginDate(Date value) {
		set("inscriptionBeginDate", value);
	}

	default void setInscriptionEndDate(Date value) {
		set("inscriptionEndDate", value);
	}

	default void setInscriptionOnline(boolean value) {
		set("inscriptionOnline", value);
	}

	default void setLaborSituationMandatory(boolean value) {
		set("laborSituationMandatory", value);
	}

	default void setLaborSituationRequired(boolean value) {
		set("laborSituationRequired", value);
	}

	default void setLink(String value) {
		set("link", value);
	}

	default void setMethodology(String value) {
		set("methodology", value);
	}

	default void setMethodology(String value, Locale locale) {
		setLocalized("methodology", value, locale);
	}

	default void setMethodologyMap(Map<Locale, String> map) {
		setLocalizedMap("methodology", map);
	}

	default void setMobilePhoneAgentMandatory(boolean value) {
		set("mobilePhoneAgentMandatory", value);
	}

	default void setMobilePhoneAgentRequired(boolean value) {
		set("mobilePhoneAgentRequired", value);
	}

	default void setMobilePhoneMandatory(boolean value) {
		set("mobilePhoneMandatory", value);
	}

	default void setMobilePhoneRequired(boolean value) {
		set("mobilePhoneRequired", value);
	}

	default void setMunicipalityMandatory(boolean value) {
		set("municipalityMandatory", value);
	}

	default void setMunicipalityRequired(boolean value) {
		set("municipalityRequired", value);
	}

	/**
	 * Plain setter: replaces the whole localized name, as setActivities does.
	 */
	default void setName(String value) {
		set("name", value);
	}

	default void setName(String value, Locale locale) {
		setLocalized("name", value, locale);
	}

	default void setNameMap(Map<Locale, String> map) {
		setLocalizedMap("name", map);
	}

	default void setNationalityMandatory(boolean value) {
		set("nationalityMandatory", value);
	}

	default void setNationalityRequired(boolean value) {
		set("nationalityRequired", value);
	}

	default void setNotificationsMandatory(boolean value) {
		set("notificationsMandatory", value);
	}

	default void setNotificationsRequired(boolean value) {
		set("notificationsRequired", value);
	}

	default void setNumberMandatory(boolean value) {
		set("numberMandatory", value);
	}

	default void setNumberRequired(boolean value) {
		set("numberRequired", value);
	}

	default void setObjectives(String value) {
		set("objectives", value);
	}

	default void setObjectives(String value, Locale locale) {
		setLocalized("objectives", value, locale);
	}

	default void setObjectivesMap(Map<Locale, String> map) {
		setLocalizedMap("objectives", map);
	}

	/**
	 * Writes "order_", the same key getOrder reads, so the two stay paired only while both keep
	 * that literal.
	 */
	default void setOrder(int value) {
		set("order_", value);
	}

	default void setOrganizer(String value) {
		set("organizer", value);
	}

	default void setOrganizer(String value, Locale locale) {
		setLocalized("organizer", value, locale);
	}

	default void setOrganizerMap(Map<Locale, String> map) {
		setLocalizedMap("organizer", map);
	}

	default void setPhoneAgentMandatory(boolean value) {
		set("phoneAgentMandatory", value);
	}

	default void setPhoneAgentRequired(boolean value) {
		set("phoneAgentRequired", value);
	}

	default void setPhoneMandatory(boolean value) {
		set("phoneMandatory", value);
	}

	default void setPhoneRequired(boolean value) {
		set("phoneRequired", value);
	}

	default void setPhotoCaption(String value) {
		set("photoCaption", value);
	}

	default void setPhotoUuid(String value) {
		set("photoUuid", value);
	}

	default void setPlaceId(long value) {
		set("placeId", value);
	}

	default void setPostalCodeMandatory(boolean value) {
		set("postalCodeMandatory", value);
	}

	default void setPostalCodeRequired(boolean value) {
		set("postalCodeRequired", value);
	}

	/**
	 * Stored as a Double; getPrice reads it back through GetterUtil.getDouble.
	 */
	default void setPrice(double value) {
		set("price", value);
	}

	default void setProvinceMandatory(boolean value) {
		set("provinceMandatory", value);
	}

	default void setProvinceRequired(boolean value) {
		set("provinceRequired", value);
	}

	default void setQrCode(String value) {
		set("qrCode", value);
	}

	default void setRequirement(String value) {
		set("requirement", value);
	}

	default void setRequirement(String value, Locale locale) {
		setLocalized("requirement", value, locale);
	}

	default void setRequirementMap(Map<Locale, String> map) {
		setLocalizedMap("requirement", map);
	}

	/**
	 * Any int is stored as given, including negative values.
	 */
	default void setSeats(int value) {
		set("seats", value);
	}

	default void setSecondSurNameAgentMandatory(boolean value) {
		set("secondSurNameAgentMandatory", value);
	}

	default void setSecondSurNameAgentRequired(boolean value) {
		set("secondSurNameAgentRequired", value);
	}

	default void setSecondSurNameMandatory(boolean value) {
		set("secondSurNameMandatory", value);
	}

	default void setSecondSurNameRequired(boolean value) {
		set("secondSurNameRequired", value);
	}

	default void setStudiesMandatory(boolean value) {
		set("studiesMandatory", value);
	}

	default void setStudiesRequired(boolean value) {
		set("studiesRequired", value);
	}

	default void setSubTitle(String value) {
		set("subTitle", value);
	}

	default void setSubTitle(String value, Locale locale) {
		setLocalized("subTitle", value, locale);
	}

	default void setSubTitleMap(Map<Locale, String> map) {
		setLocalizedMap("subTitle", map);
	}

	/**
	 * Writes the key that isVisible reads; passing false is stored explicitly rather than removing
	 * the key.
	 */
	default void setVisible(boolean value) {
		set("visible", value);
	}

}
