<html><body><% for (int i = 0; i < 3; i++) { %>row <%= i %><% } %></body></html>
