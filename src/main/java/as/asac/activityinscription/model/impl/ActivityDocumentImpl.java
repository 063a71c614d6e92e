/*
 * Implements the activity document model, adding the one accessor that turns stored file types
 * into a list.
 */
package as.asac.activityinscription.model.impl;

import as.asac.activityinscription.model.ActivityDocument;

import com.liferay.portal.kernel.util.StringUtil;

public class ActivityDocumentImpl
	extends ActivityInscriptionModelImpl implements ActivityDocument {

	@Override
	public String[] getFileTypesArray() {
		// Splits on commas, then trims and lower-cases each entry: " PDF, Jpg " becomes ["pdf",
		// "jpg"].
		String[] fileTypes = StringUtil.split(getFileTypes());

		for (int i = 0; i < fileTypes.length; i++) {
			fileTypes[i] = StringUtil.toLowerCase(fileTypes[i].trim());
		}

		return fileTypes;
	}

}
