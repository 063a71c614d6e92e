/*
 * Checks the files uploaded for an activity's visible document definitions and turns each present
 * file into an unsaved document entry. validatePublic reads the activity id from the upload
 * request, loads the visible definitions for that activity, and looks up each uploaded part by a
 * name built from the definition id. Problems go into the caller's errors map under fixed keys, so
 * several failing files still produce one entry per kind of problem. The returned list also holds
 * files that failed the type or size checks, so callers must inspect the map before using the
 * list.
 */
package as.asac.activityinscription.web.validator;

import as.asac.activityinscription.model.ActivityDocument;
import as.asac.activityinscription.model.DocumentEntry;
import as.asac.activityinscription.model.impl.DocumentEntryImpl;
import as.asac.activityinscription.service.ActivityDocumentLocalServiceUtil;

import com.liferay.portal.kernel.exception.SystemException;
import com.liferay.portal.kernel.log.Log;
import com.liferay.portal.kernel.log.LogFactoryUtil;
import com.liferay.portal.kernel.theme.ThemeDisplay;
import com.liferay.portal.kernel.upload.UploadRequest;
import com.liferay.portal.kernel.util.ArrayUtil;
import com.liferay.portal.kernel.util.FileUtil;
import com.liferay.portal.kernel.util.GetterUtil;
import com.liferay.portal.kernel.util.ParamUtil;
import com.liferay.portal.kernel.util.PropsUtil;
import com.liferay.portal.kernel.util.Validator;
import com.liferay.portal.kernel.util.WebKeys;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;

import javax.portlet.ActionRequest;
import javax.portlet.ActionResponse;
import javax.portlet.PortletConfig;
import javax.portlet.PortletPreferences;

public class DocumentEntryValidator {

	/**
	 * The upload request must carry the theme display and the portlet config attributes, because
	 * the locale and the resource bundle are read from them without null checks; the action
	 * response is not used.
	 */
	public static List<DocumentEntry> validatePublic(Map<String, String> errors, UploadRequest uploadRequest, ActionRequest actionRequest, ActionResponse actionResponse) throws SystemException {
		PortletPreferences prefs = actionRequest.getPreferences();
		ThemeDisplay themeDisplay = (ThemeDisplay) uploadRequest.getAttribute(WebKeys.THEME_DISPLAY);
		PortletConfig portletConfig = (PortletConfig) uploadRequest.getAttribute("javax.portlet.config");
		ResourceBundle resourceBundle =  portletConfig.getResourceBundle(themeDisplay.getLocale());
		
		List<DocumentEntry> documentEntries = new ArrayList<DocumentEntry>();

		long activityId = ParamUtil.getLong(uploadRequest, "activityId");

		List<ActivityDocument> activityDocuments = ActivityDocumentLocalServiceUtil.getByActivityIdAndVisible(activityId);

		for (ActivityDocument activityDocument : activityDocuments) {

			// The form part name is the definition id with a prefix, so a definition with id 7 is
			// read from the part "file-7".
			String fileParamName = "file-".concat(String.valueOf(activityDocument.getActivityDocumentId()));

			_log.debug("fileParamName: " + fileParamName);
			File file = uploadRequest.getFile(fileParamName);
			String fileName = uploadRequest.getFileName(fileParamName);
			String extension = FileUtil.getExtension(fileName);
			_log.debug("file: " + file);
			_log.debug("fileName: " + fileName);
			_log.debug("extension: " + extension);
			
			if (Validator.isNotNull(fileName) && Validator.isNotNull(file)) {

				// The extension is lowercased before the lookup, but the allowed types are
				// compared as stored with exact equality, so "CV.PDF" matches only if the activity
				// lists "pdf"; a file with no extension always fails.
				if (Validator.isNull(extension) || !ArrayUtil.contains(activityDocument.getFileTypesArray(), extension.toLowerCase())) {
					errors.put("error-file-type", "error-file-type");
				}
				
				// The limit is the portal upload property, read again for every file; a missing or
				// non-numeric value gives 0, which flags every file, and a file exactly at the
				// limit is also flagged.
				long fileMaxSize = GetterUtil.getLong(PropsUtil.get("upload.servlet.request.max.size"));
				
				_log.debug("fileMaxSize: " + fileMaxSize);
				_log.debug("UploadServletRequestConfigurationHelperUtil.getMaxSize: " + GetterUtil.getLong(PropsUtil.get("upload.servlet.request.max.size")));
				
				if (fileMaxSize == 0 || file.length() >= fileMaxSize) {
					errors.put("error-file-size", "error-file-size");
				}
			}

			// The same presence test as above decides whether an entry is built, so a file that
			// failed the type or size check is still added to the list.
			if (Validator.isNotNull(fileName) && Validator.isNotNull(file)) {
				DocumentEntry documentEntry = new DocumentEntryImpl();
				documentEntry.setUploadFile(file);
				documentEntry.setUploadFileName(fileName);
				documentEntry.setName(fileName);

				documentEntries.add(documentEntry);

			} else {
				// Absent optional files are skipped silently; absent mandatory ones all share one
				// error key.
				if (activityDocument.isMandatory()) {
					errors.put("error-file-mandatory", "error-file-mandatory");
				}
			}
		}

		return documentEntries;
	}
	
	private static final Log _log = LogFactoryUtil.getLog(DocumentEntryValidator.class);

}
