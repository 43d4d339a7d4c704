package com.fennovel.version.update;

/**
 * Told by UpdateManager when the update check has its answer (or failed), so that the caller
 * closes the wait dialog it opened before the check.
 */
public interface ICloseDialoger {
    void closeDialog();
}
