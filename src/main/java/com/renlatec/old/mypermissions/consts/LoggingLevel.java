/*
 * Two logging detail levels, Brief and Full, with no behavior of their own.
 */
package com.renlatec.old.mypermissions.consts;

public enum LoggingLevel {
      Brief
    , Full
}
