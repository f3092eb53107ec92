// Stand-in for the maker's base library (com.yc.basis), written from its callers in this app.
package com.yc.basis.entity;

/** flag "1": logged in, "0": login refused. */
public class LoginEventEntity {
    public String flag;

    public LoginEventEntity(String flag) {
        this.flag = flag;
    }
}
