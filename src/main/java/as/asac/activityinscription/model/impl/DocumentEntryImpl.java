/*
 * Gives a document entry access to the file it points to. getFile resolves the entry's fileEntryId
 * in the portlet file repository and streams the version that file entry reports into a temporary
 * file, which it returns.
 */
package as.asac.activityinscription.model.impl;

import as.asac.activityinscription.model.DocumentEntry;

import com.liferay.document.library.kernel.service.DLFileEntryLocalServiceUtil;
import com.liferay.portal.kernel.exception.PortalException;
import com.liferay.portal.kernel.exception.SystemException;
import com.liferay.portal.kernel.portletfilerepository.PortletFileRepositoryUtil;
import com.liferay.portal.kernel.repository.model.FileEntry;
import com.liferay.portal.kernel.util.FileUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class DocumentEntryImpl
	extends ActivityInscriptionModelImpl implements DocumentEntry {

	@Override
	public File getFile() {
		try {
			FileEntry fileEntry = PortletFileRepositoryUtil.getPortletFileEntry(
				getFileEntryId());

			try (InputStream inputStream =
					DLFileEntryLocalServiceUtil.getFileAsStream(
						fileEntry.getFileEntryId(), fileEntry.getVersion())) {

				return FileUtil.createTempFile(inputStream);
			}
		}
		catch (IOException | PortalException exception) {
			// IOException and PortalException are both rethrown as the unchecked SystemException,
			// so callers of getFile need not declare them.
			throw new SystemException(exception);
		}
	}

}
