/*
 * Keeps a bounded, change-filtered history of sensor samples and renders it as text. Each sample
 * given to add first goes through an optional Transform. It is then compared with the last stored
 * sample, either by a pluggable ChangeDetector or by a summed absolute difference against a
 * threshold, and stored only if it differs. Once the history grows past windowSize, the oldest
 * entry is dropped. serialize formats every stored value with a locale-aware number format, using
 * pattern and separator strings produced by decode, which works under the lock held in
 * DecodeState.
 */
package com.velvetec.core;

import android.hardware.SensorManager;
import android.media.AudioTrack;
import android.text.TextUtils;
import android.view.ViewConfiguration;

import com.velvetec.internal.DecodeState;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.ArrayList;

public final class SensorSmoother {

    public interface Transform {
        float[] apply(float[] values);
    }

    public interface ChangeDetector {
        boolean differs(float[] a, float[] b);
    }

    /**
     * The detector reports "no change" only for two-element arrays where both |dx| < x and |dy| <
     * y. Arrays of any other length always count as changed. For example, with x=1 and y=1,
     * a=(0,0) and b=(0.5,2) give dy=2 ≥ 1, so they differ.
     */
    public static ChangeDetector createThresholdDetector(final float x, final float y) {
        return new ChangeDetector() {
            private float xThreshold = x;
            private float yThreshold = y;

            @Override
            public boolean differs(float[] a, float[] b) {
                if (a.length == 2 && b.length == 2) {
                    float dx = Math.abs(a[0] - b[0]);
                    float dy = Math.abs(a[1] - b[1]);
                    // A NaN difference fails the >= test, so it counts as no change on that axis.
                    if (!(dx >= xThreshold) && !(dy >= yThreshold)) {
                        return false;
                    }
                }
                return true;
            }
        };
    }

    // Turns a pressure reading into {pressure, altitude} using standard sea-level pressure.
    public static Transform createAltitudeTransform() {
        return new Transform() {
            @Override
            public float[] apply(float[] values) {
                // An empty array comes back as it is rather than being widened to two entries.
                if (values.length > 0) {
                    float altitude = SensorManager.getAltitude(1013.25F, values[0]);
                    return new float[]{values[0], altitude};
                } else {
                    return values;
                }
            }
        };
    }

    private static char key0 = '\uc17b';
    private static char key1 = '\u18d4';
    private static char key2 = '\u5def';
    private static char key3 = '\u9e98';

    /**
     * Any nonzero value makes serialize return an empty string.
     */
    public int errorCode = 0;
    /**
     * Used only when no detector is set. The six-argument constructor leaves it at 0, so sum >= 0
     * accepts every sample that has no NaN.
     */
    private float threshold = 0.0F;
    public int type;
    public String label;
    public long timestamp;
    /**
     * A size limit that applies from the second stored sample on. With windowSize 0, the first add
     * keeps one sample, and each later accepted sample replaces it, so the size stays at 1.
     */
    private final int windowSize;
    /**
     * The most recently stored sample, which is the reference for the next comparison; trimming
     * never moves it.
     */
    private SensorSample last = null;
    private final ArrayList<SensorSample> samples = new ArrayList();
    private Transform transform = null;
    private ChangeDetector detector = null;

    public SensorSmoother(int type, String label, float threshold, long timestamp, int windowSize) {
        this.type = type;
        this.label = label;
        this.timestamp = timestamp;
        this.windowSize = windowSize;
        this.threshold = threshold;
    }

    /**
     * The first argument is discarded and type is always set to 6; threshold stays 0.
     */
    public SensorSmoother(int ignoredType, String label, long timestamp, int windowSize, Transform transform, ChangeDetector detector) {
        this.type = 6;
        this.label = label;
        this.timestamp = timestamp;
        this.windowSize = windowSize;
        this.transform = transform;
        this.detector = detector;
    }

    /**
     * A null on either side counts as a change. The default path loops over previous.length, so
     * current must be at least as long. For example, prev=(1,2), cur=(1.5,1) and threshold 1 give
     * a sum of 0.5+1=1.5 ≥ 1, so the sample differs.
     */
    private boolean differs(float[] previous, float[] current) {
        if (previous != null && current != null) {
            if (this.detector != null) {
                return this.detector.differs(previous, current);
            } else {
                float sum = 0.0F;

                for(int i = 0; i < previous.length; ++i) {
                    sum += Math.abs(previous[i] - current[i]);
                }

                return sum >= this.threshold;
            }
        } else {
            return true;
        }
    }

    /**
     * Returns the input untouched when there is no transform or the values are null; add makes the
     * same choice inline.
     */
    private float[] applyTransform(float[] values) {
        if (this.transform == null) {
            return values;
        }

        if (values != null) {
            values = this.transform.apply(values);
        }

        return values;
    }

    public final void add(SensorSample sample) {
        float[] values = sample.values;
        Transform transform = this.transform;
        // Overwrites the caller's sample in place, so the stored values and the comparison below
        // both use the transformed array.
        sample.values = transform != null && values != null ? transform.apply(values) : values;
        // The first sample is always kept, since there is nothing yet to compare it with.
        if (this.last == null) {
            this.samples.add(sample);
            this.last = sample;
            return;
        }

        // Rejected samples leave last unchanged, so slow drift adds up against the last stored
        // value until it crosses the threshold.
        if (this.differs(this.last.values, sample.values)) {
            this.samples.add(sample);
            this.last = sample;
            // Keep at most windowSize samples.
            if (this.windowSize < this.samples.size()) {
                this.samples.remove(0);
            }
        }
    }

    public final int size() {
        return this.samples.size();
    }

    /**
     * Indices past the end yield null; a negative index reaches ArrayList.get, which throws.
     */
    private SensorSample sampleAt(int index) {
        if (index >= this.samples.size()) {
            return null;
        }

        return this.samples.get(index);
    }

    public final String serialize() {
        if (this.errorCode != 0) {
            return "";
        }

        StringBuilder builder = new StringBuilder();
        DecimalFormatSymbols symbols = new DecimalFormatSymbols(LocaleConfig.locale);
        NumberFormat format = new DecimalFormat(decode("\ub5d3\ucd68\u6f55\u4b63\u6f55\u4b63\u6f55\u4b63", 8 - (ViewConfiguration.getMinimumFlingVelocity() >> 16)).intern(), symbols);

        // Each sample is written as its formatted values, each followed by a separator, then its
        // timestamp, with a record separator between samples.
        for(int i = 0; i < this.samples.size(); ++i) {
            SensorSample sample = this.samples.get(i);
            float[] values = sample.values;
            int length = values.length;

            for(int j = 0; j < length; ++j) {
                builder.append(format.format(values[j]));
                builder.append(decode("\ub0bc\u2da4", TextUtils.getOffsetBefore("", 0) + 1).intern());
            }

            builder.append(sample.timestamp);
            // The separator is skipped after the final sample, so the output has no trailing
            // separator.
            if (i < this.samples.size() - 1) {
                float maxVolume = AudioTrack.getMaxVolume();
                builder.append(decode("\u9652\u1889", maxVolume > 0.0F ? 1 : maxVolume == 0.0F ? 0 : -1).intern());
            }
        }

        return builder.toString();
    }

    // Decrypts an encoded string constant: TEA-style rounds over each pair of chars.
    private static String decode(String s, int length) {
        // A null input leaves chars null, so the length access below throws.
        char[] chars = s != null ? s.toCharArray() : null;
        String result;
        // The loop position lives in the static DecodeState.index, so the lock keeps concurrent
        // decodes from moving each other's position.
        synchronized (DecodeState.lock) {
            char[] out = new char[chars.length];
            DecodeState.index = 0;
            char[] pair = new char[2];
            // Input is consumed two chars at a time, so its length must be even.
            while (DecodeState.index < chars.length) {
                pair[0] = chars[DecodeState.index];
                pair[1] = chars[DecodeState.index + 1];
                int sum = 58224;
                // Sixteen rounds on each 16-bit pair, with sum stepping down by a fixed amount.
                // The compound char assignments wrap every result to 16 bits.
                for (int round = 0; round < 16; round++) {
                    pair[1] -= (pair[0] + sum) ^ ((pair[0] << 4) + key2) ^ ((pair[0] >>> 5) + key3);
                    pair[0] -= (pair[1] + sum) ^ ((pair[1] << 4) + key0) ^ ((pair[1] >>> 5) + key1);
                    sum -= 40503;
                }
                out[DecodeState.index] = pair[0];
                out[DecodeState.index + 1] = pair[1];
                DecodeState.index += 2;
            }
            // Only the first length chars are kept, so length must lie between 0 and the input
            // length.
            result = new String(out, 0, length);
        }
        return result;
    }
}
