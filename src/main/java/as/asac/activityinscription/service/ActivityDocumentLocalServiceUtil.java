/*
 * Static service for activity documents, all backed by one ModelPersistence on table
 * ASAC_ActivityDocument. Adding stamps a new counter id, both dates and the context's group,
 * company and user before the upsert. Updating stamps the modified date and fills createDate and
 * any ids still unset. Lists may be sorted by activityDocumentId, createDate or name; any other
 * column or sort type falls back to createDate descending.
 */
package as.asac.activityinscription.service;

import as.asac.activityinscription.model.ActivityDocument;
import as.asac.activityinscription.model.impl.ActivityDocumentImpl;
import as.asac.activityinscription.service.persistence.ModelPersistence;

import com.liferay.portal.kernel.exception.PortalException;
import com.liferay.portal.kernel.service.ServiceContext;

import java.util.List;

public class ActivityDocumentLocalServiceUtil {

	public static ActivityDocument addActivityDocument(
		ActivityDocument activityDocument, ServiceContext serviceContext) {

		return _persistence.update(activityDocument, serviceContext, true);
	}

	public static ActivityDocument deleteActivityDocument(
			long activityDocumentId)
		throws PortalException {

		// get throws NoSuchModelException when no row has this id, so in that case nothing is
		// deleted and remove is never reached.
		return _persistence.remove(_persistence.get(activityDocumentId));
	}

	public static ActivityDocument getActivityDocument(long activityDocumentId)
		throws PortalException {

		return _persistence.get(activityDocumentId);
	}

	public static List<ActivityDocument> getActivityDocuments(
		long activityId, String orderByCol, String orderByType) {

		return _persistence.find(
			orderByCol, orderByType, "activityId = ?", activityId);
	}

	public static List<ActivityDocument> getByActivityIdAndVisible(
		long activityId) {

		return _persistence.find(
			"activityDocumentId", "asc", "activityId = ? AND visible = TRUE",
			activityId);
	}

	public static ActivityDocument updateActivityDocument(
		ActivityDocument activityDocument, ServiceContext serviceContext) {

		return _persistence.update(activityDocument, serviceContext, false);
	}

	private static final ModelPersistence<ActivityDocument> _persistence =
		new ModelPersistence<>(
			ActivityDocument.class, ActivityDocumentImpl::new,
			"activityDocumentId", "createDate", "name");

}
