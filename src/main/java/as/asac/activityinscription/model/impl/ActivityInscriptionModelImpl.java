/*
 * Backs every model with one case-insensitive TreeMap that getModelAttributes exposes directly, so
 * callers write into the live map.
 */
package as.asac.activityinscription.model.impl;

import as.asac.activityinscription.model.ActivityInscriptionModel;

import java.util.Map;
import java.util.TreeMap;

public abstract class ActivityInscriptionModelImpl
	implements ActivityInscriptionModel {

	@Override
	public Map<String, Object> getModelAttributes() {
		return _modelAttributes;
	}

	@Override
	public String toString() {
		return getClass().getSimpleName() + _modelAttributes;
	}

	/**
	 * CASE_INSENSITIVE_ORDER makes "activityId" and "ACTIVITYID" the same key; entries iterate in
	 * key order.
	 */
	private final Map<String, Object> _modelAttributes = new TreeMap<>(
		String.CASE_INSENSITIVE_ORDER);

}
