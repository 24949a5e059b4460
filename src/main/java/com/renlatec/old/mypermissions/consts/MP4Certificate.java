/*
 * Binds each certificate fingerprint string to a server environment, a debug flag and a minimum
 * log level, exposed through the MiniCyImpl.Certificate getters.
 */
package com.renlatec.old.mypermissions.consts;

import com.renlatec.common.mypermissions.core.utils.Log;
import com.renlatec.old.mypermissions.ui.MiniCyImpl;

public enum MP4Certificate implements MiniCyImpl.Certificate {
    /**
     * Debug, Staging and TestIAP all point at Staging4 with debugging on. TestIAP and Production
     * carry the same fingerprint string and differ only in environment and debug flag.
     */
    Debug("4E:E4:3D:D4:2C:29:4D:DF:D6:6B:24:D8:F7:D8:7A:D1", Environments.Staging4, true, Log.LogLevel.Verbose)
    , Staging("B7:C4:4E:C3:73:7D:1B:55:77:4A:A5:E6:DB:4A:F3:99", Environments.Staging4, true, Log.LogLevel.Verbose)
    , TestIAP("81:70:B9:55:60:3D:96:56:17:2F:6C:80:FB:7F:DF:03", Environments.Staging4, true, Log.LogLevel.Verbose)
    , Production("81:70:B9:55:60:3D:96:56:17:2F:6C:80:FB:7F:DF:03", Environments.Production, false, Log.LogLevel.Verbose)
    , Unknown("There is no such a defaultCertificate", Environments.Production, false, Log.LogLevel.None);

    /**
     * Unknown holds a sentence instead of a fingerprint, with Production as its environment and
     * LogLevel.None.
     */
    private final String md5;
    private final Environments environment;
    private final boolean debugMode;
    private final Log.LogLevel minLogLevel;

    MP4Certificate(String md5, Environments bindEnvironment, boolean isDebug, Log.LogLevel minLogLevel){
        this.md5 = md5;
        this.environment = bindEnvironment;
        this.debugMode = isDebug;
        this.minLogLevel = minLogLevel;
    }

    @Override
    public boolean isDebuggable() {
        return debugMode;
    }
    @Override
    public MiniCyImpl.Environment getEnvironment() {
        return this.environment;
    }

    @Override
    public String getMD5(){
        return this.md5;
    }

    @Override
    public Log.LogLevel getMinLogLevel(){
        return this.minLogLevel;
    }

}
