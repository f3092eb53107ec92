// Stand-in for the maker's base library (com.yc.basis), written from its callers in this app.
package com.yc.basis.http;

public interface BaseDownloadCallBack {
    void success(String path);

    void failed();

    void progress(int progress);
}
