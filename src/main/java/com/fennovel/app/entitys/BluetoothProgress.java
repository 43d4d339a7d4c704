package com.fennovel.app.entitys;

/**
 * The unlock's progress on EventBus: a percentage, or a negative state (-1 given up, -2 timed
 * out, -3 lock replied, -1001 trip paid).
 */
public class BluetoothProgress {
    private int progress;

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }
}
