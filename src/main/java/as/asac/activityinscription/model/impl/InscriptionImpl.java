/*
 * Inscription model that adds nothing to ActivityInscriptionModelImpl; InscriptionLocalServiceUtil
 * instantiates it.
 */
package as.asac.activityinscription.model.impl;

import as.asac.activityinscription.model.Inscription;

public class InscriptionImpl extends ActivityInscriptionModelImpl implements Inscription {
}
