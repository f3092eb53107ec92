// Stand-in for the maker's base library (com.yc.basis), written from its callers in this app.
package com.yc.basis.entity;

public class VipEntity {
    public String id, name, zfbMoney, wxMoney;
}
