/*
 * Maps network failures to the numeric codes 700 to 705 and to their exception classes, with
 * lookups by code or by exception. Unknown, tied to Throwable, is returned whenever no constant
 * matches.
 */
package com.renlatec.old.mypermissions.consts;

import com.renlatec.common.ui.model.ErrorCodes;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import javax.net.ssl.SSLException;
import javax.net.ssl.SSLHandshakeException;

public enum NetworkError {
    Unknown(    700,    Throwable.class)
    , ConnectionError( 701, ConnectException.class )
    , SocketTimedOut(   702,    SocketTimeoutException.class )
    , UnknownHost( 703, UnknownHostException.class )
    , SSL_Handshake(   704,    SSLHandshakeException.class )
    , SSL(  705,    SSLException.class );

    private final Class<? extends Throwable> exceptionType;
    public final int responseCode;

    NetworkError(int errorCode, Class<? extends Throwable> exceptionClass){
        this.exceptionType = exceptionClass;
        responseCode = errorCode;
    }

    /**
     * The switch has only a default branch, so every constant converts to SERVER_ERROR.
     */
    public ErrorCodes convertToRenlaTecErrorCode(){
        switch(this){
            default:
                return ErrorCodes.SERVER_ERROR;
        }
    }

    public static NetworkError getErrorFromCode(int code){
        for(NetworkError error: values()){
            if(error.responseCode == code){
                return error;
            }
        }

        return Unknown;
    }

    public static NetworkError getErrorFromException(Throwable throwable){
        return throwable == null? Unknown: getErrorFromException(throwable.getClass());
    }

    public static NetworkError getErrorFromException(Class<? extends Throwable> exceptionClass){
        for(NetworkError error: values()){
            // Matching uses class identity, not instanceof. SSLHandshakeException gives
            // SSL_Handshake, but an unlisted SSLException subclass such as
            // SSLPeerUnverifiedException gives Unknown rather than SSL.
            if(error.exceptionType == exceptionClass){
                return error;
            }
        }

        return Unknown;
    }
}
