/*
 * Models one registration against an activity: a numeric activity reference plus personal, address
 * and contact fields, with a parallel set of fields whose names end in Agent. Every value sits in
 * the shared attribute map, read through the common typed helpers. Most fields are text, a few are
 * flags or integer codes, and the birth date is a Date.
 */
package as.asac.activityinscription.model;

import java.util.Date;

public interface Inscription extends ActivityInscriptionModel {

	/**
	 * Uses the same key name as Activity's id getter; nothing here checks that the referenced
	 * activity exists.
	 */
	default long getActivityId() {
		return getLong("activityId");
	}

	default String getAddress() {
		return getString("address");
	}

	/**
	 * The one Date field: null when unset, ClassCastException if something else was stored under
	 * birthDate.
	 */
	default Date getBirthDate() {
		return getDate("birthDate");
	}

	default String getCity() {
		return getString("city");
	}

	/**
	 * A boolean read with a get prefix rather than is; it reads false when unset.
	 */
	default boolean getDifusionConfirmationAgent() {
		return getBoolean("difusionConfirmationAgent");
	}

	/**
	 * Kept as free text with no format check; the Agent variant is a separate key and is not
	 * filled from it.
	 */
	default String getDni() {
		return getString("dni");
	}

	default String getDniAgent() {
		return getString("dniAgent");
	}

	default String getDoor() {
		return getString("door");
	}

	/**
	 * Surname fields are separate keys for first and second surname, each with its own Agent
	 * counterpart.
	 */
	default String getFirstSurName() {
		return getString("firstSurName");
	}

	default String getFirstSurNameAgent() {
		return getString("firstSurNameAgent");
	}

	default String getFloor() {
		return getString("floor");
	}

	/**
	 * Held as a String like the formDate fields of Activity and Place, so no date parsing happens
	 * here.
	 */
	default String getFormDate() {
		return getString("formDate");
	}

	/**
	 * Stored as an int code read through GetterUtil.getInteger, so an unset gender reads as 0, the
	 * same as an explicitly stored 0.
	 */
	default int getGender() {
		return getInteger("gender");
	}

	default int getGenderAgent() {
		return getInteger("genderAgent");
	}

	default long getInscriptionId() {
		return getLong("inscriptionId");
	}

	default String getLaborSituation() {
		return getString("laborSituation");
	}

	/**
	 * Contact fields are all plain text with empty-string defaults; no format checks on mail or
	 * phone numbers happen here.
	 */
	default String getMail() {
		return getString("mail");
	}

	default String getMailAgent() {
		return getString("mailAgent");
	}

	default String getMobilePhone() {
		return getString("mobilePhone");
	}

	default String getMobilePhoneAgent() {
		return getString("mobilePhoneAgent");
	}

	default String getMunicipality() {
		return getString("municipality");
	}

	default String getName() {
		return getString("name");
	}

	default String getNameAgent() {
		return getString("nameAgent");
	}

	default String getNationality() {
		return getString("nationality");
	}

	/**
	 * false when unset, so an inscription reads as not opted in unless setNotifications(true) ran.
	 */
	default boolean getNotifications() {
		return getBoolean("notifications");
	}

	/**
	 * number, floor and door are text fields, so values such as "3B" are kept as given.
	 */
	default String getNumber() {
		return getString("number");
	}

	/**
	 * Separate key from dni; both can be set, and nothing here makes them exclusive.
	 */
	default String getOtherDocument() {
		return getString("otherDocument");
	}

	default String getOtherDocumentAgent() {
		return getString("otherDocumentAgent");
	}

	default String getPhone() {
		return getString("phone");
	}

	default String getPhoneAgent() {
		return getString("phoneAgent");
	}

	default String getPostalCode() {
		return getString("postalCode");
	}

	default String getProvince() {
		return getString("province");
	}

	default String getSecondSurName() {
		return getString("secondSurName");
	}

	default String getSecondSurNameAgent() {
		return getString("secondSurNameAgent");
	}

	default String getStudies() {
		return getString("studies");
	}

	/**
	 * Flags read false when unset; isForeigner and isForeignerAgent are independent keys.
	 */
	default boolean isForeigner() {
		return getBoolean("foreigner");
	}

	default boolean isForeignerAgent() {
		return getBoolean("foreignerAgent");
	}

	/**
	 * Stored as its own flag, not computed from birthDate, so the two can disagree if only one is
	 * set.
	 */
	default boolean isMinorAge() {
		return getBoolean("minorAge");
	}

	default void setActivityId(long value) {
		set("activityId", value);
	}

	default void setAddress(String value) {
		set("address", value);
	}

	/**
	 * Stores the Date reference as given; null clears the value for getBirthDate.
	 */
	default void setBirthDate(Date value) {
		set("birthDate", value);
	}

	default void setCity(String value) {
		set("city", value);
	}

	default void setDifusionConfirmationAgent(boolean value) {
		set("difusionConfirmationAgent", value);
	}

	default void setDni(String value) {
		set("dni", value);
	}

	default void setDniAgent(String value) {
		set("dniAgent", value);
	}

	default void setDoor(String value) {
		set("door", value);
	}

	default void setFirstSurName(String value) {
		set("firstSurName", value);
	}

	default void setFirstSurNameAgent(String value) {
		set("firstSurNameAgent", value);
	}

	default void setFloor(String value) {
		set("floor", value);
	}

	default void setForeigner(boolean value) {
		set("foreigner", value);
	}

	default void setForeignerAgent(boolean value) {
		set("foreignerAgent", value);
	}

	default void setFormDate(String value) {
		set("formDate", value);
	}

	/**
	 * Any int is accepted; no range of codes is enforced here.
	 */
	default void setGender(int value) {
		set("gender", value);
	}

	default void setGenderAgent(int value) {
		set("genderAgent", value);
	}

	default void setInscriptionId(long value) {
		set("inscriptionId", value);
	}

	default void setLaborSituation(String value) {
		set("laborSituation", value);
	}

	default void setMail(String value) {
		set("mail", value);
	}

	default void setMailAgent(String value) {
		set("mailAgent", value);
	}

	default void setMinorAge(boolean value) {
		set("minorAge", value);
	}

	default void setMobilePhone(String value) {
		set("mobilePhone", value);
	}

	default void setMobilePhoneAgent(String value) {
		set("mobilePhoneAgent", value);
	}

	default void setMunicipality(String value) {
		set("municipality", value);
	}

	default void setName(String value) {
		set("name", value);
	}

	default void setNameAgent(String value) {
		set("nameAgent", value);
	}

	default void setNationality(String value) {
		set("nationality", value);
	}

	default void setNotifications(boolean value) {
		set("notifications", value);
	}

	default void setNumber(String value) {
		set("number", value);
	}

	default void setOtherDocument(String value) {
		set("otherDocument", value);
	}

	default void setOtherDocumentAgent(String value) {
		set("otherDocumentAgent", value);
	}

	default void setPhone(String value) {
		set("phone", value);
	}

	default void setPhoneAgent(String value) {
		set("phoneAgent", value);
	}

	default void setPostalCode(String value) {
		set("postalCode", value);
	}

	default void setProvince(String value) {
		set("province", value);
	}

	default void setSecondSurName(String value) {
		set("secondSurName", value);
	}

	default void setSecondSurNameAgent(String value) {
		set("secondSurNameAgent", value);
	}

	default void setStudies(String value) {
		set("studies", value);
	}

}
