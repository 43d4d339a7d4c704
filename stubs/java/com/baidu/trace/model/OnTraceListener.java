/*
 * Stand-in for the Baidu trace SDK's com.baidu.trace.model.OnTraceListener: the results of
 * LBSTraceClient.startTrace and stopTrace (status 0: done).
 */
package com.baidu.trace.model;

public interface OnTraceListener {
    void onStartTraceCallback(int status, String message);

    void onStopTraceCallback(int status, String message);
}
