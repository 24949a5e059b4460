package com.renlatec.old.mypermissions.managers.gcm;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.widget.Toast;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.gson.Gson;
import com.renlatec.common.mypermissions.core.utils.Tools;
import com.renlatec.old.mypermissions.interfaces.BL_ManagerDelegator;
import com.renlatec.old.mypermissions.managers.ThreadsManager;
import com.renlatec.old.mypermissions.managers.V4_PreferencesManager;
import com.renlatec.old.mypermissions.ui.ActivityStackAction;
import com.renlatec.old.mypermissions.ui.BaseActivity;
import com.renlatec.old.mypermissions.ui.BaseManager;
import com.renlatec.old.mypermissions.v4.managers.serverApi.ServerAPIManager;

import java.io.IOException;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Google Cloud Messaging
 * 
 * 1: Register the device to the Google service
 * 2: Send the registration id to the server
 * 3: Receive messages through GCM_Receiver and act on their type
 */
public class GCM_Manager extends BaseManager
{
    /** The handler thread used by this manager. */
    private HandlerThread handlerThread;

    /** A map of handlers. */
    private HashMap<Class<?>, GCM_MessageHandler<?>> contentHandlers = new HashMap<Class<?>, GCM_MessageHandler<?>>();

    /** The content type resolver, resolves a message to its type and content by type. */
    private ContentTypeResolver contentTypeResolver;

    /** the GCM registration id. */
  private String registrationId;

    /** The handler. */
    private Handler handler;

    /** The preferences manager. */
    private V4_PreferencesManager preferencesManager;

    /** The SenderId. */
    private static final String SenderId = "YOUR_GCM_SENDER_ID";

    /** The GCM permission. */
    private static final String GCM_Permission = "com.mypermissions.mypermissions.permission.C2D_MESSAGE";

    /** Whether GCM is available (the permission is declared). */
    private boolean enabled = true;

    /** A child should connect to one of its parents. */
    public static final String TYPE_CHILD_CONNECT_TO_PARENT = "FH_CC";
    /** Wake the children. */
    public static final String TYPE_WAKE_CHILDREN = "FH_WC";
    /** Parents should sync. */
    public static final String TYPE_SYNC_PARENTS = "FH_MW";
    
    /**
     * The Interface ContentTypeResolver.
     */
    public interface ContentTypeResolver
    {
      
        /**
         * Gets the content type.
         * 
         * @param reference the json reference in the message
         * @return the content type
         * @throws JSONException the jSON exception
         */
        public Class<?> getContentType(JSONObject reference) throws JSONException;

        /**
         * Gets the content.
         * 
         * @param reference the json reference in the message
         * @return the content
         * @throws JSONException the jSON exception
         */
        public String getContent(JSONObject reference) throws JSONException;
    }

    public void setContentResolver(ContentTypeResolver contentTypeResolver)
    {
        this.contentTypeResolver = contentTypeResolver;
    }

    /**
     * you should register for the specific content in order to get the data converted into class instance before it reaches the module
     * .
     * 
     * @param <Type> the generic type
     * @param classType the class type
     * @param type the handler class
     */
    public <Type> void addContentHandler(Class<Type> classType, Class<? extends GCM_MessageHandler<Type>> type)
    {
        // Each handler gets its own instance, and its module is set before any message can reach
        // it.
        GCM_MessageHandler<Type> handlerInstance = Tools.createNewInstance(type);
        handlerInstance.module = this;
        // Stored under the content class so processContent(Class, String) can find it for
        // dispatch.
        contentHandlers.put(classType, handlerInstance);
        // Also stored under its own handler class so getContentHandler can find it. Registering
        // the same class again replaces the earlier entry.
        contentHandlers.put(type, handlerInstance);
    }

    /**
     * get the specific handler based on the content type. this handler was registered earlier (see addContentHandler)
     * 
     * @param <Type> the generic type
     * @param classType the class type
     * @return the content type handler
     */
    @SuppressWarnings({ "unchecked" })
    private <Type> GCM_MessageHandler<Type> getContentTypeHandler(Class<Type> classType)
    {
        // Returns null when nothing was registered for classType.
        return (GCM_MessageHandler<Type>) contentHandlers.get(classType);
    }

    /**
     * get the handler registered under its handler class (see addContentHandler)
     * 
     * @param <Type> the handler type
     * @param classType the handler class
     * @return the handler
     */
    @SuppressWarnings({ "unchecked" })
    public final <Type extends GCM_MessageHandler<?>> Type getContentHandler(Class<Type> classType)
    {
        return (Type) contentHandlers.get(classType);
    }

    @Override
    protected void init()
    {
        // Without the permission declared, init stops here and handler stays null, which is why
        // sendRegIdToServer checks enabled first.
        enabled = checkUsesPermission(GCM_Permission);

        if (!enabled)
            return;

        // gcm.register blocks, so registration runs on this worker thread rather than on the UI
        // thread.
        handlerThread = getManager(ThreadsManager.class).getHandlerThread("GCM_RegistrationThread");
        preferencesManager = getManager(V4_PreferencesManager.class);

        handler = new Handler(handlerThread.getLooper());

        // start the registration from the UI thread
        getUI_Handler().post(new Runnable()
        {
          @Override
          public void run() 
          {
            // The action moves from the UI looper onto the worker looper, so registration starts
            // only after the UI handler runs this Runnable.
            handler.post(new GCM_ServiceRegistrationAction());
          }
        });
    }

    /**
     * shows a toast for the known message types.
     * 
     * @param gcmType the message type
     * @param content the body of the message
     */
    public void processContent(String gcmType, String content)
    {
      // A null type is ignored. Types other than the three constants fall through with no effect.
      // content is not used by this overload.
      if (gcmType == null)
          return;

      // These are independent checks, but the constants differ, so at most one toast is posted.
      if (gcmType.equals(TYPE_CHILD_CONNECT_TO_PARENT))
      {
        getUI_Handler().post(new Runnable()
        {
          @Override
          public void run() 
          {
            Toast.makeText(getApplication(), "TYPE_CHILD_CONNECT_TO_PARENT", Toast.LENGTH_SHORT).show();
          }
        });
      }
      
      if (gcmType.equals(TYPE_WAKE_CHILDREN))
      {
        getUI_Handler().post(new Runnable()
        {
          public void run() 
          {
            Toast.makeText(getApplication(), "TYPE_WAKE_CHILDREN", Toast.LENGTH_SHORT).show();
          }
        });
      }
      
      if (gcmType.equals(TYPE_SYNC_PARENTS))
      {
        getUI_Handler().post(new Runnable()
        {
          public void run() 
          {
            Toast.makeText(getApplication(), "TYPE_SYNC_PARENTS", Toast.LENGTH_SHORT).show();
          }
        });
      }
    }

    /**
     * processing the content based on the type.
     * 
     * @param <Type> the generic type
     * @param classType the class type
     * @param content the body of the message given in the json container
     */
    private <Type> void processContent(Class<Type> classType, String content)
    {
        // Gson parses the JSON body into classType before it is handed to the handler registered
        // for that class.
        Type data = getGson().fromJson(content, classType);
        GCM_MessageHandler<Type> handler = getContentTypeHandler(classType);
        handler.process(data);
    }

    /**
     * the service registration is done in a different thread.
     */
    private final class GCM_ServiceRegistrationAction implements Runnable
    {
        /**
         * Retry state lives in each action instance. A new action starts again at retry 0 and
         * delay 500.
         */
        int retry = 0;
        int delay = 500;

        @Override
        public void run()
        {
            GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(getApplication());
            if (gcm == null)
                return;

            // A cached id skips gcm.register. If the server flag is set, nothing more is done.
            // Otherwise the id is only resent. With no cached id, the server flag is cleared
            // first.
            registrationId = preferencesManager.gcmRegistrationId.get();
            if (registrationId != null)
            {
              if (preferencesManager.isGcmRegisteredToServer.get())
              {
                logInfo("Already registered to GCM, terminating thread!");
                return;
              }
              else
                _sendRegIdToServer();
        
              return;
            }
            else
              preferencesManager.isGcmRegisteredToServer.set(false);
        
            try
            {
                registrationId = gcm.register(SenderId);
                logInfo("GCM ID: " + registrationId);
        
                preferencesManager.gcmRegistrationId.set(registrationId);
            }
            catch (IOException e)
            {
              // Delay doubles before every retry: 1000, 2000, … up to 500 × 2^11 = 1,024,000 ms.
              // That gives 11 retries, and the 12th failure gives up.
              if (retry > 10)
              {
                logError("Registering to gcm service failed... perhaps next time... :)", e);
                // Quitting ends this looper, so later posts to handler, including
                // sendRegIdToServer, are not run.
                handlerThread.getLooper().quit();
              }
              else
              {
                delay *= 2;
                logError("Registering to gcm service failed, retry in: " + delay + "ms", e);
                retry++;
                // The same instance is reposted so retry and delay carry over between attempts.
                handler.postDelayed(this, delay);
              }
        
                return;
            }
            catch (Exception e)
            {
              // Any non-IO failure is reported as non-fatal, with no retry.
              sendException("exception in gcm registration: ", e, false);
                return;
            }
        
            // Reached only after a fresh id has been stored in preferences.
            _sendRegIdToServer();
        }

        /**
         * Send reg id to server.
         */
        protected void _sendRegIdToServer()
        {
            // Sends the registrationId field that run() set just before.
            getManager(ServerAPIManager.class).updateGCM_RegistrationId(registrationId);
        }
    }

    /**
     * Send reg id to server.
     */
    public final void sendRegIdToServer()
    {
        // handler is null when init returned early, so posting is skipped.
        if (!enabled)
            return;

        // A new action restarts the retry counters. If an id is cached and the server flag is set,
        // it does nothing.
        GCM_ServiceRegistrationAction action = new GCM_ServiceRegistrationAction();
        handler.post(action);
    }

    /**
     * process debug message from the GCM service
     */
    public void processGCMDebug(Intent intent)
    {
      Bundle extras = intent.getExtras();
      String message = "";
      for (String key : extras.keySet())
      {
        // One "key: value" line per extra. Extras that are not strings print as "null".
        message += key +  ": " + intent.getStringExtra(key) + "\n";
      }
      
      // A final copy is needed for capture by the anonymous action.
      final String gcmMessage = message;
      
      // AlertDialog needs an Activity context, so it is built inside an activity action rather
      // than here.
      miniCy.postActivityAction(new ActivityStackAction() 
      {
        @Override
        public void execute(BaseActivity activity) 
        {
          AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
          dialog.setMessage(gcmMessage);
          dialog.setTitle("GCM Debug...");
          dialog.show();
        }
      });
    }

    /**
     * abstraction for content handler
     * 
     * @param <DataType> the generic type
     */
    public abstract static class GCM_MessageHandler<DataType> implements BL_ManagerDelegator
    {
        /** The module. */
        public GCM_Manager module;

        /**
         * Every delegate call goes through module, which is set only by addContentHandler.
         */
        @Override
        public final <Type extends BaseManager> Type getManager(Class<Type> classType)
        {
            return module.getManager(classType);
        }

        @Override
        public Gson getGson()
        {
            return module.getGson();
        }

        @Override
        public void sendEvent(String category, String action, String label, long value)
        {
            module.sendEvent(category, action, label, value);
        }

        @Override
        public void sendException(String description, Throwable exception, boolean fatal)
        {
            module.sendException(description, exception, fatal);
        }

        @Override
        public void sendView(String screenName)
        {
            module.sendView(screenName);
        }

        @Override
        public void sendView(String screenName, Object... pairs)
        {
            module.sendView(screenName, pairs);
        }

        @Override
        public void sendCrashlyticsLog(String reason)
        {
            module.sendCrashlyticsLog(reason);
        }

        @Override
        public void sendCrashlyticsLog(String reason, Object... pairs)
        {
            module.sendCrashlyticsLog(reason, pairs);
        }

        /**
         * Process.
         * 
         * @param data the data
         */
        protected abstract void process(DataType data);
    }
}
