/*
 * Prepares data for an inscription request. It flattens an Inscription into a map keyed by the
 * request's Spanish field names. It adds credentials, a timestamp, a nonce and an EncripterUtil
 * token taken from portlet preferences. It also parses key:value text from preferences or a
 * resource string into sorted maps.
 */
package as.asac.activityinscription.web.util;

import as.asac.activityinscription.model.Inscription;

import com.liferay.portal.kernel.log.Log;
import com.liferay.portal.kernel.log.LogFactoryUtil;
import com.liferay.portal.kernel.util.DateFormatFactoryUtil;
import com.liferay.portal.kernel.util.StringUtil;

import java.security.NoSuchAlgorithmException;
import java.text.DateFormat;
import java.util.Date;
import java.util.Map;
import java.util.TreeMap;

import javax.portlet.PortletPreferences;

public class InscriptionsUtil {
	private static Log _log = LogFactoryUtil.getLog(InscriptionsUtil.class);

	/**
	 * Clears the caller's map and refills that same instance, so any earlier entries are lost.
	 */
	public static Map<String, String> inscriptionToParams(Inscription inscription, Map<String, String> params){

		DateFormat dateFormat = DateFormatFactoryUtil.getSimpleDateFormat("dd/MM/yyyy");
		boolean gender = false;
		boolean genderAgent = false;
		
		params.clear();
		params.put("Nombre", inscription.getName());
		params.put("Apellido1", inscription.getFirstSurName());
		params.put("Apellido2", inscription.getSecondSurName());

		// The same DNI key carries either the national ID or, for foreigners, the other document
		// number; the agent block below follows the same rule.
		if(!inscription.isForeigner()){
			params.put("DNI",inscription.getDni());
		} else {
			params.put("DNI",inscription.getOtherDocument());
		}
		
		params.put("Telefono", inscription.getPhone());
		params.put("Movil", inscription.getMobilePhone());
		// Formats as dd/MM/yyyy, e.g. 5 March 1990 becomes "05/03/1990".
		params.put("FechaNacimiento",dateFormat.format(inscription.getBirthDate()));
		
		// Only gender code 1 yields "true"; any other code, including 0, yields "false".
		if(inscription.getGender() == 1){
			gender = true;
		}
		params.put("Varon", String.valueOf(gender));
		params.put("Email", inscription.getMail());
		params.put("IdNacionalidadCS", String.valueOf(inscription.getNationality()));
		params.put("Calle", inscription.getAddress());
		params.put("IdMunicipioCS", String.valueOf(inscription.getMunicipality()));
		params.put("NumeroPortal", inscription.getNumber());
		
		params.put("Piso", inscription.getFloor());
		params.put("Puerta", inscription.getDoor());
		params.put("CodigoPostal", inscription.getPostalCode());
		params.put("CodProvincia", String.valueOf(inscription.getProvince()));
		params.put("IdEstudiosCS", String.valueOf(inscription.getStudies()));
		params.put("IdSituacionLaboralCS", String.valueOf(inscription.getLaborSituation()));
		
		params.put("IdActividad", String.valueOf(inscription.getActivityId()));
		params.put("RecibirNotificaciones", String.valueOf(inscription.getNotifications()));
		params.put("AutorizoUsoImagenes", String.valueOf(inscription.getDifusionConfirmationAgent()));
		params.put("NombreRepresentante", inscription.getNameAgent());
		params.put("Apellido1Representante", inscription.getFirstSurNameAgent());
		
		params.put("Apellido2Representante", inscription.getSecondSurNameAgent());

		if(!inscription.isForeignerAgent()){
			params.put("DNIRepresentante",inscription.getDniAgent());
		} else {
			params.put("DNIRepresentante",inscription.getOtherDocumentAgent());
		}

		params.put("TelefonoRepresentante", inscription.getPhoneAgent());
		params.put("MovilRepresentante", inscription.getMobilePhoneAgent());
		params.put("EmailRepresentante", inscription.getMailAgent());

		if(inscription.getGenderAgent() == 1){
			genderAgent = true;
		}
		params.put("VaronRepresentante", String.valueOf(genderAgent));
		
		return params;
	}
	
	/**
	 * Adds to the caller's map without clearing it. Every call takes a new timestamp and nonce, so
	 * two calls give different tokens.
	 */
	public static Map<String, String> serviceData(Map<String, String> serviceData,PortletPreferences preferences ) throws NoSuchAlgorithmException{
		Date now = new Date();
		String strDate = EncripterUtil.getStringDate(now);
		String nonce = EncripterUtil.getNonce();
		
		// Missing preferences fall back to user "usu" and to an empty password and public key.
		serviceData.put("usu",preferences.getValue("usu", "usu") );
		serviceData.put("pwd",preferences.getValue("pwd", "") );
		serviceData.put("fecha",strDate);
		serviceData.put("nonce",nonce);
		// The token is built from the same nonce and date strings stored above, so it matches the
		// fecha and nonce values sent with it.
		serviceData.put("token",EncripterUtil.tokenGenerator(preferences.getValue("publicKey", ""), nonce, strDate));
		serviceData.put("modulo", preferences.getValue("modulo", "InscripcionesActividad"));
		serviceData.put("metodo", preferences.getValue("metodo", "nuevaInscripcion"));
		
		// Only the user and date are logged; the password and token are not written to the log.
		_log.debug("Datos del servicio:");
		
		_log.debug("usu: " + preferences.getValue("usu", "usu"));
		
		_log.debug("fecha: " + strDate);
	
		return serviceData;
	}
	
	public static Map<String, String> getMapFromPreferences(
			PortletPreferences preferences, String preferenceName) {

		// Each line is one "key:value" entry, e.g. "1:Madrid" gives 1→Madrid. Lines without a
		// colon are skipped, and in "a:b:c" only a→b is kept. A repeated key keeps its last value,
		// and the TreeMap sorts keys as strings, so "10" comes before "2".
		String[] arrayString = preferences.getValue(preferenceName, "").split("\n");
		Map<String, String> preferenceMap = new TreeMap<String, String>();
		
		for (String str : arrayString) {
			String[] tmpArray = StringUtil.split(str, ':');
			
			if (tmpArray.length > 1) {
				preferenceMap.put(tmpArray[0], tmpArray[1]);
			}
		}
		
		return preferenceMap;		
	}

	public static Map<String, String> getMapFromResource(String resource) {

		// Same parsing as getMapFromPreferences, but entries are separated by commas, e.g.
		// "1:Yes,2:No".
		String[] arrayString = resource.split(",");
		Map<String, String> preferenceMap = new TreeMap<String, String>();
		
		for (String str : arrayString) {
			String[] tmpArray = StringUtil.split(str, ':');
			
			if (tmpArray.length > 1) {
				preferenceMap.put(tmpArray[0], tmpArray[1]);
			}
		}
		
		return preferenceMap;
	}
}
