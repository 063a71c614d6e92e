/*
 * Place model that adds no members to ActivityInscriptionModelImpl.
 */
package as.asac.activityinscription.model.impl;

import as.asac.activityinscription.model.Place;

public class PlaceImpl extends ActivityInscriptionModelImpl implements Place {
}
