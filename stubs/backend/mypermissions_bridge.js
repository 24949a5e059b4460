/*
 * Stand-in for the engine's downloaded JavaScript bridge (served by MyPermissionsEndpoints). It runs
 * in the app's Rhino engine with the Java object JavaApi (JavascriptCallbackBridge), and is also
 * injected into the service login page, so nothing runs at load time: the app calls Script.init()
 * and then one entry line (new Scanner(..), new Revoker(..), Reporter.report(..),
 * IPCountry.whatCountry(), Partner.validateToken(..), ApkCrowdsourcing.offer()).
 */
var Script = {
    init: function () {
    }
};

var Store = {
    /* The service's session is kept in the engine's script store; disconnecting a service drops
       the keys that end in "-<service>__Cookie". */
    sessionKey: function (serviceKey) {
        return 'session-' + serviceKey + '__Cookie';
    },
    session: function (serviceKey) {
        var value = JavaApi.getItem(Store.sessionKey(serviceKey));
        return value == null ? null : String(value);
    },
    dropSession: function (serviceKey) {
        JavaApi.removeItem(Store.sessionKey(serviceKey));
    }
};

var Http = {
    /* Paths are relative to the engine's server; the engine's HttpManager resolves them. */
    send: function (method, path, session, body) {
        var request = {url: path, method: method, headers: {}};
        if (session != null) {
            request.headers['Cookie'] = 'session=' + session;
        }
        if (body != null) {
            request.body = JSON.stringify(body);
            request.headers['Content-Type'] = 'application/json';
        }
        var response = JSON.parse(String(JavaApi.send(JSON.stringify(request))));
        if (response.body == null) {
            response.body = '';
        }
        return response;
    }
};

function servicePath(serviceKey) {
    return '/mp/services/' + encodeURIComponent(serviceKey);
}

function loginParamsFor(account) {
    var script = Http.send('GET', '/mp/scripts/login.js', null, null);
    return {
        serviceKey: account.serviceKey,
        userId: account.userId,
        requestType: 'login',
        url: String(JavaApi.getServerRootURL()) + servicePath(account.serviceKey) + '/login',
        js: script.status == 200 ? String(script.body) : ''
    };
}

function Scanner(accounts) {
    for (var i = 0; i < accounts.length; i++) {
        Scanner.scanAccount(accounts[i]);
    }
    JavaApi.onScanCompleted();
}

Scanner.scanAccount = function (account) {
    var serviceKey = account.serviceKey;
    var session = Store.session(serviceKey);
    if (session == null) {
        JavaApi.openLoginScreen(JSON.stringify(loginParamsFor(account)));
        return;
    }
    var me = Http.send('GET', servicePath(serviceKey) + '/me', session, null);
    if (me.status == 401 || me.status == 403) {
        Store.dropSession(serviceKey);
        JavaApi.openLoginScreen(JSON.stringify(loginParamsFor(account)));
        return;
    }
    if (me.status != 200) {
        JavaApi.onAccountScanFailed(JSON.stringify(account));
        return;
    }
    var user = JSON.parse(me.body);
    var jsAccount = {serviceKey: serviceKey, userId: user.userId, niceName: user.name, iconUrl: user.picture};
    if (account.userId && account.userId != user.userId) {
        jsAccount.originalUserId = account.userId;
    }
    JavaApi.onAccountLoginCompleted(JSON.stringify(jsAccount));

    var id = {serviceKey: serviceKey, userId: user.userId};
    var scannedBefore = JavaApi.isAccountScanned(JSON.stringify(id));
    var existing = JSON.parse(String(JavaApi.getExistingAppIdsFor(user.userId, serviceKey)));

    var appsResponse = Http.send('GET', servicePath(serviceKey) + '/apps', session, null);
    if (appsResponse.status != 200) {
        JavaApi.onAccountScanFailed(JSON.stringify(id));
        return;
    }
    var apps = JSON.parse(appsResponse.body);
    var found = {};
    var jsApps = [];
    var newApps = [];
    for (var i = 0; i < apps.length; i++) {
        var app = apps[i];
        found[app.appId] = true;
        jsApps.push({
            serviceKey: serviceKey,
            userId: user.userId,
            appId: app.appId,
            name: app.name,
            iconUrl: app.iconUrl,
            rating: app.rating,
            description: app.description,
            storeCategory: app.category,
            mpNormalizedRiskLevel: app.risk,
            alternatives: app.alternatives || [],
            permissions: app.permissions
        });
        if (existing.indexOf(app.appId) < 0) {
            newApps.push({serviceKey: serviceKey, userId: user.userId, appId: app.appId});
        }
    }
    JavaApi.onUpdateApps(JSON.stringify(jsApps));

    var gone = [];
    for (var j = 0; j < existing.length; j++) {
        if (!found[existing[j]]) {
            gone.push({serviceKey: serviceKey, userId: user.userId, appId: existing[j]});
        }
    }
    if (gone.length > 0) {
        JavaApi.onAppsUninstalled(JSON.stringify(gone));
    }
    /* Apps found on a later scan are new to the user; the first scan only fills the list. */
    if (scannedBefore && newApps.length > 0) {
        JavaApi.onNewAppsDetected(JSON.stringify(newApps));
    }
    JavaApi.onAccountScanned(JSON.stringify(id));
};

function Revoker(apps) {
    for (var i = 0; i < apps.length; i++) {
        var app = apps[i];
        JavaApi.onRevokingApp(JSON.stringify(app));
        var session = Store.session(app.serviceKey);
        var response = session == null ? {status: 401}
            : Http.send('POST', servicePath(app.serviceKey) + '/apps/' + encodeURIComponent(app.appId) + '/revoke', session, {userId: app.userId});
        if (response.status == 200) {
            JavaApi.onAppRevokeCompleted(JSON.stringify(app));
        } else {
            JavaApi.onAppRevokeFailed(JSON.stringify(app), 'HTTP ' + response.status);
        }
    }
    JavaApi.onRevokeCompleted();
}

var Reporter = {
    report: function (report) {
        var response = Http.send('POST', '/mp/reports', null, report);
        if (response.status == 200) {
            JavaApi.onReportCompleted();
        } else {
            JavaApi.onReportCompleted('HTTP ' + response.status);
        }
    }
};

var IPCountry = {
    whatCountry: function () {
        var response = Http.send('GET', '/mp/ipcountry', null, null);
        JavaApi.onCountryReceived(1, response.status == 200 ? response.body : 'null');
    }
};

var Partner = {
    validateToken: function (token) {
        JavaApi.onPartnerValidateTokenCompleted(JSON.stringify({valid: false}));
    }
};

var ApkCrowdsourcing = {
    offer: function () {
        JavaApi.noApkOffersAccepted();
    }
};
