/*
 * Stand-in for mobile-ffmpeg's ExecuteCallback: told when an asynchronous command ends.
 */
package com.arthenica.mobileffmpeg;

public interface ExecuteCallback {
    void apply(long executionId, int returnCode);
}
