/*
 * Covers the public portlet as a guest uses it: browsing visible places and their activities, the
 * captcha and province lookups, online inscription with uploaded files and mail, and the
 * validation rules of the inscription action. Places, activities and documents are set up directly
 * through the services in group 20121; only browsing, configuration and the inscription form go
 * over HTTP. _inscribe starts from one fixed set of adult form values and overrides fields pair by
 * pair, so each rule is tested by changing only the fields it concerns.
 */
package as.asac.activityinscription.web.portlet;

import as.asac.activityinscription.model.Activity;
import as.asac.activityinscription.model.ActivityDocument;
import as.asac.activityinscription.model.Inscription;
import as.asac.activityinscription.model.Place;
import as.asac.activityinscription.model.impl.ActivityDocumentImpl;
import as.asac.activityinscription.service.ActivityDocumentLocalServiceUtil;
import as.asac.activityinscription.service.ActivityLocalServiceUtil;
import as.asac.activityinscription.service.DocumentEntryLocalServiceUtil;
import as.asac.activityinscription.service.InscriptionLocalServiceUtil;
import as.asac.activityinscription.service.PlaceLocalServiceUtil;
import as.asac.activityinscription.web.PortalTestSupport;
import as.asac.activityinscription.web.util.CSVUtil;

import com.liferay.counter.kernel.service.CounterLocalServiceUtil;
import com.liferay.portal.kernel.service.ClassNameLocalServiceUtil;
import com.liferay.portal.kernel.service.ServiceContext;

import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import javax.mail.internet.MimeMessage;

import org.junit.Assert;
import org.junit.Test;

/**
 * The public portlet as a guest uses it, and its configuration.
 */
public class PublicPortletTest extends PortalTestSupport {

	@Test
	public void testBrowse() throws Exception {
		long placeId = _addPlace("Centro Visible", true);

		_addPlace("Centro Oculto", false);

		long activityId = addOpenActivity(placeId, "Taller abierto");
		Activity closed = ActivityLocalServiceUtil.getActivity(addOpenActivity(placeId, "Taller cerrado"));

		// The end is moved to 3600000 ms (one hour) ago, which closes the second activity's
		// inscription period.
		closed.setInscriptionEndDate(new Date(System.currentTimeMillis() - 3600000));
		ActivityLocalServiceUtil.updateActivity(closed);

		String html = get(PUBLIC);

		Assert.assertTrue(html.contains("Centro Visible") && !html.contains("Centro Oculto"));

		html = get(link(html, "placeId=" + placeId));

		// Closed activities are still listed, but only the open one's page offers the form,
		// detected by form.jsp.
		Assert.assertTrue(html, html.contains("Taller abierto") && html.contains("Taller cerrado"));
		Assert.assertTrue(get(link(html, "activityId=" + activityId)).contains("form.jsp"));
		Assert.assertFalse(get(link(html, "activityId=" + closed.getActivityId())).contains("form.jsp"));
	}

	@Test
	public void testCaptchaAndProvinces() throws Exception {
		Activity activity = ActivityLocalServiceUtil.getActivity(addOpenActivity(_addPlace("Centro Captcha", true), "Captcha"));

		activity.setProvinceRequired(true);
		ActivityLocalServiceUtil.updateActivity(activity);

		String form = get(_formURL(activity.getActivityId()));
		byte[] image = send(link(form, "captchaURL")).body();

		// Bytes 1 to 3 of a PNG file are the ASCII letters PNG, so this checks that the captcha is
		// served as a PNG image.
		Assert.assertEquals("PNG", new String(image, 1, 3));

		// Lifecycle 2 is a resource request: "provinces" is the resource id and regionId is its
		// parameter.
		String json = get(url(PUBLIC, WEB, 2, "provinces", "regionId", "03"));

		// Spaces are stripped first, so the comparison ignores JSON formatting.
		Assert.assertEquals("{\"provinces\":[{\"id\":\"33\",\"name\":\"Asturias\"}]}", json.replace(" ", ""));
		Assert.assertTrue(form.contains("data-provinces-url"));
		Assert.assertEquals("Asturias", CSVUtil.getProvinceByCode(33));
		// The lookup by name ignores case.
		Assert.assertEquals(33L, CSVUtil.getProvinceIdByName("asturias"));
		Assert.assertEquals(52, CSVUtil.getAllProvinces().size());
	}

	@Test
	public void testInscribeOnline() throws Exception {
		login();

		// While logged in, posts the configuration action with cmd update, the admin and sender
		// mail preferences and a Spanish form label.
		String html = post("/web/guest/configuration?p_p_id=" + WEB + "&p_p_lifecycle=1", WEB, Map.of("cmd", "update", "preferences--emailAdmin--", "admin@example.com", "preferences--emailFrom--", "web@example.com", "formLabel_es_ES", "Datos del alumno"));

		Assert.assertTrue(get("/web/guest/configuration").contains("admin@example.com"));

		// Drops the login, so the rest of the test runs as a guest.
		newBrowser();

		long activityId = addOpenActivity(_addPlace("Centro Inscripcion", true), "Curso online");
		long activityDocumentId = _addActivityDocument(activityId, true);

		Assert.assertTrue(get(_formURL(activityId)).contains("Datos del alumno"));

		// A bad mail value must be rejected while the form keeps the typed surname, upper-cased.
		html = _inscribe(activityId, "mail", "wrong", "file-" + activityDocumentId + "|dni.pdf", "%PDF".getBytes());

		Assert.assertTrue(html, html.contains("This field is wrong.") && html.contains("value=\"PEREZ\""));

		// Counted before the valid inscription, so that only the mails it triggers are examined.
		int received = greenMail().getReceivedMessages().length;

		html = _inscribe(activityId, "file-" + activityDocumentId + "|dni.pdf", "%PDF".getBytes());

		Assert.assertTrue(html, html.contains("Your inscription has been received."));

		Inscription inscription = InscriptionLocalServiceUtil.getInscriptions(activityId, "name", "asc").get(0);

		Assert.assertEquals("12345678Z", inscription.getDni());
		// The uploaded file is stored as one document entry, keyed by the Inscription class name
		// id and the inscription id.
		Assert.assertEquals(1, DocumentEntryLocalServiceUtil.getDocumentEntries(ClassNameLocalServiceUtil.getClassNameId(Inscription.class), inscription.getInscriptionId()).size());

		MimeMessage[] messages = Arrays.copyOfRange(greenMail().getReceivedMessages(), received, greenMail().getReceivedMessages().length);

		// Two mails are expected: first to the configured admin address, then to the inscriber's
		// address, sent from the configured sender.
		Assert.assertEquals(2, messages.length);
		Assert.assertEquals("admin@example.com", messages[0].getAllRecipients()[0].toString());
		Assert.assertEquals("lucia@example.com", messages[1].getAllRecipients()[0].toString());
		Assert.assertEquals("web@example.com", messages[1].getFrom()[0].toString());

		// Sending the same data again must be refused as a duplicate.
		html = _inscribe(activityId, "file-" + activityDocumentId + "|dni.pdf", "%PDF".getBytes());

		Assert.assertTrue(html, html.contains("You are already signed up for this activity."));
	}

	@Test
	public void testInscriptionRules() throws Exception {
		long placeId = _addPlace("Centro Reglas", true);
		long activityId = addOpenActivity(placeId, "Curso reglas");
		long activityDocumentId = _addActivityDocument(activityId, true);

		// The allowed types are pdf and jpg, so .exe is rejected; the next call sends no file at
		// all.
		Assert.assertTrue(_inscribe(activityId, "file-" + activityDocumentId + "|dni.exe", new byte[1]).contains("The file type is not allowed."));
		Assert.assertTrue(_inscribe(activityId).contains("A mandatory file is missing."));

		// This activity has no documents, so the file checks do not apply to it.
		activityId = addOpenActivity(placeId, "Curso menores");

		// A recent birth date must bring up the agent fields and make them required.
		String html = _inscribe(activityId, "birthDateStr", "2020-05-05");

		Assert.assertTrue(html, html.contains("name=\"_activityinscriptionweb_nameAgent\"") && html.contains("This field is required."));

		// With the agent's fields filled in, the inscription goes through, and sending it a second
		// time is refused.
		Object[] minor = {"birthDateStr", "2020-05-05", "nameAgent", "Rosa", "firstSurNameAgent", "Perez", "dniAgent", "11111111H", "mailAgent", "rosa@example.com"};

		Assert.assertTrue(_inscribe(activityId, minor).contains("Your inscription has been received."));
		Assert.assertTrue(_inscribe(activityId, minor).contains("You are already signed up for this activity."));

		// A foreigner with another document is accepted once and refused the second time.
		Object[] foreigner = {"foreigner", "true", "otherDocument", "X1234567L"};

		Assert.assertTrue(_inscribe(activityId, foreigner).contains("Your inscription has been received."));
		Assert.assertTrue(_inscribe(activityId, foreigner).contains("You are already signed up for this activity."));

		// The activity-0 listing is counted before and after the call, and must not grow when the
		// activity does not exist.
		int count = InscriptionLocalServiceUtil.getInscriptions(0, "name", "asc").size();

		// A fresh counter value is an id that no activity has.
		Assert.assertTrue(_inscribe(CounterLocalServiceUtil.increment(Activity.class.getName())).contains("The activity does not exist."));
		Assert.assertEquals(count, InscriptionLocalServiceUtil.getInscriptions(0, "name", "asc").size());

		Activity activity = ActivityLocalServiceUtil.getActivity(addOpenActivity(placeId, "Curso avisos"));

		activity.setNotificationsRequired(true);
		activity.setNotificationsMandatory(true);
		ActivityLocalServiceUtil.updateActivity(activity);

		// Mandatory notifications: leaving the field out is an error, and setting it to true is
		// accepted.
		Assert.assertTrue(_inscribe(activity.getActivityId()).contains("This field is required."));
		Assert.assertTrue(_inscribe(activity.getActivityId(), "notifications", "true").contains("Your inscription has been received."));

		activity = ActivityLocalServiceUtil.getActivity(activityId);

		// The begin date moves an hour ahead, so the period has not started; a new DNI keeps this
		// request different from those accepted before.
		activity.setInscriptionBeginDate(new Date(System.currentTimeMillis() + 3600000));
		ActivityLocalServiceUtil.updateActivity(activity);

		Assert.assertTrue(_inscribe(activityId, "dni", "87654321X").contains("The inscription period is closed."));
	}

	/**
	 * A visible document accepting pdf and jpg; mandatory decides whether an inscription without
	 * the file is rejected.
	 */
	private long _addActivityDocument(long activityId, boolean mandatory) {
		ActivityDocument activityDocument = new ActivityDocumentImpl();

		activityDocument.setActivityId(activityId);
		activityDocument.setName("DNI");
		activityDocument.setLabel("DNI", new Locale("es", "ES"));
		activityDocument.setFileTypes("pdf,jpg");
		activityDocument.setVisible(true);
		activityDocument.setMandatory(mandatory);

		return ActivityDocumentLocalServiceUtil.addActivityDocument(activityDocument, new ServiceContext()).getActivityDocumentId();
	}

	/**
	 * Saved straight through the service, with a create date, in the group the portlet tests use.
	 */
	private long _addPlace(String name, boolean visible) {
		Place place = PlaceLocalServiceUtil.createPlace(CounterLocalServiceUtil.increment(Place.class.getName()));

		place.setGroupId(20121);
		place.setName(name, new Locale("es", "ES"));
		place.setVisible(visible);
		place.setCreateDate(new Date());
		PlaceLocalServiceUtil.updatePlace(place);

		return place.getPlaceId();
	}

	private String _formURL(long activityId) {
		return url(PUBLIC, WEB, 0, "mvcPath", "/html/form/activity/form.jsp", "activityId", String.valueOf(activityId));
	}

	/**
	 * Sends the public form of a person of age, with the given fields changed.
	 */
	private String _inscribe(long activityId, Object... params) throws Exception {
		// Default values for an adult inscriber. Copying them into a LinkedHashMap lets params
		// replace a default or add new fields; Map.of gives no fixed order.
		Map<String, Object> map = new LinkedHashMap<>(Map.of("activityId", activityId, "name", "Lucia", "firstSurName", "Perez", "dni", "12345678Z", "mail", "lucia@example.com", "birthDateStr", "1990-03-04"));

		for (int i = 0; i < params.length; i += 2) {
			map.put((String)params[i], params[i + 1]);
		}

		// Posted to the public page as the newInscription action, with the browser's current
		// session.
		return post(url(PUBLIC, WEB, 1, "newInscription"), WEB, map);
	}

}
