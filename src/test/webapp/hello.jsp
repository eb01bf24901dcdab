<%@ page contentType="text/html" %>
<html><body><%= "Hello" %></body></html>
