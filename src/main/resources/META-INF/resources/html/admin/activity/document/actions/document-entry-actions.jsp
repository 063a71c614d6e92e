<c:set var="acts" value="edit:activity/document/edit"/><%@ include file="/html/admin/actions.jspf" %>
