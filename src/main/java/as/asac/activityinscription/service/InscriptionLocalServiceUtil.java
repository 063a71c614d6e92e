/*
 * Static service for inscriptions over one ModelPersistence on table ASAC_Inscription, with
 * sorting allowed by inscriptionId, createDate or name. The three find methods look up an existing
 * inscription in one activity and group by an identifying value, compared case-insensitively. They
 * return the lowest-id match or null.
 */
package as.asac.activityinscription.service;

import as.asac.activityinscription.model.Inscription;
import as.asac.activityinscription.model.impl.InscriptionImpl;
import as.asac.activityinscription.service.persistence.ModelPersistence;

import com.liferay.portal.kernel.exception.PortalException;
import com.liferay.portal.kernel.service.ServiceContext;

import java.util.List;

public class InscriptionLocalServiceUtil {

	public static Inscription addInscription(
		Inscription inscription, ServiceContext serviceContext) {

		return _persistence.update(inscription, serviceContext, true);
	}

	/**
	 * Builds an unsaved model carrying only the given id; nothing is written until it is passed to
	 * an update method.
	 */
	public static Inscription createInscription(long inscriptionId) {
		Inscription inscription = new InscriptionImpl();

		inscription.setInscriptionId(inscriptionId);

		return inscription;
	}

	public static Inscription deleteInscription(Inscription inscription) {
		// Deletes by the model's inscriptionId without checking that the row exists, and returns
		// the same model either way.
		return _persistence.remove(inscription);
	}

	public static Inscription fetchInscription(long inscriptionId) {
		return _persistence.fetch(inscriptionId);
	}

	public static Inscription findByDniAndActivityIdAndGroupId(
		String dni, long activityId, long groupId) {

		// LOWER on both sides makes 'X123' match a stored 'x123'. A null dni compares as unknown
		// in SQL, so it finds nothing and the method returns null.
		return _persistence.fetchFirst(
			"LOWER(dni) = LOWER(?) AND activityId = ? AND groupId = ?", dni,
			activityId, groupId);
	}

	public static Inscription
		findByNameAndfirstSurNameAndDniAgentAndActivityIdAndGroupId(
			String name, String firstSurName, String dniAgent, long activityId,
			long groupId) {

		return _persistence.fetchFirst(
			"LOWER(name) = LOWER(?) AND LOWER(firstSurName) = LOWER(?) AND " +
				"LOWER(dniAgent) = LOWER(?) AND activityId = ? AND groupId = ?",
			name, firstSurName, dniAgent, activityId, groupId);
	}

	public static Inscription findByOtherDocumentAndActivityIdAndGroupId(
		String otherDocument, long activityId, long groupId) {

		return _persistence.fetchFirst(
			"LOWER(otherDocument) = LOWER(?) AND activityId = ? AND " +
				"groupId = ?",
			otherDocument, activityId, groupId);
	}

	public static Inscription getInscription(long inscriptionId)
		throws PortalException {

		return _persistence.get(inscriptionId);
	}

	public static List<Inscription> getInscriptions(
		long activityId, String orderByCol, String orderByType) {

		return _persistence.find(
			orderByCol, orderByType, "activityId = ?", activityId);
	}

	/**
	 * Upserts the model exactly as given: unlike the ServiceContext overload, no id, date or owner
	 * field is filled in.
	 */
	public static Inscription updateInscription(Inscription inscription) {
		return _persistence.update(inscription);
	}

	public static Inscription updateInscription(
		Inscription inscription, ServiceContext serviceContext) {

		return _persistence.update(inscription, serviceContext, false);
	}

	private static final ModelPersistence<Inscription> _persistence =
		new ModelPersistence<>(
			Inscription.class, InscriptionImpl::new, "inscriptionId",
			"createDate", "name");

}
