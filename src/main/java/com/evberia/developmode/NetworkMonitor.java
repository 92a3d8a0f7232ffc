/*
 * Adds a system overlay window holding a text view, and reruns itself every second on the main
 * looper to redraw this app's traffic counters. show and hide add and remove the window and start
 * and stop that loop. The overlay view doubles as the on/off state, and the byte counts from the
 * last refresh carry over between runs so each rate can be computed.
 */
package com.evberia.developmode;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.net.TrafficStats;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.TextView;

/**
 * Overlay in the top right corner of the screen with the bytes this app has received and sent,
 * and the rates of the last second, refreshed every second while shown.
 */
final class NetworkMonitor implements Runnable {
    private final Context context;
    /**
     * Main-looper handler, so every refresh touches the view on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private TextView overlayView;
    /**
     * Counts from the previous refresh; each rate is the difference from them.
     */
    private long lastRxBytes;
    private long lastTxBytes;

    NetworkMonitor(Context context) {
        this.context = context;
    }

    boolean isShown() {
        return this.overlayView != null;
    }

    void show() {
        // Repeated show calls add no second window and start no second refresh loop.
        if (this.overlayView != null) {
            return;
        }
        this.overlayView = new TextView(this.context);
        this.overlayView.setBackgroundColor(Color.parseColor("#B0000000"));
        this.overlayView.setTextColor(Color.WHITE);
        this.overlayView.setTextSize(11.0f);
        // Stays above every activity (needs overlay permission); takes neither focus nor touches.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.TYPE_SYSTEM_ALERT,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                PixelFormat.TRANSLUCENT);
        lp.gravity = Gravity.TOP | Gravity.RIGHT;
        getWindowManager().addView(this.overlayView, lp);
        // Baseline taken just before the first run, so the first rate shown is about 0 KB/s.
        this.lastRxBytes = TrafficStats.getUidRxBytes(Process.myUid());
        this.lastTxBytes = TrafficStats.getUidTxBytes(Process.myUid());
        run();
    }

    void hide() {
        if (this.overlayView == null) {
            return;
        }
        // Drops the pending refresh before removing the view; run also returns when the view is
        // null, so the loop stops either way.
        this.handler.removeCallbacks(this);
        getWindowManager().removeView(this.overlayView);
        this.overlayView = null;
    }

    /**
     * Refreshes the text and schedules the next refresh one second later.
     */
    @Override
    public final void run() {
        if (this.overlayView == null) {
            return;
        }
        long rxBytes = TrafficStats.getUidRxBytes(Process.myUid());
        long txBytes = TrafficStats.getUidTxBytes(Process.myUid());
        // Integer division by 1024 truncates: 2,048,000 received bytes show RX 2000 KB, and a rise
        // from 1,996,800 gives 51,200 / 1024 = 50 KB/s. The difference is per second because
        // refreshes are 1000 ms apart.
        this.overlayView.setText("RX " + (rxBytes / 1024) + " KB (" + ((rxBytes - this.lastRxBytes) / 1024) + " KB/s)\n"
                + "TX " + (txBytes / 1024) + " KB (" + ((txBytes - this.lastTxBytes) / 1024) + " KB/s)");
        this.lastRxBytes = rxBytes;
        this.lastTxBytes = txBytes;
        // Reposting itself keeps the loop going until hide removes the callback.
        this.handler.postDelayed(this, 1000);
    }

    private WindowManager getWindowManager() {
        return (WindowManager) this.context.getSystemService(Context.WINDOW_SERVICE);
    }
}
