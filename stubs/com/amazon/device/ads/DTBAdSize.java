// Stand-in for Amazon APS/DTB (not the vendor's code): a bid slot (size and slot id).
package com.amazon.device.ads;

public class DTBAdSize {
    final int width;
    final int height;
    final String slotId;

    public DTBAdSize(int width, int height, String slotId) {
        this.width = width;
        this.height = height;
        this.slotId = slotId;
    }

    @Override
    public String toString() {
        return width + "x" + height + " slot=" + slotId;
    }

    public static class DTBVideo extends DTBAdSize {
        public DTBVideo(int width, int height, String slotId) {
            super(width, height, slotId);
        }
    }

    public static class DTBInterstitialAdSize extends DTBAdSize {
        public DTBInterstitialAdSize(String slotId) {
            super(0, 0, slotId);
        }
    }
}
