/*
 * Builds an Inscription from a public registration form and validates it against the rules of its
 * activity. validatePublicForm fills audit fields from the portal context, loads the activity, and
 * parses the birth date. It then looks for an existing inscription and checks the inscription
 * window, then copies and checks each personal field, plus guardian fields for minors. Errors go
 * into the caller's map keyed by field, with a message key as the value, so a later put with the
 * same key replaces an earlier one. The inscription is returned even when invalid, leaving callers
 * to decide from the map whether to store it.
 */
package as.asac.activityinscription.web.validator;

import as.asac.activityinscription.model.Activity;
import as.asac.activityinscription.model.Inscription;
import as.asac.activityinscription.model.impl.InscriptionImpl;
import as.asac.activityinscription.service.ActivityLocalServiceUtil;
import as.asac.activityinscription.service.InscriptionLocalServiceUtil;
import as.asac.activityinscription.web.util.ControllerHelper;
import as.asac.activityinscription.web.util.InscriptionsUtil;

import com.liferay.portal.kernel.exception.PortalException;
import com.liferay.portal.kernel.exception.SystemException;
import com.liferay.portal.kernel.log.Log;
import com.liferay.portal.kernel.log.LogFactoryUtil;
import com.liferay.portal.kernel.servlet.SessionErrors;
import com.liferay.portal.kernel.upload.UploadPortletRequest;
import com.liferay.portal.kernel.util.CalendarFactoryUtil;
import com.liferay.portal.kernel.util.DateFormatFactoryUtil;
import com.liferay.portal.kernel.util.HtmlParserUtil;
import com.liferay.portal.kernel.util.ParamUtil;
import com.liferay.portal.kernel.util.Validator;

import java.text.DateFormat;
import java.text.Normalizer;
import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import javax.portlet.PortletPreferences;
import javax.portlet.PortletRequest;

public class InscriptionValidator {
	public static final Log _log = LogFactoryUtil.getLog(InscriptionValidator.class);

	/**
	 * Form values are read from the upload request, while portal context such as group, user,
	 * locale, time zone and the PORTLET_ID attribute comes from the portlet request; flags from
	 * the loaded activity decide which fields are mandatory.
	 */
	public static Inscription validatePublicForm(Map<String, String> errors, UploadPortletRequest request, PortletRequest actionRequest) {
		Inscription inscription = new InscriptionImpl();

		try {
			Date now = new Date();
			// Audit fields come from the current portal user and scope group, and both dates share
			// one instant.
			inscription.setGroupId(ControllerHelper.INSTANCE.getLiferayScopeGroupId(actionRequest));
			inscription.setUserId(ControllerHelper.INSTANCE.getLiferayUserId(actionRequest));
			inscription.setUserName(ControllerHelper.INSTANCE.getLiferayUserName(actionRequest));
			inscription.setCompanyId(ControllerHelper.INSTANCE.getLiferayCompanyId(actionRequest));
			inscription.setModifiedDate(now);
			inscription.setCreateDate(now);

			String formDate = ParamUtil.getString(request, "formDate");
			// The hidden form date is stored as plain text, with any markup stripped.
			inscription.setFormDate(HtmlParserUtil.extractText(formDate));
			// A missing or non-numeric activity id becomes 0; a failed activity lookup then lands
			// in the PortalException handler below.
			long activityId = ParamUtil.getLong(request, "activityId", 0);
			boolean foreigner = ParamUtil.getBoolean(request, "foreigner");
			String dni = ParamUtil.getString(request, "dni");
			String otherDocument = ParamUtil.getString(request, "otherDocument");
			Activity activity = ActivityLocalServiceUtil.getActivity(activityId);
			if (activity == null) {
				errors.put("inscription-error", "inscription-error-socialcenteractivity");
			} else {
				inscription.setActivityId(activity.getActivityId());
			}
			String birthDateStr = ParamUtil.getString(request, "birthDateStr");
			// The birth date arrives in the HTML5 date input format, for example "2010-03-25", and
			// is interpreted in the user's locale and time zone.
			DateFormat html5DF = DateFormatFactoryUtil.getSimpleDateFormat("yyyy-MM-dd", ControllerHelper.INSTANCE.getLocale(actionRequest), ControllerHelper.INSTANCE.getUserTimeZone(actionRequest));
			Date birthDate = null;
			try {
				birthDate = html5DF.parse(birthDateStr);
			} catch (ParseException e) {
				_log.error("fecha de nacimiento incorrecta: " + birthDateStr);
			}
			// A blank or malformed date leaves the birth date null; it is logged and becomes an
			// error only if the activity requires a birth date.
			inscription.setBirthDate(birthDate);
			if (activity.isBirthDateMandatory() && Validator.isNull(birthDate)) {
				errors.put("birth-date", "field-required");

			}
			// A date in the future is rejected, and the error shares its key with the required
			// check, which cannot fire in the same request.
			if (Validator.isNotNull(birthDate) && birthDate.after(new Date())) {
				errors.put("birth-date", "field-wrong");

			}

			String name = ParamUtil.getString(request, "name");
			String firstSurName = ParamUtil.getString(request, "firstSurName");
			String dniAgent = ParamUtil.getString(request, "dniAgent");

			Inscription activityInscription = null;

			Calendar birthCal = CalendarFactoryUtil.getCalendar();
			if (Validator.isNotNull(birthDate)) {
				birthCal.setTime(birthDate);
			}

			Calendar nowCal = CalendarFactoryUtil.getCalendar();
			int yearsInBetween = nowCal.get(Calendar.YEAR) - birthCal.get(Calendar.YEAR);

			// The cutoff is now minus 14 years in the user's zone, so a birth date after it means
			// the person is younger than 14.
			Calendar cal = CalendarFactoryUtil.getCalendar(ControllerHelper.INSTANCE.getUserTimeZone(actionRequest), ControllerHelper.INSTANCE.getLocale(actionRequest));
			cal.add(Calendar.YEAR, -14);

			boolean dniRequired = activity.isDniMandatory();

			// An unknown birth date takes the adult path below, because only a parsed date can be
			// compared with the cutoff.
			if (Validator.isNotNull(birthDate) && birthDate.after(cal.getTime())) {

				// Under 14: duplicates are checked by name, first surname and agent document
				dniRequired = false;

				activityInscription = InscriptionLocalServiceUtil.findByNameAndfirstSurNameAndDniAgentAndActivityIdAndGroupId(name, firstSurName, dniAgent, activity.getActivityId(), ControllerHelper.INSTANCE.getLiferayScopeGroupId(actionRequest));

			} else {
				// Otherwise, when the document is required, duplicates in the
				// same activity are checked by that document

				if (dniRequired) {
					_log.debug("birthDate null o no es menor");
					// Foreigners are matched by their other document and everyone else by the
					// national document; with no document requirement no lookup is made and no
					// duplicate can be found.
					if (foreigner) {
						activityInscription = InscriptionLocalServiceUtil.findByOtherDocumentAndActivityIdAndGroupId(otherDocument, activity.getActivityId(), ControllerHelper.INSTANCE.getLiferayScopeGroupId(actionRequest));
					} else {
						activityInscription = InscriptionLocalServiceUtil.findByDniAndActivityIdAndGroupId(dni, activity.getActivityId(), ControllerHelper.INSTANCE.getLiferayScopeGroupId(actionRequest));
					}

					_log.debug("activityInscription: " + activityInscription);
				}

			}

			// A duplicate is reported only when the PORTLET_ID request attribute equals
			// "activityinscriptionweb" ignoring case; the attribute is cast to String, so it must
			// be present with that type.
			if (activityInscription != null && ((String) actionRequest.getAttribute("PORTLET_ID")).equalsIgnoreCase("activityinscriptionweb")) {
				errors.put("inscription-error", "inscription-error-duplicate");
			}

			// Outside the window the method returns at once, so the remaining fields are never
			// copied or checked and the session error flag is not set; any duplicate message
			// already under "inscription-error" is replaced by this one.
			if (!isInscriptionTime(activity, ControllerHelper.INSTANCE.getUserTimeZone(actionRequest), ControllerHelper.INSTANCE.getLocale(actionRequest))) {
				errors.put("inscription-error", "inscription.error.socialcenteractivity.outofdates");
				return inscription;
			}

			// Names, documents, phones and address parts are stored through normalizeToUppercase,
			// while mail, studies, labor situation, nationality, province and municipality keep
			// their case; the required checks test the raw parameter.
			inscription.setName(InscriptionValidator.normalizeToUppercase(HtmlParserUtil.extractText(name)));
			if (Validator.isNull(name)) {
				errors.put("name", "field-required");
			}

			inscription.setFirstSurName(InscriptionValidator.normalizeToUppercase(HtmlParserUtil.extractText(firstSurName)));
			if (Validator.isNull(firstSurName)) {
				errors.put("first-sur-name", "field-required");
			}

			String secondSurName = ParamUtil.getString(request, "secondSurName");
			inscription.setSecondSurName(InscriptionValidator.normalizeToUppercase(HtmlParserUtil.extractText(secondSurName)));
			if (Validator.isNull(secondSurName) && activity.isSecondSurNameMandatory()) {
				errors.put("second-sur-name", "field-required");
			}

			inscription.setForeigner(foreigner);

			inscription.setDni(InscriptionValidator.normalizeToUppercase(HtmlParserUtil.extractText(dni)));
			// The foreigner flag decides which of the two documents is required, and neither is
			// required when dniRequired is false.
			if (!foreigner && Validator.isNull(dni) && dniRequired) {
				errors.put("dni", "field-required");
			}

			inscription.setOtherDocument(InscriptionValidator.normalizeToUppercase(HtmlParserUtil.extractText(otherDocument)));
			if (foreigner && Validator.isNull(otherDocument) && dniRequired) {
				errors.put("other-document", "field-required");
			}

			String phone = ParamUtil.getString(request, "phone");
			inscription.setPhone(InscriptionValidator.normalizeToUppercase(HtmlParserUtil.extractText(phone)));
			if (Validator.isNull(phone) && activity.isPhoneMandatory()) {
				errors.put("phone", "field-required");
			}

			String mobilePhone = ParamUtil.getString(request, "mobilePhone");
			inscription.setMobilePhone(InscriptionValidator.normalizeToUppercase(HtmlParserUtil.extractText(mobilePhone)));
			if (Validator.isNull(mobilePhone) && activity.isMobilePhoneMandatory()) {
				errors.put("mobilePhone", "field-required");
			}

			String mail = ParamUtil.getString(request, "mail");
			// The mail is checked on every form whatever the activity flags say, so a blank
			// address is reported as wrong rather than as required.
			if (!Validator.isEmailAddress(mail)) {
				errors.put("mail", "field-wrong");
			}

			inscription.setMail(HtmlParserUtil.extractText(mail));

			// A missing or non-numeric gender becomes -1, and only 0 and 1 count as an answer when
			// the activity requires one.
			int gender = ParamUtil.getInteger(request, "gender", -1);
			inscription.setGender(gender);

			if (gender != 0 && gender != 1 && activity.isGenderMandatory()) {
				errors.put("gender", "field-required");

			}

			String studies = ParamUtil.getString(request, "studies");
			inscription.setStudies(HtmlParserUtil.extractText(studies));
			if (Validator.isNull(studies) && activity.isStudiesMandatory()) {
				errors.put("studies", "field-required");
			}

			String laborSituation = ParamUtil.getString(request, "laborSituation");
			inscription.setLaborSituation(HtmlParserUtil.extractText(laborSituation));

			if (Validator.isNull(laborSituation) && activity.isLaborSituationMandatory()) {
				errors.put("labor-situation", "field-required");
			}

			String nationality = ParamUtil.getString(request, "nationality");
			inscription.setNationality(HtmlParserUtil.extractText(nationality));

			if (Validator.isNull(nationality) && activity.isNationalityMandatory()) {
				errors.put("nationality", "field-required");
			}
			

			String province = ParamUtil.getString(request, "province");
			inscription.setProvince(HtmlParserUtil.extractText(province));
			if (Validator.isNull(province) && activity.isProvinceMandatory()) {
				errors.put("province", "field-required");
			}

			String municipality = ParamUtil.getString(request, "municipality");
			inscription.setMunicipality(HtmlParserUtil.extractText(municipality));
			if (Validator.isNull(municipality) && activity.isMunicipalityMandatory()) {
				errors.put("municipality", "field-required");
			}

			boolean notifications = ParamUtil.getBoolean(request, "notifications", false);
			inscription.setNotifications(notifications);

			// When notifications are mandatory, the box must be ticked.
			if (!notifications && activity.isNotificationsMandatory()) {
				errors.put("notifications", "field-required");
			}

			String address = ParamUtil.getString(request, "address");
			inscription.setAddress(InscriptionValidator.normalizeToUppercase(HtmlParserUtil.extractText(address)));
			if (Validator.isNull(address) && activity.isAddressMandatory()) {
				errors.put("address", "field-required");
			}

			String number = ParamUtil.getString(request, "number");
			inscription.setNumber(InscriptionValidator.normalizeToUppercase(HtmlParserUtil.extractText(number)));
			if (Validator.isNull(number) && activity.isNumberMandatory()) {
				errors.put("number", "field-required");
			}

			String floor = ParamUtil.getString(request, "floor");
			inscription.setFloor(InscriptionValidator.normalizeToUppercase(HtmlParserUtil.extractText(floor)));
			if (Validator.isNull(floor) && activity.isFloorMandatory()) {
				errors.put("floor", "field-required");
			}

			String door = ParamUtil.getString(request, "door");
			inscription.setDoor(InscriptionValidator.normalizeToUppercase(HtmlParserUtil.extractText(door)));
			if (Validator.isNull(door) && activity.isDoorMandatory()) {
				errors.put("door", "field-required");
			}

			String city = ParamUtil.getString(request, "city");
			inscription.setCity(InscriptionValidator.normalizeToUppercase(HtmlParserUtil.extractText(city)));
			if (Validator.isNull(city) && activity.isCityMandatory()) {
				errors.put("city", "field-required");
			}

			String postalCode = ParamUtil.getString(request, "postalCode");
			inscription.setPostalCode(InscriptionValidator.normalizeToUppercase(HtmlParserUtil.extractText(postalCode)));
			if (Validator.isNull(postalCode) && activity.isPostalCodeMandatory()) {
				errors.put("postalCode", "field-required");
			}

			cal = CalendarFactoryUtil.getCalendar(ControllerHelper.INSTANCE.getUserTimeZone(actionRequest), ControllerHelper.INSTANCE.getLocale(actionRequest));
			// A second cutoff at 18 years decides whether guardian data is needed; it covers the
			// under-14 case above, whose duplicate lookup already used the guardian document read
			// earlier.
			cal.add(Calendar.YEAR, -18);

			// For Minors
			if (Validator.isNotNull(birthDate) && birthDate.after(cal.getTime())) {

				// Guardian name, first surname, document and mail are required for every minor,
				// while the guardian's second surname and gender depend on activity flags.
				String nameAgent = ParamUtil.getString(request, "nameAgent");
				inscription.setNameAgent(InscriptionValidator.normalizeToUppercase(HtmlParserUtil.extractText(nameAgent)));
				if (Validator.isNull(nameAgent)) {
					errors.put("name-agent", "field-required");
				}

				String firstSurNameAgent = ParamUtil.getString(request, "firstSurNameAgent");
				inscription.setFirstSurNameAgent(InscriptionValidator.normalizeToUppercase(HtmlParserUtil.extractText(firstSurNameAgent)));
				if (Validator.isNull(firstSurNameAgent)) {
					errors.put("first-sur-name-agent", "field-required");
				}

				String secondSurNameAgent = ParamUtil.getString(request, "secondSurNameAgent");

				inscription.setSecondSurNameAgent(InscriptionValidator.normalizeToUppercase(HtmlParserUtil.extractText(secondSurNameAgent)));
				if (activity.isSecondSurNameAgentMandatory() && Validator.isNull(secondSurNameAgent)) {
					errors.put("second-sur-name-agent", "field-required");
				}

				boolean foreignerAgent = ParamUtil.getBoolean(request, "foreignerAgent");
				inscription.setForeignerAgent(foreignerAgent);

				inscription.setDniAgent(InscriptionValidator.normalizeToUppercase(HtmlParserUtil.extractText(dniAgent)));
				// As for the applicant, the guardian's foreigner flag picks which document is
				// required.
				if (!foreignerAgent && Validator.isNull(dniAgent)) {
					errors.put("dni-agent", "field-required");
				}

				String otherDocumentAgent = ParamUtil.getString(request, "otherDocumentAgent");
				inscription.setOtherDocumentAgent(InscriptionValidator.normalizeToUppercase(HtmlParserUtil.extractText(otherDocumentAgent)));
				if (foreignerAgent && Validator.isNull(otherDocumentAgent)) {
					errors.put("other-document-agent", "field-required");
				}

				// Guardian phones are stored without any required check.
				String phoneAgent = ParamUtil.getString(request, "phoneAgent");
				inscription.setPhoneAgent(InscriptionValidator.normalizeToUppercase(HtmlParserUtil.extractText(phoneAgent)));

				String mobilePhoneAgent = ParamUtil.getString(request, "mobilePhoneAgent");
				inscription.setMobilePhoneAgent(InscriptionValidator.normalizeToUppercase(HtmlParserUtil.extractText(mobilePhoneAgent)));

				String mailAgent = ParamUtil.getString(request, "mailAgent", "");
				inscription.setMailAgent(HtmlParserUtil.extractText(mailAgent));
				if (Validator.isNull(mailAgent)) {
					errors.put("mail-agent", "field-required");
				}

				int genderAgent = ParamUtil.getInteger(request, "genderAgent", -1);
				inscription.setGenderAgent(genderAgent);

				if (activity.isGenderAgentMandatory() && (genderAgent != 0 && genderAgent != 1)) {
					errors.put("gender-agent", "field-required");
				}
				
				boolean difusionConfirmationAgent  = ParamUtil.getBoolean(request, "difusionConfirmationAgent", false);
				inscription.setDifusionConfirmationAgent(difusionConfirmationAgent);
			}

			// One generic session error is added for any number of field errors, in addition to
			// the detailed map.
			if (!errors.isEmpty()) {
				SessionErrors.add(actionRequest, "error-inscription");
			}

		} catch (PortalException e) {
			// The activity does not exist
			e.printStackTrace();
			errors.put("inscription-error", "inscription-error-socialcenteractivity");
		} catch (SystemException e) {
			e.printStackTrace();
		}

		return inscription;
	}


	/**
	 * NFD splits accented letters into a base letter and combining marks, and removing every
	 * non-ASCII character drops the marks, so "Núñez" becomes "NUNEZ"; characters with no ASCII
	 * base are removed entirely, so "Straße" becomes "STRAE".
	 */
	public static String normalizeToUppercase(String str) {
		return Normalizer.normalize(str, Normalizer.Form.NFD).replaceAll("[^\\p{ASCII}]", "").toUpperCase();
	}

	/**
	 * Both bounds are exclusive, so the exact begin or end instant counts as outside. The zone and
	 * locale only build the calendar, so the current instant compared is the same whatever they
	 * are.
	 */
	public static boolean isInscriptionTime(Activity socialCenterActivity, TimeZone timeZone, Locale locale) {

		Calendar cal = CalendarFactoryUtil.getCalendar(timeZone, locale);

		if (cal.getTime().after(socialCenterActivity.getInscriptionBeginDate()) && cal.getTime().before(socialCenterActivity.getInscriptionEndDate())) {
			return true;
		} else {
			return false;

		}

	}

	/**
	 * Looks up the municipality name stored in the portlet preferences under the id's string form
	 * and compares it with the given name ignoring case. An unknown id or an empty stored name
	 * gives false.
	 */
	public static boolean isMunicipality(Integer municipalityId, String municipalty, PortletRequest request) {
		PortletPreferences preferences = ControllerHelper.INSTANCE.getPortletPreferences(request);
		Map<String, String> municipalities = InscriptionsUtil.getMapFromPreferences(preferences, "municipalities");
		String selectedMunicipalty = municipalities.get(String.valueOf(municipalityId));

		if (Validator.isNotNull(selectedMunicipalty) && selectedMunicipalty.equalsIgnoreCase(municipalty)) {
			return true;
		} else {
			return false;

		}

	}
}
