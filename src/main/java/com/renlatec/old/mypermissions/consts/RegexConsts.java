/*
 * Shares an email regex and its Pattern, which is compiled once at class initialization.
 */
package com.renlatec.old.mypermissions.consts;

import java.util.regex.Pattern;

public interface RegexConsts {


    String EmailRegex   = "^[^@\\n\\s]{2,}?@[^@\\n\\s]{2,}?\\.[^@\\n\\s]{2,}$";
    Pattern EmailPattern = Pattern.compile(EmailRegex);

}
