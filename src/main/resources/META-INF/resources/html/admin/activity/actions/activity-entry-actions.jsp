<c:set var="acts" value="edit:activity/edit,documents:activity/document/list,inscriptions:inscription/list"/><%@ include file="/html/admin/actions.jspf" %>
