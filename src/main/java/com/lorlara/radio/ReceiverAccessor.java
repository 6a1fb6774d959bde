package com.lorlara.radio;

/**
 * Assigns injected dependencies to {@link MediaIntentReceiver}.
 */

public final class ReceiverAccessor {
    /**
     * Same-package hook for the injector to fill the protected controller field, which onReceive
     * uses for every action.
     */
    public static void setController(MediaIntentReceiver receiver, RadioController controller) {
        receiver.controller = controller;
    }
}
