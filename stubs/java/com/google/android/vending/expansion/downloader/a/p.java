/*
 * Stand-in for the app store expansion-file downloader service (the store and its downloader
 * library can't be had here). It answers as the store does for an unpaid app: a client that
 * connects is told that the download failed, unlicensed (status 15). Only a test's own call to
 * deliver(File) makes it deliver a file: it then copies that file to l.d() in steps, reporting
 * progress to the client after each, and reports completed (status 5).
 */
package com.google.android.vending.expansion.downloader.a;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.google.android.vending.expansion.downloader.DownloadProgressInfo;
import com.google.android.vending.expansion.downloader.l;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public abstract class p extends Service {
    /**
     * Messages: CONNECT carries the client's Messenger in replyTo, STATUS a status in arg1,
     * PROGRESS a DownloadProgressInfo in obj.
     */
    public static final int CONNECT = 1;
    public static final int STATUS = 2;
    public static final int PROGRESS = 3;
    private static final int STEP = 4;

    private static File delivery;

    private Messenger client;
    private InputStream in;
    private OutputStream out;
    private long total;
    private long done;

    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            try {
                if (msg.what == CONNECT) {
                    client = msg.replyTo;
                    if (delivery == null) {
                        finish(15);
                        return;
                    }
                    l.f();
                    in = new FileInputStream(delivery);
                    out = new FileOutputStream(l.d());
                    total = delivery.length();
                    done = 0;
                    sendEmptyMessage(STEP);
                } else if (msg.what == STEP) {
                    byte[] buffer = new byte[4096];
                    int n = in.read(buffer);
                    if (n > 0) {
                        out.write(buffer, 0, n);
                        done += n;
                        send(Message.obtain(null, PROGRESS, new DownloadProgressInfo(total, done)));
                        sendEmptyMessage(STEP);
                    } else {
                        in.close();
                        out.close();
                        l.b(p.this).edit().putLong(l.DELIVERED_LENGTH, done).commit();
                        finish(5);
                    }
                }
            } catch (IOException e) {
                finish(19);
            }
        }
    };

    /**
     * A test's own call: the file that this store delivers as the expansion file, or null.
     */
    public static void deliver(File file) {
        delivery = file;
    }

    /**
     * 0 when the expansion file is already delivered; else starts the service and returns 2.
     */
    public static int a(Context context, PendingIntent notification, Class serviceClass) {
        if (l.a(context)) {
            return 0;
        }
        context.startService(new Intent(context, serviceClass));
        return 2;
    }

    /**
     * Called by the alarm receiver; starts the service as above.
     */
    public static void a(Context context, Intent alarm, Class serviceClass) {
        a(context, (PendingIntent) null, serviceClass);
    }

    public abstract String a();

    public abstract byte[] b();

    public abstract String c();

    @Override
    public IBinder onBind(Intent intent) {
        return new Messenger(handler).getBinder();
    }

    private void send(Message msg) {
        try {
            client.send(msg);
        } catch (RemoteException e) {
        }
    }

    private void finish(int status) {
        send(Message.obtain(null, STATUS, status, 0));
        stopSelf();
    }
}
