/*
 * Assembles the configuration for the app's MiniCy container and creates that container for an
 * Application. getConfiguration collects manager classes into a list: InstallReferrerManager
 * first, then any flavor-supplied managers, then a fixed set. It builds a Gson with a custom
 * deserializer for server services data and wraps both with the production certificate.
 * getOrCreateInstance calls it and asks MiniCyBuilder to build only when there is no current
 * instance or the current one belongs to a different Application. Both methods synchronize on the
 * BLManager class, so concurrent callers cannot build twice.
 */
package com.renlatec.old.mypermissions.core;

import android.app.Application;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.renlatec.old.mypermissions.consts.MP4Certificate;
import com.renlatec.old.mypermissions.managers.DataLoader;
import com.renlatec.old.mypermissions.managers.FeedbackManager;
import com.renlatec.old.mypermissions.managers.FontsManager;
import com.renlatec.old.mypermissions.managers.ForegroundManager;
import com.renlatec.old.mypermissions.managers.InstallReferrerManager;
import com.renlatec.old.mypermissions.managers.LocaleManager;
import com.renlatec.old.mypermissions.managers.PermissionsManager;
import com.renlatec.old.mypermissions.managers.PicassoManager;
import com.renlatec.old.mypermissions.managers.TaskSchedulerManager;
import com.renlatec.old.mypermissions.managers.ThreadsManager;
import com.renlatec.old.mypermissions.managers.UpgradeManager;
import com.renlatec.old.mypermissions.managers.UtilsManager;
import com.renlatec.old.mypermissions.managers.V4_PreferencesManager;
import com.renlatec.old.mypermissions.managers.apps.V4_RuntimeManager;
import com.renlatec.old.mypermissions.managers.branchManager.DDLManager;
import com.renlatec.old.mypermissions.managers.contemplation.ContemplationManager;
import com.renlatec.old.mypermissions.managers.dialogManager.V4_DialogsManager;
import com.renlatec.old.mypermissions.managers.eventCounter.EventCounterManager;
import com.renlatec.old.mypermissions.managers.flavors.FlavorManagerImpl;
import com.renlatec.old.mypermissions.managers.gcm.GCM_Manager;
import com.renlatec.old.mypermissions.managers.httpManager.HttpManager;
import com.renlatec.old.mypermissions.managers.ipmanager.IPManager;
import com.renlatec.old.mypermissions.managers.partner.PartnerManager;
import com.renlatec.old.mypermissions.managers.partner.debug.DebugPartnerManager;
import com.renlatec.old.mypermissions.managers.partner.general.GeneralPartnerManager;
import com.renlatec.old.mypermissions.managers.partner.mce.McePartnerManager;
import com.renlatec.old.mypermissions.managers.partner.worldwide.V4_WorldWideManager;
import com.renlatec.old.mypermissions.managers.productManager.ProductManager;
import com.renlatec.old.mypermissions.managers.recommendedAppsManager.ExpressVPNFeatureManager;
import com.renlatec.old.mypermissions.managers.revokeTextManager.RevokeTextManagerImpl;
import com.renlatec.old.mypermissions.managers.runtimepermissions.AndroidRuntimePermissionsManager;
import com.renlatec.old.mypermissions.managers.scriptExecuter.ScriptManager;
import com.renlatec.old.mypermissions.managers.user.UserManager;
import com.renlatec.old.mypermissions.ui.BaseManager;
import com.renlatec.old.mypermissions.ui.MiniCy;
import com.renlatec.old.mypermissions.ui.MiniCyBuilder;
import com.renlatec.old.mypermissions.v4.managers.V4_AndroidAppsManager;
import com.renlatec.old.mypermissions.v4.managers.dbstorage.V4_StorageManager;
import com.renlatec.old.mypermissions.v4.managers.notifications.V4_NotificationManager;
import com.renlatec.old.mypermissions.v4.managers.serverApi.ServerAPIManager;
import com.renlatec.old.mypermissions.v4.managers.serverApi.ServicesResponseListener;
import com.renlatec.old.mypermissions.v4.ui._hackathonAppAnalyzer.AppsAnalyzer;

import java.util.ArrayList;
import java.util.List;

public class BLManager
{
	/**
	 * Private, and called only from getOrCreateInstance; the Application is passed straight
	 * through to the Config.
	 */
	private static synchronized MiniCyBuilder.Config getConfiguration(Application application)
	{
		List<Class<? extends BaseManager>> classes = new ArrayList<>();

		classes.add(InstallReferrerManager.class);

		// A new FlavorManagerImpl is created on each call. A null result adds nothing; a returned
		// list is appended in full, in its own order.
		List<Class<? extends BaseManager>> flavorManagers = (new FlavorManagerImpl()).getFlavorManagers();
		if(flavorManagers != null)
		{
			classes.addAll(flavorManagers);
		}

		// The list is not de-duplicated, so a class that a flavor also returns appears twice.
		classes.add(ContemplationManager.class);
		classes.add(V4_DialogsManager.class);
		classes.add(ThreadsManager.class);
		classes.add(FontsManager.class);
		classes.add(UtilsManager.class);
		classes.add(LocaleManager.class);
		classes.add(V4_AndroidAppsManager.class);
		classes.add(V4_NotificationManager.class);
		classes.add(V4_PreferencesManager.class);
		classes.add(V4_StorageManager.class);
		classes.add(V4_RuntimeManager.class);
		classes.add(AppsAnalyzer.class);
		classes.add(ServerAPIManager.class);
		classes.add(PicassoManager.class);
		classes.add(PermissionsManager.class);
		classes.add(ScriptManager.class);
		classes.add(UpgradeManager.class);
		classes.add(HttpManager.class);
		classes.add(FeedbackManager.class);
		classes.add(GCM_Manager.class);
		classes.add(TaskSchedulerManager.class);
		classes.add(DataLoader.class);
		classes.add(RevokeTextManagerImpl.class);
		classes.add(ApplicationServiceManager.class);
		classes.add(ForegroundManager.class);
		classes.add(AndroidRuntimePermissionsManager.class);
		classes.add(UserManager.class);
		classes.add(McePartnerManager.class);
		classes.add(GeneralPartnerManager.class);
		classes.add(V4_WorldWideManager.class);
		classes.add(DebugPartnerManager.class);
		classes.add(PartnerManager.class);
		classes.add(DDLManager.class);
		classes.add(IPManager.class);
		classes.add(ProductManager.class);
		classes.add(EventCounterManager.class);
		classes.add(ExpressVPNFeatureManager.class);

		//response deserializer
		Gson gson = new GsonBuilder().registerTypeAdapter(ServicesResponseListener.ServerServicesDataBean.class, new ServicesResponseListener.Deserializer()).create();

		// The array is sized to the list, so toArray fills it in place, keeping the order in which
		// the classes were added. Both MP4Certificate.Production and the MP4Certificate class are
		// handed over, together with the Gson that decodes ServerServicesDataBean.
		return new MiniCyBuilder.Config(application, MP4Certificate.Production, MP4Certificate.class, gson, classes.toArray(new Class[classes.size()]));
	}

	/**
	 * An instance built for one Application is returned to every later caller passing that same
	 * object.
	 */
	public static synchronized MiniCy getOrCreateInstance(Application application)
	{
		// The config is rebuilt on every call, but it is used only when no instance exists yet for
		// this application.
		MiniCyBuilder.Config config = getConfiguration(application);

		// Null is checked first, so getApplication is called only on an existing instance. A
		// different Application object, compared by identity, causes the container to be replaced
		// rather than reused.
		if(MiniCyBuilder.getInstance() == null || MiniCyBuilder.getInstance().getApplication() != application)
		{
			MiniCyBuilder.buildMiniCy(config);
		}

		// Returns what MiniCyBuilder holds after the build, not a value from buildMiniCy itself;
		// when the check above fails, the existing instance comes back unchanged.
		return MiniCyBuilder.getInstance();
	}
}
