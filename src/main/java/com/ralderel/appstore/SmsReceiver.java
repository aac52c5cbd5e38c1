/*
 * Broadcast receiver that unpacks the SMS messages in the intent with the platform's Telephony
 * helper and calls the listener once per non-null message, in array order.
 */
package com.ralderel.appstore;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.provider.Telephony;
import android.telephony.SmsMessage;

/**
 * Reads the messages of an SMS_RECEIVED broadcast and hands each body to the listener.
 */
class SmsReceiver extends BroadcastReceiver {
    private final SmsListener listener;

    SmsReceiver(SmsListener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        SmsMessage[] messages = Telephony.Sms.Intents.getMessagesFromIntent(intent);
        // Guards against intents that yield no message array.
        if (messages == null) {
            return;
        }
        for (SmsMessage message : messages) {
            // Each part of a multi-part SMS is a separate message here, so the listener can get
            // one long text as several bodies.
            if (message != null) {
                listener.onSmsReceived(message.getMessageBody());
            }
        }
    }
}
