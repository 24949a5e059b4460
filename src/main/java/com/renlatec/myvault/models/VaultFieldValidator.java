/*
 * A contract with one method that checks a field value and reports the result as an int code.
 */
package com.renlatec.myvault.models;

public interface VaultFieldValidator {
    int isValid(String fieldValue);
}
