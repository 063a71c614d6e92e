<%@ include file="/html/admin/place/list.jsp" %>
