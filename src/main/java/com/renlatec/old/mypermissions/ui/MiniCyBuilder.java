package com.renlatec.old.mypermissions.ui;

import android.app.Application;

import com.google.gson.Gson;

/**
 * Builds the single MiniCy instance and hands it out.
 */
public final class MiniCyBuilder {

	private static MiniCyImpl instance;

	private MiniCyBuilder() {
	}

	public static MiniCy getInstance() {
		return instance;
	}

	/**
	 * One instance per application object: a new application (a new process, or a new test
	 * environment) gets a new one.
	 */
	public static synchronized MiniCy buildMiniCy(Config config) {
		if (instance != null && instance.getApplication() == config.application) {
			return instance;
		}
		MiniCyImpl miniCy = new MiniCyImpl(config);
		instance = miniCy;
		miniCy.init();
		return miniCy;
	}

	public static final class Config {

		public final Application application;

		public MiniCyImpl.Certificate defaultCertificate;

		public final Class<? extends MiniCyImpl.Certificate> certificateType;

		public final Gson gson;

		public final Class<? extends BaseManager>[] managerTypes;

		public Config(Application application, MiniCyImpl.Certificate defaultCertificate, Class<? extends MiniCyImpl.Certificate> certificateType,
				Gson gson, Class<? extends BaseManager>[] managerTypes) {
			this.application = application;
			this.defaultCertificate = defaultCertificate;
			this.certificateType = certificateType;
			this.gson = gson;
			this.managerTypes = managerTypes;
		}
	}
}
