/*
 * Inspects installed apps and scores each one for suspicious traits. analyze must run first. It
 * loads package details for every app id from the apps manager into AnalyzedApp objects, which are
 * kept both in an array and in a map keyed by package name. It then runs five checks in a fixed
 * order, each setting fields on the app's AnalyzeResults: keyboard service, hidden launcher
 * activity, permission weights, unlock receivers and install source. test3 reads the keyboard flag
 * set by test1, so that order matters. getScore turns the results into a number, and getSortedApps
 * orders the apps by it.
 */
package com.renlatec.old.mypermissions.v4.ui._hackathonAppAnalyzer;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.content.pm.Signature;

import com.renlatec.old.mypermissions.managers.scriptExecuter.JS_App;
import com.renlatec.old.mypermissions.ui.BaseManager;
import com.renlatec.old.mypermissions.v4.managers.V4_AndroidAppsManager;

import java.io.ByteArrayInputStream;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

public class AppsAnalyzer extends BaseManager {

    /**
     * Null until analyze runs, which is what hasApps checks; after that it holds only apps whose
     * package info loaded.
     */
    private AnalyzedApp[] apps;
    /**
     * Weight per permission name; test3 counts any permission not listed here as 1.
     */
    private HashMap<String, Integer> permissionScore = new HashMap<>();
    /**
     * Lets test2 and test4 match packages returned by system queries back to analysed apps; it is
     * filled by analyze and never cleared.
     */
    private HashMap<String, AnalyzedApp> appsMap = new HashMap<>();
    private PackageManager packageManager;
    /**
     * Only consulted in test3 for apps already flagged as keyboards.
     */
    private List<String> conflictingWithKeyboard;


    @Override
    protected void init() {
        // Cached because the checks and the nested info classes all query it.
        packageManager = getPackageManager();
        permissionScore.put("com.android.browser.permission.READ_HISTORY_BOOKMARKS", 10);
        permissionScore.put("android.permission.SYSTEM_ALERT_WINDOW", 10);
        permissionScore.put("android.permission.RECEIVE_MMS", 5);
        permissionScore.put("android.permission.READ_SMS", 5);
        permissionScore.put("android.permission.SEND_SMS", 8);
        permissionScore.put("android.permission.READ_CALL_LOG", 5);
        permissionScore.put("android.permission.WRITE_CALL_LOG", 5);
        permissionScore.put("android.permission.CALL_PHONE", 5);
        permissionScore.put("android.permission.READ_LOGS", 3);
        permissionScore.put("android.permission.RECORD_AUDIO", 7);
        permissionScore.put("android.permission.CAMERA", 7);
        permissionScore.put("android.permission.PROCESS_OUTGOING_CALLS", 10);

        permissionScore.put("android.permission.READ_CALENDAR", 5);
        permissionScore.put("android.permission.ACCESS_FINE_LOCATION", 7);
        permissionScore.put("android.permission.ACCESS_NETWORK_STATE", 7);


        conflictingWithKeyboard = Arrays.asList(
                "com.android.browser.permission.READ_HISTORY_BOOKMARKS",
                "android.permission.READ_CALENDAR",
                "android.permission.WRITE_CONTACTS",
                "android.permission.READ_CALL_LOG",
                "android.permission.SEND_SMS",
                "android.permission.WRITE_SETTINGS",
                "android.permission.WRITE_CALL_LOG",
                "android.permission.READ_LOGS",
                "android.permission.CALL_PHONE",
                "android.permission.CAMERA",
                "android.permission.PROCESS_OUTGOING_CALLS"
        );
    }

    /**
     * Requires analyze to have run. The array is copied into a new list, so sorting never reorders
     * apps.
     */
    public ArrayList<AnalyzedApp> getSortedApps() {
        ArrayList<AnalyzedApp> analyzedApps = new ArrayList<>(Arrays.asList(apps));
        Collections.sort(analyzedApps, new Comparator<AnalyzedApp>() {
            public int compare(AnalyzedApp o1, AnalyzedApp o2) {
                // highest score first
                return Integer.compare(o2.getResults().getScore(), o1.getResults().getScore());
            }
        });
        return analyzedApps;
    }

    public void analyze() throws Exception {
        JS_App[] allApps = getManager(V4_AndroidAppsManager.class).getAllAppIdsNew(false);
        // Sized for every app id; apps whose package lookup fails are skipped, so the array is
        // trimmed to ix afterwards. For example, 40 ids with 2 missing packages leave 38 entries.
        apps = new AnalyzedApp[allApps.length];
        int ix = 0;
        for (JS_App app : allApps) {
            try {
                String appId = app.getAppId();
                AnalyzedApp analyzed = new AnalyzedApp(appId);
                appsMap.put(appId, analyzed);
                apps[ix++] = analyzed;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
        apps = Arrays.copyOf(apps, ix);

        // test1 must run before test3 because test3 reads isKeyboard; the other checks are
        // independent of each other.
        test1();
        test2();
        test3();
        test4();
        test5();

    }

    /**
     * True after any analyze call, even one that found zero apps.
     */
    public boolean hasApps() {
        return apps != null;
    }

    /**
     * Flags an app as a keyboard when any of its services requires BIND_INPUT_METHOD. The break
     * stops at the first match, so the returned count is apps, not services; analyze ignores it.
     */
    public int test1() {
        int count = 0;
        for (AnalyzedApp app : apps) {
            if (app.servicesInfo.length == 0) {
                continue;
            }
            for (InfoService service : app.servicesInfo) {
                // A service with no required permission has a null permission and is skipped.
                if (service.permission != null) {
                    if (service.permission.equals("android.permission.BIND_INPUT_METHOD")) {
                        app.results.isKeyboard = true;
                        count++;
                        break;
                    }
                }
            }
        }
        return count;
    }

    /**
     * Lists launcher activities, including disabled ones. Each one is then resolved again as an
     * explicit component with flags 0. An app is marked hidden when that lookup finds nothing or
     * when its package info listed no activities.
     */
    public void test2() {
        final Intent launchIntent = new Intent(Intent.ACTION_MAIN);
        launchIntent.addCategory(Intent.CATEGORY_LAUNCHER);

        // This local list shadows the apps field inside this method.
        List<ResolveInfo> apps = packageManager.queryIntentActivities(launchIntent, PackageManager.GET_DISABLED_COMPONENTS);

        for (ResolveInfo app : apps) {
            String packageName = app.activityInfo.packageName;
            AnalyzedApp analyzedApp = appsMap.get(packageName);
            // Launcher entries from packages that were not analysed are ignored.
            if (analyzedApp == null) {
                continue;
            }
            Intent xIntent = new Intent();
            xIntent.setComponent(new ComponentName(packageName, app.activityInfo.name));

            List<ResolveInfo> activities = packageManager.queryIntentActivities(xIntent, 0);
            // The flag is assigned rather than OR-ed, so for an app with several launcher
            // activities the last one checked decides it.
            analyzedApp.results.hasHiddenActivities = activities == null || activities.size() == 0 || analyzedApp.activityInfo.length == 0;
        }
    }

    /**
     * For every app, averages the weights of all requested permissions and, for keyboards only,
     * separately averages the weights of those in conflictingWithKeyboard.
     */
    public void test3() {
        for (AnalyzedApp app : apps) {
            String[] permissions = app.appInfo.permissions;
            int score = 0;
            int scoreOfConflictingPermission = 0;
            int count = 0;
            for (String permission : permissions) {
                Integer perScore = permissionScore.get(permission);
                if (perScore == null) {
                    perScore = 1;
                }
                // isKeyboard comes from test1; for non-keyboards both conflict totals stay 0.
                if (app.results.isKeyboard && conflictingWithKeyboard.contains(permission)) {
                    scoreOfConflictingPermission += perScore.intValue();
                    count++;
                }
                score += perScore.intValue();
            }
            // Float average, e.g. READ_SMS 5 + CAMERA 7 + one unlisted 1 = 13 / 3 = 4.33. With no
            // requested permissions the score is 0.
            app.results.permissionsScore = permissions.length == 0 ? 0 : (float)score / permissions.length;
            // When count is 0 this is 0f/0f, which is NaN, and NaN > 0 is false in getScore. A
            // keyboard asking for CAMERA 7 and SEND_SMS 8 gets 15 / 2 = 7.5.
            app.results.conflictingPermissionsWithKeyboard = (float) scoreOfConflictingPermission / (float) count;
        }
    }

    public void test4(){
        // One system unlock action plus three other unlock action strings; any analysed package
        // with a receiver for any of them is marked waitForUserPresence.
        for (String action : new String[] {Intent.ACTION_USER_PRESENT, "com.teslacoilsw.widgetlocker.intent.UNLOCKED", "com.jiubang.goscreenlock.unlock", "com.jiubang.goscreenlock.appunlock"}) {
            Intent intent = new Intent(action);
            List<ResolveInfo> apps1 = packageManager.queryBroadcastReceivers(intent, 0);
            if (apps1 != null && apps1.size() > 0) {
                for (ResolveInfo receiver : apps1) {
                    String pkg = receiver.activityInfo.packageName;
                    AnalyzedApp analyzed = appsMap.get(pkg);
                    if (analyzed == null) {
                        continue;
                    }
                    analyzed.results.waitForUserPresence = true;
                }
            }
        }
    }

    public void test5() {
        // Holds the single installer package that does not count as foreign.
        ArrayList<String> installationSource = new ArrayList<>(Collections.singletonList("com.android.vending"));
        for (AnalyzedApp app : apps) {
            // A null or empty installer, or any installer not in the list, marks the app foreign
            // first.
            if (app.appInfo.installationSource == null || app.appInfo.installationSource.length() == 0 || !installationSource.contains(app.appInfo.installationSource)) {
                app.results.foreignOrigin = true;
                // Only the first signature is parsed; its certificate decides whether the foreign
                // mark is cleared again.
                Signature signature = app.appInfo.signatures[0];
                try {
                    CertificateFactory cf = CertificateFactory.getInstance("X.509");
                    final Certificate cert = cf.generateCertificate(new ByteArrayInputStream(signature.toByteArray()));
                    X509Certificate c = (X509Certificate) cert;
                    String name = c.getIssuerDN().getName();
                    // A certificate whose issuer contains "CN=Android Debug" is treated as not
                    // foreign.
                    if (name.contains("CN=Android Debug")) {
                        app.results.foreignOrigin = false;
                    }
                } catch (CertificateException e) {
                    // If the certificate cannot be parsed, foreignOrigin stays true.
                    e.printStackTrace();
                }
            }
        }

    }


    private class PermissionScore {
        private final String permissions;
        private final int value;

        public PermissionScore(String permissions, int value) {
            this.permissions = permissions;
            this.value = value;
        }
    }

    /**
     * Filled by analyze's five checks; getScore combines the fields into one number.
     */
    public class AnalyzeResults {
        public boolean waitForUserPresence;
        public boolean isKeyboard;
        public boolean hasHiddenActivities;
        public float permissionsScore;
        public float conflictingPermissionsWithKeyboard;
        public boolean foreignOrigin;


        @Override
        public String toString() {
            // Only the keyboard and hidden flags are shown; the scores and other flags are left
            // out.
            return "keyboard: " + isKeyboard + ", hidden: " + hasHiddenActivities;
        }

        /**
         * Adds 2 for a keyboard, plus 1 and the truncated conflict average when that average is
         * above 0, then 4 for hidden activities, 2 for waiting on user presence and 5 for foreign
         * origin. For example, a keyboard with conflict average 7.5 gets 2 + 1 + 7 = 10, and
         * hidden activities make it 14.
         */
        public int getScore(){
            int ans = 0;
            if (isKeyboard) {
                ans += 2;
                if (conflictingPermissionsWithKeyboard > 0){
                    ans += 1 + (int)conflictingPermissionsWithKeyboard;
                }
            }
            if (hasHiddenActivities) {
                ans += 4;
            }
            if (waitForUserPresence) {
                ans += 2;
            }
            if (foreignOrigin) {
                ans += 5;
            }
            // scores of 2 or less count as harmless
            if (ans > 2){
                // The compound assignment adds the float and truncates: 14 with permissionsScore
                // 4.33 gives 18. Meanwhile a lone wait-for-presence flag scores 2 and is reset to
                // 0.
                ans += permissionsScore;
            } else {
                ans = 0;
            }

            return ans;
        }

        public String asString() {
            return null;
        }
    }

    /**
     * Inner class, so it uses the outer packageManager; its constructor fetches everything in one
     * getPackageInfo call and throws NameNotFoundException for a missing package, which analyze
     * catches.
     */
    public class AnalyzedApp {

        /**
         * One flag set requests all the details the checks need: services for test1, activities
         * for test2, permissions for test3 and signatures for test5.
         */
        static final int allAppInfo = PackageManager.GET_ACTIVITIES | PackageManager.GET_INSTRUMENTATION | PackageManager.GET_INTENT_FILTERS |
                PackageManager.GET_PERMISSIONS | PackageManager.GET_PROVIDERS | PackageManager.GET_RECEIVERS
                | PackageManager.GET_SERVICES | PackageManager.GET_SIGNATURES | PackageManager.GET_URI_PERMISSION_PATTERNS
                | PackageManager.GET_META_DATA | PackageManager.GET_GIDS | PackageManager.GET_SHARED_LIBRARY_FILES
                | PackageManager.GET_CONFIGURATIONS;


        InfoApp appInfo;
        InfoActivity[] activityInfo;
        InfoService[] servicesInfo;
        InfoReceiver[] receiversInfo;
        /**
         * Each app starts with all flags false and both scores 0 until the checks run.
         */
        AnalyzeResults results = new AnalyzeResults();

        public AnalyzedApp(String appId) throws PackageManager.NameNotFoundException {
            PackageInfo packageInfo = packageManager.getPackageInfo(appId, allAppInfo);
            this.appInfo = getAppInfo(packageInfo);

            this.activityInfo = getActivitiesInfo(packageInfo);
            this.receiversInfo = getReceiversInfo(packageInfo);
            this.servicesInfo = getServicesInfo(packageInfo);

        }

        @Override
        public String toString() {
            return appInfo.packageName + " res(" + results + ")";
        }

        /**
         * A null services array becomes an empty one, so test1 can loop without a null check.
         */
        private InfoService[] getServicesInfo(PackageInfo packageInfo) {
            ServiceInfo[] serviceInfos = packageInfo.services;
            if (serviceInfos == null) {
                return new InfoService[0];
            }
            InfoService[] ans = new InfoService[serviceInfos.length];
            int ix = 0;
            for (ServiceInfo serviceInfo : serviceInfos) {
                ans[ix++] = new InfoService(serviceInfo);
            }
            return ans;
        }

        private InfoReceiver[] getReceiversInfo(PackageInfo packageInfo) {
            ActivityInfo[] receiverInfos = packageInfo.receivers;
            // A null receivers array likewise becomes an empty one.
            if (receiverInfos == null) {
                return new InfoReceiver[0];
            }
            InfoReceiver[] ans = new InfoReceiver[receiverInfos.length];
            int ix = 0;
            for (ActivityInfo activityInfo : receiverInfos) {
                ans[ix++] = new InfoReceiver(activityInfo);
            }
            return ans;
        }

        private InfoActivity[] getActivitiesInfo(PackageInfo packageInfo) {
            ActivityInfo[] activitiesInfo = packageInfo.activities;
            // An empty activities array here makes test2 mark the app hidden.
            if (activitiesInfo == null) {
                return new InfoActivity[0];
            }
            InfoActivity[] ans = new InfoActivity[activitiesInfo.length];
            int ix = 0;
            for (ActivityInfo activityInfo : activitiesInfo) {
                ans[ix++] = new InfoActivity(activityInfo);
            }
            return ans;
        }

        private InfoApp getAppInfo(PackageInfo packageInfo) {
            return new InfoApp(packageInfo);
        }

        /**
         * Returns the package name, which is also the key used in appsMap.
         */
        public String getAppId() {
            return appInfo.packageName;
        }

        public String getAppName() {
            return appInfo.appName;
        }

        public AnalyzeResults getResults() {
            return results;
        }

        public String getAppPackageName() {
            return appInfo.packageName;
        }
    }

    /**
     * Copy of a service's fields; the checks read only permission.
     */
    private class InfoService {
        private final String activityName;
        private final String permission;
        private final String processName;
        private final boolean enabled;
        private final boolean exported;
        private final int flags;

        public InfoService(ServiceInfo serviceInfo) {
            this.activityName = serviceInfo.name;
            this.processName = serviceInfo.processName;
            this.permission = serviceInfo.permission;
            this.enabled = serviceInfo.enabled;
            this.exported = serviceInfo.exported;
            this.flags = serviceInfo.flags;
        }
    }

    /**
     * Copy of a receiver's fields taken when the app is analysed.
     */
    private class InfoReceiver {
        private final String activityName;
        private final String affinity;
        private final String processName;
        private final String permission;
        private final boolean enabled;
        private final boolean exported;
        private final int uiOptions;
        private final int launchMode;
        private final int flags;

        public InfoReceiver(ActivityInfo activityInfo) {
            this.activityName = activityInfo.name;
            this.affinity = activityInfo.taskAffinity;
            this.processName = activityInfo.processName;
            this.permission = activityInfo.permission;
            this.enabled = activityInfo.enabled;
            this.exported = activityInfo.exported;
            this.uiOptions = activityInfo.uiOptions;
            this.launchMode = activityInfo.launchMode;
            this.flags = activityInfo.flags;
        }
    }

    /**
     * Copy of an activity's fields; test2 uses only the length of the array holding these.
     */
    private class InfoActivity {
        private final String activityName;
        private final String affinity;
        private final String processName;
        private final String permission;
        private final boolean enabled;
        private final boolean exported;
        private final int uiOptions;
        private final int launchMode;
        private final int flags;

        public InfoActivity(ActivityInfo activityInfo) {
            this.activityName = activityInfo.name;
            this.affinity = activityInfo.taskAffinity;
            this.processName = activityInfo.processName;
            this.permission = activityInfo.permission;
            this.enabled = activityInfo.enabled;
            this.exported = activityInfo.exported;
            this.uiOptions = activityInfo.uiOptions;
            this.launchMode = activityInfo.launchMode;
            this.flags = activityInfo.flags;
        }
    }

    /**
     * App-level details read once per package, using the outer packageManager for the label and
     * the installer.
     */
    private class InfoApp {
        private final boolean systemApp;
        private final boolean enabled;
        private final String packageName;
        private final Signature[] signatures;
        private final String[] permissions;
        private final String installationSource;
        private final String appName;

        public InfoApp(PackageInfo packageInfo) {
            ApplicationInfo applicationInfo = packageInfo.applicationInfo;
            // FLAG_SYSTEM is bit value 1, so comparing the masked flags with 1 tests that bit.
            this.systemApp = (applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 1;
            this.enabled = applicationInfo.enabled;
            this.packageName = packageInfo.packageName;
            this.appName = packageInfo.applicationInfo.loadLabel(packageManager).toString();
            this.signatures = packageInfo.signatures;
            // A null permission list becomes empty, so test3's loop runs zero times and its
            // zero-length branch gives a score of 0.
            this.permissions = packageInfo.requestedPermissions == null ? new String[0] : packageInfo.requestedPermissions;
            // Can be null, and test5 then treats the app as foreign.
            this.installationSource = packageManager.getInstallerPackageName(packageName);
        }

    }
}
