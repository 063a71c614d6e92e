/*
 * Static facade for Activity records, with one ModelPersistence shared by every method except
 * createActivity and built once when the class loads. createActivity only builds an in-memory
 * instance carrying the given id; nothing is stored until that instance is passed to
 * updateActivity. The lookups by place and by external id plus group pass condition strings whose
 * question marks are bound, in order, to the arguments that follow.
 */
package as.asac.activityinscription.service;

import as.asac.activityinscription.model.Activity;
import as.asac.activityinscription.model.impl.ActivityImpl;
import as.asac.activityinscription.service.persistence.ModelPersistence;

import com.liferay.portal.kernel.exception.PortalException;
import com.liferay.portal.kernel.service.ServiceContext;

import java.util.List;

public class ActivityLocalServiceUtil {

	public static Activity createActivity(long activityId) {
		Activity activity = new ActivityImpl();

		activity.setActivityId(activityId);

		return activity;
	}

	public static Activity deleteActivity(Activity activity) {
		return _persistence.remove(activity);
	}

	public static Activity fetchActivity(long activityId) {
		return _persistence.fetch(activityId);
	}

	/**
	 * Despite the find prefix this goes through fetchFirst; the first placeholder takes
	 * activityExtId and the second takes groupId.
	 */
	public static Activity findByActivityExtIdAndGroupId(
		String activityExtId, long groupId) {

		return _persistence.fetchFirst(
			"activityExtId = ? AND groupId = ?", activityExtId, groupId);
	}

	public static List<Activity> getActivities(
		long placeId, String orderByCol, String orderByType) {

		return _persistence.find(
			orderByCol, orderByType, "placeId = ?", placeId);
	}

	public static Activity getActivity(long activityId) throws PortalException {
		return _persistence.get(activityId);
	}

	public static Activity updateActivity(Activity activity) {
		return _persistence.update(activity);
	}

	public static Activity updateActivity(
		Activity activity, ServiceContext serviceContext) {

		return _persistence.update(activity, serviceContext, false);
	}

	/**
	 * Shared by all stored-record methods; it is given the model class, the implementation's
	 * constructor and four field-name strings.
	 */
	private static final ModelPersistence<Activity> _persistence =
		new ModelPersistence<>(
			Activity.class, ActivityImpl::new, "activityId", "createDate",
			"name", "order");

}
