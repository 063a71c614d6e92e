<%@ include file="/html/init.jsp" %>
<%
Activity a = ActivityLocalServiceUtil.fetchActivity(ParamUtil.getLong(renderRequest, "activityId"));
long placeId = (a == null) ? ParamUtil.getLong(renderRequest, "placeId") : a.getPlaceId();
%>
<c:set var="bean" value="<%= a %>"/>
<portlet:renderURL var="backURL"><portlet:param name="mvcPath" value="/html/admin/activity/list.jsp"/><portlet:param name="placeId" value="<%= String.valueOf(placeId) %>"/></portlet:renderURL>
<portlet:actionURL name="updateActivityAction" var="saveURL"/>
<h2><a href="${backURL}">&laquo;</a> <fmt:message key="activity"/></h2>
<c:set var="lf" value="name,description,subtitle:subTitle,aimedTo,objectives,organizer,requirement,methodology,activities"/><c:set var="tf" value="activityExtId,category,image:photoUuid,photoCaption,document:documentUuid,qrCode,link,hours,seats,order,price,conditionsLayoutPlid,emailText"/><c:set var="bf" value="visible,inscriptionOnline,freePrice,attachEmailText"/>
<%@ include file="/html/admin/edit-fields.jspf" %>
<input type="hidden" name="${ns}activityId" value="${bean.activityId}"/><input type="hidden" name="${ns}placeId" value="<%= placeId %>"/>
<c:forTokens var="d" items="beginDate,endDate,inscriptionBeginDate,inscriptionEndDate" delims=","><p><label><fmt:message key="${d}"/></label><c:forTokens var="t" items="Day:d,Month:M,Year:yyyy,Hour:H,Minute:m" delims=","><c:set var="f" value="${fn:split(t,':')}"/><fmt:formatDate var="v" value="${bean[d]}" pattern="${f[1]}"/> <c:choose><c:when test="${f[0] == 'Month'}"><select name="${ns}${d}Month"><c:forEach var="m" begin="0" end="11"><option value="${m}"${m == v - 1 ? ' selected' : ''}>${m + 1}</option></c:forEach></select></c:when><c:otherwise><input name="${ns}${d}${f[0]}" value="${v}" size="4" title="<fmt:message key="${f[0]}"/>"/></c:otherwise></c:choose></c:forTokens></p></c:forTokens>
<table><tr><th></th><th><fmt:message key="shown"/></th><th><fmt:message key="mandatory"/></th></tr>
<c:forTokens var="t" items="secondSurName:second-sur-name,dni,studies,laborSituation:labor-situation,nationality,address,number,floor,door,postalCode,city,province,municipality,phone,mobilePhone,birthDate:birth-date,gender,notifications,secondSurNameAgent:second-sur-name-agent,phoneAgent:phone-agent,mobilePhoneAgent:mobile-phone-agent,genderAgent:gender-agent,difusionConfirmAgent:difusion-confirmation-agent" delims=","><c:set var="f" value="${fn:split(t,':')}"/><tr><td><fmt:message key="${f[fn:length(f) - 1]}"/></td><c:forTokens var="s" items="Required,Mandatory" delims=","><td><input type="checkbox" name="${ns}${f[0]}${s}" value="true"${bean[f[0].concat(s)] ? ' checked' : ''}/></td></c:forTokens></tr></c:forTokens></table>
<button type="submit"><fmt:message key="save"/></button></form>
