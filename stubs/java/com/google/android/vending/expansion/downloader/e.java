/*
 * Stand-in for the app store expansion-file downloader's client stub. Its Messenger is handled
 * on the looper of the thread that made it and passes each status and progress report to the
 * client; a(Context) binds the service and hands the client the service's Messenger.
 */
package com.google.android.vending.expansion.downloader;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;

import com.google.android.vending.expansion.downloader.a.p;

public final class e implements o {
    private final m client;
    private final Class service;
    private final Messenger messenger;
    private final ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            client.a(new Messenger(binder));
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }
    };

    public e(m client, Class service) {
        this.client = client;
        this.service = service;
        this.messenger = new Messenger(new Handler(Looper.myLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == p.PROGRESS) {
                    e.this.client.a((DownloadProgressInfo) msg.obj);
                } else {
                    e.this.client.a(msg.arg1);
                }
            }
        });
    }

    @Override
    public Messenger a() {
        return messenger;
    }

    @Override
    public void a(Context context) {
        context.bindService(new Intent(context, service), connection, Context.BIND_AUTO_CREATE);
    }

    @Override
    public void b(Context context) {
        context.unbindService(connection);
    }
}
