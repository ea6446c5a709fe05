// Stand-in for the platform's bounded integer property (com.glide.util); a system property clamped to a range.
package com.glide.util;

/**
 * An integer property whose value is clamped to [min, max].
 */
public class BoundedIntProperty extends GlideProperty {

    private final int fMin;
    private final int fMax;

    public BoundedIntProperty(String name, int defaultValue, int min, int max) {
        super(name, defaultValue);
        fMin = min;
        fMax = max;
    }

    @Override
    public int getInt() {
        return Math.max(fMin, Math.min(fMax, super.getInt()));
    }
}
