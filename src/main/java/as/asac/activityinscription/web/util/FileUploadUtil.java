/*
 * Reads an uploaded file and its client-side name from a multipart portlet request by form field
 * name, and gives a file name's extension in lower case.
 */
package as.asac.activityinscription.web.util;

import com.liferay.portal.kernel.upload.UploadPortletRequest;
import com.liferay.portal.kernel.util.FileUtil;

import java.io.File;

public class FileUploadUtil {
	
	private static final long MAX_UPLOAD_FILE_SIZE = 1024 * 1024;
	
	public static File getFile(UploadPortletRequest uploadRequest, String fieldForm) {		
		return uploadRequest.getFile(fieldForm);
	}
	
	public static String getFileName(UploadPortletRequest uploadRequest, String fieldForm) {		
		return uploadRequest.getFileName(fieldForm);
	}
	
	public static String getExtension(String fileName) {
		// Lower-casing lets "PDF" and "pdf" compare equal.
		return FileUtil.getExtension(fileName).toLowerCase();
	}
}
