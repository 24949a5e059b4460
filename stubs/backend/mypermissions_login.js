/*
 * Stand-in for a service's login script (served by MyPermissionsEndpoints). The app injects it,
 * after the bridge, into the service's login page: once the page shows a signed-in session, the
 * session goes into the engine's script store and the app is told to check the login.
 */
(function () {
    var marker = document.getElementById('mp-session');
    if (marker == null) {
        return;
    }
    var serviceKey = marker.getAttribute('data-service');
    JavaApi.setItem('session-' + serviceKey + '__Cookie', marker.getAttribute('data-session'));
    JavaApi.startLoginCheckForService();
})();
