// Stand-in for the maker's base library (com.yc.basis), written from its callers in this app.
package com.yc.basis.dialog;

public interface BaseDialogListener {
    default void ok(Object data) {
    }

    default void cancel(Object data) {
    }
}
