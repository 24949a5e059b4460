/*
 * User record with credentials, serial, activation counts and dates, previous device id and a
 * registration flag. insertData merges selected fields from another instance into this one.
 */
package com.renlatec.old.mypermissions.managers.scriptExecuter;

import com.renlatec.common.mypermissions.core.utils.Log;

@SuppressWarnings("unused")

public class JS_User {
    public String email;
    public String password;
    public String serial;
    public Integer activationsLeft;
    public Long earliestExpirationMillis;
    public Long activationStartDate;
    public String previousUdid;
    public boolean alreadyRegistered;
        public JS_User() {
        }
        public JS_User(String email, String password) {
            this.email = email;
            this.password = password;
        }

    /**
     * Copies activationsLeft, earliestExpirationMillis, serial and previousUdid only when they are
     * non-null, and never copies email, password or activationStartDate. For example, with
     * this.serial = X and an incoming user whose serial is null and activationsLeft is 3, serial
     * stays X and activationsLeft becomes 3. A null user is logged and ignored.
     */
    public void insertData(JS_User user){
            if(user ==null){
                Log.d("JS_User", "There is no user data");
                return;
            }
            if(user.activationsLeft!=null){
                this.activationsLeft = user.activationsLeft;
            }
            if(user.earliestExpirationMillis!=null){
                this.earliestExpirationMillis = user.earliestExpirationMillis;
            }
            if(user.serial!=null){
                this.serial = user.serial;
            }
            if(user.previousUdid!=null){
                this.previousUdid = user.previousUdid;
            }
            // alreadyRegistered is copied only when it is true, so a merge can set it but never
            // clear it.
            if(user.alreadyRegistered){
                this.alreadyRegistered = user.alreadyRegistered;
            }
        }


}
