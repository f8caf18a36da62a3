// Stand-in for ArcSoft's face-recognition engine (com.arcsoft.facerecognition, a vendor jar + .so
// that no registry serves). The app only constructs it (LoginActivity's face-login result), so this
// holds just the no-arg constructor.
package com.arcsoft.facerecognition;

public class AFR_FSDKEngine {
    public AFR_FSDKEngine() {
    }
}
