/*
 * Handles the admin side of activity inscriptions: it creates, edits and deletes places,
 * activities, the documents defined for an activity, inscriptions and the document entries
 * attached to inscriptions. Most actions follow the same path: read form parameters, load the
 * stored entity when an id is given or create a new one when the id is 0, copy every field,
 * persist through the matching local service, add a localized session message, then redirect to
 * backURL when one is sent. Inscription saving instead branches on the validator's errors map,
 * either redirecting to the inscription list or sending the edit page back with the submitted
 * values. The only shared state is the logger and the ItemSelector injected by OSGi, which render
 * passes to every JSP before MVCPortlet chooses the page.
 */
package as.asac.activityinscription.web.portlet;

import as.asac.activityinscription.model.Activity;
import as.asac.activityinscription.model.ActivityDocument;
import as.asac.activityinscription.model.DocumentEntry;
import as.asac.activityinscription.model.Inscription;
import as.asac.activityinscription.model.Place;
import as.asac.activityinscription.model.impl.ActivityDocumentImpl;
import as.asac.activityinscription.service.ActivityDocumentLocalServiceUtil;
import as.asac.activityinscription.service.ActivityLocalServiceUtil;
import as.asac.activityinscription.service.DocumentEntryLocalServiceUtil;
import as.asac.activityinscription.service.InscriptionLocalServiceUtil;
import as.asac.activityinscription.service.PlaceLocalServiceUtil;
import as.asac.activityinscription.web.util.ControllerHelper;
import as.asac.activityinscription.web.util.DocumentRepositoryUtil;
import as.asac.activityinscription.web.validator.DocumentEntryValidator;
import as.asac.activityinscription.web.validator.InscriptionValidator;

import com.liferay.counter.kernel.service.CounterLocalServiceUtil;
import com.liferay.item.selector.ItemSelector;
import com.liferay.portal.kernel.exception.NoSuchResourceException;
import com.liferay.portal.kernel.exception.PortalException;
import com.liferay.portal.kernel.exception.SystemException;
import com.liferay.portal.kernel.language.LanguageUtil;
import com.liferay.portal.kernel.log.Log;
import com.liferay.portal.kernel.log.LogFactoryUtil;
import com.liferay.portal.kernel.portlet.PortletURLFactoryUtil;
import com.liferay.portal.kernel.portlet.bridges.mvc.MVCPortlet;
import com.liferay.portal.kernel.security.auth.PrincipalException;
import com.liferay.portal.kernel.service.ClassNameLocalServiceUtil;
import com.liferay.portal.kernel.service.ServiceContext;
import com.liferay.portal.kernel.service.ServiceContextFactory;
import com.liferay.portal.kernel.servlet.SessionErrors;
import com.liferay.portal.kernel.servlet.SessionMessages;
import com.liferay.portal.kernel.theme.ThemeDisplay;
import com.liferay.portal.kernel.upload.UploadPortletRequest;
import com.liferay.portal.kernel.util.JavaConstants;
import com.liferay.portal.kernel.util.LocaleUtil;
import com.liferay.portal.kernel.util.LocalizationUtil;
import com.liferay.portal.kernel.util.ParamUtil;
import com.liferay.portal.kernel.util.PortalUtil;
import com.liferay.portal.kernel.util.Validator;
import com.liferay.portal.kernel.util.WebKeys;

import java.io.IOException;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.portlet.ActionRequest;
import javax.portlet.ActionResponse;
import javax.portlet.Portlet;
import javax.portlet.PortletConfig;
import javax.portlet.PortletException;
import javax.portlet.PortletURL;
import javax.portlet.ProcessAction;
import javax.portlet.RenderRequest;
import javax.portlet.RenderResponse;

import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Reference;

/**
 * Registers the class as an OSGi portlet service; the init params make /html/admin/view.jsp the
 * default page and let MVCPortlet resolve mvcPath values under /html/admin/, and the hidden
 * display category keeps it out of the add-widget menu.
 */
@Component(
	property = {
		"com.liferay.portlet.display-category=category.hidden",
		"com.liferay.portlet.instanceable=false",
		"com.liferay.portlet.preferences-owned-by-group=true",
		"com.liferay.portlet.preferences-unique-per-layout=false",
		"com.liferay.portlet.css-class-wrapper=activityinscription-portlet",
		"com.liferay.portlet.header-portlet-css=/css/main.css",
		"com.liferay.portlet.single-page-application=false",
		"javax.portlet.display-name=Actividades",
		"javax.portlet.init-param.template-path=/html/admin/",
		"javax.portlet.init-param.view-template=/html/admin/view.jsp",
		"javax.portlet.name=activityinscriptionadminweb",
		"javax.portlet.resource-bundle=content.Language",
		"javax.portlet.security-role-ref=power-user,user"
	},
	service = Portlet.class
)
public class ActivityInscriptionAdminWebPortlet extends MVCPortlet {
	// Shared by all actions; most messages are at debug level and only show when this logger is
	// set to debug, while document entry deletion failures are logged as errors.
	private static final Log _log = LogFactoryUtil.getLog(ActivityInscriptionAdminWebPortlet.class);

	// Set by OSGi through setItemSelector and read on every render; none of the actions change it.
	private ItemSelector _itemSelector;

	// Creates or edits one place from the admin form. A placeId of 0 or absent means a new place
	// whose id comes from the counter keyed by the Place class name, and the create date is set
	// only then, so edits keep the original one. Example: placeId=0 calls createPlace(nextCounter)
	// with createDate=now; placeId=42 loads place 42, and getPlace throws if it does not exist,
	// before any field is changed.
	@ProcessAction(name = "updatePlaceAction")
	public void updatePlaceAction(ActionRequest request,ActionResponse response) throws Exception {
		long placeId = ParamUtil.getLong(request, "placeId");
		String placeExtId = ParamUtil.getString(request, "placeExtId");

		// Collects one value per locale from the inputs sharing the name prefix, as sent by
		// Liferay localized input fields; the same happens for description below.
		Map<Locale, String> nameMap = LocalizationUtil.getLocalizationMap(request, "name");

		String phone = ParamUtil.getString(request, "phone", "");
		String fax = ParamUtil.getString(request, "fax", "");
		String mail = ParamUtil.getString(request, "mail", "");
		String address = ParamUtil.getString(request, "address", "");

		Map<Locale, String> descriptionMap = LocalizationUtil.getLocalizationMap(request, "description");

		String access = ParamUtil.getString(request, "access", "");
		String photoCaption = ParamUtil.getString(request, "photoCaption", "");
		String link = ParamUtil.getString(request, "link", "");

		// Defaults differ from the activity form: a place without a visible parameter stays
		// visible, and a missing order becomes 0.
		boolean visible = ParamUtil.getBoolean(request, "visible", true);
		int order = ParamUtil.getInteger(request, "order", 0);

		// The value of the image input is stored as the photo uuid; an empty string when the
		// parameter is absent.
		String photoUuid = ParamUtil.getString(request, "image");

		Place place = null;
		Date now = new Date();

		// Validator.isNull on a long is true for 0, which is also what ParamUtil returns when
		// placeId is missing.
		if (Validator.isNull(placeId)) {
			place = PlaceLocalServiceUtil.createPlace(CounterLocalServiceUtil.increment(Place.class.getName()));
			place.setCreateDate(now);
		}
		else {
			place = PlaceLocalServiceUtil.getPlace(placeId);
		}

		// Scope, company and user are written on every save, new or edited, so these columns hold
		// the site and user of the latest update rather than of the creator.
		place.setGroupId(ControllerHelper.INSTANCE.getLiferayScopeGroupId(request));
		place.setCompanyId(ControllerHelper.INSTANCE.getLiferayCompanyId(request));
		place.setUserId(ControllerHelper.INSTANCE.getLiferayUserId(request));
		place.setUserName(ControllerHelper.INSTANCE.getLiferayUserName(request));
		place.setModifiedDate(now);

		place.setNameMap(nameMap);
		place.setPhone(phone);
		place.setFax(fax);
		place.setMail(mail);
		place.setAccess(access);
		place.setAddress(address);
		place.setDescriptionMap(descriptionMap);
		place.setPhotoCaption(photoCaption);
		place.setPhotoUuid(photoUuid);
		place.setLink(link);
		place.setOrder(order);
		place.setVisible(visible);

		place.setPlaceExtId(placeExtId);

		// updatePlace both inserts and updates, so the same call persists a newly created place
		// and an edited one.
		PlaceLocalServiceUtil.updatePlace(place);

		// The portlet config is read from the request to reach this portlet's resource bundle,
		// which localizes the success message into the user's locale.
		PortletConfig portletConfig = (PortletConfig) request.getAttribute(JavaConstants.JAVAX_PORTLET_CONFIG); 
		SessionMessages.add(request, "request_processed", LanguageUtil.get(portletConfig.getResourceBundle(request.getLocale()), "social-center-update-successfull"));

		// Without a backURL no redirect is sent and the portal continues with the normal render
		// phase.
		String backURL = ParamUtil.getString(request, "backURL");

		if (Validator.isNotNull(backURL)) {
			response.sendRedirect(backURL);
		}

	}

	// Deletes every place whose id is in placeIds. Each id is loaded before deletion, so an
	// unknown id throws and stops the loop after the earlier ids in the array have been processed.
	// An empty or missing array deletes nothing yet still adds the success message.
	@ProcessAction(name = "removePlaceAction")
	public void removePlaceAction(ActionRequest request,ActionResponse response) throws IOException, PortalException {
		long[] placeIds = ParamUtil.getLongValues(request, "placeIds");

		PortletConfig portletConfig = (PortletConfig) request.getAttribute(JavaConstants.JAVAX_PORTLET_CONFIG); 

		for (int i = 0;i < placeIds.length; i++) {
			Place place = PlaceLocalServiceUtil.getPlace(placeIds[i]);
			PlaceLocalServiceUtil.deletePlace(place);
		}
		SessionMessages.add(request, "request_processed", LanguageUtil.get(portletConfig.getResourceBundle(request.getLocale()), "social-center-delete-successfull"));

		String backURL = ParamUtil.getString(request, "backURL");

		if (Validator.isNotNull(backURL)) {
			response.sendRedirect(backURL);
		}
	}

	// Creates or edits an activity from the full admin form. activityId 0 means a new activity
	// with a counter-generated id and a create date set only on creation. Every field is
	// overwritten from the request, so a field left out of the form is reset: unset booleans
	// become false, numbers 0 and strings empty.
	@ProcessAction(name = "updateActivityAction")
	public void updateActivityAction(ActionRequest request, ActionResponse response) throws SystemException, PortalException, IOException {
		Date now = new Date();

		// placeId links the activity to a place; it is 0 when none is chosen and is stored as
		// given without checking that the place exists.
		long placeId = ParamUtil.getLong(request, "placeId", 0);
		long activityId = ParamUtil.getLong(request, "activityId", 0);
		String activityExtId = ParamUtil.getString(request, "activityExtId");

		Map<Locale, String> nameMap = LocalizationUtil.getLocalizationMap(request, "name");
		String category = ParamUtil.getString(request, "category");
		Map<Locale, String> descriptionMap = LocalizationUtil.getLocalizationMap(request, "description");
		Map<Locale, String> subTitleMap = LocalizationUtil.getLocalizationMap(request, "subtitle");
		Map<Locale, String> activitiesMap = LocalizationUtil.getLocalizationMap(request, "activities");
		Map<Locale, String> methodologyMap = LocalizationUtil.getLocalizationMap(request, "methodology");
		Map<Locale, String> objectivesMap = LocalizationUtil.getLocalizationMap(request, "objectives");
		Map<Locale, String> requirementMap = LocalizationUtil.getLocalizationMap(request, "requirement");
		Map<Locale, String> organizerMap = LocalizationUtil.getLocalizationMap(request, "organizer");
		Map<Locale, String> aimedToMap = LocalizationUtil.getLocalizationMap(request, "aimedTo");

		String photoUuid = ParamUtil.getString(request, "image");
		String photoCaption = ParamUtil.getString(request, "photoCaption");
		String documentUuid = ParamUtil.getString(request, "document");
		String qrCode = ParamUtil.getString(request, "qrCode");
		String link = ParamUtil.getString(request, "link");
		String hours = ParamUtil.getString(request, "hours");
		// ParamUtil returns a primitive int, 0 when absent or not a number, boxed here for
		// setSeats.
		Integer seats = ParamUtil.getInteger(request, "seats");
		String emailText = ParamUtil.getString(request, "emailText");
		boolean attachEmailText = ParamUtil.getBoolean(request, "attachEmailText", false);
		// Dates are built by ControllerHelper from the parameters identified by the given name and
		// stored exactly as it returns them.
		Date beginDate = ControllerHelper.INSTANCE.getDateFromParams("beginDate", request);
		Date endDate = ControllerHelper.INSTANCE.getDateFromParams("endDate", request);
		Date inscriptionBeginDate = ControllerHelper.INSTANCE.getDateFromParams("inscriptionBeginDate", request);
		Date inscriptionEndDate = ControllerHelper.INSTANCE.getDateFromParams("inscriptionEndDate", request);

		// price is read independently of freePrice and both are stored, so a free activity can
		// still carry a non-zero price value.
		double price = 	ParamUtil.getDouble(request, "price");
		boolean freePrice = ParamUtil.getBoolean(request, "freePrice", false);
		boolean visible = ParamUtil.getBoolean(request, "visible");
		boolean inscriptionOnline = ParamUtil.getBoolean(request, "inscriptionOnline");
		long conditionsLayoutPlid = ParamUtil.getLong(request, "conditionsLayoutPlid");
		// Each field of the inscription form has a Required and a Mandatory flag, read here with a
		// false default and copied one to one below; how the pair is interpreted is left to the
		// inscription form and validator.
		boolean secondSurNameRequired = ParamUtil.getBoolean(request, "secondSurNameRequired");
		boolean secondSurNameMandatory = ParamUtil.getBoolean(request, "secondSurNameMandatory");
		boolean dniRequired = ParamUtil.getBoolean(request, "dniRequired");
		boolean dniMandatory = ParamUtil.getBoolean(request, "dniMandatory");
		boolean studiesRequired = ParamUtil.getBoolean(request, "studiesRequired");
		boolean studiesMandatory = ParamUtil.getBoolean(request, "studiesMandatory");
		boolean laborSituationRequired = ParamUtil.getBoolean(request, "laborSituationRequired");
		boolean laborSituationMandatory = ParamUtil.getBoolean(request, "laborSituationMandatory");
		boolean nationalityRequired = ParamUtil.getBoolean(request, "nationalityRequired");
		boolean nationalityMandatory = ParamUtil.getBoolean(request, "nationalityMandatory");
		boolean addressRequired = ParamUtil.getBoolean(request, "addressRequired");
		boolean addressMandatory = ParamUtil.getBoolean(request, "addressMandatory");
		boolean numberRequired = ParamUtil.getBoolean(request, "numberRequired");
		boolean numberMandatory = ParamUtil.getBoolean(request, "numberMandatory");
		boolean floorRequired = ParamUtil.getBoolean(request, "floorRequired");
		boolean floorMandatory = ParamUtil.getBoolean(request, "floorMandatory");
		boolean doorRequired = ParamUtil.getBoolean(request, "doorRequired");
		boolean doorMandatory = ParamUtil.getBoolean(request, "doorMandatory");
		boolean postalCodeRequired = ParamUtil.getBoolean(request, "postalCodeRequired");
		boolean postalCodeMandatory = ParamUtil.getBoolean(request, "postalCodeMandatory");
		boolean cityRequired = ParamUtil.getBoolean(request, "cityRequired");
		boolean cityMandatory = ParamUtil.getBoolean(request, "cityMandatory");
		boolean provinceRequired = ParamUtil.getBoolean(request, "provinceRequired");
		boolean provinceMandatory = ParamUtil.getBoolean(request, "provinceMandatory");
		boolean municipalityRequired = ParamUtil.getBoolean(request, "municipalityRequired");
		boolean municipalityMandatory = ParamUtil.getBoolean(request, "municipalityMandatory");
		boolean phoneRequired = ParamUtil.getBoolean(request, "phoneRequired");
		boolean phoneMandatory = ParamUtil.getBoolean(request, "phoneMandatory");
		boolean mobilePhoneRequired = ParamUtil.getBoolean(request, "mobilePhoneRequired");
		boolean mobilePhoneMandatory = ParamUtil.getBoolean(request, "mobilePhoneMandatory");
		boolean birthDateRequired = ParamUtil.getBoolean(request, "birthDateRequired");
		boolean birthDateMandatory = ParamUtil.getBoolean(request, "birthDateMandatory");
		boolean genderRequired = ParamUtil.getBoolean(request, "genderRequired");
		boolean genderMandatory = ParamUtil.getBoolean(request, "genderMandatory");
		boolean notificationsRequired = ParamUtil.getBoolean(request, "notificationsRequired");
		boolean notificationsMandatory = ParamUtil.getBoolean(request, "notificationsMandatory");

		int order = ParamUtil.getInteger(request, "order");

		// Same Required and Mandatory pairs for the Agent fields, kept separate from the fields
		// above.
		boolean secondSurNameAgentRequired = ParamUtil.getBoolean(request, "secondSurNameAgentRequired");
		boolean secondSurNameAgentMandatory = ParamUtil.getBoolean(request, "secondSurNameAgentMandatory");
		boolean phoneAgentRequired = ParamUtil.getBoolean(request, "phoneAgentRequired");
		boolean phoneAgentMandatory = ParamUtil.getBoolean(request, "phoneAgentMandatory");
		boolean mobilePhoneAgentRequired = ParamUtil.getBoolean(request, "mobilePhoneAgentRequired");
		boolean mobilePhoneAgentMandatory = ParamUtil.getBoolean(request, "mobilePhoneAgentMandatory");
		boolean genderAgentRequired = ParamUtil.getBoolean(request, "genderAgentRequired");
		boolean genderAgentMandatory = ParamUtil.getBoolean(request, "genderAgentMandatory");
		boolean difusionConfirmAgentRequired = ParamUtil.getBoolean(request, "difusionConfirmAgentRequired");
		boolean difusionConfirmAgentMandatory = ParamUtil.getBoolean(request, "difusionConfirmAgentMandatory");

		Activity activity = null;
		// Compared directly with 0 rather than through Validator.isNull, with the same effect for
		// a long.
		if (activityId == 0) {
			activity = ActivityLocalServiceUtil.createActivity(CounterLocalServiceUtil.increment(Activity.class.getName()));
			activity.setCreateDate(now);
		} else {
			activity = ActivityLocalServiceUtil.getActivity(activityId);
		}
		activity.setPlaceId(placeId);
		activity.setActivityExtId(activityExtId);
		activity.setNameMap(nameMap);
		activity.setCategory(category);
		activity.setDescriptionMap(descriptionMap);
		activity.setSubTitleMap(subTitleMap);
		activity.setAimedToMap(aimedToMap);
		activity.setObjectivesMap(objectivesMap);
		activity.setOrganizerMap(organizerMap);
		activity.setRequirementMap(requirementMap);
		activity.setMethodologyMap(methodologyMap);
		activity.setActivitiesMap(activitiesMap);
		activity.setPhotoUuid(photoUuid);
		activity.setPhotoCaption(photoCaption);
		activity.setDocumentUuid(documentUuid);
		activity.setQrCode(qrCode);
		activity.setLink(link);
		activity.setHours(hours);
		activity.setSeats(seats);
		activity.setBeginDate(beginDate);
		activity.setEndDate(endDate);
		activity.setInscriptionBeginDate(inscriptionBeginDate);
		activity.setInscriptionEndDate(inscriptionEndDate);
		activity.setPrice(price);
		activity.setFreePrice(freePrice);
		activity.setInscriptionOnline(inscriptionOnline);
		activity.setVisible(visible);
		activity.setOrder(order);

		activity.setAttachEmailText(attachEmailText);
		activity.setEmailText(emailText);
		activity.setConditionsLayoutPlid(conditionsLayoutPlid);

		activity.setSecondSurNameRequired(secondSurNameRequired);
		activity.setSecondSurNameMandatory(secondSurNameMandatory);
		activity.setDniRequired(dniRequired);
		activity.setDniMandatory(dniMandatory);
		activity.setStudiesRequired(studiesRequired);
		activity.setStudiesMandatory(studiesMandatory);
		activity.setLaborSituationRequired(laborSituationRequired);
		activity.setLaborSituationMandatory(laborSituationMandatory);
		activity.setNationalityRequired(nationalityRequired);
		activity.setNationalityMandatory(nationalityMandatory);
		activity.setAddressRequired(addressRequired);
		activity.setAddressMandatory(addressMandatory);
		activity.setNumberRequired(numberRequired);
		activity.setNumberMandatory(numberMandatory);
		activity.setFloorRequired(floorRequired);
		activity.setFloorMandatory(floorMandatory);
		activity.setDoorRequired(doorRequired);
		activity.setDoorMandatory(doorMandatory);
		activity.setPostalCodeRequired(postalCodeRequired);
		activity.setPostalCodeMandatory(postalCodeMandatory);
		activity.setCityRequired(cityRequired);
		activity.setCityMandatory(cityMandatory);
		activity.setProvinceRequired(provinceRequired);
		activity.setProvinceMandatory(provinceMandatory);
		activity.setMunicipalityRequired(municipalityRequired);
		activity.setMunicipalityMandatory(municipalityMandatory);
		activity.setPhoneRequired(phoneRequired);
		activity.setPhoneMandatory(phoneMandatory);
		activity.setMobilePhoneRequired(mobilePhoneRequired);
		activity.setMobilePhoneMandatory(mobilePhoneMandatory);
		activity.setBirthDateRequired(birthDateRequired);
		activity.setBirthDateMandatory(birthDateMandatory);
		activity.setGenderRequired(genderRequired);
		activity.setGenderMandatory(genderMandatory);
		activity.setNotificationsRequired(notificationsRequired);
		activity.setNotificationsMandatory(notificationsMandatory);

		activity.setSecondSurNameAgentRequired(secondSurNameAgentRequired);
		activity.setSecondSurNameAgentMandatory(secondSurNameAgentMandatory);
		activity.setPhoneAgentRequired(phoneAgentRequired);
		activity.setPhoneAgentMandatory(phoneAgentMandatory);
		activity.setMobilePhoneAgentRequired(mobilePhoneAgentRequired);
		activity.setMobilePhoneAgentMandatory(mobilePhoneAgentMandatory);
		activity.setGenderAgentRequired(genderAgentRequired);
		activity.setGenderAgentMandatory(genderAgentMandatory);
		activity.setDifusionConfirmAgentRequired(difusionConfirmAgentRequired);
		activity.setDifusionConfirmAgentMandatory(difusionConfirmAgentMandatory);

		// Unlike updatePlace, the save goes through an updateActivity overload taking a
		// ServiceContext built for the Activity class from this request, so request data such as
		// user, group and permissions reaches the service.
		ServiceContext serviceContext = ServiceContextFactory.getInstance(Activity.class.getName(), request);
		ActivityLocalServiceUtil.updateActivity(activity, serviceContext);

		PortletConfig portletConfig = (PortletConfig) request.getAttribute(JavaConstants.JAVAX_PORTLET_CONFIG); 
		SessionMessages.add(request, "request_processed", LanguageUtil.get(portletConfig.getResourceBundle(request.getLocale()), "social-center-activity-update-successfull"));

		String backURL = ParamUtil.getString(request, "backURL");

		if (Validator.isNotNull(backURL)) {
			response.sendRedirect(backURL);
		}

	}

	// Deletes every activity whose id is in activityIds, loading each first, so an unknown id
	// throws and stops the loop. An empty array still yields the success message.
	@ProcessAction(name = "removeActivityAction")
	public void removeActivityAction(ActionRequest request, ActionResponse response) throws IOException, PortalException {
		long[] activityIds = ParamUtil.getLongValues(request, "activityIds");

		PortletConfig portletConfig = (PortletConfig) request.getAttribute(JavaConstants.JAVAX_PORTLET_CONFIG); 

		for (int i = 0;i < activityIds.length; i++) {
			Activity activity = ActivityLocalServiceUtil.getActivity(activityIds[i]);
			ActivityLocalServiceUtil.deleteActivity(activity);
		}
		SessionMessages.add(request, "request_processed", LanguageUtil.get(portletConfig.getResourceBundle(request.getLocale()), "social-center-activity-delete-successfull"));

		String backURL = ParamUtil.getString(request, "backURL");

		if (Validator.isNotNull(backURL)) {
			response.sendRedirect(backURL);
		}
	}

	// Creates or edits a document definition attached to an activity: its label per locale,
	// accepted file types and the visible and mandatory flags. activityDocumentId 0 means a fresh
	// ActivityDocumentImpl handed to addActivityDocument; otherwise the stored row is loaded and
	// passed to updateActivityDocument. Only a redirect to backURL follows, with no session
	// message.
	@ProcessAction(name = "updateActivityDocumentAction")
	public void updateActivityDocumentAction(ActionRequest request, ActionResponse response) throws SystemException, PortalException, IOException {
		_log.debug("updateActivityDocumentAction");

		ServiceContext serviceContext = ServiceContextFactory.getInstance(ActivityDocument.class.getName(), request);
		long activityDocumentId = ParamUtil.getLong(request, "activityDocumentId");
		long activityId = ParamUtil.getLong(request, "activityId");
		String fileTypes = ParamUtil.getString(request, "fileTypes");
		boolean visible = ParamUtil.getBoolean(request, "visible");
		boolean mandatory = ParamUtil.getBoolean(request, "mandatory");
		Map<Locale, String> documentLabelMap = LocalizationUtil.getLocalizationMap(request, "label");

		ActivityDocument activityDocument = new ActivityDocumentImpl();

		if (Validator.isNull(activityDocumentId)) {
			activityDocument = new ActivityDocumentImpl();
		} else {
			activityDocument = ActivityDocumentLocalServiceUtil.getActivityDocument(activityDocumentId);
		}
		// The plain name is the label in the portal default locale; if the form sent no label for
		// that locale, Map.get yields null and the name is null. Example: labels for es_ES and
		// en_US with es_ES as default store the es_ES text as the name.
		activityDocument.setName(documentLabelMap.get(LocaleUtil.getDefault()));
		activityDocument.setActivityId(activityId);
		activityDocument.setLabelMap(documentLabelMap);
		activityDocument.setFileTypes(fileTypes);
		activityDocument.setVisible(visible);
		activityDocument.setMandatory(mandatory);

		// The same id test as above picks between add and update, so the call always matches how
		// the object was obtained.
		if (Validator.isNull(activityDocumentId)) {
			ActivityDocumentLocalServiceUtil.addActivityDocument(activityDocument, serviceContext);
		} else {
			ActivityDocumentLocalServiceUtil.updateActivityDocument(activityDocument, serviceContext);
		}

		_log.debug("activityDocument: " + activityDocument);

		String backURL = ParamUtil.getString(request, "backURL");

		if (Validator.isNotNull(backURL)) {
			response.sendRedirect(backURL);
		}
	}

	// Deletes each activity document by id without loading it first; a failing id throws and stops
	// the loop. It adds the same success message key that activity removal uses.
	@ProcessAction(name = "removeActivityDocumentAction")
	public void removeActivityDocumentAction(ActionRequest request, ActionResponse response) throws SystemException, PortalException, IOException {
		long[] activityDocumentIds = ParamUtil.getLongValues(request, "activityDocumentIds");

		PortletConfig portletConfig = (PortletConfig) request.getAttribute(JavaConstants.JAVAX_PORTLET_CONFIG); 

		for (int i = 0;i < activityDocumentIds.length; i++) {
			ActivityDocumentLocalServiceUtil.deleteActivityDocument(activityDocumentIds[i]);
		}
		SessionMessages.add(request, "request_processed", LanguageUtil.get(portletConfig.getResourceBundle(request.getLocale()), "social-center-activity-delete-successfull"));

		String backURL = ParamUtil.getString(request, "backURL");

		if (Validator.isNotNull(backURL)) {
			response.sendRedirect(backURL);
		}
	}

	// Saves an inscription edited in the admin form. The request is wrapped as a multipart upload
	// request so the validator can read file and form fields; the validator fills the errors map
	// and returns an Inscription built from the form. With no errors the inscription is added when
	// inscriptionId is 0 or updated otherwise, then the browser goes to the inscription list of
	// its activity; with errors the edit page is shown again.
	@ProcessAction(name = "updateInscriptionAction")
	public void updateInscriptionAction(ActionRequest request, ActionResponse response) throws IOException, PortalException {
		UploadPortletRequest uploadRequest = PortalUtil.getUploadPortletRequest(request);

		PortletConfig portletConfig = (PortletConfig) request.getAttribute(JavaConstants.JAVAX_PORTLET_CONFIG);	
		ThemeDisplay themeDisplay = (ThemeDisplay) request.getAttribute("LIFERAY_SHARED_THEME_DISPLAY");
		Map<String, String> errors = new HashMap<String, String>();
		Inscription inscription = null;
		inscription = InscriptionValidator.validatePublicForm(errors, uploadRequest, request);
		// The activity is looked up from the id the validator put on the inscription;
		// fetchActivity returns null instead of throwing when none exists, and the result is only
		// used for the list redirect.
		Activity activity = ActivityLocalServiceUtil.fetchActivity(inscription.getActivityId());
		long inscriptionId = ParamUtil.getLong(request, "inscriptionId");
		// The id comes from the action request, not from the validator, and decides below between
		// add and update.
		inscription.setInscriptionId(inscriptionId);
		if (errors.isEmpty()) {
			ServiceContext serviceContext = ServiceContextFactory.getInstance(Inscription.class.getName(), request);
			if (Validator.isNull(inscription.getInscriptionId())) {
				inscription = InscriptionLocalServiceUtil.addInscription(inscription, serviceContext);
			} else {
				// The create date is copied from the stored row so the update keeps the original
				// value whatever the form-built object holds.
				Inscription inscriptionBBDD = InscriptionLocalServiceUtil.getInscription(inscription.getInscriptionId());
				inscription.setCreateDate(inscriptionBBDD.getCreateDate());
				InscriptionLocalServiceUtil.updateInscription(inscription, serviceContext);
			}

			// Builds a render URL for this same portlet, using the portlet id from the request,
			// that opens the inscription list filtered by the saved inscription's activity.
			PortletURL portletURL = PortletURLFactoryUtil.create(request, (String)request.getAttribute(WebKeys.PORTLET_ID), "RENDER_PHASE");
			portletURL.setParameter("mvcPath", "/html/admin/inscription/list.jsp");
			portletURL.setParameter("activityId", String.valueOf(activity.getActivityId()));

			response.sendRedirect(portletURL.toString());
		} else {
			// On validation errors the submitted parameters are copied to the render phase and
			// mvcPath points at the edit page, so the form reappears with the user's input; the
			// errors map and the unsaved inscription are set as request attributes for that page.
			PortalUtil.copyRequestParameters(request, response);
			request.setAttribute("formErrors", errors);
			request.setAttribute("inscription", inscription);
			response.setRenderParameter("mvcPath", "/html/admin/inscription/edit.jsp");
		}
	}

	// Deletes the inscriptions listed in inscriptionIds. Unlike the other remove actions it
	// catches lookup and delete failures: the loop stops at the first failing id, an error message
	// is added in place of the success message, and the exception is logged only at debug level.
	// The backURL redirect happens in both cases.
	@ProcessAction(name = "removeInscriptionAction")
	public void removeInscriptionAction(ActionRequest request, ActionResponse response) throws IOException {
		long[] inscriptionIds = ParamUtil.getLongValues(request, "inscriptionIds");
		PortletConfig portletConfig = (PortletConfig) request.getAttribute(JavaConstants.JAVAX_PORTLET_CONFIG);

		try {
			for (int i = 0;i < inscriptionIds.length; i++) {
				Inscription inscription = InscriptionLocalServiceUtil.getInscription(inscriptionIds[i]);
				InscriptionLocalServiceUtil.deleteInscription(inscription);
			}
			SessionMessages.add(request, "request_processed", LanguageUtil.get(portletConfig.getResourceBundle(request.getLocale()), "social-center-activity-inscription-delete-successfull"));
		} catch (PortalException e) {
			SessionErrors.add(request, "request_processed", LanguageUtil.get(portletConfig.getResourceBundle(request.getLocale()), "social-center-activity-inscription-delete-error"));
			_log.debug(e);
		} catch (SystemException e) {
			SessionErrors.add(request, "request_processed", LanguageUtil.get(portletConfig.getResourceBundle(request.getLocale()), "social-center-activity-inscription-delete-error"));
			_log.debug(e);
		}

		String backURL = ParamUtil.getString(request, "backURL");

		if (Validator.isNotNull(backURL)) {
			response.sendRedirect(backURL);
		}
	}

	// Deletes one document entry by documentEntryId. It has no @ProcessAction annotation, so
	// MVCPortlet reaches it by matching the action name to the method name. A failed delete is
	// logged as an error and flagged with the document-entry-delete-error session key alone, and
	// the redirect to backURL still follows.
	public void removeDocumentEntryAction(ActionRequest actionRequest, ActionResponse actionResponse) throws IOException {
		_log.debug("removeDocumentEntryAction");

		long documentEntryId = ParamUtil.getLong(actionRequest, "documentEntryId");

		try {
			// Deleting by id returns the removed entity, logged here at debug level; an unknown id
			// raises PortalException and lands in the first catch.
			DocumentEntry documentEntry = DocumentEntryLocalServiceUtil.deleteDocumentEntry(documentEntryId);
			_log.debug("eliminado: " + documentEntry);
		} catch (PortalException e) {
			_log.error(e);
			SessionErrors.add(actionRequest, "document-entry-delete-error");
		} catch (SystemException e) {
			_log.error(e);
			SessionErrors.add(actionRequest, "document-entry-delete-error");
		}

		String backURL = ParamUtil.getString(actionRequest, "backURL");

		if (Validator.isNotNull(backURL)) {
			actionResponse.sendRedirect(backURL);
		}
	}

	// Attaches uploaded documents to an existing inscription and is also dispatched by method
	// name. The inscription is loaded first, so an unknown inscriptionId throws before any file is
	// read; DocumentEntryValidator then turns the multipart request into a list of unsaved entries
	// and fills the errors map.
	public void addDocumentEntryAction(ActionRequest actionRequest, ActionResponse actionResponse) throws IOException, PortalException {
		_log.debug("addDocumentEntryAction");

		UploadPortletRequest uploadRequest = PortalUtil.getUploadPortletRequest(actionRequest);
		PortletConfig portletConfig = (PortletConfig) actionRequest.getAttribute(JavaConstants.JAVAX_PORTLET_CONFIG);	
		ThemeDisplay themeDisplay = (ThemeDisplay) actionRequest.getAttribute("LIFERAY_SHARED_THEME_DISPLAY");
		Map<String, String> errors = new HashMap<String, String>();

		// inscriptionId is read from the upload wrapper, the same multipart request the validator
		// parses.
		long inscriptionId = ParamUtil.getLong(uploadRequest, "inscriptionId");
		Inscription inscription = InscriptionLocalServiceUtil.getInscription(inscriptionId);
		List<DocumentEntry> documentEntries = DocumentEntryValidator.validatePublic(errors, uploadRequest, actionRequest, actionResponse);

		_log.debug("documentEntries: " + documentEntries);

		ServiceContext documentEntryServiceContext = ServiceContextFactory.getInstance(DocumentEntry.class.getName(), actionRequest);

		// Each entry is tied to the inscription through the class name id and primary key pair.
		// Order matters: the entry is inserted first so it has a stored row,
		// DocumentRepositoryUtil then stores its files using that row, and the final update
		// persists whatever that call changed on the entry. Example: two uploaded files give two
		// add, store and update rounds, one per entry.
		for (DocumentEntry documentEntry : documentEntries) {
			long inscriptionClassNameId = ClassNameLocalServiceUtil.getClassNameId(Inscription.class);
			documentEntry.setClassNameId(inscriptionClassNameId);
			documentEntry.setClassPK(inscription.getInscriptionId());
			DocumentEntry documentEntryBBDD = DocumentEntryLocalServiceUtil.addDocumentEntry(documentEntry, documentEntryServiceContext);
			DocumentRepositoryUtil.storeDocuments(documentEntryBBDD, documentEntryServiceContext);
			documentEntryBBDD =DocumentEntryLocalServiceUtil.updateDocumentEntry(documentEntryBBDD, documentEntryServiceContext);
			_log.debug("documentEntryBBDD: " + documentEntryBBDD);
		}

		String backURL = ParamUtil.getString(actionRequest, "backURL");
		if (Validator.isNotNull(backURL)) {
			actionResponse.sendRedirect(backURL);
		}
	}

	// Puts the injected ItemSelector on every render request under itemSelector so the JSPs can
	// reach it, then lets MVCPortlet include the page named by mvcPath or the default view.
	@Override
	public void render(RenderRequest renderRequest, RenderResponse renderResponse) throws IOException, PortletException {
		try {
			renderRequest.setAttribute("itemSelector", _itemSelector);
		} catch (Exception e) {
			// Only NoSuchResourceException and PrincipalException become session errors keyed by
			// their class, letting the page render anyway; any other exception is wrapped in
			// PortletException and ends the render.
			if (e instanceof NoSuchResourceException || e instanceof PrincipalException) {
				SessionErrors.add(renderRequest, e.getClass());
			} else {
				throw new PortletException(e);
			}
		}
		super.render(renderRequest, renderResponse);
	}

	// Declarative Services injects the ItemSelector when the component activates; unbind "-"
	// declares no unbind method, so the field keeps its reference for the component's lifetime.
	@Reference(unbind = "-")
	public void setItemSelector(ItemSelector itemSelector) {
		_itemSelector = itemSelector;
	}
}
