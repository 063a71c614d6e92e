/*
 * Imports three kinds of uploaded XML documents from the document library: activities, places and
 * inscriptions. Each loader reads the file into a string and hands it to a parser that yields one
 * map of fields per record. It then writes entities scoped to the current site group and stamps
 * them with the acting user taken from the ThemeDisplay. Activities and places are looked up by
 * external id and group, so importing again updates existing rows, while each inscription record
 * is stored as a new Inscription.
 */
package as.asac.activityinscription.web.util;

import as.asac.activityinscription.model.Activity;
import as.asac.activityinscription.model.Inscription;
import as.asac.activityinscription.model.Place;
import as.asac.activityinscription.service.ActivityLocalServiceUtil;
import as.asac.activityinscription.service.InscriptionLocalServiceUtil;
import as.asac.activityinscription.service.PlaceLocalServiceUtil;

import com.liferay.counter.kernel.service.CounterLocalServiceUtil;
import com.liferay.document.library.kernel.model.DLFileEntry;
import com.liferay.portal.kernel.exception.PortalException;
import com.liferay.portal.kernel.exception.SystemException;
import com.liferay.portal.kernel.log.Log;
import com.liferay.portal.kernel.log.LogFactoryUtil;
import com.liferay.portal.kernel.theme.ThemeDisplay;
import com.liferay.portal.kernel.util.CalendarFactoryUtil;
import com.liferay.portal.kernel.util.DateFormatFactoryUtil;
import com.liferay.portal.kernel.util.LocaleUtil;
import com.liferay.portal.kernel.util.Time;
import com.liferay.portal.kernel.util.Validator;

import java.io.IOException;
import java.io.InputStream;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.xml.sax.Attributes;

public class ActivitiesUtil {
	private static Log _log = LogFactoryUtil.getLog(ActivitiesUtil.class);
	
	/**
	 * Dates use dd/MM/yyyy and are set on calendars in the user's time zone. Name and description
	 * are stored under the request locale, and the other text fields as plain strings. An
	 * unparsable date, cost or seat count throws and ends the import.
	 */
	public static void loadActivitiesXML(DLFileEntry dlFileEntry, ThemeDisplay themeDisplay) throws PortalException, SystemException, IOException, ParseException{
		Locale locale = themeDisplay.getLocale();
		InputStream inputStream = dlFileEntry.getContentStream();
		String contentXml = StreamUtil.convertStreamToString(inputStream);
		ActivitiesXMLParser xmlParser =new ActivitiesXMLParser(
				contentXml);
		Map<String, Attributes> activitiesMap = xmlParser
				.getAttributesMap();
		DateFormat dateFormat = DateFormatFactoryUtil.getSimpleDateFormat("dd/MM/yyyy");
		List<Activity> socialCenterActivities = new ArrayList<>();
		// One timestamp is shared by every record, so all create and modified dates from one
		// import are equal.
		Date now = new Date();
		for (Map.Entry<String, Attributes> entry : activitiesMap.entrySet()){
			
			// Fails on entries without a numeric activity id
			String activityExtId = entry.getValue().getValue("IdActividad");
			Long.parseLong(activityExtId);
			// The lookup is limited to the current scope group, so the same external id can exist
			// separately in another site.
			Activity socialCenterActivity = ActivityLocalServiceUtil.findByActivityExtIdAndGroupId(activityExtId, themeDisplay.getScopeGroupId());
			
			// Only a missing activity gets a counter-generated key and its create date, group and
			// company, so an update keeps the values it was created with.
			if (Validator.isNull(socialCenterActivity)){

				socialCenterActivity = ActivityLocalServiceUtil.createActivity(CounterLocalServiceUtil.increment(Activity.class.getName()));
				socialCenterActivity.setActivityExtId(activityExtId);
				
				socialCenterActivity.setCreateDate(now);
				socialCenterActivity.setGroupId(themeDisplay.getScopeGroupId());
				socialCenterActivity.setCompanyId(themeDisplay.getCompanyId());
				
			}

				// From here on, fields are overwritten on every import, whether the activity is
				// new or already existed.
				socialCenterActivity.setUserId(themeDisplay.getUserId());
				socialCenterActivity.setUserName(themeDisplay.getUser().getScreenName());

				socialCenterActivity.setModifiedDate(now);
				socialCenterActivity.setFormDate(Time.getTimestamp());
				socialCenterActivity.setName(entry.getValue().getValue("Nombre"), locale);
				
				// The begin date is moved to 00:00:00 of its parsed day, so the activity counts as
				// started from the start of that day.
				Calendar beginCal = CalendarFactoryUtil.getCalendar(themeDisplay.getTimeZone(),themeDisplay.getLocale());
				beginCal.setTime(dateFormat.parse(entry.getValue().getValue("FechaActividad")));
				beginCal.set(Calendar.HOUR_OF_DAY, 0);
				beginCal.set(Calendar.MINUTE, 0);
				beginCal.set(Calendar.SECOND, 0);
				
				socialCenterActivity.setBeginDate(beginCal.getTime());
				
				// The end date is pushed to 23:59:59 of its day, so the activity stays open
				// through its whole last day.
				Calendar endCal = CalendarFactoryUtil.getCalendar(themeDisplay.getTimeZone(),themeDisplay.getLocale());
				endCal.setTime(dateFormat.parse(entry.getValue().getValue("FechaCaducidad")));
				endCal.set(Calendar.HOUR_OF_DAY, 23);
				endCal.set(Calendar.MINUTE, 59);
				endCal.set(Calendar.SECOND, 59);
				
				socialCenterActivity.setEndDate(endCal.getTime());
				
				socialCenterActivity.setCategory(entry.getValue().getValue("Descripcion"));
				socialCenterActivity.setAimedTo(entry.getValue().getValue("DirigidoA"));
				socialCenterActivity.setObjectives(entry.getValue().getValue("Objetivos"));
				socialCenterActivity.setDescription(entry.getValue().getValue("Descripcion2"), locale);
				socialCenterActivity.setRequirement(entry.getValue().getValue("Conocimientos"));
				socialCenterActivity.setMethodology(entry.getValue().getValue("Metodologia"));
				socialCenterActivity.setActivities(entry.getValue().getValue("Actividades"));
				
				socialCenterActivity.setHours(entry.getValue().getValue("Temporizacion"));
				
				
				// The flag changes only when the field is present. Boolean.parseBoolean gives true
				// only for the text true in any case; for example, a value of 1 gives false.
				String inscriptionOnline = entry.getValue().getValue("InscripcionOnLine");
				if (Validator.isNotNull(inscriptionOnline)){
					socialCenterActivity.setInscriptionOnline(Boolean.parseBoolean(inscriptionOnline));
				}
				
				// Both inscription window dates are optional. When one is absent, an existing
				// activity keeps the date it had before.
				if (Validator.isNotNull(entry.getValue().getValue("FechaInicioInscripcion"))) {
					
					Calendar beginInscriptionCal = CalendarFactoryUtil.getCalendar(themeDisplay.getTimeZone(),themeDisplay.getLocale());
					beginInscriptionCal.setTime(dateFormat.parse(entry.getValue().getValue("FechaInicioInscripcion")));
					beginInscriptionCal.set(Calendar.HOUR_OF_DAY, 0);
					beginInscriptionCal.set(Calendar.MINUTE, 0);
					beginInscriptionCal.set(Calendar.SECOND, 0);
					
					socialCenterActivity.setInscriptionBeginDate(beginInscriptionCal.getTime());
				}
				
				
				if (Validator.isNotNull(entry.getValue().getValue("FechaFinInscripcion"))) {
					
					Calendar endInscriptionCal = CalendarFactoryUtil.getCalendar(themeDisplay.getTimeZone(),themeDisplay.getLocale());
					endInscriptionCal.setTime(dateFormat.parse(entry.getValue().getValue("FechaFinInscripcion")));
					endInscriptionCal.set(Calendar.HOUR_OF_DAY, 23);
					endInscriptionCal.set(Calendar.MINUTE, 59);
					endInscriptionCal.set(Calendar.SECOND, 59);
					
					socialCenterActivity.setInscriptionEndDate(endInscriptionCal.getTime());
				}
				
				socialCenterActivity.setOrganizer(entry.getValue().getValue("OrganizadoPor"));
				
				// The free flag is only ever set to true here. A record whose Gratuito is not 1
				// leaves an existing activity's flag as it was.
				if (Validator.isNotNull(entry.getValue().getValue("Gratuito")) && "1".equalsIgnoreCase(entry.getValue().getValue("Gratuito")) ){
					socialCenterActivity.setFreePrice(true);
				}
				
				// Every imported activity is made visible, including one that was hidden before.
				socialCenterActivity.setVisible(true);
				
				if(Validator.isNotNull(entry.getValue().getValue("Coste"))){
					// Cost is parsed with a comma as the decimal separator, so 12,50 yields 12.5.
					// Parsing reads from the start of the text and throws ParseException if no
					// number begins there.
					DecimalFormat df = new DecimalFormat();
					DecimalFormatSymbols symbols = new DecimalFormatSymbols();
					symbols.setDecimalSeparator(',');
					df.setDecimalFormatSymbols(symbols);
					Number number = df.parse(entry.getValue().getValue("Coste"));
					socialCenterActivity.setPrice(number.doubleValue());
				}
				
				if (Validator.isNotNull(entry.getValue().getValue("Plazas"))){
					// A non-numeric Plazas value throws NumberFormatException, which propagates to
					// the caller.
					socialCenterActivity.setSeats(Integer.parseInt(entry.getValue().getValue("Plazas")));
				}
				
				socialCenterActivities.add(socialCenterActivity);
			
		}
		
		// Saving starts only after every record has been built, so an exception in the loop above
		// leaves every activity from this file unsaved.
		for (Activity socialCenterActivity : socialCenterActivities){
			_log.debug("Cargando: " + socialCenterActivity.getName(LocaleUtil.getDefault()));
			ActivityLocalServiceUtil.updateActivity(socialCenterActivity);
		}
	}
	
	/**
	 * Each place is saved as soon as it is built. If a later record fails, the places before it
	 * stay stored.
	 */
	public static void loadSocialCentersXML(DLFileEntry dlFileEntry, ThemeDisplay themeDisplay) throws PortalException, SystemException, IOException, ParseException{
		themeDisplay.getLocale();
		InputStream inputStream = dlFileEntry.getContentStream();
		String contentXml = StreamUtil.convertStreamToString(inputStream);
		ExportBBDDXMLParser exportXmlParser = new ExportBBDDXMLParser(
				contentXml);
		Map<Integer, Map<String, String>> socialCentersMap = exportXmlParser.getElementsMap();
		Date now = new Date();
		
		for (Map.Entry<Integer, Map<String, String>> entry : socialCentersMap.entrySet()){
			Integer key = entry.getKey();
			Map<String, String> entriesMap = entry.getValue();
			
			// Fails on entries without a numeric id
			String placeExtId = entriesMap.get("ID");
			Long.parseLong(placeExtId);
			// As with activities, a place is matched by its external id within the current scope
			// group only.
			Place place = PlaceLocalServiceUtil.findByPlaceExtIdAndGroupId(placeExtId, themeDisplay.getScopeGroupId());
					
			if (Validator.isNull(place)){
				
				place = PlaceLocalServiceUtil.createPlace(CounterLocalServiceUtil.increment(Place.class.getName()));
				place.setPlaceExtId(placeExtId);
				
				place.setCreateDate(now);
				place.setGroupId(themeDisplay.getScopeGroupId());
				place.setCompanyId(themeDisplay.getCompanyId());
				
			}

			place.setUserId(themeDisplay.getUserId());
			place.setUserName(themeDisplay.getUser().getScreenName());

			place.setModifiedDate(now);
			place.setFormDate(Time.getTimestamp());
			place.setName(entriesMap.get("nombre"));
			place.setPhone(entriesMap.get("telefono"));
			place.setAddress(entriesMap.get("direccion"));
			place.setPhotoCaption(entriesMap.get("piedefoto"));
			
			// Visibility is only ever switched on here. A place that is already visible stays
			// visible even when a later file gives another value.
			if("1".equalsIgnoreCase(entriesMap.get("visible"))){
				place.setVisible(true);
			}
			
			place.setAccess(entriesMap.get("formaacceso"));

			// orden is required: a missing or non-numeric value throws NumberFormatException and
			// stops the import at this record.
			place.setOrder(Integer.parseInt(entriesMap.get("orden")));
			place.setDescription(entriesMap.get("descripcion"));
				PlaceLocalServiceUtil.updatePlace(place);
		}
	}
	
	/**
	 * Dates in this file use yyyyMMdd. Each record is saved as soon as it is built, so if a later
	 * record fails, the earlier inscriptions stay stored.
	 */
	public static void loadSocialCentersInscriptionsXML(DLFileEntry dlFileEntry, ThemeDisplay themeDisplay) throws PortalException, SystemException, IOException, ParseException{
		themeDisplay.getLocale();
		InputStream inputStream = dlFileEntry.getContentStream();
		String contentXml = StreamUtil.convertStreamToString(inputStream);
		ExportBBDDXMLParser exportXmlParser = new ExportBBDDXMLParser(
				contentXml);
		Map<Integer, Map<String, String>> socialCentersInscriptionsMap = exportXmlParser.getElementsMap();
		DateFormat dateFormat = DateFormatFactoryUtil.getSimpleDateFormat("yyyyMMdd");
		Date now = new Date();
		
		for (Map.Entry<Integer, Map<String, String>> entry : socialCentersInscriptionsMap.entrySet()){
			Integer key = entry.getKey();
			Map<String, String> entriesMap = entry.getValue();
			
			// Fails on entries without a numeric course id
			String activityExtId = entriesMap.get("idcurso");
			Long.parseLong(activityExtId);
			// The course id is matched against activities of the scope group. When none matches,
			// the inscription is still saved, but without an activity id being set.
			Activity activity = ActivityLocalServiceUtil.findByActivityExtIdAndGroupId(activityExtId, themeDisplay.getScopeGroupId());
			
			String dni = entriesMap.get("dni");
			String otherDocument = entriesMap.get("document");
			String esextranjero = entriesMap.get("esextranjero");
			Inscription inscription = null;
			boolean foreigner= false;
			
			// Only the value 1 marks the person as foreigner; any other value, or no value, leaves
			// it false.
			if (Validator.isNotNull(esextranjero) && "1".equalsIgnoreCase(esextranjero)) {
				foreigner = true;
			}
			
			if (Validator.isNull(inscription)){

				// A new Inscription with a counter-generated key is created for the record,
				// stamped with the scope group and company.
				inscription = InscriptionLocalServiceUtil.createInscription(CounterLocalServiceUtil.increment(Inscription.class.getName()));
				
				inscription.setCreateDate(now);
				inscription.setGroupId(themeDisplay.getScopeGroupId());
				inscription.setCompanyId(themeDisplay.getCompanyId());
			}
			
			if (Validator.isNotNull(activity)) {
				inscription.setActivityId(activity.getActivityId());
			}
			
			inscription.setUserId(themeDisplay.getUserId());
			inscription.setUserName(themeDisplay.getUser().getScreenName());
			inscription.setModifiedDate(now);
			inscription.setFormDate(Time.getTimestamp());
			inscription.setName(entriesMap.get("nombre"));
			inscription.setFirstSurName(entriesMap.get("apellido1"));
			inscription.setSecondSurName(entriesMap.get("apellido2"));
			inscription.setDni(dni);
			inscription.setOtherDocument(otherDocument);
			inscription.setForeigner(foreigner);
			
			inscription.setPhone(entriesMap.get("telefono"));
			inscription.setMobilePhone(entriesMap.get("movil"));
			
			// Gender: 1 = female (M), 0 = male (H), 2 = unspecified
			if ("M".equalsIgnoreCase(entriesMap.get("sexo"))){
				inscription.setGender(1);
			}
			if ("H".equalsIgnoreCase(entriesMap.get("sexo"))){
				inscription.setGender(0);
			}
			// An empty sexo gives 2. A missing field or any value other than M, H or empty sets no
			// gender here.
			if ("".equalsIgnoreCase(entriesMap.get("sexo"))){
				inscription.setGender(2);
			}
			
			if ("1".equalsIgnoreCase(entriesMap.get("menordeedad"))){
				inscription.setMinorAge(true);
			}
			
			inscription.setMail(entriesMap.get("correo"));
			
			// When present, fecha replaces the create date set above, so the stored create date
			// comes from the record rather than from the import time.
			if (Validator.isNotNull(entriesMap.get("fecha"))) {
				inscription.setCreateDate(dateFormat.parse(entriesMap.get("fecha")));
			}
			
			inscription.setPostalCode(entriesMap.get("codpostal"));
			inscription.setNumber(entriesMap.get("numero"));
			inscription.setFloor(entriesMap.get("piso"));
			inscription.setDoor(entriesMap.get("puerta"));
			inscription.setAddress(entriesMap.get("direccion"));
			
			// Each of these coded fields is skipped when it is empty or consists of exactly two
			// double-quote characters, leaving that field unset.
			if (Validator.isNotNull(entriesMap.get("idestudio")) && !"\"\"".equalsIgnoreCase(entriesMap.get("idestudio"))){
				inscription.setStudies(entriesMap.get("idestudio"));
			}
			
			if (Validator.isNotNull(entriesMap.get("idsituacionlaboral")) && !"\"\"".equalsIgnoreCase(entriesMap.get("idsituacionlaboral"))){
				inscription.setLaborSituation(entriesMap.get("idsituacionlaboral"));
			}
			
			if (Validator.isNotNull(entriesMap.get("idnacionalidad")) && !"\"\"".equalsIgnoreCase(entriesMap.get("idnacionalidad"))){
				inscription.setNationality(entriesMap.get("idnacionalidad"));
			}
			
			if (Validator.isNotNull(entriesMap.get("idmunicipio")) && !"\"\"".equalsIgnoreCase(entriesMap.get("idmunicipio"))){
				inscription.setMunicipality(entriesMap.get("idmunicipio"));
			}
			
			if (Validator.isNotNull(entriesMap.get("idprovincia")) && !"\"\"".equalsIgnoreCase(entriesMap.get("idprovincia"))){
				inscription.setProvince(entriesMap.get("idprovincia"));
			}
			
			//Datos del representante
			inscription.setNameAgent(entriesMap.get("name_r"));
			inscription.setFirstSurNameAgent(entriesMap.get("apellido1_r"));
			inscription.setSecondSurNameAgent(entriesMap.get("apellido2_r"));
			inscription.setDniAgent(entriesMap.get("dni_r"));
			inscription.setOtherDocumentAgent(entriesMap.get("otrodocumento_r"));
			
			// As for the person, only the value 1 marks the agent as foreigner.
			if ("1".equalsIgnoreCase(entriesMap.get("esextranjero_r"))){
				inscription.setForeignerAgent(true);
			}
			
			// The agent's gender uses the same mapping as the person's: M gives 1, H gives 0 and
			// empty gives 2.
			if ("M".equalsIgnoreCase(entriesMap.get("sexo_r"))){
				inscription.setGenderAgent(1);
			}
			if ("H".equalsIgnoreCase(entriesMap.get("sexo_r"))){
				inscription.setGenderAgent(0);
			}
			if ("".equalsIgnoreCase(entriesMap.get("sexo_r"))){
				inscription.setGenderAgent(2);
			}
			
			inscription.setPhoneAgent(entriesMap.get("telefono_r"));
			inscription.setMobilePhoneAgent(entriesMap.get("movil_r"));
			inscription.setMailAgent(entriesMap.get("correo_r"));
			
			// The inscription is saved right away, before the next record is read.
			InscriptionLocalServiceUtil.updateInscription(inscription);
			}
		
	}
	
}
