/*
 * Callback for a NormalDialog button click; it takes no arguments.
 */
package com.elvolix.dada.ui.dialog.listener;

public interface OnBtnClickL {
    void onBtnClick();
}
