/*
 * One shared manager creates a new handler on every getHandler call. Each handler is bound to the
 * main looper and forwards every message to the interface it was made with.
 */
package com.bravavel.financialmanagement.util;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Hands out handlers on the main thread that pass each message to an MHandlerInterface.
 */
public class MHandlerManager {

    private static MHandlerManager handlerManager = new MHandlerManager();

    public static MHandlerManager getHandlerManager() {
        return handlerManager;
    }

    public MyHandler getHandler(MHandlerInterface handlerInterface) {
        return new MyHandler(handlerInterface);
    }

    public static class MyHandler extends Handler {
        private final MHandlerInterface handlerInterface;

        private MyHandler(MHandlerInterface handlerInterface) {
            // The main looper makes handleMessage run on the main thread even when the handler is
            // created on another thread.
            super(Looper.getMainLooper());
            this.handlerInterface = handlerInterface;
        }

        @Override
        public void handleMessage(Message msg) {
            handlerInterface.obtainMsg(msg);
        }
    }
}
