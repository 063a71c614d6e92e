/*
 * Runs the portlet's XML imports end to end: each test writes an export to a temp file, registers
 * and re-resolves it through DLFileUtil, passes it to ActivitiesUtil and reads the resulting
 * activities, inscriptions or places back through the local services. The last test builds the
 * web-service request XML from a saved inscription and preferences and checks its elements and
 * token. All tests share the ThemeDisplay and the service store set up once, so rows persist from
 * test to test and lookups go by name rather than by position.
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
import com.liferay.portal.kernel.service.CompanyLocalServiceUtil;
import com.liferay.portal.kernel.service.UserLocalServiceUtil;
import com.liferay.portal.kernel.theme.ThemeDisplay;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.portlet.PortletPreferences;

import org.junit.Assert;
import org.junit.BeforeClass;
import org.junit.Test;

import standin.portal.kernel.KernelServices;

/**
 * The imports of the legacy XML exports and the web-service request.
 */
public class PublicCallsTest {

	@BeforeClass
	public static void setUpClass() throws Exception {
		KernelServices.install(Files.createTempDirectory("portal").toFile());

		// Company 20100, user 20124 and group 20121 are expected to exist in the installed
		// services; _addFile and the place query reuse group 20121.
		_themeDisplay.setCompany(CompanyLocalServiceUtil.getCompany(20100));
		_themeDisplay.setUser(UserLocalServiceUtil.getUser(20124));
		_themeDisplay.setLocale(new Locale("es", "ES"));
		_themeDisplay.setTimeZone(TimeZone.getTimeZone("UTC"));
		_themeDisplay.setScopeGroupId(20121);
	}

	@Test
	public void testLoadActivitiesXML() throws Exception {
		DLFileEntry dlFileEntry = _addFile("activities.xml", "<Actividades><Actividad IdActividad=\"7\" Nombre=\"Yoga XML\" FechaActividad=\"01/02/2027\" FechaCaducidad=\"30/06/2027\" Coste=\"12,50\" Plazas=\"20\" Gratuito=\"1\" FechaInicioInscripcion=\"01/01/2027\" FechaFinInscripcion=\"31/01/2027\"/></Actividades>");

		ActivitiesUtil.loadActivitiesXML(dlFileEntry, _themeDisplay);

		// The count is taken after the first load because other tests share the store, so only the
		// difference made by the second load is checked.
		int count = ActivityLocalServiceUtil.getActivities(0, "name", "asc").size();

		// Loading the file again updates the activity of that id

		ActivitiesUtil.loadActivitiesXML(dlFileEntry, _themeDisplay);

		Assert.assertEquals(count, ActivityLocalServiceUtil.getActivities(0, "name", "asc").size());

		Activity activity = _find(ActivityLocalServiceUtil.getActivities(0, "name", "asc"), "Yoga XML");

		// A zero delta works because 12.5 is exact in binary, so the decimal comma of 12,50 must
		// parse to exactly this value.
		Assert.assertEquals(12.5, activity.getPrice(), 0);
		Assert.assertEquals(20, activity.getSeats());
		Assert.assertTrue(activity.isFreePrice());
		Assert.assertNotNull(activity.getInscriptionEndDate());

		try {
			// The second Actividad lacks IdActividad, which is expected to raise
			// NumberFormatException; the count check in the catch then requires that the valid
			// first record, id 8, was not kept either.
			ActivitiesUtil.loadActivitiesXML(_addFile("bad.xml", "<Actividades><Actividad IdActividad=\"8\" Nombre=\"Pilates XML\" FechaActividad=\"01/02/2027\" FechaCaducidad=\"30/06/2027\"/><Actividad Nombre=\"Sin id\"/></Actividades>"), _themeDisplay);
			Assert.fail();
		}
		catch (NumberFormatException numberFormatException) {
			Assert.assertEquals(count, ActivityLocalServiceUtil.getActivities(0, "name", "asc").size());
		}
	}

	@Test
	public void testLoadSocialCentersInscriptionsXML() throws Exception {
		// Activity 5 is loaded first so the inscription record's idcurso 5 has an activity, which
		// the lookup below finds by name.
		ActivitiesUtil.loadActivitiesXML(_addFile("course.xml", "<Actividades><Actividad IdActividad=\"5\" Nombre=\"Curso XML\" FechaActividad=\"01/02/2027\" FechaCaducidad=\"30/06/2027\"/></Actividades>"), _themeDisplay);
		// The expectations below map sexo M to gender 1; fecha is written as yyyyMMdd here, unlike
		// the dd/MM/yyyy dates of the activity export.
		ActivitiesUtil.loadSocialCentersInscriptionsXML(_addFile("inscriptions.xml", "<RECORDS>\n<RECORD>\n<idcurso>5</idcurso>\n<nombre>Ana XML</nombre>\n<apellido1>Lopez</apellido1>\n<dni>1234X</dni>\n<sexo>M</sexo>\n<correo>ana@example.com</correo>\n<fecha>20260105</fecha>\n</RECORD>\n</RECORDS>"), _themeDisplay);

		Inscription inscription = _find(InscriptionLocalServiceUtil.getInscriptions(_find(ActivityLocalServiceUtil.getActivities(0, "name", "asc"), "Curso XML").getActivityId(), "name", "asc"), "Ana XML");

		Assert.assertEquals("1234X", inscription.getDni());
		Assert.assertEquals(1, inscription.getGender());
		Assert.assertEquals("ana@example.com", inscription.getMail());
	}

	@Test
	public void testLoadSocialCentersXML() throws Exception {
		// The second record has no ID, so every load of this file is expected to end in
		// NumberFormatException.
		DLFileEntry dlFileEntry = _addFile("places.xml", "<RECORDS><RECORD><ID>3</ID><nombre>Centro XML</nombre><telefono>985000000</telefono><visible>1</visible><orden>2</orden></RECORD><RECORD><nombre>Sin id</nombre><orden>1</orden></RECORD></RECORDS>");

		// The relative download link finds the same file

		dlFileEntry = DLFileUtil.getDLFileEntry("/c/document_library/get_file?uuid=" + dlFileEntry.getUuid() + "&groupId=20121");

		// Two failing loads: the assertions after the loop expect exactly one place, Centro XML,
		// so the second run must not add a copy of record 3.
		for (int i = 0; i < 2; i++) {
			try {
				ActivitiesUtil.loadSocialCentersXML(dlFileEntry, _themeDisplay);
				Assert.fail();
			}
			catch (NumberFormatException numberFormatException) {
			}
		}

		Assert.assertEquals(1, PlaceLocalServiceUtil.getPlaces(20121, "name", "asc").size());

		Place place = _find(PlaceLocalServiceUtil.getPlaces(20121, "name", "asc"), "Centro XML");

		Assert.assertEquals("985000000", place.getPhone());
		Assert.assertEquals(2, place.getOrder());
		Assert.assertTrue(place.isVisible());
	}

	@Test
	public void testInscriptionRequestXML() throws Exception {
		// No activity is set on this inscription, which is why the request below is expected to
		// carry IdActividad 0.
		Inscription inscription = InscriptionLocalServiceUtil.createInscription(CounterLocalServiceUtil.increment(Inscription.class.getName()));

		inscription.setName("ANA");
		inscription.setForeigner(true);
		inscription.setOtherDocument("X99");
		inscription.setBirthDate(new Date(0));
		inscription.setGender(1);
		InscriptionLocalServiceUtil.updateInscription(inscription);

		Map<String, String> preferences = Map.of("usu", "web", "pwd", "secret", "publicKey", "key1");
		// Every call on this proxy is answered as getValue(key, default): the map value when
		// present, else the second argument, so only two-argument lookups are meaningful.
		PortletPreferences portletPreferences = (PortletPreferences)Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {PortletPreferences.class}, (proxy, method, args) -> preferences.getOrDefault(args[0], (String)args[1]));

		String xml = new ActivitiesXMLWriter().getInscriptionXMLSchema(InscriptionsUtil.inscriptionToParams(InscriptionLocalServiceUtil.getInscription(inscription.getInscriptionId()), new TreeMap<>()), InscriptionsUtil.serviceData(new HashMap<>(), portletPreferences));

		// new Date(0) is midnight 1 January 1970 UTC, the date the FechaNacimiento element is
		// expected to show.
		for (String element : new String[] {"<usu>web</usu>", "<pwd>secret</pwd>", "<Modulo>InscripcionesActividad</Modulo>", "<Metodo>nuevaInscripcion</Metodo>", "<Nombre>ANA</Nombre>", "<DNI>X99</DNI>", "<FechaNacimiento>01/01/1970</FechaNacimiento>", "<Varon>true</Varon>", "<IdActividad>0</IdActividad>"}) {
			Assert.assertTrue(xml, xml.contains(element));
		}

		// The token must be Base64 of SHA-512 over nonce, fecha and the publicKey key1 joined in
		// that order as UTF-8, so nonce and fecha are read back from the XML.
		String nonce = _value(xml, "nonce");
		String fecha = _value(xml, "fecha");
		byte[] digest = MessageDigest.getInstance("SHA-512").digest((nonce + fecha + "key1").getBytes(StandardCharsets.UTF_8));

		Assert.assertEquals(Base64.getEncoder().encodeToString(digest), _value(xml, "token"));
	}

	/**
	 * Adds the XML as a document, then returns the entry resolved from a /documents link built
	 * from group 20121, the file name and the uuid, so each import also goes through link lookup.
	 */
	private DLFileEntry _addFile(String fileName, String xml) throws Exception {
		File file = File.createTempFile("export", ".xml");

		Files.writeString(file.toPath(), xml);

		DLFileEntry dlFileEntry = DLFileUtil.addFile(file, fileName, 0, _themeDisplay);

		return DLFileUtil.getDLFileEntry("/documents/20121/0/" + fileName + "/" + dlFileEntry.getUuid());
	}

	private <T> T _find(List<T> models, String name) {
		for (T model : models) {
			// The name getter is chosen by type: places in the default locale, activities in
			// es_ES, and anything else cast to Inscription.
			String modelName = (model instanceof Place) ? ((Place)model).getName(Locale.getDefault()) : (model instanceof Activity) ? ((Activity)model).getName(new Locale("es", "ES")) : ((Inscription)model).getName();

			if (name.equals(modelName)) {
				return model;
			}
		}

		throw new AssertionError(name + " not in " + models);
	}

	/**
	 * Returns the text of the first element with this tag; the capture stops at the next '<', and
	 * a missing element fails the test with the whole XML as message.
	 */
	private String _value(String xml, String element) {
		Matcher matcher = Pattern.compile("<" + element + ">([^<]*)<").matcher(xml);

		Assert.assertTrue(xml, matcher.find());

		return matcher.group(1);
	}

	private static final ThemeDisplay _themeDisplay = new ThemeDisplay();

}
