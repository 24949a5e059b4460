/*
 * Keeps one "User" record per install on a Parse server, keyed by a uid, and stores on it the last
 * active time, device details and a list of apps with their status. init finds or creates that
 * record through a small worker pool. Each later call reposts itself every second on the handler
 * until the record is loaded. Edits change the in-memory record, and saveUser merges them into one
 * background save that runs 500 ms after the last edit.
 */
package com.renlatec.old.mypermissions.managers.user;

import android.content.Context;

import com.renlatec.old.mypermissions.consts.Environments;
import android.os.Handler;
import android.text.TextUtils;

import com.parse.FindCallback;
import com.parse.Parse;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

public class UserManagerImplParse implements IUserModule {

    private static final int APP_STATUS_INSTALLED = 0;
    private static final int APP_STATUS_DISMISSED = 1;

    /**
     * Size of the fixed worker pool, so at most three lookups or saves run at once.
     */
    private static final int MAX_SIMULTANEOUS_ACTIONS = 3;

    /**
     * The loaded or new record; stays null until init's lookup finishes, and every public method
     * waits while it is null.
     */
    private ParseObject mUser;
    private Handler mHandler;

    private ExecutorService mExecutor;

    /**
     * Reads mUser when it runs, not when it is posted, so the save sends every edit made up to
     * that moment; the blocking save itself runs on the pool.
     */
    private final Runnable mSaveRunnable = new Runnable() {
        @Override
        public void run() {
            mExecutor.submit(new SaveAction(mUser));
        }
    };

    /**
     * Must be called on a thread with a Looper, because the no-argument Handler binds to the
     * calling thread and all retries and saves are posted there.
     */
    public UserManagerImplParse(Context context) {

        Parse.initialize(new Parse.Configuration.Builder(context)
                .clientKey("YOUR_PARSE_CLIENT_KEY")
                .applicationId("YOUR_PARSE_APP_ID")
                .server(Environments.forcedUrl("mypermissions-parse", "http://parse-server.example") + "/parse")
                .build());

        mHandler = new Handler();
        mExecutor = Executors.newFixedThreadPool(MAX_SIMULTANEOUS_ACTIONS);

    }

    @Override
    public String init(String uid) {
        if (TextUtils.isEmpty(uid)) {
            uid = UUID.randomUUID().toString();

            mUser = new ParseObject("User");
            mUser.put("uid", uid);

            saveUser();

        } else {
            ParseQuery<ParseObject> query = ParseQuery.getQuery("User");
            query.whereEqualTo("uid", uid);
            final String fuid = uid;
            mExecutor.execute(new GetAction(query, new FindCallback<ParseObject>() {
                @Override
                public void done(final List<ParseObject> objects, ParseException e) {
                    // mUser is only touched on the handler thread, so the result is handed over there.
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // A failed query reaches here with null objects, so a lookup error
                            // also ends in a new record with the given uid; if several match, the
                            // first is used.
                            if (objects != null && !objects.isEmpty()) {
                                mUser = objects.get(0);
                            } else {
                                mUser = new ParseObject("User");
                                mUser.put("uid", fuid);
                                saveUser();
                            }
                        }
                    });
                }
            }));
        }

        return uid;
    }

    @Override
    public void ping() {
        if (mUser == null) {
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    ping();
                }
            }, 1000);
        } else {
            mUser.put("lastActive", new Date());
            saveUser();
        }
    }

    @Override
    public void sendAppInstall(final String pkgName, final String service, final double riskLevel) {
        if (mUser == null) {
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    sendAppInstall(pkgName, service, riskLevel);
                }
            }, 1000);
        } else {
            // listAdd skips an identical entry, but saveUser is still scheduled.
            listAdd("apps", new UserApp(pkgName, service, riskLevel));
            saveUser();
        }
    }

    @Override
    public void sendAppUninstall(final String pkgName, final String service, final boolean triggeredInApp) {
        if (mUser == null) {
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    sendAppUninstall(pkgName, service, triggeredInApp);
                }
            }, 1000);
        } else {
            // Without an in-app trigger the entry is just dropped; with one it is put back marked
            // as removed, so the list still shows the app.
            UserApp app = listRemove("apps", pkgName, service);
            if (triggeredInApp && app != null) {
                app.markAsRemoved();
                listAdd("apps", app);
            }
            saveUser();
        }
    }

    @Override
    public void sendAppTrust(final String pkgName, final String service) {
        if (mUser == null) {
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    sendAppTrust(pkgName, service);
                }
            }, 1000);
        } else {
            // An app that is not in the list is not added here; only a found entry comes back
            // marked as dismissed.
            UserApp app = listRemove("apps", pkgName, service);
            if (app != null) {
                app.markAsDismissed();
                listAdd("apps", app);
            }
            saveUser();
        }
    }

    @Override
    public void sendAppDistrust(final String pkgName, final String service) {

    }

    @Override
    public void sendUserData(final IUserModule.UserData userData) {
        if (mUser == null) {
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    sendUserData(userData);
                }
            }, 1000);
        } else {
            boolean hasChanged = false;

            // The update call comes first in each line so that short-circuiting never skips a
            // field after an earlier one has changed.
            hasChanged = updateUserData("country", userData.country) || hasChanged;
            hasChanged = updateUserData("city", userData.city) || hasChanged;
            hasChanged = updateUserData("osVersion", userData.osVersion) || hasChanged;
            hasChanged = updateUserData("model", userData.model) || hasChanged;
            hasChanged = updateUserData("os", userData.os) || hasChanged;
            hasChanged = updateUserData("appVersion", userData.appVersion) || hasChanged;

            // Skips the network save when every field already held the same value.
            if (hasChanged) {
                saveUser();
            }
        }
    }

    /**
     * Treats null as an empty string and returns true only when it writes a new value; for example
     * a stored "DE" and an incoming "DE" returns false, a missing field and null stores "" and
     * returns true.
     */
    private boolean updateUserData(String field, String value) {
        if (value == null) {
            value = "";
        }

        String original = mUser.getString(field);
        if (original != null && original.equals(value)) {
            return false;
        } else {
            mUser.put(field, value);
            return true;
        }
    }

    /**
     * Entries are JSON strings; this removes the first one whose package name and service both
     * match, writes the list back and returns it parsed, or returns null when the list is missing
     * or nothing matches.
     */
    private UserApp listRemove(String list, String pkgName, String service) {
        List<String> data = mUser.getList(list);
        if (data != null) {
            for (String line : data) {
                try {
                    UserApp app = new UserApp(new JSONObject(line));
                    if (app.getPkgName().equals(pkgName) && app.getService().equals(service)) {
                        // Returning right after the removal means the loop never goes on over the
                        // changed list.
                        data.remove(line);
                        mUser.put(list, data);
                        return app;
                    }

                } catch (Exception e) {
                    // ignore malformed entries
                }
            }
        }

        return null;
    }

    /**
     * Adds the app only when no parsed entry equals it, creating the list on first use; entries
     * that fail to parse are neither matched nor removed.
     */
    private void listAdd(String list, UserApp app) {
        List<String> data = mUser.getList(list);
        if (data == null) {
            data = new ArrayList<>();
        }

        for (String line : data) {
            try {
                UserApp lapp = new UserApp(new JSONObject(line));
                if (lapp.equals(app)) {
                    return;
                }
            } catch (Exception e) {
                // ignore malformed entries
            }
        }

        data.add(app.toString());
        mUser.put(list, data);
    }

    /**
     * Debounce: each call cancels the pending save and restarts the 500 ms delay, so, for example,
     * a ping and a user-data update 200 ms apart give one save at about 700 ms.
     */
    private void saveUser() {
        // put it in a runnable to aggregate possible multiple calls
        mHandler.removeCallbacks(mSaveRunnable);
        mHandler.postDelayed(mSaveRunnable, 500);
    }

    private class CreateOrUpdateAction implements Runnable {

        private ParseQuery<ParseObject> query;
        private ParseObject parseObject;
        private String satisfyCondition;

        public CreateOrUpdateAction(ParseQuery<ParseObject> query, ParseObject parseObject, String satisfyCondition) {
            this.query = query;
            this.parseObject = parseObject;
            this.satisfyCondition = satisfyCondition;
        }

        @Override
        public void run() {
            try {
                List<ParseObject> result = query.find();
                if (result == null || result.isEmpty()) {
                    parseObject.save();
                } else if (!result.get(0).get(satisfyCondition).equals(parseObject.get(satisfyCondition))) {
                    parseObject.save();
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
    }

    private class GetAction implements Runnable {
        private ParseQuery<ParseObject> query;
        private FindCallback<ParseObject> callback;

        public GetAction(ParseQuery<ParseObject> query, FindCallback<ParseObject> callback) {
            this.query = query;
            this.callback = callback;
        }

        @Override
        public void run() {
            // Runs the query as a blocking call on the pool thread, so the callback also runs
            // there; the init callback then moves the result to the handler.
            try {
                List<ParseObject> data = query.find();
                if (callback != null) {
                    callback.done(data, null);
                }
            } catch (ParseException e) {
                e.printStackTrace();
                if (callback != null) {
                    // A failed query reports a null list with the exception.
                    callback.done(null, e);
                }
            }
        }
    }

    private class SaveAction implements Runnable {

        private ParseObject object;

        public SaveAction(ParseObject object) {
            this.object = object;
        }

        @Override
        public void run() {
            // A failed save is only printed; there is no retry, and the next saveUser sends the
            // full record again.
            try {
                object.save();
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
    }

}
