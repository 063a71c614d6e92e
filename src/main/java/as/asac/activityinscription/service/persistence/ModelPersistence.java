/*
 * Maps one model type onto one table over plain JDBC. Table and key names derive from the model
 * interface's simple name. Callers pass SQL WHERE fragments with bound parameters, and each row is
 * copied column by column into a fresh model from the supplier. Writes use the column list learned
 * from the first query's metadata: they try an UPDATE, then INSERT when no row matched.
 */
package as.asac.activityinscription.service.persistence;

import as.asac.activityinscription.model.ActivityInscriptionModel;

import com.liferay.counter.kernel.service.CounterLocalServiceUtil;
import com.liferay.petra.string.StringBundler;
import com.liferay.portal.kernel.exception.NoSuchModelException;
import com.liferay.portal.kernel.exception.SystemException;
import com.liferay.portal.kernel.service.ServiceContext;
import com.liferay.portal.kernel.util.ArrayUtil;
import com.liferay.portal.kernel.util.InfrastructureUtil;
import com.liferay.portal.kernel.util.LocaleUtil;
import com.liferay.portal.kernel.util.StringUtil;

import java.io.IOException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;

import java.text.Collator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.function.Supplier;

import javax.sql.DataSource;

public class ModelPersistence<T extends ActivityInscriptionModel> {

	/**
	 * For ActivityDocument.class the key is activityDocumentId and the table
	 * ASAC_ActivityDocument; orderByCols lists the only columns find will order by.
	 */
	public ModelPersistence(
		Class<T> modelClass, Supplier<T> supplier, String... orderByCols) {

		_className = modelClass.getName();
		_supplier = supplier;
		_orderByCols = Arrays.asList(orderByCols);

		_pkName =
			StringUtil.lowerCaseFirstLetter(modelClass.getSimpleName()) + "Id";
		_tableName = "ASAC_" + modelClass.getSimpleName();
	}

	public T fetch(long primaryKey) {
		return fetchFirst(_pkName + " = ?", primaryKey);
	}

	/**
	 * Ascending key order holds only when the key is a whitelisted sort column. Otherwise find
	 * uses createDate descending and this returns the newest match.
	 */
	public T fetchFirst(String where, Object... params) {
		List<T> models = find(_pkName, "asc", where, params);

		if (models.isEmpty()) {
			return null;
		}

		return models.get(0);
	}

	public List<T> find(
		String orderByCol, String orderByType, String where, Object... params) {

		boolean asc = Objects.equals(orderByType, "asc");

		// Column and direction are spliced into the SQL. So any column outside the whitelist, and
		// any direction other than asc or desc, null included, becomes createDate descending, even
		// if createDate was not whitelisted.
		if (!_orderByCols.contains(orderByCol) ||
			(!asc && !Objects.equals(orderByType, "desc"))) {

			orderByCol = "createDate";
			asc = false;
		}

		String orderBy = asc ? " ASC" : " DESC";

		List<T> models = new ArrayList<>();

		// The where text is inserted as is, so values belong in params. The key is a tie-breaker
		// in the same direction, and a column named order is written as order_.
		try (Connection connection = _getConnection();
			PreparedStatement preparedStatement = _prepareStatement(
				connection,
				StringBundler.concat(
					"SELECT * FROM ", _tableName, " WHERE ", where,
					" ORDER BY ",
					orderByCol.equals("order") ? "order_" : orderByCol,
					orderBy, ", ", _pkName, orderBy),
				params);
			ResultSet resultSet = preparedStatement.executeQuery()) {

			// Even an empty result has metadata, so the first query of any kind fixes the column
			// list for all later reads and writes.
			if (_columnNames == null) {
				_setColumns(resultSet.getMetaData());
			}

			while (resultSet.next()) {
				T model = _supplier.get();

				for (String columnName : _columnNames) {
					model.set(columnName, resultSet.getObject(columnName));
				}

				models.add(model);
			}
		}
		catch (SQLException sqlException) {
			throw new SystemException(sqlException);
		}

		// Names are re-sorted by their default-locale value with a locale Collator. The sort is
		// stable, so equal names keep the SQL order.
		if (orderByCol.equals("name")) {
			Locale locale = LocaleUtil.getDefault();

			Comparator<T> comparator = Comparator.comparing(
				model -> model.getLocalized("name", locale),
				Collator.getInstance(locale));

			if (!asc) {
				comparator = comparator.reversed();
			}

			models.sort(comparator);
		}

		return models;
	}

	public T get(long primaryKey) throws NoSuchModelException {
		T model = fetch(primaryKey);

		if (model == null) {
			throw new NoSuchModelException(
				StringBundler.concat(
					"No ", _className, " exists with the primary key ",
					primaryKey));
		}

		return model;
	}

	public T remove(T model) {
		_execute(
			StringBundler.concat(
				"DELETE FROM ", _tableName, " WHERE ", _pkName, " = ?"),
			model.getModelAttributes().get(_pkName));

		return model;
	}

	public T update(T model) {
		if (_columnNames == null) {
			// A query matching nothing still yields metadata, which fills the column list before
			// the first write.
			find(_pkName, "asc", "1 = 0");
		}

		Map<String, Object> modelAttributes = model.getModelAttributes();

		Object[] values = new Object[_columnNames.size()];

		// A column with no entry in the model's attributes gets its type default, such as 0 for
		// BIGINT or false for BOOLEAN.
		for (int i = 0; i < values.length; i++) {
			values[i] = modelAttributes.getOrDefault(
				_columnNames.get(i), _columnDefaults.get(i));
		}

		int count = _execute(
			StringBundler.concat(
				"UPDATE ", _tableName, " SET ",
				String.join(" = ?, ", _columnNames), " = ? WHERE ", _pkName,
				" = ?"),
			ArrayUtil.append(values, modelAttributes.get(_pkName)));

		// No row had this key, so the same values are inserted; with three columns the
		// placeholders read (?, ?, ?).
		if (count == 0) {
			_execute(
				StringBundler.concat(
					"INSERT INTO ", _tableName, " (",
					String.join(", ", _columnNames), ") VALUES (?",
					", ?".repeat(values.length - 1), ")"),
				values);
		}

		return model;
	}

	/**
	 * On add, a new key comes from the counter named after the model interface, so the UPDATE
	 * normally matches no row and an INSERT follows. serviceContext is read only on add or for a
	 * zero group, company or user id.
	 */
	public T update(T model, ServiceContext serviceContext, boolean add) {
		Date now = new Date();

		if (add) {
			model.set(_pkName, CounterLocalServiceUtil.increment(_className));
		}

		if (add || (model.getCreateDate() == null)) {
			model.setCreateDate(now);
		}

		model.setModifiedDate(now);

		if (add || (model.getGroupId() == 0)) {
			model.setGroupId(serviceContext.getScopeGroupId());
		}

		if (add || (model.getCompanyId() == 0)) {
			model.setCompanyId(serviceContext.getCompanyId());
		}

		if (add || (model.getUserId() == 0)) {
			model.setUserId(serviceContext.getUserId());
		}

		return update(model);
	}

	private static Connection _getConnection() throws SQLException {
		DataSource dataSource = InfrastructureUtil.getDataSource();

		// The schema script runs under a class-wide lock when the data source differs from the
		// last one seen. If it fails, _dataSource is left as is and the next call retries.
		synchronized (ModelPersistence.class) {
			if (dataSource != _dataSource) {
				try (Connection connection = dataSource.getConnection();
					Statement statement = connection.createStatement()) {

					statement.execute(
						StringUtil.read(
							ModelPersistence.class.getClassLoader(),
							"META-INF/sql/tables.sql"));
				}
				catch (IOException ioException) {
					throw new SQLException(ioException);
				}

				_dataSource = dataSource;
			}
		}

		return dataSource.getConnection();
	}

	private int _execute(String sql, Object... params) {
		try (Connection connection = _getConnection();
			PreparedStatement preparedStatement = _prepareStatement(
				connection, sql, params)) {

			return preparedStatement.executeUpdate();
		}
		catch (SQLException sqlException) {
			throw new SystemException(sqlException);
		}
	}

	private PreparedStatement _prepareStatement(
			Connection connection, String sql, Object[] params)
		throws SQLException {

		PreparedStatement preparedStatement = connection.prepareStatement(sql);

		for (int i = 0; i < params.length; i++) {
			preparedStatement.setObject(i + 1, params[i]);
		}

		return preparedStatement;
	}

	private void _setColumns(ResultSetMetaData resultSetMetaData)
		throws SQLException {

		List<String> columnNames = new ArrayList<>();
		List<Object> columnDefaults = new ArrayList<>();

		for (int i = 1; i <= resultSetMetaData.getColumnCount(); i++) {
			columnNames.add(resultSetMetaData.getColumnName(i));

			int columnType = resultSetMetaData.getColumnType(i);

			columnDefaults.add(
				(columnType == Types.BOOLEAN) ? Boolean.FALSE :
					(columnType == Types.BIGINT) ||
					(columnType == Types.INTEGER) ||
					(columnType == Types.DOUBLE) ? (Object)0 : null);
		}

		// Defaults are set first because a non-null _columnNames is the ready signal. With both
		// fields volatile, a thread that sees the names also sees the defaults.
		_columnDefaults = columnDefaults;
		_columnNames = columnNames;
	}

	private static DataSource _dataSource;

	private final String _className;
	private volatile List<Object> _columnDefaults;
	private volatile List<String> _columnNames;
	private final List<String> _orderByCols;
	private final String _pkName;
	private final Supplier<T> _supplier;
	private final String _tableName;

}
