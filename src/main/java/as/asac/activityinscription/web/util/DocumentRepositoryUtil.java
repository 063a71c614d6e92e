/*
 * Stores, streams and measures the files behind DocumentEntry records, using a portlet file
 * repository named activityinscriptionadminweb in each site. storeDocuments runs with an
 * administrator's permission checker from getAdministratorPermissionChecker, creates the
 * repository if needed, adds a folder named after the entry's classPK and writes the upload there.
 * It then records the new file entry id on the DocumentEntry, and downloadFile and
 * getDocumentEntryFileSize later find the file again through that id. The remaining helpers read
 * the upload size limit and format byte counts for display.
 */
package as.asac.activityinscription.web.util;

import as.asac.activityinscription.model.DocumentEntry;

import com.liferay.document.library.kernel.service.DLFileEntryLocalServiceUtil;
import com.liferay.portal.kernel.exception.PortalException;
import com.liferay.portal.kernel.exception.SystemException;
import com.liferay.portal.kernel.log.Log;
import com.liferay.portal.kernel.log.LogFactoryUtil;
import com.liferay.portal.kernel.model.Repository;
import com.liferay.portal.kernel.model.Role;
import com.liferay.portal.kernel.model.User;
import com.liferay.portal.kernel.portletfilerepository.PortletFileRepositoryUtil;
import com.liferay.portal.kernel.repository.model.FileEntry;
import com.liferay.portal.kernel.repository.model.Folder;
import com.liferay.portal.kernel.security.permission.PermissionChecker;
import com.liferay.portal.kernel.security.permission.PermissionCheckerFactoryUtil;
import com.liferay.portal.kernel.security.permission.PermissionThreadLocal;
import com.liferay.portal.kernel.service.RoleLocalServiceUtil;
import com.liferay.portal.kernel.service.ServiceContext;
import com.liferay.portal.kernel.service.UserLocalServiceUtil;
import com.liferay.portal.kernel.theme.ThemeDisplay;
import com.liferay.portal.kernel.util.MimeTypesUtil;
import com.liferay.portal.kernel.util.PortalUtil;
import com.liferay.portal.kernel.util.PrefsPropsUtil;
import com.liferay.portal.kernel.util.Validator;
import com.liferay.portal.kernel.util.WebKeys;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.text.DecimalFormat;
import java.util.List;

import javax.portlet.ResourceRequest;
import javax.portlet.ResourceResponse;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.io.IOUtils;

@SuppressWarnings("deprecation")
public class DocumentRepositoryUtil {

	private final static Log _log = LogFactoryUtil.getLog(DocumentRepositoryUtil.class);

	public static String storeDocuments(DocumentEntry documentEntry, ServiceContext serviceContext) {
		long groupId = serviceContext.getScopeGroupId();
		long companyId = serviceContext.getCompanyId();

		Repository portletRepository = PortletFileRepositoryUtil.fetchPortletRepository(groupId, "activityinscriptionadminweb");

		_log.debug("documentEntry: " + documentEntry.getName());

		// The thread's current checker is saved so the finally block can put it back; without
		// that, later code on the same thread would keep administrator rights.
		PermissionChecker permissionCheckerBackup = PermissionThreadLocal.getPermissionChecker();

		try {
			PermissionThreadLocal.setPermissionChecker(getAdministratorPermissionChecker(serviceContext.getCompanyId()));

			// The repository is created the first time a site stores a document.
			if (Validator.isNull(portletRepository)) {
				portletRepository = PortletFileRepositoryUtil.addPortletRepository(groupId, "activityinscriptionadminweb", serviceContext);
			}
			// Add folder
			Folder folder = PortletFileRepositoryUtil.addPortletFolder(serviceContext.getUserId(), portletRepository.getRepositoryId(), portletRepository.getDlFolderId(), String.valueOf(documentEntry.getClassPK()), serviceContext);

			// Add File Entry
			String uniqueFileName = PortletFileRepositoryUtil.getUniqueFileName(groupId, folder.getFolderId(),
					documentEntry.getName());

			// The name is first made unique within the folder, so a second upload with the same
			// name is stored under a different name. The entry is linked to the DocumentEntry
			// class and id, and its MIME type comes from the uploaded file.
			FileEntry fileEntry = PortletFileRepositoryUtil.addPortletFileEntry("", groupId, serviceContext.getUserId(),
					DocumentEntry.class.getName(), documentEntry.getDocumentEntryId(), "activityinscriptionadminweb", folder.getFolderId(), documentEntry.getUploadFile(),
					uniqueFileName, MimeTypesUtil.getContentType(documentEntry.getUploadFile()), false);

			// Only the in-memory DocumentEntry changes here; saving it is left to the caller.
			documentEntry.setFileEntryId(fileEntry.getFileEntryId());

			_log.debug("folder name: " + folder.getName());
			_log.debug("fileEntryName: " + fileEntry.getFileName());
			_log.debug("fileEntryId: " + fileEntry.getFileEntryId());
			_log.debug("newFolderId: " + folder.getFolderId());
			_log.debug("newFolderPrimaryKey: " + folder.getPrimaryKey());
			_log.debug("companyId: " + companyId);

		} catch (PortalException e) {
			// Failures are logged and swallowed, leaving the entry's file entry id as it was.
			_log.error(e);
		} finally {
			PermissionThreadLocal.setPermissionChecker(permissionCheckerBackup);
		}

		// The returned string is empty on every path.
		return "";
	}
	
	public static void downloadFile(DocumentEntry documentEntry, ResourceRequest resourceRequest, ResourceResponse resourceResponse) {
		
		ThemeDisplay themeDisplay = (ThemeDisplay)resourceRequest.getAttribute(WebKeys.THEME_DISPLAY);
		
	      HttpServletResponse res = PortalUtil.getHttpServletResponse(resourceResponse);
	      // Headers are set before any body bytes are written, since a committed response cannot
	      // change them. The download name and content type both come from the entry's name, not
	      // from the stored file.
	      res.setHeader("Content-Disposition", "attachment; filename=\"" + documentEntry.getName() + "\"");
	      res.setHeader("Content-Transfer-Encoding", "binary");
	      res.setContentType(MimeTypesUtil.getContentType(documentEntry.getName()));

	      try {
	    	  FileEntry fileEntry = PortletFileRepositoryUtil.getPortletFileEntry(documentEntry.getFileEntryId());
	    	  // The whole file is read into memory and written in one call; try-with-resources
	    	  // closes the stream even if writing fails.
	    	  try (InputStream in = DLFileEntryLocalServiceUtil.getFileAsStream(fileEntry.getFileEntryId(), fileEntry.getVersion())) {
				  res.getOutputStream().write(IOUtils.toByteArray(in));
			  }
		      
		      res.flushBuffer();
		      
		} catch (PortalException e) {
			_log.error(e);
			// A lookup failure answers 404, while storage or I/O failures answer 500.
			res.setStatus(HttpServletResponse.SC_NOT_FOUND);
		} catch (SystemException e) {
			_log.error(e);
			res.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
		} catch (IOException e) {
			_log.error(e);
			res.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
		}
	}
	
	public static File getDocumentEntryFile(DocumentEntry documentEntry) {
		try {
			// Returns null when reading the file raises a SystemException.
			return documentEntry.getFile();
		} catch (SystemException e) {
			_log.error(e);
			return null;
		}
	}

	public static long getDocumentEntryFileSize(DocumentEntry documentEntry) {
		try {
			// Size in bytes of the latest version of the stored file, or 0 if it cannot be found.
			FileEntry fileEntry = PortletFileRepositoryUtil.getPortletFileEntry(documentEntry.getFileEntryId());
			return fileEntry.getFileVersion().getSize();
		} catch (PortalException e) {
			_log.error(e);
		} catch (SystemException e) {
			_log.error(e);
		}
		return 0;
	}

	public static long getMaxPothoWeight() {
		long fileMaxSize = 0;

		try {
			// Upload size limit from portal properties; 0 when it cannot be read.
			fileMaxSize = PrefsPropsUtil.getLong("upload.servlet.request.max.size");
		} catch (SystemException e) {
			e.printStackTrace();
		}

		return fileMaxSize;
	}

	public static String readableFileSize(long size) {
		if (size <= 0)
			return "0";
		final String[] units = new String[] { "B", "kB", "MB", "GB", "TB" };
		// digitGroups is the whole number of powers of 1024 in size: 1536 gives log base 1024 of
		// about 1.06, so 1, and 1536/1024 formats as 1.5 kB. Sizes of 0 or less print as 0 with no
		// unit.
		int digitGroups = (int) (Math.log10(size) / Math.log10(1024));
		return new DecimalFormat("#,##0.#").format(size / Math.pow(1024, digitGroups)) + " " + units[digitGroups];
	}

	private static PermissionChecker getAdministratorPermissionChecker(long companyId) throws PortalException,
			SystemException {
		PermissionChecker administratorPermissionChecker = null;
		// Throws if the company has no role named Administrator.
		Role administratorRole = RoleLocalServiceUtil.getRole(companyId, "Administrator");

		List<User> administratorUsers = UserLocalServiceUtil.getRoleUsers(administratorRole.getRoleId());

		if (administratorUsers != null && administratorUsers.size() > 0) {

			// The first user returned for the role is used; with no such user a SystemException is
			// thrown, and any failure creating the checker is rewrapped as one.
			User administratorUser = administratorUsers.get(0);

			try {
				administratorPermissionChecker = PermissionCheckerFactoryUtil.getPermissionCheckerFactory().create(
						administratorUser);
			} catch (Exception e) {
				throw new SystemException(e.getMessage(), e);
			}
		} else {
			throw new SystemException("Unable to find a user with the Administrator role! Impossible!");
		}

		return administratorPermissionChecker;
	}
}
