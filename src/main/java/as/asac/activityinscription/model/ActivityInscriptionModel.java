/*
 * Supplies the conversion and storage helpers every model interface here builds on. All reads and
 * writes go through the single map returned by getModelAttributes, which each implementing class
 * must provide. Typed getters coerce stored objects through GetterUtil, and each localized field
 * is kept as one LocalizationUtil string under a single key.
 */
package as.asac.activityinscription.model;

import com.liferay.petra.string.StringPool;
import com.liferay.portal.kernel.util.GetterUtil;
import com.liferay.portal.kernel.util.LocaleUtil;
import com.liferay.portal.kernel.util.LocalizationUtil;

import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

public interface ActivityInscriptionModel {

	/**
	 * A missing key gives the GetterUtil default, false.
	 */
	default boolean getBoolean(String name) {
		return GetterUtil.getBoolean(getModelAttributes().get(name));
	}

	default long getCompanyId() {
		return getLong("companyId");
	}

	default Date getCreateDate() {
		return getDate("createDate");
	}

	/**
	 * A plain cast: null when absent, ClassCastException when the stored object is not a Date.
	 */
	default Date getDate(String name) {
		return (Date)getModelAttributes().get(name);
	}

	default double getDouble(String name) {
		return GetterUtil.getDouble(getModelAttributes().get(name));
	}

	default long getGroupId() {
		return getLong("groupId");
	}

	default int getInteger(String name) {
		return GetterUtil.getInteger(getModelAttributes().get(name));
	}

	default String getLocalized(String name, Locale locale) {
		return LocalizationUtil.getLocalization(
			getString(name), LocaleUtil.toLanguageId(locale));
	}

	default Map<Locale, String> getLocalizedMap(String name) {
		return LocalizationUtil.getLocalizationMap(getString(name));
	}

	default long getLong(String name) {
		return GetterUtil.getLong(getModelAttributes().get(name));
	}

	Map<String, Object> getModelAttributes();

	default Date getModifiedDate() {
		return getDate("modifiedDate");
	}

	/**
	 * Maps null to an empty string and calls toString on anything else, so a stored Long 5 reads
	 * as "5".
	 */
	default String getString(String name) {
		return Objects.toString(getModelAttributes().get(name), StringPool.BLANK);
	}

	default long getUserId() {
		return getLong("userId");
	}

	default String getUserName() {
		return getString("userName");
	}

	/**
	 * Stores the value with no type check, and null is allowed; the typed getters are what later
	 * interpret it.
	 */
	default void set(String name, Object value) {
		getModelAttributes().put(name, value);
	}

	default void setCompanyId(long value) {
		set("companyId", value);
	}

	default void setCreateDate(Date value) {
		set("createDate", value);
	}

	default void setGroupId(long value) {
		set("groupId", value);
	}

	/**
	 * Reads the current string, updates the entry for the locale's language id with
	 * LocaleUtil.getDefault() as the default language, and writes back the result.
	 */
	default void setLocalized(String name, String value, Locale locale) {
		set(
			name,
			LocalizationUtil.updateLocalization(
				getString(name), name, value, LocaleUtil.toLanguageId(locale),
				LocaleUtil.toLanguageId(LocaleUtil.getDefault())));
	}

	/**
	 * Applies the map over the current stored value in one update, with the same default language
	 * as setLocalized.
	 */
	default void setLocalizedMap(String name, Map<Locale, String> map) {
		set(
			name,
			LocalizationUtil.updateLocalization(
				map, getString(name), name,
				LocaleUtil.toLanguageId(LocaleUtil.getDefault())));
	}

	default void setModifiedDate(Date value) {
		set("modifiedDate", value);
	}

	default void setUserId(long value) {
		set("userId", value);
	}

	default void setUserName(String value) {
		set("userName", value);
	}

}
