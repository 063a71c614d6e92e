<%@ include file="/html/init.jsp" %>
<% Activity activity = ActivityLocalServiceUtil.getActivity(ParamUtil.getLong(renderRequest, "activityId")); %>
<c:set var="a" value="<%= activity %>"/>
<portlet:renderURL var="backURL"><portlet:param name="mvcPath" value="/html/form/place/detail.jsp"/><portlet:param name="placeId" value="${a.placeId}"/></portlet:renderURL>
<h2><a href="${backURL}">&laquo;</a> ${fn:escapeXml(a.getName(locale))}</h2>
<c:forTokens var="f" items="subTitle,description,aimedTo,objectives,organizer,requirement,methodology,activities" delims=","><c:set var="v" value="${a[f.concat('Map')][locale]}"/><c:if test="${not empty v}"><h4><fmt:message key="${f}"/></h4><p>${fn:escapeXml(v)}</p></c:if></c:forTokens>
<c:forTokens var="f" items="beginDate,endDate,inscriptionBeginDate,inscriptionEndDate" delims=","><p><b><fmt:message key="${f}"/>:</b> <fmt:formatDate value="${a[f]}" type="both" dateStyle="short" timeStyle="short"/></p></c:forTokens>
<c:forTokens var="f" items="category,hours,seats,price,link" delims=","><c:if test="${not empty a[f]}"><p><b><fmt:message key="${f}"/>:</b> ${fn:escapeXml(a[f])}</p></c:if></c:forTokens>
<c:if test="${a.freePrice}"><p><fmt:message key="freePrice"/></p></c:if>
<c:if test="<%= activity.isInscriptionOnline() && (activity.getInscriptionBeginDate() != null) && (activity.getInscriptionEndDate() != null) && InscriptionValidator.isInscriptionTime(activity, themeDisplay.getTimeZone(), locale) %>"><portlet:renderURL var="u"><portlet:param name="mvcPath" value="/html/form/activity/form.jsp"/><portlet:param name="activityId" value="${a.activityId}"/></portlet:renderURL><p><a href="${u}"><fmt:message key="inscribe"/></a></p></c:if>
