package as.asac.activityinscription.web.util;

import com.liferay.petra.content.ContentUtil;
import com.liferay.portal.kernel.json.JSONArray;
import com.liferay.portal.kernel.json.JSONFactoryUtil;
import com.liferay.portal.kernel.json.JSONObject;
import com.liferay.portal.kernel.log.Log;
import com.liferay.portal.kernel.log.LogFactoryUtil;
import com.liferay.portal.kernel.util.GetterUtil;
import com.liferay.portal.kernel.util.Validator;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

/**
 * Lookups over META-INF/resources/provincias.csv, which is read from the classpath on every call.
 * Rows are semicolon-separated: column 0 is the region, 1 the province id, 2 the province name.
 */
public class CSVUtil {

    private final static Log _log = LogFactoryUtil.getLog(CSVUtil.class);

    public static String getProvinceByCode(long provinceId) {
        String provinceName = "";

        String provincesContent = ContentUtil.get(CSVUtil.class.getClassLoader(), "META-INF/resources/provincias.csv");

        _log.debug("provinciasContent: " + provincesContent);

        try (BufferedReader reader = new BufferedReader(new StringReader(provincesContent))) {
            // This first read consumes the header line, which is never parsed. Each pass then
            // reads ahead, and the isNotNull check skips the final null.
            String line = reader.readLine();
            while (line != null) {
                line = reader.readLine();
                if (Validator.isNotNull(line)) {
                    _log.debug("line: " + line);
                    String[] data = line.split(";");
                    // A non-numeric id becomes -1, so it can only match a provinceId of -1.
                    long id = GetterUtil.getLong(data[1], -1);
                    if (id == provinceId) {
                        provinceName = data[2];
                        break;
                    }
                }
            }
        } catch (IOException e) {
            _log.error(e);
        }

        // Empty when no row matches or reading fails.
        return provinceName;
    }

    public static String getProvinces(String regionId) {
        JSONObject jsonResults = JSONFactoryUtil.createJSONObject();
        JSONArray jsonProvinces = JSONFactoryUtil.createJSONArray();
        
        String provincesContent = ContentUtil.get(CSVUtil.class.getClassLoader(), "META-INF/resources/provincias.csv");

        try (BufferedReader reader = new BufferedReader(new StringReader(provincesContent))) {
            String line = reader.readLine();
            while (line != null) {
                line = reader.readLine();
                if (Validator.isNotNull(line)) {
                    String[] data = line.split(";");
                    _log.debug("line: " + line + " --> " + data[0] + " -> " + regionId);
                    // Region ids match ignoring case. Every matching row is kept, in file order.
                    if (data[0].equalsIgnoreCase(regionId)) {
                        JSONObject jsonprovince = JSONFactoryUtil.createJSONObject();
                        jsonprovince.put("id", data[1]);
                        jsonprovince.put("name", data[2]);
                        jsonProvinces.put(jsonprovince);
                    }
                }
            }
        } catch (IOException e) {
            _log.error(e);
        }
        // Shape is {"provinces":[{"id":"12","name":"..."}]}, with ids kept as text. The array is
        // empty when nothing matches.
        jsonResults.put("provinces", jsonProvinces);

        return jsonResults.toString();
    }

    public static List<String> getAllProvinces() {
        List<String> provinceList = new ArrayList<>();

        String provincesContent = ContentUtil.get(CSVUtil.class.getClassLoader(), "META-INF/resources/provincias.csv");

        try (BufferedReader reader = new BufferedReader(new StringReader(provincesContent))) {
            String line = reader.readLine();
            while (line != null) {
                line = reader.readLine();
                if (Validator.isNotNull(line)) {
                    _log.debug("line: " + line);
                    String[] data = line.split(";");
                    // Every data row contributes its name, in file order, duplicates included.
                    provinceList.add(data[2]);
                }
            }
        } catch (IOException e) {
            _log.error(e);
        }

        return provinceList;
    }

    public static Object getProvinceIdByName(String province) {
        long provinceId = 0;

        String provincesContent = ContentUtil.get(CSVUtil.class.getClassLoader(), "META-INF/resources/provincias.csv");

        try (BufferedReader reader = new BufferedReader(new StringReader(provincesContent))) {
            String line = reader.readLine();
            while (line != null) {
                line = reader.readLine();
                if (Validator.isNotNull(line)) {
                    String[] data = line.split(";");
                    // There is no break, so if several rows share the name (ignoring case) the
                    // last one wins. A non-numeric id in a matching row throws
                    // NumberFormatException, which is not caught here.
                    if (data[2].equalsIgnoreCase(province)) {
                        provinceId = Long.parseLong(data[1]);
                    }
                }
            }
        } catch (IOException e) {
            _log.error(e);
        }

        // Zero when no name matches. The value is returned boxed as a Long.
        return provinceId;
    }
}
