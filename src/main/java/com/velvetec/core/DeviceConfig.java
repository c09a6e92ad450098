package com.velvetec.core;

import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ExpandableListView;

import com.velvetec.client.ClassResolver;
import com.velvetec.internal.CipherCore;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Holds a label, an expiry time and a map of string arrays, and converts them to and from JSON
 * under three fixed keys.
 */
public final class DeviceConfig {
    private static final String NULL_TEXT = null;
    private static int seqA;
    private static int seqB = 1;
    private static final String NULL_TEXT_2 = null;
    private static final String NULL_TEXT_3 = null;
    // Key for the string cipher; decode reads 18 entries
    private static int[] keyTable = new int[18];
    private long expiresAt;
    private String label = "";
    private Map<String, String[]> entries = new HashMap<>();

    public final String getLabel() {
        int counter = seqA;
        int step = counter + 59;
        seqB = step % 128;
        int parity = step % 2;
        String value = label;
        int nextStep = counter + 57;
        seqB = nextStep % 128;
        if ((nextStep % 2 == 0 ? 94 : 34) != 34) {
            try {
                ((DeviceConfig) null).superHashCode();
                return value;
            } catch (Throwable ex) {
                throw ex;
            }
        }
        return value;
    }

    public final void setLabel(String value) {
        int counter = seqA;
        int step = counter + 25;
        seqB = step % 128;
        int parity = step % 2;
        label = value;
        int nextStep = counter + 35;
        seqB = nextStep % 128;
        int nextParity = nextStep % 2;
    }

    public final long getExpiresAt() {
        int step = seqA + 107;
        int counter = seqB = step % 128;
        int parity = step % 2;
        long value = expiresAt;
        int nextStep = counter + 95;
        seqA = nextStep % 128;
        if ((nextStep % 2 != 0 ? 1 : 0) != 1) {
            return value;
        }
        try {
            ((DeviceConfig) null).superHashCode();
            return value;
        } catch (Throwable ex) {
            throw ex;
        }
    }

    public final void setExpiresAt(long value) {
        int step = seqB + 67;
        int counter = seqA = step % 128;
        int parity = step % 2;
        expiresAt = value;
        int nextStep = counter + 41;
        seqB = nextStep % 128;
        if ((nextStep % 2 == 0 ? 0 : 1) != 1) {
            try {
                int unused = 27 / 0;
                return;
            } catch (Throwable ex) {
                throw ex;
            }
        }
    }

    public final Map<String, String[]> getEntries() {
        int counter = seqB;
        int step = counter + 75;
        seqA = step % 128;
        int parity = step % 2;
        Map<String, String[]> value = this.entries;
        int nextStep = counter + 99;
        seqA = nextStep % 128;
        int nextParity = nextStep % 2;
        return value;
    }

    public final void setEntries(Map<String, String[]> value) {
        int step = seqA + 103;
        seqB = step % 128;
        int branch = step % 2 == 0 ? 8 : 93;
        this.entries = value;
        if (branch != 93) {
            try {
                int unused = 43 / 0;
            } catch (Throwable ex) {
                throw ex;
            }
        }
    }

    public final JSONObject toJson() throws Exception {
        try {
            JSONObject result = new JSONObject();
            Throwable failure;
            failed: {
                entriesDone: {
                    JSONObject jObjEntries;
                    Iterator<String> keys;
                    try {
                        // A null map leaves the entries key out of the output altogether, while an
                        // empty map writes an empty object.
                        if (entries == null) {
                            break entriesDone;
                        }
                        jObjEntries = new JSONObject();
                        keys = entries.keySet().iterator();
                    } catch (Exception ex) {
                        failure = ex;
                        break failed;
                    }
                    while (true) {
                        try {
                            if ((keys.hasNext() ? 90 : 12) == 12) {
                                // lastIndexOf on an empty string gives -1, so this keeps 7 + 1 = 8
                                // chars, all eight from the four ints.
                                result.put(decode(new int[]{174034804, -1815931727, 1881370849, -618585605},
                                        7 - TextUtils.lastIndexOf("", '0')).intern(), jObjEntries);
                                break;
                            }
                        } catch (Exception ex) {
                            failure = ex;
                            break failed;
                        }
                        int step = seqA + 63;
                        seqB = step % 128;
                        int parity = step % 2;
                        String key;
                        String[] items;
                        itemsRead: {
                            try {
                                if ((parity == 0 ? 66 : 91) != 66) {
                                    key = keys.next();
                                    items = entries.get(key);
                                    if (items != null) {
                                        break itemsRead;
                                    }
                                    continue;
                                }
                                key = keys.next();
                                items = entries.get(key);
                            } catch (Exception ex) {
                                failure = ex;
                                break failed;
                            }
                            try {
                                try {
                                    int length = ((Object[]) null).length;
                                } catch (Exception ex) {
                                    failure = ex;
                                    break failed;
                                }
                            } catch (Throwable ex) {
                                throw ex;
                            }
                            try {
                                // Keys whose array is null are left out, so a later fromJson will
                                // not see them.
                                if (items == null) {
                                    continue;
                                }
                            } catch (Exception ex) {
                                failure = ex;
                                break failed;
                            }
                        }
                        try {
                            JSONArray jArr = new JSONArray();
                            int count = items.length;
                            // Elements keep their array order, and null strings go in as JSON
                            // nulls.
                            for (int index = 0; (index < count ? 1 : 0) == 1; index++) {
                                jArr.put(items[index]);
                            }
                            jObjEntries.put(key, jArr);
                        } catch (Exception ex) {
                            failure = ex;
                            break failed;
                        }
                    }
                }
                try {
                    // getTrimmedLength of "" is 0, so the label key keeps 10 of the 12 decoded
                    // chars.
                    result.put(decode(new int[]{660769833, 1977846861, 2030116482, 766219701, -278327319, 72201773},
                            TextUtils.getTrimmedLength("") + 10).intern(), label);
                    // The expiry key keeps 19 of 20 chars and holds the raw long with no unit
                    // conversion.
                    result.put(decode(new int[]{-555987433, 1748246773, 92211826, -1587188503, -1525282566, 2109367448,
                            238034827, 1139788395, -1099388913, 1667360646}, TextUtils.getTrimmedLength("") + 19)
                            .intern(), expiresAt);
                } catch (Exception ex) {
                    failure = ex;
                    break failed;
                }
                int step = seqA + 101;
                seqB = step % 128;
                if ((step % 2 == 0 ? 43 : 53) != 43) {
                    return result;
                }
                try {
                    ((DeviceConfig) null).superHashCode();
                    return result;
                } catch (Throwable ex) {
                    throw ex;
                }
            }
            // Hand the failure to a reflectively loaded reporter, then rethrow it
            String message = decode(new int[]{-667344798, 729884621, 2037783748, 1811863456, 687119396, -965166152,
                    -970350532, -2110388909, 1065644118, -1169212642, -137565838, -1131816001, -714600061, -713733387,
                    1735682429, -213110072, 416446695, -1711732357, 1025776742, -1039448047, 549207418, -885428553,
                    -960899792, 475202922, 1868198198, -358270624, 990257981, -1402127903, -1589907796, -607149408,
                    1496147562, -454503116, 1644130484, 1406912049, -400870607, -241319855},
                    View.MeasureSpec.makeMeasureSpec(0, 0) + 69).intern();
            // The original failure and its message are passed on together, so the reporter gets
            // the exception and a formatted text.
            Object[] formatArgs = {failure.getMessage()};
            try {
                Object[] callArgs = new Object[3];
                callArgs[2] = formatArgs;
                callArgs[1] = message;
                callArgs[0] = failure;
                ((Class) ClassResolver.resolve((char) ExpandableListView.getPackedPositionType(0L),
                        41 - android.os.Process.getGidForName(""), android.os.Process.getGidForName("") + 7631))
                        .getMethod("BuildConfig", Throwable.class, String.class, Object[].class).invoke(null, callArgs);
            } catch (Throwable ex) {
                // Method.invoke wraps anything the reporter throws in InvocationTargetException,
                // so the cause is thrown in its place.
                Throwable cause = ex.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw ex;
            }
            // Reached only when the reporter returns normally, so the first error still reaches
            // the caller.
            throw failure;
        } catch (Throwable undeclared) {
            // Every failure leaves through here unchanged, including checked ones.
            throw sneakyThrow(undeclared);
        }
    }

    /**
     * Missing keys keep the defaults of a new instance: an empty label, an expiry of 0 and an
     * empty map.
     */
    public static DeviceConfig fromJson(JSONObject jObj) throws Exception {
        try {
            DeviceConfig result = new DeviceConfig();
            Throwable failure;
            failed: {
                expiresRead: {
                    try {
                        int[] labelKey = {660769833, 1977846861, 2030116482, 766219701, -278327319, 72201773};
                        long elapsedCpuTime = android.os.Process.getElapsedCpuTime();
                        // Process CPU time is normally above zero, giving 11 - 1 = 10 chars for
                        // the label key.
                        if (jObj.has(decode(labelKey, 11 - (elapsedCpuTime < 0L ? -1 : elapsedCpuTime == 0L ? 0 : 1))
                                .intern())) {
                            int[] labelKeyAgain = {660769833, 1977846861, 2030116482, 766219701, -278327319, 72201773};
                            // A child position has its top bit set and so is negative, giving 9 +
                            // 1 = 10 chars, the same key as the check above.
                            long packedPositionForChild = ExpandableListView.getPackedPositionForChild(0, 0);
                            // getString throws for a present key whose value is missing from the
                            // JSON, which sends control to the failure path.
                            result.label = jObj.getString(decode(labelKeyAgain,
                                    9 - (packedPositionForChild < 0L ? -1 : packedPositionForChild == 0L ? 0 : 1))
                                    .intern());
                        }
                        // indexOf on an empty string gives -1, so this keeps 18 + 1 = 19 chars for
                        // the expiry key.
                        if ((jObj.has(decode(new int[]{-555987433, 1748246773, 92211826, -1587188503, -1525282566,
                                2109367448, 238034827, 1139788395, -1099388913, 1667360646},
                                18 - TextUtils.indexOf("", '0')).intern()) ? 92 : 3) != 92) {
                            break expiresRead;
                        }
                    } catch (Exception ex) {
                        failure = ex;
                        break failed;
                    }
                    int step = seqB + 39;
                    seqA = step % 128;
                    int parity = step % 2;
                    try {
                        // getLong throws when the value cannot be read as a number, and the
                        // failure path handles that like any other error.
                        result.expiresAt = (parity != 0 ? 0 : 1) != 1
                                ? jObj.getLong(decode(new int[]{-555987433, 1748246773, 92211826, -1587188503,
                                -1525282566, 2109367448, 238034827, 1139788395, -1099388913, 1667360646},
                                55 % View.MeasureSpec.getSize(0)).intern())
                                : jObj.getLong(decode(new int[]{-555987433, 1748246773, 92211826, -1587188503,
                                -1525282566, 2109367448, 238034827, 1139788395, -1099388913, 1667360646},
                                19 - View.MeasureSpec.getSize(0)).intern());
                    } catch (Exception ex) {
                        failure = ex;
                        break failed;
                    }
                }
                entriesRead: {
                    try {
                        // -1 + 9 = 8 chars, the same entries key that toJson writes.
                        if (!jObj.has(decode(new int[]{174034804, -1815931727, 1881370849, -618585605},
                                TextUtils.indexOf("", '0') + 9).intern())) {
                            break entriesRead;
                        }
                    } catch (Exception ex) {
                        failure = ex;
                        break failed;
                    }
                    int step = seqB + 83;
                    seqA = step % 128;
                    int parity = step % 2;
                    JSONObject jObjEntries;
                    Iterator<String> keys;
                    try {
                        // Position type 0 is the group type, so 8 - 0 = 8 chars, matching the key
                        // tested above.
                        jObjEntries = jObj.getJSONObject(decode(new int[]{174034804, -1815931727, 1881370849,
                                -618585605}, 8 - ExpandableListView.getPackedPositionType(0L)).intern());
                        keys = jObjEntries.keys();
                    } catch (Exception ex) {
                        failure = ex;
                        break failed;
                    }
                    keysLeft: while (true) {
                        String key;
                        JSONArray jArr;
                        String[] items;
                        try {
                            do {
                                if (!keys.hasNext()) {
                                    break keysLeft;
                                }
                                key = keys.next();
                                // getJSONArray throws for a value that is not an array, so such a
                                // value fails the whole parse.
                                jArr = jObjEntries.getJSONArray(key);
                            } while ((jArr != null ? 0 : 1) == 1);
                            // The array is sized from the JSON length, so an empty JSON array
                            // becomes an empty String[] and is still stored.
                            items = new String[jArr.length()];
                        } catch (Exception ex) {
                            failure = ex;
                            break failed;
                        }
                        int itemStep = seqB + 51;
                        seqA = itemStep % 128;
                        int itemParity = itemStep % 2;
                        int index;
                        try {
                            index = 0;
                        } catch (Exception ex) {
                            failure = ex;
                            break failed;
                        }
                        while (true) {
                            try {
                                if (index >= jArr.length()) {
                                    // Entries go into the map of this new instance, so a key seen
                                    // twice keeps the last array.
                                    result.entries.put(key, items);
                                    break;
                                }
                            } catch (Exception ex) {
                                failure = ex;
                                break failed;
                            }
                            int fillStep = seqA + 9;
                            seqB = fillStep % 128;
                            int fillParity = fillStep % 2;
                            try {
                                if (fillParity == 0) {
                                    items[index] = (String) jArr.get(index);
                                    index += 52;
                                    continue;
                                }
                                // The cast throws ClassCastException for numbers, booleans or
                                // nested values, which fails the whole parse.
                                items[index] = (String) jArr.get(index);
                                index++;
                            } catch (Exception ex) {
                                failure = ex;
                                break failed;
                            }
                        }
                    }
                }
                int step = seqB + 125;
                seqA = step % 128;
                if (step % 2 != 0) {
                    try {
                        int unused = 13 / 0;
                    } catch (Throwable ex) {
                        throw ex;
                    }
                }
                return result;
            }
            // Hand the failure to a reflectively loaded reporter, then rethrow it
            int[] messageKey = {-667344798, 729884621, 2037783748, 1811863456, 687119396, -965166152, -970350532,
                    -2110388909, 1065644118, -1169212642, -137565838, -1131816001, -714600061, -713733387, 1735682429,
                    -213110072, 876549188, 1568829516, 1201899450, 1825819056, 416446695, -1711732357, 1025776742,
                    -1039448047, 549207418, -885428553, -15103001, -1408179824, -1589907796, -607149408, 1496147562,
                    -454503116, 1644130484, 1406912049, -400870607, -241319855};
            // The packed position of group 0 is 0, so this keeps 69 of the 72 decoded chars.
            long packedPositionForGroup = ExpandableListView.getPackedPositionForGroup(0);
            String message = decode(messageKey,
                    69 - (packedPositionForGroup < 0L ? -1 : packedPositionForGroup == 0L ? 0 : 1)).intern();
            Object[] formatArgs = {failure.getMessage()};
            try {
                Object[] callArgs = new Object[3];
                callArgs[2] = formatArgs;
                callArgs[1] = message;
                callArgs[0] = failure;
                ((Class) ClassResolver.resolve((char) KeyEvent.getDeadChar(0, 0),
                        42 - TextUtils.indexOf("", "", 0, 0), 7630 - (ViewConfiguration.getTapTimeout() >> 16)))
                        .getMethod("BuildConfig", Throwable.class, String.class, Object[].class).invoke(null, callArgs);
            } catch (Throwable ex) {
                // An exception raised inside the reporter reaches the caller in place of the parse
                // failure.
                Throwable cause = ex.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw ex;
            }
            throw failure;
        } catch (Throwable undeclared) {
            throw sneakyThrow(undeclared);
        }
    }

    // Deciphers an encoded string and keeps its first count chars
    private static String decode(int[] originals, int count) {
        String decoded;
        // The cipher keeps its working state in shared static fields of CipherCore, so every
        // decode call holds this lock until the whole string is done.
        synchronized (CipherCore.LOCK) {
            char[] result = new char[4];
            // Each pair of ints yields four chars, so originals must have an even length and count
            // may not exceed twice that length.
            char[] out = new char[originals.length << 1];
            // Each call works on its own copy of the key table, so whatever mix does to the key
            // stays inside this call.
            int[] key = (int[]) keyTable.clone();
            CipherCore.index = 0;

            // Each pass consumes two ints as one 64-bit block, high half first.
            while (CipherCore.index < originals.length) {
                result[0] = (char) (originals[CipherCore.index] >> 16);
                result[1] = (char) originals[CipherCore.index];
                result[2] = (char) (originals[CipherCore.index + 1] >> 16);
                result[3] = (char) originals[CipherCore.index + 1];
                CipherCore.left = (result[0] << 16) + result[1];
                CipherCore.right = (result[2] << 16) + result[3];
                CipherCore.mix(key);

                // Sixteen Feistel rounds use key entries 0 to 15, and entries 16 and 17 are
                // applied after the loop, which is why the table needs 18 entries.
                for (int roundIndex = 0; roundIndex < 16; ++roundIndex) {
                    CipherCore.left ^= key[roundIndex];
                    CipherCore.right = CipherCore.round(CipherCore.left) ^ CipherCore.right;
                    int swap = CipherCore.left;
                    CipherCore.left = CipherCore.right;
                    CipherCore.right = swap;
                }

                // This undoes the swap from the last round before the final two key entries are
                // applied.
                int swap = CipherCore.left;
                CipherCore.left = CipherCore.right;
                CipherCore.right = swap;
                swap = CipherCore.right ^ key[16];
                CipherCore.left ^= key[17];
                CipherCore.right = swap;
                int finalLeft = CipherCore.left;
                int finalRight = CipherCore.right;
                result[0] = (char) (CipherCore.left >>> 16);
                result[1] = (char) CipherCore.left;
                result[2] = (char) (CipherCore.right >>> 16);
                result[3] = (char) CipherCore.right;
                CipherCore.mix(key);
                out[CipherCore.index << 1] = result[0];
                out[(CipherCore.index << 1) + 1] = result[1];
                out[(CipherCore.index << 1) + 2] = result[2];
                out[(CipherCore.index << 1) + 3] = result[3];
                CipherCore.index += 2;
            }

            // Trailing chars from the last block are dropped here, e.g. four ints give eight chars
            // and a count of 8 keeps all of them.
            decoded = new String(out, 0, count);
        }
        return decoded;
    }

    // Rethrows any throwable without declaring it
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // Generic erasure lets checked throwables pass without a throws clause, and the
        // RuntimeException return type lets callers write throw at the call site.
        throw (T) thrown;
    }

    private int superHashCode() {
        return super.hashCode();
    }
}
