<%@ taglib uri="http://java.sun.com/jsp/jstl/core" prefix="c" %><%@ taglib uri="http://java.sun.com/jsp/jstl/fmt" prefix="fmt" %><%@ page import="com.liferay.portal.kernel.servlet.*,com.liferay.portal.kernel.util.PortalUtil,javax.portlet.PortletRequest" %>
<%
PortletRequest errorsRequest = (PortletRequest)request.getAttribute("javax.portlet.request");
String errorsPrefix = PortalUtil.getPortletId(errorsRequest) + ".";
for (int n = 0; n < 2; n++) {
	for (String k : (n == 0) ? SessionErrors.keySet(errorsRequest) : SessionMessages.keySet(errorsRequest)) {
		if (k.startsWith(errorsPrefix)) {
			continue;
		}
		Object v = (n == 0) ? SessionErrors.get(errorsRequest, k) : SessionMessages.get(errorsRequest, k);
		pageContext.setAttribute("k", k);
		pageContext.setAttribute("v", k.equals(v) ? null : v);
%>
<p class="<%= (n == 0) ? "error" : "info" %>"><c:out value="${v}"/><c:if test="${empty v}"><fmt:message key="${k}"/></c:if></p>
<%
	}
}
%>
