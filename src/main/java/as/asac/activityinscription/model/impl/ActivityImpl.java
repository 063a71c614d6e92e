/*
 * Concrete activity model: all behavior comes from the interface defaults over the inherited map.
 */
package as.asac.activityinscription.model.impl;

import as.asac.activityinscription.model.Activity;

public class ActivityImpl extends ActivityInscriptionModelImpl implements Activity {
}
