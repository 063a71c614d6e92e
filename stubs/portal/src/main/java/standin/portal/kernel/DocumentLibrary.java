// Stands in for the portal's document library (portlet file repository, DLFileEntryLocalService): rows in SI_DL, files in <data>/document_library.
package standin.portal.kernel;

import com.liferay.counter.kernel.model.Counter;
import com.liferay.document.library.kernel.exception.NoSuchFileEntryException;
import com.liferay.document.library.kernel.model.DLFileEntry;
import com.liferay.document.library.kernel.service.DLFileEntryLocalService;
import com.liferay.document.library.kernel.service.DLFileEntryLocalServiceUtil;
import com.liferay.petra.function.UnsafeFunction;
import com.liferay.portal.kernel.model.Repository;
import com.liferay.portal.kernel.portletfilerepository.PortletFileRepository;
import com.liferay.portal.kernel.repository.model.FileEntry;
import com.liferay.portal.kernel.repository.model.FileVersion;
import com.liferay.portal.kernel.repository.model.Folder;
import com.liferay.portal.kernel.service.ServiceContext;
import com.liferay.portal.kernel.util.FileUtil;
import com.liferay.portal.kernel.util.StringUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.sql.Timestamp;
import java.util.List;
import java.util.Map;
import java.util.UUID;

class DocumentLibrary {

	static void install() {
		// Any DLFileEntryLocalService method other than these four names throws
		// UnsupportedOperationException in this stub, whereas the portal service implements them
		// all.
		DLFileEntryLocalServiceUtil.setService(
			KernelServices.proxy(
				DLFileEntryLocalService.class,
				(p, m, a) -> {
					switch (m.getName()) {
						case "addFileEntry":
							return _add(
								DLFileEntry.class, 2, a[2], a[3], a[4], a[5],
								a[7], a[6], a[13], a[1]);
						// The version argument is ignored and the single stored file is returned,
						// unlike the portal, which serves the content of the requested version.
						case "getFileAsStream":
							return _get(
								FileEntry.class, "type_ = 2 AND id_ = ?", a[0]
							).getContentStream();
						case "getFileEntryByUuidAndGroupId":
							return _get(
								DLFileEntry.class,
								"type_ = 2 AND uuid_ = ? AND groupId = ?", a[0],
								a[1]);
						case "updateFileEntry":
							KernelServices.query(
								"UPDATE SI_DL SET name = ?, mimeType = ?, " +
									"title = ?, size_ = ? WHERE id_ = ?",
								a[2], a[3], a[4], _store(a[1], a[11]), a[1]);

							return _get(DLFileEntry.class, "id_ = ?", a[1]);
					}

					throw new UnsupportedOperationException(m.toString());
				}));

		// Likewise, only these six PortletFileRepository methods are handled; any other one throws
		// UnsupportedOperationException.
		KernelServices.register(
			PortletFileRepository.class,
			(p, m, a) -> {
				switch (m.getName()) {
					case "addPortletFileEntry":
						Folder folder = _get(
							Folder.class, "type_ = 1 AND id_ = ?", a[6]);

						return _add(
							FileEntry.class, 2, a[1], folder.getRepositoryId(),
							a[6], a[8], a[8], a[9], a[7], a[2]);
					case "addPortletFolder":
						Folder parentFolder = _fetch(
							Folder.class,
							"type_ = 1 AND repositoryId = ? AND parentId = ? " +
								"AND name = ?",
							a[1], a[2], a[3]);

						if (parentFolder != null) {
							return parentFolder;
						}

						Repository repository = _get(
							Repository.class, "type_ = 0 AND id_ = ?", a[1]);

						return _add(
							Folder.class, 1, repository.getGroupId(), a[1], a[2],
							a[3], a[3], null, null, a[0]);
					case "addPortletRepository":
						ServiceContext serviceContext = (ServiceContext)a[2];

						return _add(
							Repository.class, 0, a[0], null, 0L, a[1], a[1],
							null, null, serviceContext.getUserId());
					case "fetchPortletRepository":
						return _fetch(
							Repository.class,
							"type_ = 0 AND groupId = ? AND name = ?", a[0],
							a[1]);
					case "getPortletFileEntry":
						return _get(
							FileEntry.class, "type_ = 2 AND id_ = ?", a[0]);
					case "getUniqueFileName":
						String fileName = (String)a[2];
						String uniqueFileName = fileName;

						int pos = fileName.lastIndexOf('.');

						if (pos <= 0) {
							pos = fileName.length();
						}

						for (int i = 1;
							 _fetch(
								 FileEntry.class,
								 "type_ = 2 AND groupId = ? AND parentId = ? " +
									 "AND title = ?",
								 a[0], a[1], uniqueFileName) != null;
							 i++) {

							uniqueFileName =
								StringUtil.appendParentheticalSuffix(
									fileName.substring(0, pos),
									String.valueOf(i)) +
										fileName.substring(pos);
						}

						return uniqueFileName;
				}

				throw new UnsupportedOperationException(m.toString());
			});
	}

	private static <T> T _add(
			Class<T> clazz, int type, Object groupId, Object repositoryId,
			Object parentId, Object name, Object title, Object mimeType,
			Object file, Object userId)
		throws Exception {

		long id = KernelServices.increment(Counter.class.getName());

		KernelServices.query(
			"INSERT INTO SI_DL VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)",
			id, type, groupId, (repositoryId == null) ? id : repositoryId,
			parentId, String.valueOf(UUID.randomUUID()), name, title, mimeType,
			(file == null) ? 0 : _store(id, file), "1.0", userId,
			new Timestamp(System.currentTimeMillis()));

		return _get(clazz, "id_ = ?", id);
	}

	private static <T> T _fetch(Class<T> clazz, String where, Object... args)
		throws Exception {

		List<Map<String, Object>> rows = KernelServices.query(
			"SELECT * FROM SI_DL WHERE " + where, args);

		if (rows.isEmpty()) {
			return null;
		}

		Map<String, Object> row = rows.get(0);

		Object id = row.get("id");
		Object parentId = row.get("parentId");

		row.put("primaryKey", id);
		row.put("fileEntryId", id);
		row.put("folderId", row.get("type").equals(1) ? id : parentId);
		row.put("parentFolderId", parentId);
		row.put("dlFolderId", parentId);
		row.put("portletId", row.get("name"));
		row.put("fileName", row.get("name"));
		row.put("extension", FileUtil.getExtension((String)row.get("name")));
		row.put(
			"contentStream",
			(UnsafeFunction<Object, Object, Exception>)
				object -> new FileInputStream(_file(id)));
		row.put(
			"fileVersion",
			(UnsafeFunction<Object, Object, Exception>)
				object -> KernelServices.bean(FileVersion.class, row));

		return KernelServices.bean(clazz, row);
	}

	private static File _file(Object id) {
		return new File(KernelServices.dataDir(), "document_library/" + id);
	}

	private static <T> T _get(Class<T> clazz, String where, Object... args)
		throws Exception {

		T t = _fetch(clazz, where, args);

		if (t == null) {
			throw new NoSuchFileEntryException(where);
		}

		return t;
	}

	private static long _store(Object id, Object file) throws Exception {
		try (InputStream inputStream = (file instanceof File) ?
				new FileInputStream((File)file) : (InputStream)file) {

			return Files.copy(
				inputStream, _file(id).toPath(),
				StandardCopyOption.REPLACE_EXISTING);
		}
	}

}
