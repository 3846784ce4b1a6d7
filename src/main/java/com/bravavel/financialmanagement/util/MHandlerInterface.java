/*
 * Callback contract: implementers receive an Android Message through obtainMsg.
 */
package com.bravavel.financialmanagement.util;

import android.os.Message;

public interface MHandlerInterface {

    /**
     * obtainMessage.
     *
     * @param msg
     */
    void obtainMsg(Message msg);

}
