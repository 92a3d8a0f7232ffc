/*
 * Detects a rage shake from accelerometer events while the controller reports it enabled. It
 * samples at most once per 60 ms and compares the sum of the three axes with the last sample. When
 * the change per elapsed time is high enough, it calls the controller's onShakeDetected.
 */
package com.evberia.developmode;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;

final class ShakeSensorListener implements SensorEventListener {
    float currentX;
    float currentY;
    float currentZ;
    float previousX;
    float previousY;
    float previousZ;
    /**
     * At 0 the first event sees a very large elapsed time, so its speed is near zero and it only
     * seeds the previous values.
     */
    long lastUpdateTime = 0;
    final DevModeController controller;

    ShakeSensorListener(DevModeController devModeController) {
        this.controller = devModeController;
    }

    @Override
    public final void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    @Override
    public final void onSensorChanged(SensorEvent event) {
        if (this.controller.isRageShakeEnabled() && event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
            long currentTime = System.currentTimeMillis();
            // Events arriving within 60 ms of the last sample are skipped, which also makes sure
            // diffTime is never zero in the division below.
            if (currentTime - this.lastUpdateTime > 60) {
                long diffTime = currentTime - this.lastUpdateTime;
                this.lastUpdateTime = currentTime;
                this.currentX = event.values[0];
                this.currentY = event.values[1];
                this.currentZ = event.values[2];
                // The speed is |sum change| / ms × 10000 and must exceed 900. Example: a change of
                // 9 over 100 ms gives 900, no shake; a change of 10 gives 1000, which is a shake.
                if (Math.abs(this.currentX + this.currentY + this.currentZ - this.previousX - this.previousY - this.previousZ) / diffTime * 10000.0f > 900.0f) {
                    DevModeController.onShakeDetected(this.controller);
                }
                // Updated after every sample, whether or not it was a shake, so each test compares
                // neighboring samples.
                this.previousX = this.currentX;
                this.previousY = this.currentY;
                this.previousZ = this.currentZ;
            }
        }
    }
}
