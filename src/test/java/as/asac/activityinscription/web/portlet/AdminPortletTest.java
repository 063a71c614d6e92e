/*
 * Drives the administrator portlet over HTTP the way Site Administration forms would, then checks
 * the results both through the local service utilities and in the rendered list pages. Every test
 * logs in first except the access test, which checks the anonymous case before logging in. Records
 * are created through portlet actions, and their ids are recovered by querying the services in a
 * known order, so the helpers depend on those listing orders.
 */
package as.asac.activityinscription.web.portlet;

import as.asac.activityinscription.model.Activity;
import as.asac.activityinscription.model.ActivityDocument;
import as.asac.activityinscription.model.Inscription;
import as.asac.activityinscription.model.Place;
import as.asac.activityinscription.service.ActivityDocumentLocalServiceUtil;
import as.asac.activityinscription.service.ActivityLocalServiceUtil;
import as.asac.activityinscription.service.InscriptionLocalServiceUtil;
import as.asac.activityinscription.service.PlaceLocalServiceUtil;
import as.asac.activityinscription.web.PortalTestSupport;

import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import org.junit.Assert;
import org.junit.Test;

/**
 * What the administrator does in Site Administration.
 */
public class AdminPortletTest extends PortalTestSupport {

	@Test
	public void testActivitiesAndTheirDocuments() throws Exception {
		login();

		long placeId = _addPlace("Activities place");

		// Besides the name and the numeric and DNI fields, this sets the begin date through
		// separate day, month, year, hour and minute fields; the second activity gets only a name.
		_action("updateActivityAction", "placeId", placeId, "name_es_ES", "Yoga", "price", "12.5", "seats", "20", "dniRequired", "true", "dniMandatory", "true", "beginDateDay", "3", "beginDateMonth", "1", "beginDateYear", "2027", "beginDateHour", "10", "beginDateMinute", "30");
		_action("updateActivityAction", "placeId", placeId, "name_es_ES", "Pilates");

		List<Activity> activities = ActivityLocalServiceUtil.getActivities(placeId, "name", "asc");
		// Sorted by name ascending, Pilates comes before Yoga, so Yoga is at index 1.
		Activity yoga = activities.get(1);

		Assert.assertEquals("Yoga", yoga.getName(_SPAIN));
		Assert.assertEquals(12.5, yoga.getPrice(), 0);
		Assert.assertEquals(20, yoga.getSeats());
		// phoneMandatory was never sent, so it must come back false.
		Assert.assertTrue(yoga.isDniRequired() && yoga.isDniMandatory() && !yoga.isPhoneMandatory());

		Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));

		calendar.setTime(yoga.getBeginDate());
		// The form sent month 1 and the stored date falls in February, so the month field is
		// zero-based like Calendar's; hour 10 is checked in UTC.
		Assert.assertEquals(Calendar.FEBRUARY, calendar.get(Calendar.MONTH));
		Assert.assertEquals(10, calendar.get(Calendar.HOUR_OF_DAY));

		// Passing activityId makes the update action edit Yoga instead of adding an activity;
		// index 0, which is removed next, is Pilates.
		_action("updateActivityAction", "placeId", placeId, "activityId", yoga.getActivityId(), "name_es_ES", "Yoga edited", "seats", "10");
		_action("removeActivityAction", "activityIds", activities.get(0).getActivityId());

		activities = ActivityLocalServiceUtil.getActivities(placeId, "name", "asc");

		Assert.assertEquals(1, activities.size());
		Assert.assertEquals(10, activities.get(0).getSeats());
		// The rendered list must show the edited name, not just the stored record.
		Assert.assertTrue(get(url(MANAGE, ADMIN, 0, "mvcPath", "/html/admin/activity/list.jsp", "placeId", String.valueOf(placeId))).contains("Yoga edited"));

		long activityId = yoga.getActivityId();

		_action("updateActivityDocumentAction", "activityId", activityId, "label_es_ES", "Copia DNI", "fileTypes", "pdf,jpg", "visible", "true", "mandatory", "true");
		// Sent without visible or mandatory.
		_action("updateActivityDocumentAction", "activityId", activityId, "label_es_ES", "Foto", "fileTypes", "jpg");

		// Ordered by id ascending, so index 0 is the first document added.
		List<ActivityDocument> activityDocuments = ActivityDocumentLocalServiceUtil.getActivityDocuments(activityId, "activityDocumentId", "asc");
		ActivityDocument activityDocument = activityDocuments.get(0);

		Assert.assertEquals("Copia DNI", activityDocument.getLabel(_SPAIN));
		Assert.assertTrue(activityDocument.isVisible() && activityDocument.isMandatory());

		// Edits the first document, then removes the second.
		_action("updateActivityDocumentAction", "activityId", activityId, "activityDocumentId", activityDocument.getActivityDocumentId(), "label_es_ES", "Copia DNI 2", "fileTypes", "pdf");
		_action("removeActivityDocumentAction", "activityDocumentIds", activityDocuments.get(1).getActivityDocumentId());

		activityDocuments = ActivityDocumentLocalServiceUtil.getActivityDocuments(activityId, "activityDocumentId", "asc");

		Assert.assertEquals(1, activityDocuments.size());
		// Only the edited document remains, and its file types now hold just pdf.
		Assert.assertArrayEquals(new String[] {"pdf"}, activityDocuments.get(0).getFileTypesArray());
		Assert.assertTrue(get(url(MANAGE, ADMIN, 0, "mvcPath", "/html/admin/activity/document/list.jsp", "activityId", String.valueOf(activityId))).contains("Copia DNI 2"));
	}

	@Test
	public void testInscriptionsAndTheirFiles() throws Exception {
		login();

		long activityId = addOpenActivity(_addPlace("Inscriptions place"), "Curso");
		// The name is left out, so the action must reject the form: the assertions expect it
		// re-rendered with the surname upper-cased and nothing stored.
		String html = _action("updateInscriptionAction", "activityId", activityId, "firstSurName", "Garcia", "mail", "ana@example.com", "birthDateStr", "1990-01-01");

		Assert.assertTrue(html, html.contains("value=\"GARCIA\"") && html.contains("updateInscriptionAction"));
		Assert.assertTrue(InscriptionLocalServiceUtil.getInscriptions(activityId, "name", "asc").isEmpty());

		html = _action("updateInscriptionAction", "activityId", activityId, "name", "Ana", "firstSurName", "Garcia", "dni", "11111111H", "mail", "ana@example.com", "birthDateStr", "1990-01-01");
		_action("updateInscriptionAction", "activityId", activityId, "name", "Luis", "firstSurName", "Diaz", "dni", "22222222J", "mail", "luis@example.com", "birthDateStr", "1980-01-01");

		Assert.assertTrue(html, html.contains("ANA") && html.contains("GARCIA"));

		// Names are stored in capitals, and ordering by name puts the first inscription added at
		// index 0.
		List<Inscription> inscriptions = InscriptionLocalServiceUtil.getInscriptions(activityId, "name", "asc");
		long inscriptionId = inscriptions.get(0).getInscriptionId();

		// Passing inscriptionId edits the first inscription; the second one is removed next.
		_action("updateInscriptionAction", "activityId", activityId, "inscriptionId", inscriptionId, "name", "Eva", "firstSurName", "Garcia", "dni", "11111111H", "mail", "eva@example.com", "birthDateStr", "1990-01-01");
		_action("removeInscriptionAction", "inscriptionIds", inscriptions.get(1).getInscriptionId());

		inscriptions = InscriptionLocalServiceUtil.getInscriptions(activityId, "name", "asc");

		Assert.assertEquals(1, inscriptions.size());
		// The edited name comes back upper-cased while the mail is kept as it was typed.
		Assert.assertEquals("EVA", inscriptions.get(0).getName());
		Assert.assertEquals("eva@example.com", InscriptionLocalServiceUtil.getInscription(inscriptionId).getMail());

		long activityDocumentId = _addActivityDocument(activityId, "pdf");
		long activityDocumentId2 = _addActivityDocument(activityId, "txt");
		byte[] bytes = "first file!".getBytes();

		_action("addDocumentEntryAction", "inscriptionId", inscriptionId, "activityId", activityId, "file-" + activityDocumentId + "|one.pdf", bytes, "file-" + activityDocumentId2 + "|two.txt", new byte[2048]);

		html = get(url(MANAGE, ADMIN, 0, "mvcPath", "/html/admin/inscription/add_document.jsp", "inscriptionId", String.valueOf(inscriptionId)));

		// Sizes are shown formatted: 11 bytes as "11 B" and 2048 bytes as "2 kB".
		Assert.assertTrue(html, html.contains("one.pdf") && html.contains("11 B") && html.contains("two.txt") && html.contains("2 kB"));
		// The first download link on the page must return the first file's bytes unchanged.
		Assert.assertArrayEquals(bytes, send(link(html, "download.jsp")).body());

		// Follows the first remove link with an empty form; the assertion below expects that link
		// to be the one for one.pdf.
		post(link(html, "removeDocumentEntryAction"), ADMIN, Map.of());

		html = get(url(MANAGE, ADMIN, 0, "mvcPath", "/html/admin/inscription/add_document.jsp", "inscriptionId", String.valueOf(inscriptionId)));

		Assert.assertTrue(html, !html.contains("one.pdf") && html.contains("two.txt"));
	}

	@Test
	public void testPlaces() throws Exception {
		login();

		long placeId = _addPlace("Zeta place");

		_addPlace("Alfa place");
		_action("updatePlaceAction", "placeId", placeId, "name_es_ES", "Zeta edited", "name_en_US", "Zeta EN", "phone", "985", "order", "4", "visible", "false");

		Place place = PlaceLocalServiceUtil.getPlace(placeId);

		Assert.assertEquals("Zeta edited", place.getName(_SPAIN));
		Assert.assertEquals("Zeta EN", place.getName(Locale.US));
		Assert.assertEquals(4, place.getOrder());
		Assert.assertFalse(place.isVisible());

		for (String orderByCol : Arrays.asList("placeId", "createDate", "name")) {
			String asc = get(url(MANAGE, ADMIN, 0, "orderByCol", orderByCol, "orderByType", "asc"));
			String desc = get(url(MANAGE, ADMIN, 0, "orderByCol", orderByCol, "orderByType", "desc"));
			boolean zetaFirst = !orderByCol.equals("name");

			// Zeta was added before Alfa, so it has the lower id and the earlier create date and
			// comes first when sorted ascending by those columns; sorted by name, Alfa comes
			// first. The descending list must reverse each case.
			Assert.assertEquals(orderByCol, zetaFirst, asc.indexOf("Zeta edited") < asc.indexOf("Alfa place"));
			Assert.assertEquals(orderByCol, !zetaFirst, desc.indexOf("Zeta edited") < desc.indexOf("Alfa place"));
		}

		_action("removePlaceAction", "placeIds", placeId);

		// Removal must delete the record and also drop it from the rendered list.
		Assert.assertNull(PlaceLocalServiceUtil.fetchPlace(placeId));
		Assert.assertFalse(get(url(MANAGE, ADMIN, 0)).contains("Zeta edited"));
	}

	@Test
	public void testSiteAdministrationShowsTheAppToTheAdministratorOnly() throws Exception {
		// Before login there is no link to the admin portlet, and a direct render of it is refused
		// with 403.
		Assert.assertFalse(get(MANAGE).contains("p_p_id=" + ADMIN));
		Assert.assertEquals(403, send(url(MANAGE, ADMIN, 0)).statusCode());

		login();

		// After login, the admin portlet link must lead to its place list, which offers
		// removePlaceAction.
		Assert.assertTrue(get(link(get(MANAGE), "p_p_id=" + ADMIN)).contains("removePlaceAction"));
	}

	private long _addActivityDocument(long activityId, String fileTypes) throws Exception {
		_action("updateActivityDocumentAction", "activityId", activityId, "label_es_ES", fileTypes, "fileTypes", fileTypes, "visible", "true");

		// Newest first, so index 0 is the document just added; the file types string also serves
		// as its label.
		List<ActivityDocument> activityDocuments = ActivityDocumentLocalServiceUtil.getActivityDocuments(activityId, "activityDocumentId", "desc");

		return activityDocuments.get(0).getActivityDocumentId();
	}

	/**
	 * The action returns no id, so the place is found by its Spanish name among group 20121's
	 * places, newest first; if none matches, the helper throws AssertionError.
	 */
	private long _addPlace(String name) throws Exception {
		_action("updatePlaceAction", "name_es_ES", name);

		for (Place place : PlaceLocalServiceUtil.getPlaces(20121, "placeId", "desc")) {
			if (name.equals(place.getName(_SPAIN))) {
				return place.getPlaceId();
			}
		}

		throw new AssertionError(name);
	}

	private String _action(String actionName, Object... params) throws Exception {
		return action(MANAGE, ADMIN, actionName, params);
	}

	/**
	 * Locale of the name_es_ES and label_es_ES form fields.
	 */
	private static final Locale _SPAIN = new Locale("es", "ES");

}
