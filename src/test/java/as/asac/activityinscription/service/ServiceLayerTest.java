/*
 * Exercises the service layer directly, without HTTP, against kernel services installed once per
 * class into a temporary directory. Ids come from the counter service, so each test works on fresh
 * activities and groups instead of cleaning up after earlier ones. The tests pin down several
 * rules: the visible lookup returns only visible documents, file types are normalised, inscription
 * lookups ignore case and are scoped by activity and group, get differs from fetch on a missing
 * row, and places are ordered by name, including a reread through a newly built data source.
 */
package as.asac.activityinscription.service;

import as.asac.activityinscription.model.Activity;
import as.asac.activityinscription.model.ActivityDocument;
import as.asac.activityinscription.model.Inscription;
import as.asac.activityinscription.model.Place;
import as.asac.activityinscription.model.impl.ActivityDocumentImpl;
import as.asac.activityinscription.model.impl.InscriptionImpl;

import com.liferay.counter.kernel.service.CounterLocalServiceUtil;
import com.liferay.portal.kernel.exception.PortalException;
import com.liferay.portal.kernel.service.ServiceContext;
import com.liferay.portal.kernel.util.InfrastructureUtil;
import com.liferay.portal.kernel.util.LocaleUtil;

import java.nio.file.Files;

import java.sql.Connection;
import java.sql.DatabaseMetaData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.sql.DataSource;

import org.hsqldb.jdbc.JDBCDataSource;

import org.junit.Assert;
import org.junit.BeforeClass;
import org.junit.Test;

import standin.portal.kernel.KernelServices;

public class ServiceLayerTest {

	@BeforeClass
	public static void setUpClass() throws Exception {
		// Runs before any test, so that every counter and service call in them has the installed
		// kernel services to reach.
		KernelServices.install(
			Files.createTempDirectory(
				"portal"
			).toFile());
	}

	@Test
	public void testActivityDocuments() throws Exception {
		long activityId = CounterLocalServiceUtil.increment(
			Activity.class.getName());

		ActivityDocument activityDocument = _addActivityDocument(
			activityId, true);

		// Adds a hidden sibling document for the same activity, which the visible lookup must
		// leave out.
		_addActivityDocument(activityId, false);

		List<ActivityDocument> activityDocuments =
			ActivityDocumentLocalServiceUtil.getByActivityIdAndVisible(
				activityId);

		Assert.assertEquals(
			activityDocuments.toString(), 1, activityDocuments.size());

		ActivityDocument visibleActivityDocument = activityDocuments.get(0);

		Assert.assertEquals(
			activityDocument.getActivityDocumentId(),
			visibleActivityDocument.getActivityDocumentId());
		// The types were stored as "PDF, jpg" by _addActivityDocument, so the expected array shows
		// each comma-separated type lower-cased and trimmed.
		Assert.assertArrayEquals(
			new String[] {"pdf", "jpg"},
			visibleActivityDocument.getFileTypesArray());

		ActivityDocumentLocalServiceUtil.deleteActivityDocument(
			activityDocument.getActivityDocumentId());

		// The hidden document survives the delete and is counted here, so getActivityDocuments
		// returns documents whatever their visibility.
		activityDocuments =
			ActivityDocumentLocalServiceUtil.getActivityDocuments(
				activityId, "name", "asc");

		Assert.assertEquals(
			activityDocuments.toString(), 1, activityDocuments.size());
	}

	@Test
	public void testInscriptions() throws Exception {
		long activityId = CounterLocalServiceUtil.increment(
			Activity.class.getName());

		Inscription inscription = new InscriptionImpl();

		inscription.setActivityId(activityId);
		inscription.setDni("1234Z");
		inscription.setDniAgent("99A");
		inscription.setFirstSurName("RUIZ");
		inscription.setName("ANA");
		inscription.setOtherDocument("X77");

		ServiceContext serviceContext = new ServiceContext();

		serviceContext.setScopeGroupId(_GROUP_ID);

		inscription = InscriptionLocalServiceUtil.addInscription(
			inscription, serviceContext);

		long inscriptionId = inscription.getInscriptionId();

		Assert.assertTrue(inscriptionId > 0);

		inscription = InscriptionLocalServiceUtil.getInscription(inscriptionId);

		Assert.assertNotNull(inscription.getCreateDate());
		Assert.assertNotNull(inscription.getModifiedDate());
		Assert.assertEquals(_GROUP_ID, inscription.getGroupId());
		// The DNI was stored as "1234Z"; finding it with "1234z" shows that the DNI lookup ignores
		// case.
		Assert.assertNotNull(
			InscriptionLocalServiceUtil.findByDniAndActivityIdAndGroupId(
				"1234z", activityId, _GROUP_ID));
		Assert.assertNotNull(
			InscriptionLocalServiceUtil.
				findByOtherDocumentAndActivityIdAndGroupId(
					"x77", activityId, _GROUP_ID));
		// Name, surname and agent DNI are each given in a different case from the stored values
		// and must still match.
		Assert.assertNotNull(
			InscriptionLocalServiceUtil.
				findByNameAndfirstSurNameAndDniAgentAndActivityIdAndGroupId(
					"Ana", "Ruiz", "99a", activityId, _GROUP_ID));
		// Same DNI in another group: the group is part of the match, so the result must be null.
		Assert.assertNull(
			InscriptionLocalServiceUtil.findByDniAndActivityIdAndGroupId(
				"1234Z", activityId, _GROUP_ID + 1));
		Assert.assertNull(
			InscriptionLocalServiceUtil.
				findByOtherDocumentAndActivityIdAndGroupId(
					"X78", activityId, _GROUP_ID));
		// The text matches but the activity id is the next one, so nothing may be found.
		Assert.assertNull(
			InscriptionLocalServiceUtil.
				findByNameAndfirstSurNameAndDniAgentAndActivityIdAndGroupId(
					"ANA", "RUIZ", "99A", activityId + 1, _GROUP_ID));

		inscription.setName("EVA");

		InscriptionLocalServiceUtil.updateInscription(inscription);

		inscription = InscriptionLocalServiceUtil.fetchInscription(
			inscriptionId);

		Assert.assertEquals("EVA", inscription.getName());

		InscriptionLocalServiceUtil.deleteInscription(inscription);

		Assert.assertNull(
			InscriptionLocalServiceUtil.fetchInscription(inscriptionId));

		// After the delete, fetchInscription returns null while getInscription must throw
		// PortalException; Assert.fail is reached only if no exception is thrown.
		try {
			InscriptionLocalServiceUtil.getInscription(inscriptionId);

			Assert.fail();
		}
		catch (PortalException portalException) {
		}

		// createInscription builds an unsaved instance with the old id, and updateInscription
		// stores it, so a deleted id can be stored again.
		InscriptionLocalServiceUtil.updateInscription(
			InscriptionLocalServiceUtil.createInscription(inscriptionId));

		Assert.assertNotNull(
			InscriptionLocalServiceUtil.fetchInscription(inscriptionId));
	}

	@Test
	public void testPlaces() throws Exception {
		// A fresh group id keeps these places apart from the places created by other tests.
		long groupId = CounterLocalServiceUtil.increment();

		for (String name : new String[] {"Beta", "Gamma", "Alfa"}) {
			Place place = PlaceLocalServiceUtil.createPlace(
				CounterLocalServiceUtil.increment(Place.class.getName()));

			place.setGroupId(groupId);

			// Gamma's name goes through setName while the other two use a name map in the default
			// locale, and sorting must treat both the same way.
			if (name.equals("Gamma")) {
				place.setName(name);
			}
			else {
				place.setNameMap(
					Collections.singletonMap(LocaleUtil.getDefault(), name));
			}

			PlaceLocalServiceUtil.updatePlace(place);
		}

		// The places were inserted as Beta, Gamma, Alfa, so a sorted result shows that the order
		// comes from the query rather than from insertion.
		Assert.assertEquals(
			"[Alfa, Beta, Gamma]", _getNames(groupId, "asc").toString());
		Assert.assertEquals(
			"[Gamma, Beta, Alfa]", _getNames(groupId, "desc").toString());

		Place place = PlaceLocalServiceUtil.getPlaces(
			groupId, "name", "asc"
		).get(
			0
		);

		// The place is reread through a new HSQLDB data source pointed at the same URL and user;
		// finally puts the original back so later tests keep using it.
		DataSource dataSource = InfrastructureUtil.getDataSource();

		try (Connection connection = dataSource.getConnection()) {
			DatabaseMetaData databaseMetaData = connection.getMetaData();

			JDBCDataSource jdbcDataSource = new JDBCDataSource();

			jdbcDataSource.setUrl(databaseMetaData.getURL());
			jdbcDataSource.setUser(databaseMetaData.getUserName());

			InfrastructureUtil.setDataSource(jdbcDataSource);

			place = PlaceLocalServiceUtil.getPlace(place.getPlaceId());

			// The name was stored under the default locale, and the test expects it back when read
			// under LocaleUtil.US.
			Assert.assertEquals("Alfa", place.getName(LocaleUtil.US));
		}
		finally {
			InfrastructureUtil.setDataSource(dataSource);
		}
	}

	private ActivityDocument _addActivityDocument(
		long activityId, boolean visible) {

		ActivityDocument activityDocument = new ActivityDocumentImpl();

		activityDocument.setActivityId(activityId);
		activityDocument.setFileTypes("PDF, jpg");
		activityDocument.setVisible(visible);

		return ActivityDocumentLocalServiceUtil.addActivityDocument(
			activityDocument, new ServiceContext());
	}

	/**
	 * Collects each place's name in the default locale, in the order getPlaces returns the places.
	 */
	private List<String> _getNames(long groupId, String orderByType) {
		List<String> names = new ArrayList<>();

		for (Place place :
				PlaceLocalServiceUtil.getPlaces(groupId, "name", orderByType)) {

			names.add(place.getName(LocaleUtil.getDefault()));
		}

		return names;
	}

	/**
	 * The same group id that PortalTestSupport and PublicPortletTest hard-code as 20121.
	 */
	private static final long _GROUP_ID = 20121;

}
