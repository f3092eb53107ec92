// Stand-in for the maker's base library (com.yc.basis), written from its callers in this app.
package com.yc.basis.http;

public interface BaseHttpListener {
    void success(Object data);

    void error(String msg);
}
