/*
 * Builds requests to the mobile backend and hands each one to HttpManager to run asynchronously,
 * with the caller's listener receiving the parsed reply. init must run first because it fetches
 * the HTTP and preference managers used by every request. The four partner checks share
 * userManageRequest, which POSTs a JSON device-id body to a different user-management path on port
 * 8010. The services fetch sends the stored script version as a query parameter.
 */
package com.renlatec.old.mypermissions.v4.managers.serverApi;

import android.util.Log;

import com.renlatec.old.mypermissions.managers.PreferencesManager;
import com.renlatec.old.mypermissions.managers.V4_PreferencesManager;
import com.renlatec.old.mypermissions.managers.httpManager.HttpHeader;
import com.renlatec.old.mypermissions.managers.httpManager.HttpManager;
import com.renlatec.old.mypermissions.managers.httpManager.HttpRequest;
import com.renlatec.old.mypermissions.managers.httpManager.HttpResponseListener;
import com.renlatec.old.mypermissions.managers.scriptExecuter.JavascriptCallbackBridge;
import com.renlatec.old.mypermissions.managers.scriptExecuter.ScriptManager;
import com.renlatec.old.mypermissions.ui.BaseManager;

import java.net.URLEncoder;

public final class ServerAPIManager extends BaseManager {

    public final static String SERVER_BASE_URL = "/api/v1/mobile";

    private static final String UserManagement = "/v2/user/manage";

    private final static String ServicesServerUrl = SERVER_BASE_URL + "/permissions/services.json";
    private static final String partnerPaymentStatusUrl = UserManagement + "/is_paying";
    private static final String partnerGraceStatusUrl = UserManagement + "/grace_until";
    private static final String partnerPaymentPlanUrl = UserManagement + "/plan";
    private static final String partnerPaymentPurchaseDateUrl = UserManagement + "/purchase";
    private HttpManager httpManager;
    private V4_PreferencesManager preferencesManager;

    public ServerAPIManager() {
    }

    @Override
    protected void init() {
        httpManager = getManager(HttpManager.class);
        preferencesManager = getManager(V4_PreferencesManager.class);
    }

    public void updateGCM_RegistrationId(String registrationId) {

    }

    public void sendScriptErrorReport(String script) {
    }

    public void fetchDataJsonFromServer(final ServicesResponseListener servicesDownloadListener, boolean forceServicesFileDownload) {
        final HttpRequest request = new HttpRequest("Data Loading");
        // Reads the stored version only so it can be sent; the cast below assumes the preference
        // holds a String.
        PreferencesManager.PreferenceType currentScriptVersion = preferencesManager.currentScriptVersion;
        // An empty version forces the server to send the full services file
        String version;
        if (forceServicesFileDownload) {
            version = "";
        } else {
            version = (String) currentScriptVersion.get();
        }
        // With a forced download the URL ends in "services.json?version=". Otherwise it ends with
        // the stored version, for example "?version=12".
        request.setUrl(ServicesServerUrl + "?version=" + version);
        Log.d("scriptbug", "fetchDataJsonFromServer version " + version);
        request.followRedirect(true);
        httpManager.executeRequestAsync(request, servicesDownloadListener);
    }

    public void checkPartnerPaymentStatus(final PartnerResponseListener listener) {
        this.userManageRequest(listener, "Partner isPaid", partnerPaymentStatusUrl);
    }

    public void checkPartnerGraceStatus(final PartnerResponseListener listener) {
        this.userManageRequest(listener, "Partner hasGrace", partnerGraceStatusUrl);
    }
    public void checkPurchaseDate(final PartnerResponseListener listener) {
        this.userManageRequest(listener, "Partner purchaseDate", partnerPaymentPurchaseDateUrl);
    }

    /**
     * Gson turns ProductParams into {"product":"PERMISSIONS","udid":...}, taking the device id
     * from the script manager's bridge. By default Gson omits a null udid from the output.
     */
    private String getPartnerStatusStringGetParams() {
        JavascriptCallbackBridge bridge = this.getManager(ScriptManager.class).getBridge();
        return getGson().toJson(new ProductParams(bridge.getDeviceUniqueId()));
    }

    public void checkPlan(final PartnerResponseListener listener) {
        this.userManageRequest(listener, "Partner plan", partnerPaymentPlanUrl);
    }

    /**
     * The request name labels the request in HttpManager, and the listener parses the reply into a
     * PartnerResponse.
     */
    public void userManageRequest(final PartnerResponseListener listener, String requestName, String urlConst) {
        final HttpRequest request = new HttpRequest(requestName);
        request.setUrl(urlConst);
        request.setMethod("POST");
        request.setBody(this.getPartnerStatusStringGetParams());
        request.setPort("8010");
        request.addHeader(new HttpHeader("Content-Type", "application/json"));
        httpManager.executeRequestAsync(request, listener);
    }

    public void sendFamilyHubBait(String email, HttpResponseListener familyHubBaitListener) {
        HttpRequest request = new HttpRequest("Family Hub Bait");
        request.followRedirect(true);
        // URL-encoding keeps characters of the email from breaking the query string; for example,
        // "@" becomes "%40" and "+" becomes "%2B".
        request.setUrl("https://analytics.app.example/register/familyHub" + "?platform=android&email=" + URLEncoder.encode(email));
        httpManager.executeRequestAsync(request, familyHubBaitListener);
    }


    /**
     * The field names become the JSON keys of the partner request body.
     */
    private static class ProductParams{
        String product = "PERMISSIONS";
        String udid ;

        public ProductParams(String udid) {
            this.udid = udid;
        }
    }
}
