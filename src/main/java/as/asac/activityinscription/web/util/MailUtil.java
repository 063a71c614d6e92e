/*
 * Builds the HTML body of the registration e-mails sent to an administrator and to the registered
 * member. Both public methods start from a localized description taken from the portlet's resource
 * bundle for the request locale. They then append the shared HTML block built by
 * inscriptionDataToString. That block lists the social center, the activity and the person's
 * registration fields, leaving out empty ones, and adds a second list for the agent when the birth
 * date shows the person is under 18. The request must carry the portlet config and theme display
 * attributes, because every label is looked up through them.
 */
package as.asac.activityinscription.web.util;

import as.asac.activityinscription.model.Activity;
import as.asac.activityinscription.model.Inscription;
import as.asac.activityinscription.model.Place;

import com.liferay.portal.kernel.exception.PortalException;
import com.liferay.portal.kernel.exception.SystemException;
import com.liferay.portal.kernel.language.LanguageUtil;
import com.liferay.portal.kernel.log.Log;
import com.liferay.portal.kernel.log.LogFactoryUtil;
import com.liferay.portal.kernel.model.Country;
import com.liferay.portal.kernel.service.CountryServiceUtil;
import com.liferay.portal.kernel.theme.ThemeDisplay;
import com.liferay.portal.kernel.util.CalendarFactoryUtil;
import com.liferay.portal.kernel.util.DateFormatFactoryUtil;
import com.liferay.portal.kernel.util.GetterUtil;
import com.liferay.portal.kernel.util.HtmlUtil;
import com.liferay.portal.kernel.util.JavaConstants;
import com.liferay.portal.kernel.util.Validator;
import com.liferay.portal.kernel.util.WebKeys;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.Map;

import javax.portlet.PortletConfig;
import javax.portlet.PortletRequest;

/**
 * Holds only static helpers and a logger, so no state carries over between calls; each call reads
 * labels and settings afresh from the request.
 */
public class MailUtil {

	private static Log _log = LogFactoryUtil.getLog(MailUtil.class);

	/**
	 * String.valueOf runs before escaping, so a null value is written as the text "null" and
	 * numbers appear in decimal form. The result is HTML-escaped so that user-entered fields
	 * render as text inside the mail markup.
	 */
	private static String escape(Object value) {
		return HtmlUtil.escape(String.valueOf(value));
	}

	/**
	 * get the mail text for the admin
	 */
	public static String getAdminMailText(Place socialCenter,
			Activity activity, Inscription inscription, PortletRequest request) {
		// The portlet config comes from a request attribute; its resource bundle for the request
		// locale supplies the opening sentence.
		PortletConfig portletConfig = (PortletConfig) request
				.getAttribute(JavaConstants.JAVAX_PORTLET_CONFIG);
		StringBuffer sb = new StringBuffer();
		sb.append(LanguageUtil.get(portletConfig.getResourceBundle(request
				.getLocale()), "social-center-inscription-admin-description"));
		// If building the data block throws a portal or system exception, the error is logged and
		// the returned text holds only the opening description.
		try {
			sb.append(inscriptionDataToString(socialCenter, activity,
					inscription, request));
		} catch (PortalException e) {
			_log.error(e);
		} catch (SystemException e) {
			_log.error(e);
		}
		return sb.toString();
	}

	/**
	 * get the mail text for the member
	 */
	public static String getClientMailText(Place socialCenter,
			Activity activity, Inscription inscription, PortletRequest request) {
		// Built the same way as the admin text but with the client description key; the activity's
		// own e-mail text may follow the data block.
		PortletConfig portletConfig = (PortletConfig) request
				.getAttribute(JavaConstants.JAVAX_PORTLET_CONFIG);
		StringBuffer sb = new StringBuffer();
		sb.append(LanguageUtil.get(portletConfig.getResourceBundle(request
				.getLocale()), "social-center-inscription-client-description"));
		try {
			sb.append(inscriptionDataToString(socialCenter, activity,
					inscription, request));
		} catch (PortalException e) {
			_log.error(e);
		} catch (SystemException e) {
			_log.error(e);
		}
		// The activity's e-mail text is appended unchanged, only when the activity flag asks for
		// it, so it lands after the closing data and agent divs.
		if (activity.isAttachEmailText()) {
			sb.append(activity.getEmailText());
		}
		return sb.toString();
	}

	/**
	 * Returns the buffer so callers can append it directly. Most labels use the request locale,
	 * while the studies and situation resources and country names use the theme display locale.
	 */
	private static StringBuffer inscriptionDataToString(Place socialCenter,
			Activity activity, Inscription inscription, PortletRequest request)
			throws PortalException, SystemException {
		_log.debug("inscriptionDataToString");
		PortletConfig portletConfig = (PortletConfig) request
				.getAttribute(JavaConstants.JAVAX_PORTLET_CONFIG);
		ThemeDisplay themeDisplay = (ThemeDisplay) request
				.getAttribute(WebKeys.THEME_DISPLAY);
		ControllerHelper.INSTANCE.getPortletPreferences(request);

		String resourceStudies = LanguageUtil.get(portletConfig
				.getResourceBundle(themeDisplay.getLocale()), "studies-names");
		// getMapFromResource turns the localized "studies-names" resource into a code-to-label
		// map; the inscription's studies code is looked up in it by its string form further down.
		Map<String, String> studies = InscriptionsUtil
				.getMapFromResource(resourceStudies);
		_log.debug(studies);
		String resourceLaborSituation = LanguageUtil.get(portletConfig
				.getResourceBundle(themeDisplay.getLocale()), "situation-names");
		Map<String, String> laborSituation = InscriptionsUtil
				.getMapFromResource(resourceLaborSituation);
		_log.debug(laborSituation);

		// Birth dates print as two-digit day, two-digit month and four-digit year separated by
		// slashes; for example, day 5 of month 7 starts as 05/07/.
		DateFormat df = DateFormatFactoryUtil
				.getSimpleDateFormat("dd/MM/yyyy");
		// Every label and value pair is joined with this, giving items such as "name: value".
		String separator = ": ";
		StringBuffer sb = new StringBuffer();
		// social center
		_log.debug("social-center");
		sb.append("<p><b>");
		sb.append(LanguageUtil.get(portletConfig.getResourceBundle(request
				.getLocale()), "social-center"));
		sb.append("</b>");
		sb.append(separator);
		sb.append(socialCenter.getName(request.getLocale()));
		sb.append("</p>");
		// activity
		_log.debug("activity");
		sb.append("<p><b>");
		sb.append(LanguageUtil.get(portletConfig.getResourceBundle(request
				.getLocale()), "activity"));
		sb.append("</b>");
		sb.append(separator);
		sb.append(activity.getName(request.getLocale()));
		sb.append("</p>");
		// data
		_log.debug("inscription-data");
		// Opens the personal-data section; the list stays open until every optional item below has
		// had its chance to be added.
		sb.append("<div><b>");
		sb.append(LanguageUtil.get(portletConfig.getResourceBundle(request
				.getLocale()), "inscription-data"));
		sb.append("</b>");
		sb.append("<ul>");
		// name
		sb.append("<li>");
		sb.append(LanguageUtil.get(portletConfig.getResourceBundle(request
				.getLocale()), "name"));
		sb.append(separator);
		sb.append(escape(inscription.getName()));
		sb.append("</li>");
		// surname
		sb.append("<li>");
		sb.append(LanguageUtil.get(portletConfig.getResourceBundle(request
				.getLocale()), "surname"));
		sb.append(separator);
		sb.append(escape(inscription.getFirstSurName()));
		sb.append(" ");
		sb.append(escape(inscription.getSecondSurName()));
		sb.append("</li>");
		// document
		_log.debug("document");
		// The item appears when either identifier is present. The localized document label and the
		// other document are used only for a foreigner who has one. Every other case, including a
		// foreigner with only a DNI, prints the DNI label and the DNI value.
		if (Validator.isNotNull(inscription.getDni())
				|| Validator.isNotNull(inscription.getOtherDocument())) {
			sb.append("<li>");
			if (inscription.isForeigner()
					&& Validator.isNotNull(inscription.getOtherDocument())) {
				sb.append(LanguageUtil.get(portletConfig
						.getResourceBundle(request.getLocale()), "document"));
				sb.append(separator);
				sb.append(escape(inscription.getOtherDocument()));
			} else {
				sb.append("DNI");
				sb.append(separator);
				sb.append(escape(inscription.getDni()));
			}
			sb.append("</li>");
		}
		// studies
		_log.debug("studies");
		if (Validator.isNotNull(inscription.getStudies())) {
			sb.append("<li>");
			sb.append(LanguageUtil.get(portletConfig.getResourceBundle(request
					.getLocale()), "studies"));
			sb.append(separator);
			// The stored code is converted to a string to match the map's keys, so the mail shows
			// the mapped label rather than the raw code.
			sb.append(studies.get((String.valueOf(inscription.getStudies()))));
			sb.append("</li>");
		}
		// labor-situation
		_log.debug("labor-situation");
		if (Validator.isNotNull(inscription.getLaborSituation())) {
			sb.append("<li>");
			sb.append(LanguageUtil.get(portletConfig.getResourceBundle(request
					.getLocale()), "labor-situation"));
			sb.append(separator);
			sb.append(laborSituation.get(String.valueOf(inscription
					.getLaborSituation())));
			sb.append("</li>");
		}
		// nationality
		_log.debug("nationality");
		if (Validator.isNotNull(inscription.getNationality())
				&& Validator.isNotNull(inscription.getNationality())) {
			sb.append("<li>");
			sb.append(LanguageUtil.get(portletConfig.getResourceBundle(request
					.getLocale()), "nationality"));
			sb.append(separator);
			// Nationality holds a country id as text. GetterUtil.getLong converts it, and
			// non-numeric text gives 0, before the country lookup; the name is localized with the
			// theme display locale.
			Country country = CountryServiceUtil.fetchCountry(GetterUtil
					.getLong(inscription.getNationality()));
			sb.append(country.getName(themeDisplay.getLocale()));
			sb.append("</li>");
		}
		// address
		_log.debug("address");
		if (Validator.isNotNull(inscription.getAddress())) {
			sb.append("<li>");
			sb.append(LanguageUtil.get(portletConfig.getResourceBundle(request
					.getLocale()), "address"));
			sb.append(separator);
			sb.append(escape(inscription.getAddress()));
			// Street number, floor and door follow the street name. Each part is escaped
			// separately and joined with single spaces after the number marker.
			sb.append(" N\u00ba: ");
			sb.append(escape(inscription.getNumber()));
			sb.append(" ");
			sb.append(escape(inscription.getFloor()));
			sb.append(" ");
			sb.append(escape(inscription.getDoor()));
			sb.append("</li>");
		}
		// city
		_log.debug("city");
		if (Validator.isNotNull(inscription.getCity())) {
			sb.append("<li>");
			sb.append(LanguageUtil.get(portletConfig.getResourceBundle(request
					.getLocale()), "city"));
			sb.append(separator);
			sb.append(escape(inscription.getCity()));
			sb.append("</li>");
		}
		// postal-code
		_log.debug("postal-code");
		if (Validator.isNotNull(inscription.getPostalCode())) {
			sb.append("<li>");
			sb.append(LanguageUtil.get(portletConfig.getResourceBundle(request
					.getLocale()), "postal-code"));
			sb.append(separator);
			sb.append(escape(inscription.getPostalCode()));
			sb.append("</li>");
		}
		// phone
		_log.debug("phone");
		if (Validator.isNotNull(inscription.getPhone())) {
			sb.append("<li>");
			sb.append(LanguageUtil.get(portletConfig.getResourceBundle(request
					.getLocale()), "phone"));
			sb.append(separator);
			sb.append(escape(inscription.getPhone()));
			sb.append("</li>");
		}
		// mobile-phone
		_log.debug("mobile-phone");
		if (Validator.isNotNull(inscription.getMobilePhone())) {
			sb.append("<li>");
			sb.append(LanguageUtil.get(portletConfig.getResourceBundle(request
					.getLocale()), "mobile-phone"));
			sb.append(separator);
			sb.append(escape(inscription.getMobilePhone()));
			sb.append("</li>");
		}
		// email
		_log.debug("email");
		if (Validator.isNotNull(inscription.getMail())) {
			sb.append("<li>");
			sb.append(LanguageUtil.get(portletConfig.getResourceBundle(request
					.getLocale()), "email"));
			sb.append(separator);
			sb.append(escape(inscription.getMail()));
			sb.append("</li>");
		}
		// birth-date
		_log.debug("birth-date");
		if (Validator.isNotNull(inscription.getBirthDate())) {
			sb.append("<li>");
			sb.append(LanguageUtil.get(portletConfig.getResourceBundle(request
					.getLocale()), "birth-date"));
			sb.append(separator);
			sb.append(df.format(inscription.getBirthDate()));
			sb.append("</li>");
		}
		// gender
		_log.debug("gender");
		// Gender is an int code: 1 prints the male label, 0 the female label, and any other value
		// leaves the item out.
		if (inscription.getGender() == 1 || inscription.getGender() == 0) {
			sb.append("<li>");
			sb.append(LanguageUtil.get(portletConfig.getResourceBundle(request
					.getLocale()), "gender"));
			sb.append(separator);
			if (inscription.getGender() == 1) {
				sb.append(LanguageUtil.get(portletConfig
						.getResourceBundle(request.getLocale()), "male"));
			}
			if (inscription.getGender() == 0) {
				sb.append(LanguageUtil.get(portletConfig
						.getResourceBundle(request.getLocale()), "female"));
			}
			sb.append("</li>");
		}
		// notifications
		_log.debug("notifications");
		// Notifications is read as a Boolean. The null check comes before the unboxing, and only
		// true adds an item; false or null adds nothing.
		if (Validator.isNotNull(inscription.getNotifications())
				&& inscription.getNotifications()) {
			sb.append("<li>");
			sb.append(LanguageUtil.get(portletConfig.getResourceBundle(request
					.getLocale()), "notifications-label"));
			sb.append(separator);
			sb.append(LanguageUtil.get(portletConfig.getResourceBundle(request
					.getLocale()), "yes"));
			sb.append("</li>");
		}
		sb.append("</ul>");
		sb.append("</div>");
		// Starts from the current moment in the user's time zone and locale; moving it back 18
		// years gives the cutoff for being a minor.
		Calendar cal = CalendarFactoryUtil.getCalendar(ControllerHelper.INSTANCE
				.getUserTimeZone(request), ControllerHelper.INSTANCE.getLocale(request));
		cal.add(Calendar.YEAR, -18);

		// agent (only for minors)
		_log.debug("agent");
		// A birth date later than the cutoff means the person is younger than 18. Because after()
		// is strict, a birth date one day past the cutoff qualifies, while one exactly on the
		// cutoff does not and no agent block is written.
		if (Validator.isNotNull(inscription.getBirthDate())
				&& inscription.getBirthDate().after(cal.getTime())) {
			sb.append("<div><b>");
			sb.append(LanguageUtil.get(portletConfig.getResourceBundle(request
					.getLocale()), "agent-data"));
			sb.append("</b>");
			sb.append("<ul>");
			// name
			sb.append("<li>");
			sb.append(LanguageUtil.get(portletConfig.getResourceBundle(request
					.getLocale()), "name"));
			sb.append(separator);
			sb.append(escape(inscription.getNameAgent()));
			sb.append("</li>");
			// surname
			sb.append("<li>");
			sb.append(LanguageUtil.get(portletConfig.getResourceBundle(request
					.getLocale()), "surname"));
			sb.append(separator);
			sb.append(escape(inscription.getFirstSurNameAgent()));
			sb.append(" ");
			sb.append(escape(inscription.getSecondSurNameAgent()));
			sb.append("</li>");
			// document
			if (Validator.isNotNull(inscription.getDniAgent())
					|| Validator.isNotNull(inscription.getOtherDocumentAgent())) {
				sb.append("<li>");
				// For the agent, only the foreigner flag chooses the branch; unlike the person's
				// block, it does not also require the other document to be set.
				if (inscription.isForeignerAgent()) {
					sb.append(LanguageUtil.get(portletConfig
							.getResourceBundle(request.getLocale()),
							"document"));
					sb.append(separator);
					sb.append(escape(inscription.getOtherDocumentAgent()));
				} else {
					sb.append("dni");
					sb.append(separator);
					sb.append(escape(inscription.getDniAgent()));
				}
				sb.append("</li>");
			}
			// phone
			if (Validator.isNotNull(inscription.getPhoneAgent())) {
				sb.append("<li>");
				sb.append(LanguageUtil.get(portletConfig
						.getResourceBundle(request.getLocale()), "phone"));
				sb.append(separator);
				sb.append(escape(inscription.getPhoneAgent()));
				sb.append("</li>");
			}
			// mobile-phone
			if (Validator.isNotNull(inscription.getMobilePhoneAgent())) {
				sb.append("<li>");
				sb.append(LanguageUtil.get(portletConfig
						.getResourceBundle(request.getLocale()), "mobile-phone"));
				sb.append(separator);
				sb.append(escape(inscription.getMobilePhoneAgent()));
				sb.append("</li>");
			}
			// email
			if (Validator.isNotNull(inscription.getMailAgent())) {
				sb.append("<li>");
				sb.append(LanguageUtil.get(portletConfig
						.getResourceBundle(request.getLocale()), "email"));
				sb.append(separator);
				sb.append(escape(inscription.getMailAgent()));
				sb.append("</li>");
			}
			// gender
			if (inscription.getGenderAgent() == 1
					|| inscription.getGenderAgent() == 0) {
				sb.append("<li>");
				sb.append(LanguageUtil.get(portletConfig
						.getResourceBundle(request.getLocale()), "gender"));
				sb.append(separator);
				if (inscription.getGenderAgent() == 1) {
					sb.append(LanguageUtil.get(portletConfig
							.getResourceBundle(request.getLocale()), "male"));
				}
				if (inscription.getGenderAgent() == 0) {
					sb.append(LanguageUtil.get(portletConfig
							.getResourceBundle(request.getLocale()), "female"));
				}
				sb.append("</li>");
			}

			sb.append("</ul>");
			sb.append("</div>");
		}
		_log.debug("end");
		// The complete HTML, personal data included, is written to the debug log before the buffer
		// is returned.
		_log.debug(sb.toString());
		return sb;
	}
}
