/*
 * Callback through which SmsReceiver passes each message body it reads.
 */
package com.ralderel.appstore;

/**
 * Receives the body of each incoming SMS.
 */
interface SmsListener {
    void onSmsReceived(String body);
}
