/*
 * Resolves document library file entries from portal document URLs and stores files as new
 * entries. getDLFileEntry picks a parser by URL shape: /documents/ paths are split into segments
 * and the group id and uuid read by position, while get_file links are parsed as a URL and the
 * uuid and groupId read from the query through splitQuery. Both parsers end in the same
 * uuid-and-group service lookup and give null when the entry does not exist or the lookup fails.
 * addFile creates an entry and then updates it in place without raising its version.
 */
package as.asac.activityinscription.web.util;

import com.liferay.counter.kernel.service.CounterLocalServiceUtil;
import com.liferay.document.library.kernel.exception.NoSuchFileEntryException;
import com.liferay.document.library.kernel.model.DLFileEntry;
import com.liferay.document.library.kernel.model.DLVersionNumberIncrease;
import com.liferay.document.library.kernel.service.DLFileEntryLocalServiceUtil;
import com.liferay.dynamic.data.mapping.kernel.DDMFormValues;
import com.liferay.petra.string.StringPool;
import com.liferay.portal.kernel.exception.PortalException;
import com.liferay.portal.kernel.exception.SystemException;
import com.liferay.portal.kernel.service.ServiceContext;
import com.liferay.portal.kernel.theme.ThemeDisplay;
import com.liferay.portal.kernel.util.FileUtil;
import com.liferay.portal.kernel.util.GetterUtil;
import com.liferay.portal.kernel.util.MimeTypesUtil;
import com.liferay.portal.kernel.util.ParamUtil;
import com.liferay.portal.kernel.util.StringUtil;
import com.liferay.portal.kernel.util.Validator;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class DLFileUtil {

	/**
	 * Any path matching neither pattern, such as an external link, gives null.
	 */
	public static DLFileEntry getDLFileEntry(String path) {
		if (path.contains("/documents/")) {
			return getDLFileEntryFromPath(path);
		} else if (path.contains("/c/document_library/get_file")) {
			return getDLFileEntryFromUuid(path);
		}

		return null;
	}

	public static DLFileEntry getDLFileEntryFromUuid(String path) {
		DLFileEntry dlFileEntry = null;

		URL aURL;
		// NoSuchFileEntryException is caught before PortalException because it is a subclass;
		// putting it after the PortalException catch would not compile.
		try {
			// Relative links (no scheme or host) are read against a base: only their query is used
			aURL = new URL(new URL("http://localhost"), path);

			Map<String, String> params = splitQuery(aURL);

			String uuid = params.get("uuid");
			String groupId = params.get("groupId");

			// Both query values must be present; otherwise no lookup is made and null is returned.
			if (Validator.isNotNull(groupId) && Validator.isNotNull(uuid)) {
				dlFileEntry = DLFileEntryLocalServiceUtil
						.getFileEntryByUuidAndGroupId(uuid,
								Long.parseLong(groupId));
			}
		} catch (MalformedURLException e1) {
			e1.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (NoSuchFileEntryException e) {
			// Nothing to do as the file doesn't exist
		} catch (PortalException e) {
			e.printStackTrace();
		} catch (SystemException e) {
			e.printStackTrace();
		}

		return dlFileEntry;
	}

	public static DLFileEntry getDLFileEntryFromPath(String path) {
		DLFileEntry dlFileEntry = null;

		// A path like /documents/20/0/title/uuid splits into six pieces with an empty first piece,
		// so the group id sits at index 2, the title at 4 and the uuid at 5; fewer than six pieces
		// gives null.
		String[] arrayURL = path.split("/");

		if (arrayURL.length > 5) {
			// GetterUtil.getLong returns 0 for a non-numeric segment, so such a path looks up
			// group 0.
			long groupId = GetterUtil.getLong(arrayURL[2]);
			GetterUtil.getLong(arrayURL[3]);

			String fileTitle = arrayURL[4];
			String uuid = arrayURL[5];

			// Strips a ?t= suffix, e.g. abc?t=123 becomes abc; any other query stays attached to
			// the uuid.
			if (StringUtil.count(uuid, "?t=") > 0) {
				uuid = StringUtil.extractFirst(uuid, "?");
			}

			try {
				dlFileEntry = DLFileEntryLocalServiceUtil
						.getFileEntryByUuidAndGroupId(uuid, groupId);
			} catch (NoSuchFileEntryException e) {
			} catch (PortalException e) {
				e.printStackTrace();
			} catch (SystemException e) {
				e.printStackTrace();
			}
		}

		return dlFileEntry;
	}

	public static DLFileEntry addFile(File file, String fileName,
			long folderId, ThemeDisplay themeDisplay) {
		try {
			ServiceContext serviceContext = new ServiceContext();

			// The service context is newly built and carries no attributes, so this yields the
			// default -1.
			long fileEntryTypeId = ParamUtil.getLong(serviceContext,
					"fileEntryTypeId", -1);
			String externalReferenceCode = StringPool.BLANK;
			String sourceFileName = fileName;
			String mimeType = MimeTypesUtil.getContentType(fileName);
			String urlTitle = fileName;
			String title = fileName;
			String description = fileName;
			String changeLog = fileName;
			// The whole file is read into memory just to take its length.
			long size = FileUtil.getBytes(file).length;
			Map<String, DDMFormValues> fieldsMap = new HashMap<String, DDMFormValues>();

			long userId = themeDisplay.getUserId();
			long repositoryId = themeDisplay.getScopeGroupId();
			long groupId = themeDisplay.getScopeGroupId();

			Date displayDate = null;
			Date expirationDate = null;
			Date reviewDate = null;

			DLFileEntry dlFileEntry = DLFileEntryLocalServiceUtil
					.addFileEntry(externalReferenceCode, userId, groupId,
							repositoryId, folderId, sourceFileName, mimeType,
							title, urlTitle, description, changeLog,
							fileEntryTypeId, fieldsMap, file, null, size,
							displayDate, expirationDate, reviewDate,
							serviceContext);

			// Rewrites the new entry's content and metadata with DLVersionNumberIncrease.NONE, so
			// the version stays as created; the object returned is the one from the add call, not
			// from this update.
			DLFileEntryLocalServiceUtil.updateFileEntry(userId,
					dlFileEntry.getFileEntryId(), sourceFileName, mimeType,
					title, urlTitle, description, StringPool.BLANK,
					DLVersionNumberIncrease.NONE, 0, null, file, null, 0,
					displayDate, expirationDate, reviewDate, serviceContext);

			return dlFileEntry;

		} catch (SystemException e) {
			e.printStackTrace();
		} catch (PortalException e) {
			e.printStackTrace();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		// Reached only after a caught failure, so callers get null.
		return null;
	}

	/**
	 * Builds an entry object in memory under a counter-issued primary key and sets its location
	 * and owner fields from themeDisplay; nothing here persists it.
	 */
	private static DLFileEntry createDLFileEntry(File file, String fileName,
			long folderId, long repositoryId, ThemeDisplay themeDisplay) {
		try {

			new DLFileEntryLocalServiceUtil();
			DLFileEntry dlFileEntry = DLFileEntryLocalServiceUtil.createDLFileEntry(CounterLocalServiceUtil
					.increment(DLFileEntry.class.getName()));

			dlFileEntry.setName("fileName");
			dlFileEntry.setDescription("ijiojioji");
			dlFileEntry.setExtension(FileUtil.getExtension(fileName));
			dlFileEntry.setFolderId(folderId);
			dlFileEntry.setFileEntryTypeId(0);

			dlFileEntry.setRepositoryId(repositoryId);
			dlFileEntry.setVersion("1.0");
			dlFileEntry.setCompanyId(themeDisplay.getCompanyId());
			dlFileEntry.setGroupId(themeDisplay.getScopeGroupId());
			dlFileEntry.setUserId(themeDisplay.getUserId());
			dlFileEntry.setUserName(themeDisplay.getUser().getLogin());
			dlFileEntry.setCreateDate(new Date());

			return dlFileEntry;
		} catch (SystemException e) {
			e.printStackTrace();
		} catch (PortalException e) {
			e.printStackTrace();
		}

		return null;
	}

	public static Map<String, String> splitQuery(URL url)
			throws UnsupportedEncodingException {
		// Splits the query on & and each pair at its first =, decoding both sides as UTF-8, e.g.
		// uuid=a%2Bb&groupId=20 gives {uuid=a+b, groupId=20}. The LinkedHashMap keeps query order,
		// and a repeated key keeps its last value.
		Map<String, String> query_pairs = new LinkedHashMap<String, String>();
		String query = url.getQuery();
		String[] pairs = query.split("&");
		for (String pair : pairs) {
			int idx = pair.indexOf("=");
			query_pairs.put(URLDecoder.decode(pair.substring(0, idx), "UTF-8"),
					URLDecoder.decode(pair.substring(idx + 1), "UTF-8"));
		}
		return query_pairs;
	}
}
