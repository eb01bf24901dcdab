<html>
<%@ page contentType=text/html %>
</html>
