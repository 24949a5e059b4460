/*
 * Describes the services-file reply. The listener binds parsing to ServerServicesDataBean, whose
 * Deserializer builds the bean from the JSON tree by handing each section back to Gson's context
 * with its full generic type. The bean keeps the services map, the language and bridge URLs, the
 * feature flags and the version. It also precomputes whether the user tracker is on for Android.
 */
package com.renlatec.old.mypermissions.v4.managers.serverApi;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.renlatec.old.mypermissions.managers.httpManager.HttpResponseListener;

import java.lang.reflect.Type;
import java.util.HashMap;

public abstract class ServicesResponseListener extends HttpResponseListener<ServicesResponseListener.ServerServicesDataBean> {

    public ServicesResponseListener() {
        //noinspection unchecked
        super(ServerServicesDataBean.class);
    }

    public static class ServerServicesDataBean {
        /**
         * The TypeTokens keep the generic element types, such as String to ServiceUpdateData,
         * available at runtime so the maps are filled with typed values.
         */
        private static final Type bridgeType = new TypeToken<UrlToCache>(){}.getType();
        private static final Type servicesType = new TypeToken<HashMap<String, ServiceUpdateData>>(){}.getType();
        private static final Type languagesType = new TypeToken<HashMap<String, UrlToCache>>(){}.getType();
        private static final Type featureFlagsType = new TypeToken<FeatureFlags>(){}.getType();

        HashMap<String, ServiceUpdateData> services;
        UrlToCache bridge;
        HashMap<String, UrlToCache> languages;
        FeatureFlags featureFlags;
        String version = "";
        boolean userTrackerEnabled;

        ServerServicesDataBean(JsonElement json, JsonDeserializationContext context) {
            // A reply that is not a JSON object fails this cast, and a missing "version" makes the
            // call below throw NullPointerException. A missing services, languages, bridge or
            // featureFlags section leaves that field null.
            JsonObject jsonObject = (JsonObject) json;
            services = context.deserialize(jsonObject.getAsJsonObject("services"), servicesType);
            languages = context.deserialize(jsonObject.getAsJsonObject("languages"), languagesType);
            bridge = context.deserialize(jsonObject.getAsJsonObject("bridge"), bridgeType);
            featureFlags = context.deserialize(jsonObject.getAsJsonObject("featureFlags"), featureFlagsType);
            version = jsonObject.getAsJsonPrimitive("version").getAsString();
            // False when featureFlags.userTracker is missing or disabled for this platform.
            this.userTrackerEnabled = featureFlags != null && featureFlags.getUserTracker() != null
                    && featureFlags.getUserTracker().isEnabled();
        }

        /**
         * Needs the reply to have had a bridge section; otherwise bridge is null and this throws
         * NullPointerException.
         */
        public String getBridgeUrl() {
            return bridge.getUrl();
        }

        public String getVersion() {
            return version;
        }

        public boolean isUserTrackerEnabled() {
            return userTrackerEnabled;
        }

        public HashMap<String, ServiceUpdateData> getServices() {
            return services;
        }

        public HashMap<String, UrlToCache> getLanguages() {
            return languages;
        }

        public FeatureFlags getFeatureFlags() {
            return featureFlags;
        }

    }

    /**
     * Gson uses this builder for the bean only where it is registered as the type adapter.
     */
    public static class Deserializer implements JsonDeserializer<ServerServicesDataBean> {

        @Override
        public ServerServicesDataBean deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
            return new ServerServicesDataBean(json, context);
        }
    }

    public static class UrlToCache {
        String url;

        public String getUrl() {
            return url;
        }
    }

    public static class ServiceUpdateData {
        /**
         * Service entries that lack "active" keep the default of true.
         */
        boolean active = true;

        public boolean isActive() {
            return active;
        }
    }

    public static class FeatureFlags {
        /**
         * The field names must match the JSON keys; a flag absent from the reply is null.
         */
        Platform pfr;
        Platform evpn;
        Platform userTracker;

        public Platform getPFR() {
            return pfr;
        }

        public Platform getEVPN() {
            return evpn;
        }

        public Platform getUserTracker() {
            return userTracker;
        }
    }

    public static class Platform {
        /**
         * Read from the JSON key "android"; a missing key leaves it false, so the feature counts
         * as disabled.
         */
        boolean android;

        public boolean isEnabled() {
            return android;
        }
    }
}
