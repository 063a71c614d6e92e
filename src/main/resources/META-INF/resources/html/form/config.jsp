<%@ include file="/html/init.jsp" %>
<c:set var="prefs" value="<%= ControllerHelper.INSTANCE.getPortletPreferences(renderRequest) %>"/>
<portlet:actionURL var="saveURL"/>
<form method="post" action="${saveURL}"><input type="hidden" name="${ns}cmd" value="update"/>
<c:forTokens var="k" items="emailAdmin,emailFrom,usu,pwd,publicKey,modulo,metodo" delims=","><p><label><fmt:message key="${k}"/></label> <input type="${k == 'pwd' ? 'password' : 'text'}" name="${ns}preferences--${k}--" value="${fn:escapeXml(prefs.getValue(k, ''))}"/></p></c:forTokens>
<p><label><fmt:message key="municipalities"/></label><br/><textarea name="${ns}preferences--municipalities--" rows="8" cols="40">${fn:escapeXml(prefs.getValue('municipalities', ''))}</textarea></p>
<c:forTokens var="k" items="formLabel,formAgentLabel" delims=","><p><label><fmt:message key="${k}"/></label><c:forEach var="l" items="${langs}"><br/>${l} <input name="${ns}${k}_${l}" value="${fn:escapeXml(prefs.getValue(k.concat('_').concat(l), ''))}"/></c:forEach></p></c:forTokens>
<button type="submit"><fmt:message key="save"/></button></form>
