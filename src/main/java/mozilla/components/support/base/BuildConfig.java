package mozilla.components.support.base;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;

  public static final String LIBRARY_PACKAGE_NAME = "mozilla.components.support.base";

  public static final String BUILD_TYPE = "release";

  public static final String FLAVOR = "";

  public static final String GLEAN_SDK_VERSION = "31.2.3";

  public static final String APPLICATION_SERVICES_VERSION = "61.0.7";

  public static final String GIT_HASH = "e40faa1cf";

  public static final String LIBRARY_VERSION = "49.0.1";

  @Deprecated
  public static final String APPLICATION_ID = "mozilla.components.support.base";

  public static final int VERSION_CODE = -1;

  public static final String VERSION_NAME = "";
}
