// Stand-in for the Egret native runtime: only the interface MainActivity uses.
package org.egret.runtime.launcherInterface;

public interface INativePlayer {
    interface INativeInterface {
        void callback(String message);
    }
}
