/*
 * Static service for document entries over one ModelPersistence on table ASAC_DocumentEntry. Each
 * entry is tied to an owning record through the classNameId and classPK pair. Only documentEntryId
 * is whitelisted for ordering, and getDocumentEntries uses it ascending.
 */
package as.asac.activityinscription.service;

import as.asac.activityinscription.model.DocumentEntry;
import as.asac.activityinscription.model.impl.DocumentEntryImpl;
import as.asac.activityinscription.service.persistence.ModelPersistence;

import com.liferay.portal.kernel.exception.PortalException;
import com.liferay.portal.kernel.service.ServiceContext;

import java.util.List;

public class DocumentEntryLocalServiceUtil {

	public static DocumentEntry addDocumentEntry(
		DocumentEntry documentEntry, ServiceContext serviceContext) {

		return _persistence.update(documentEntry, serviceContext, true);
	}

	public static DocumentEntry deleteDocumentEntry(long documentEntryId)
		throws PortalException {

		return _persistence.remove(_persistence.get(documentEntryId));
	}

	public static List<DocumentEntry> getDocumentEntries(
		long classNameId, long classPK) {

		// Returns the owner's entries in ascending id order; an owner with none gives an empty
		// list.
		return _persistence.find(
			"documentEntryId", "asc", "classNameId = ? AND classPK = ?",
			classNameId, classPK);
	}

	public static DocumentEntry getDocumentEntry(long documentEntryId)
		throws PortalException {

		return _persistence.get(documentEntryId);
	}

	public static DocumentEntry updateDocumentEntry(
		DocumentEntry documentEntry, ServiceContext serviceContext) {

		return _persistence.update(documentEntry, serviceContext, false);
	}

	private static final ModelPersistence<DocumentEntry> _persistence =
		new ModelPersistence<>(
			DocumentEntry.class, DocumentEntryImpl::new, "documentEntryId");

}
