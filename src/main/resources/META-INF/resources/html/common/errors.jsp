<%@ taglib uri="http://java.sun.com/jsp/jstl/core" prefix="c" %><%@ taglib uri="http://java.sun.com/jsp/jstl/fmt" prefix="fmt" %><%@ page import="com.liferay.portal.kernel.servlet.*,javax.portlet.PortletRequest" %>
<%
PortletRequest pr = (PortletRequest)request.getAttribute("javax.portlet.request");
for (int n = 0; n < 2; n++) {
	for (String k : (n == 0) ? SessionErrors.keySet(pr) : SessionMessages.keySet(pr)) {
		Object v = (n == 0) ? SessionErrors.get(pr, k) : SessionMessages.get(pr, k);
		pageContext.setAttribute("k", k);
		pageContext.setAttribute("v", k.equals(v) ? null : v);
%>
<p class="<%= (n == 0) ? "error" : "info" %>"><c:out value="${v}"/><c:if test="${empty v}"><fmt:message key="${k}"/></c:if></p>
<%
	}
}
%>
