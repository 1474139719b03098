/*
 * Stand-in for the app store expansion-file downloader's proxy to the service: sends the service
 * the client's Messenger.
 */
package com.google.android.vending.expansion.downloader;

import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.google.android.vending.expansion.downloader.a.p;

public final class i implements n {
    private final Messenger service;

    public i(Messenger service) {
        this.service = service;
    }

    @Override
    public void a(Messenger client) {
        Message msg = Message.obtain(null, p.CONNECT);
        msg.replyTo = client;
        try {
            service.send(msg);
        } catch (RemoteException e) {
        }
    }
}
