// Stand-in for the host app's listener of its default dialog's footer buttons (APP.showDialog).
package com.torbedor.iReader.ui.view.widget.dialog;

public interface IDefaultFooterListener {

    /** which: the button pressed (11 is the confirm button); params: the dialog's extra data. */
    void onEvent(int which, Object params);
}
