/*
 * Events a caller is told of: connection and disconnection, mode checks, requests for a file,
 * authorisation results, progress, log and state text, and the end of the process.
 */
package com.evnofen.nota.common;

public interface OADManagerCallback {

    void didFinishOAD(boolean auth);

    void onModeChecked(int mode);
    void onFileNeed();
    void onAuth(boolean auth, String info);
    void didEnterOADMode(boolean success);
    void onProgress(int currentLoc);
    void onLog(String log);

    void onStateInfo(String info);
    void onProgramingChanged(Boolean isStart);

    void didDisconnectedDevice();
    void didConnectedDevice();

}
