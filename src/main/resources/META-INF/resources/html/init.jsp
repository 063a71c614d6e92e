<%@ taglib uri="http://java.sun.com/jsp/jstl/core" prefix="c" %><%@ taglib uri="http://java.sun.com/jsp/jstl/fmt" prefix="fmt" %><%@ taglib uri="http://java.sun.com/jsp/jstl/functions" prefix="fn" %><%@ taglib uri="http://xmlns.jcp.org/portlet_3_0" prefix="portlet" %>
<%@ page import="as.asac.activityinscription.model.*,as.asac.activityinscription.service.*,as.asac.activityinscription.web.context.*,as.asac.activityinscription.web.util.*,as.asac.activityinscription.web.util.CSVUtil,as.asac.activityinscription.web.validator.InscriptionValidator,com.liferay.portal.kernel.language.LanguageUtil,com.liferay.portal.kernel.model.Country,com.liferay.portal.kernel.portlet.PortletURLUtil,com.liferay.portal.kernel.service.*,com.liferay.portal.kernel.theme.ThemeDisplay,com.liferay.portal.kernel.util.*,java.util.*" %>
<portlet:defineObjects/>
<%
ThemeDisplay themeDisplay = (ThemeDisplay)request.getAttribute(WebKeys.THEME_DISPLAY);
pageContext.setAttribute("themeDisplay", themeDisplay);
pageContext.setAttribute("langs", LanguageUtil.getAvailableLocales());
%>
<c:set var="ns" value="${namespace}"/>
<fmt:setLocale value="${themeDisplay.locale}"/><fmt:setBundle basename="content.Language"/><fmt:setTimeZone value="${themeDisplay.timeZone}"/>
<%@ include file="/html/common/errors.jsp" %>
