/*
 * Static facade for Place records that follows the same pattern as the activity facade: a single
 * ModelPersistence, created at class load, serves every read, write and delete. createPlace builds
 * an unsaved instance carrying only its id, and updatePlace then stores it. getPlaces filters by
 * group and passes the order column and direction through unchanged.
 */
package as.asac.activityinscription.service;

import as.asac.activityinscription.model.Place;
import as.asac.activityinscription.model.impl.PlaceImpl;
import as.asac.activityinscription.service.persistence.ModelPersistence;

import com.liferay.portal.kernel.exception.PortalException;

import java.util.List;

public class PlaceLocalServiceUtil {

	public static Place createPlace(long placeId) {
		Place place = new PlaceImpl();

		place.setPlaceId(placeId);

		return place;
	}

	public static Place deletePlace(Place place) {
		return _persistence.remove(place);
	}

	public static Place fetchPlace(long placeId) {
		return _persistence.fetch(placeId);
	}

	public static Place findByPlaceExtIdAndGroupId(
		String placeExtId, long groupId) {

		return _persistence.fetchFirst(
			"placeExtId = ? AND groupId = ?", placeExtId, groupId);
	}

	public static Place getPlace(long placeId) throws PortalException {
		return _persistence.get(placeId);
	}

	/**
	 * The tests order by placeId, createDate and name, with "asc" or "desc" as the direction.
	 */
	public static List<Place> getPlaces(
		long groupId, String orderByCol, String orderByType) {

		return _persistence.find(
			orderByCol, orderByType, "groupId = ?", groupId);
	}

	public static Place updatePlace(Place place) {
		return _persistence.update(place);
	}

	private static final ModelPersistence<Place> _persistence =
		new ModelPersistence<>(
			Place.class, PlaceImpl::new, "placeId", "createDate", "name",
			"order");

}
