package util;

import mediation.AdEvent;

/** An ad event kept until a listener is there to take it. */
public class PendingResult {
    private boolean ready;
    private final AdEvent info;

    public PendingResult(boolean ready, AdEvent info) {
        this.ready = ready;
        this.info = info;
    }

    public boolean isReady() {
        return ready;
    }

    public AdEvent getInfo() {
        return info;
    }

    public void setReady(boolean ready) {
        this.ready = ready;
    }
}
