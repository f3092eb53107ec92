// Stand-in for the maker's base library (com.yc.basis), written from its callers in this app.
package com.yc.basis.entity;

public class User {
    public String name, photo, vipId;
    public long time;
}
