/*
 * Holds a label, a duration, a list of string keys and a list of CustomFieldItem objects, and
 * converts them to and from org.json objects. toJson writes four entries whose names come from
 * decode at run time, and fromJson reads the same four names back, skipping any that are absent.
 * Every accessor and both converters also step the shared static counters guardCounter and
 * guardState by adding a constant modulo 128. When either converter fails, the exception and a
 * decoded message go to a handler method looked up by reflection, and the exception is then
 * rethrown.
 */
package com.velvetec.core;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.velvetec.internal.CipherCore;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public final class CustomFields {
    /**
     * Static and shared by every instance. Each write stores (other value + constant) % 128, so
     * the value stays in 0..127 while the inputs are non-negative.
     */
    private static int guardCounter = 1;
    private static int guardState;
    /**
     * Eighteen entries. decode works on a fresh clone for each call: entries 0 to 15 feed the
     * sixteen rounds, and 16 and 17 are applied once after them.
     */
    private static int[] keyTable = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
    private long duration;
    private String label = "";
    /**
     * Both lists start non-null and empty. fromJson appends to them instead of replacing them.
     */
    private List<CustomFieldItem> items = new ArrayList();
    private List<String> keys = new ArrayList();

    /**
     * Returns the backing list itself, so a caller's changes to it show up in the next toJson.
     */
    public final List<CustomFieldItem> getItems() {
        int i3 = guardState + 3;
        guardCounter = i3 % 128;
        List<CustomFieldItem> list = this.items;
        if ((i3 % 2 == 0 ? '\\' : 'S') != 'S') {
            int length = ((Object[]) null).length;
        }
        return list;
    }

    public final List<String> getKeys() {
        int i = guardState + 23;
        guardCounter = i % 128;
        List<String> list = this.keys;
        if (i % 2 == 0) {
            int i2 = 2 / 0;
        }
        return list;
    }

    /**
     * Stores the string as given. No copy or check is made.
     */
    public final void setLabel(String str) {
        boolean z;
        int i = guardCounter + 111;
        guardState = i % 128;
        if (i % 2 != 0) {
            z = false;
        } else {
            z = true;
        }
        this.label = str;
        if (!z) {
            Object obj = null;
            obj.hashCode();
        }
    }

    /**
     * Both counter writes derive from the one read of guardState, so the second overwrites the
     * first. For example, guardState 10 leaves guardCounter at 65, not 75.
     */
    public final String getLabel() {
        int i = guardState;
        int i2 = i + 65;
        guardCounter = i2 % 128;
        String str = this.label;
        guardCounter = (i + 55) % 128;
        return str;
    }

    /**
     * The second update reads the first one's result. For example, guardState 100 gives
     * guardCounter (143 % 128) = 15, then guardState (15 + 61) = 76.
     */
    public final long getDuration() {
        long j = this.duration;
        guardCounter = (guardState + 43) % 128;
        guardState = (guardCounter + 61) % 128;
        return j;
    }

    public final void setDuration(long j) {
        boolean z;
        int i = guardState + 39;
        guardCounter = i % 128;
        if (i % 2 != 0) {
            z = false;
        } else {
            z = true;
        }
        this.duration = j;
        if (z) {
            Object obj = null;
            obj.hashCode();
        }
    }

    /**
     * Writes keys, then items, then label, then duration. A null list is left out, while an empty
     * list still produces an empty array.
     */
    public final JSONObject toJson() throws Exception {
        try {
            JSONObject jSONObject = new JSONObject();
            if (this.keys != null) {
                JSONArray jSONArray2 = new JSONArray();
                Iterator<String> it = this.keys.iterator();
                while (true) {
                    // The char comparison is true exactly when hasNext() is true, so this is a
                    // plain iteration loop.
                    if ((it.hasNext() ? (char) 30 : (char) 31) != 31) {
                        int i = guardState + 33;
                        guardCounter = i % 128;
                        jSONArray2.put((Object) it.next());
                        if (i % 2 == 0) {
                            int length = ((Object[]) null).length;
                        }
                    } else {
                        break;
                    }
                }
                // Color.green(0) is 0, so the length is 17, taken from the 20 chars that ten ints
                // decode to.
                jSONObject.put(decode(new int[]{166366958, -508905081, 1609596676, 2013033159, -87876674, -17278028, -1471127328, 1453108035, -862365550, 908006829}, 17 - Color.green(0)).intern(), jSONArray2);
            }
            if (this.items != null) {
                JSONArray jSONArray3 = new JSONArray();
                Iterator<CustomFieldItem> it2 = this.items.iterator();
                while (true) {
                    if ((it2.hasNext() ? (char) 3 : 'G') != 'G') {
                        int i = guardCounter + 115;
                        guardState = i % 128;
                        // Each item serializes itself. An exception from an item's toJson ends the
                        // whole call in the catch below.
                        jSONArray3.put((Object) it2.next().toJson());
                    } else {
                        // The items entry is added only when the loop runs out, after every
                        // element has been put.
                        jSONObject.put(decode(new int[]{-2102425919, 347647045, 2070980022, -6683119}, 8 - View.MeasureSpec.getMode(0)).intern(), jSONArray3);
                        break;
                    }
                }
            }
            float scrollFriction = ViewConfiguration.getScrollFriction();
            // For a positive friction the sign term is 1, giving a length of 10 out of the 12
            // chars that six ints decode to.
            jSONObject.put(decode(new int[]{242757331, -1172336810, -562687968, -950063280, -1612587447, -778833496}, (scrollFriction > 0.0f ? 1 : scrollFriction == 0.0f ? 0 : -1) + 9).intern(), this.label);
            float complexToFraction = TypedValue.complexToFraction(0, 0.0f, 0.0f);
            // complexToFraction(0, ...) yields 0, so the sign term is 0 and the length is 19.
            jSONObject.put(decode(new int[]{-341052563, -134011557, 1296094820, -405276150, 81978918, 2121184514, -1512947056, 1189336957, -1797528525, 1018646551}, (complexToFraction > 0.0f ? 1 : complexToFraction == 0.0f ? 0 : -1) + 19).intern(), this.duration);
            guardCounter = (guardState + 103) % 128;
            return jSONObject;
        } catch (Exception e) {
            // Packs the arguments in the order the reflective method declares them: the Throwable,
            // a decoded String, then an Object[] holding the exception message.
            Object[] objArr = {e.getMessage()};
            Object[] objArr2 = new Object[3];
            objArr2[2] = objArr;
            objArr2[1] = decode(new int[]{-1392277031, 1984074219, -1238267631, -542693528, 7412199, -1933901912, 108720028, 215969008, -693170299, 18481118, -1745485560, -1635887920, -155265922, 638825381, 1875713582, -620292577, -1068070438, 1847673173, 1308705631, -472861028, 936313223, 318929760, -346865352, -1356743402, -1332841548, -1106599835, -1613766451, 539415252, -986338516, 1219932739, 1961769861, 909969959, 1304232281, -2023428826}, 68 - (ViewConfiguration.getKeyRepeatTimeout() >> 16)).intern();
            objArr2[0] = e;
            // Reports the failure through a reflectively resolved handler before rethrowing
            try {
                ((Class) com.velvetec.client.ClassDecoder.decodeClass((char) View.resolveSize(0, 0), 42 - Color.argb(0, 0, 0, 0), (ViewConfiguration.getMaximumDrawingCacheSize() >> 24) + 7630)).getMethod("BuildConfig", Throwable.class, String.class, Object[].class).invoke((Object) null, objArr2);
            } catch (Throwable th) {
                // Method.invoke wraps whatever the handler throws, so the cause is unwrapped first
                // and the handler's own exception is propagated.
                Throwable cause = th.getCause();
                if (cause != null) {
                    throw rethrowUnchecked(cause);
                }
                throw rethrowUnchecked(th);
            }
            // Reached only when the handler returns normally, and the original exception then
            // propagates.
            throw e;
        }
    }

    /**
     * Starts from a new instance, so any missing entry keeps its default: empty lists, an empty
     * label and a duration of 0.
     */
    public static CustomFields fromJson(JSONObject jSONObject) throws Exception {
        CustomFields customFields = new CustomFields();
        try {
            // The names are decoded from the same int arrays toJson uses, so output from toJson
            // reads back into matching fields.
            if (jSONObject.has(decode(new int[]{166366958, -508905081, 1609596676, 2013033159, -87876674, -17278028, -1471127328, 1453108035, -862365550, 908006829}, KeyEvent.keyCodeFromString("") + 17).intern())) {
                JSONArray jSONArray = jSONObject.getJSONArray(decode(new int[]{166366958, -508905081, 1609596676, 2013033159, -87876674, -17278028, -1471127328, 1453108035, -862365550, 908006829}, TextUtils.getOffsetAfter("", 0) + 17).intern());
                if (jSONArray != null) {
                    int i = guardState + 47;
                    guardCounter = i % 128;
                    for (int i2 = 0; i2 < jSONArray.length(); i2++) {
                        // Each element goes through getString, and a failing element ends the
                        // parse in the catch below.
                        customFields.keys.add(jSONArray.getString(i2));
                    }
                }
            }
            if (jSONObject.has(decode(new int[]{-2102425919, 347647045, 2070980022, -6683119}, TextUtils.getOffsetAfter("", 0) + 8).intern())) {
                JSONArray jSONArray2 = jSONObject.getJSONArray(decode(new int[]{-2102425919, 347647045, 2070980022, -6683119}, Gravity.getAbsoluteGravity(0, 0) + 8).intern());
                if (jSONArray2 != null) {
                    for (int i3 = 0; i3 < jSONArray2.length(); i3++) {
                        int i4 = guardState + 91;
                        guardCounter = i4 % 128;
                        // getJSONObject throws if an element is not an object. That exception goes
                        // to the catch, and no partial result is returned.
                        JSONObject itemObject = jSONArray2.getJSONObject(i3);
                        customFields.items.add(CustomFieldItem.fromJson(itemObject));
                    }
                }
            }
            // When the key is absent the label stays the empty string set by the field
            // initializer.
            if (jSONObject.has(decode(new int[]{242757331, -1172336810, -562687968, -950063280, -1612587447, -778833496}, 10 - TextUtils.indexOf("", "", 0)).intern())) {
                int i5 = guardState + 107;
                guardCounter = i5 % 128;
                if (i5 % 2 == 0) {
                    customFields.label = jSONObject.getString(decode(new int[]{242757331, -1172336810, -562687968, -950063280, -1612587447, -778833496}, 64 % Drawable.resolveOpacity(0, 1)).intern());
                } else {
                    customFields.label = jSONObject.getString(decode(new int[]{242757331, -1172336810, -562687968, -950063280, -1612587447, -778833496}, 10 - Drawable.resolveOpacity(0, 0)).intern());
                }
            }
            // A missing duration returns early, and the default of 0 is kept.
            if (!jSONObject.has(decode(new int[]{-341052563, -134011557, 1296094820, -405276150, 81978918, 2121184514, -1512947056, 1189336957, -1797528525, 1018646551}, View.MeasureSpec.makeMeasureSpec(0, 0) + 19).intern())) {
                return customFields;
            }
            customFields.duration = jSONObject.getLong(decode(new int[]{-341052563, -134011557, 1296094820, -405276150, 81978918, 2121184514, -1512947056, 1189336957, -1797528525, 1018646551}, (ViewConfiguration.getJumpTapTimeout() >> 16) + 19).intern());
            int i6 = guardState + 57;
            guardCounter = i6 % 128;
            return customFields;
        } catch (Exception e) {
            Object[] objArr = {e.getMessage()};
            Object[] objArr2 = new Object[3];
            objArr2[2] = objArr;
            // This message array differs from the one in toJson. getJumpTapTimeout() >> 16 is 0
            // for its small value, so all 68 chars are kept.
            objArr2[1] = decode(new int[]{-1392277031, 1984074219, -1238267631, -542693528, 7412199, -1933901912, 108720028, 215969008, -693170299, 18481118, -1745485560, -1635887920, -155265922, 638825381, 1875713582, -620292577, 1727285200, -963311884, -32384957, 1561496015, -1068070438, 1847673173, 1308705631, -472861028, 936313223, 318929760, -832449623, 1568985091, -986338516, 1219932739, 1961769861, 909969959, 1304232281, -2023428826}, (ViewConfiguration.getJumpTapTimeout() >> 16) + 68).intern();
            objArr2[0] = e;
            // Reports the failure through a reflectively resolved handler before rethrowing
            try {
                ((Class) com.velvetec.client.ClassDecoder.decodeClass((char) View.getDefaultSize(0, 0), 42 - Color.red(0), Color.green(0) + 7630)).getMethod("BuildConfig", Throwable.class, String.class, Object[].class).invoke((Object) null, objArr2);
            } catch (Throwable th) {
                Throwable cause = th.getCause();
                if (cause != null) {
                    throw rethrowUnchecked(cause);
                }
                throw rethrowUnchecked(th);
            }
            throw e;
        }
    }

    /**
     * The cast to T is erased, so any Throwable, checked or not, is thrown unchanged. The
     * RuntimeException return type lets callers write throw so the compiler treats the path as
     * ending.
     */
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable th) throws T {
        throw (T) th;
    }

    // Decrypts an encoded string and returns its first i characters
    private static String decode(int[] iArr, int i) {
        String str;
        // The working values index, left and right are static fields on CipherCore, so concurrent
        // decodes must hold this lock or they would corrupt each other's blocks.
        synchronized (CipherCore.LOCK) {
            char[] cArr = new char[4];
            // Each int yields two chars, so ten ints give a 20-char buffer.
            char[] cArr2 = new char[(iArr.length << 1)];
            // Cloning keeps expandKey's changes from reaching keyTable, so every call starts from
            // the same table.
            int[] iArr2 = (int[]) keyTable.clone();
            CipherCore.index = 0;
            // Consumes two ints per block, so the array length must be even. Every call shown
            // passes an even count (4, 6, 10 or 34).
            while (CipherCore.index < iArr.length) {
                // Splits each int into its high and low 16-bit halves.
                cArr[0] = (char) (iArr[CipherCore.index] >> 16);
                cArr[1] = (char) iArr[CipherCore.index];
                cArr[2] = (char) (iArr[CipherCore.index + 1] >> 16);
                cArr[3] = (char) iArr[CipherCore.index + 1];
                CipherCore.left = cArr[0] << 16;
                CipherCore.left += cArr[1];
                CipherCore.right = cArr[2] << 16;
                CipherCore.right += cArr[3];
                // expandKey runs on the copy before and again after each block, so every block
                // sees the table as left by the one before.
                CipherCore.expandKey(iArr2);
                for (int i2 = 0; i2 < 16; i2++) {
                    // Each round XORs left with subkey i2, passes it through mix, XORs the result
                    // into right, then swaps the halves.
                    CipherCore.right = CipherCore.mix(CipherCore.left ^= iArr2[i2]) ^ CipherCore.right;
                    int i3 = CipherCore.left;
                    CipherCore.left = CipherCore.right;
                    CipherCore.right = i3;
                }
                // Undoes the swap from the last round, then applies entries 16 and 17 to the two
                // halves.
                int i4 = CipherCore.left;
                CipherCore.left = CipherCore.right;
                CipherCore.right = i4;
                CipherCore.right ^= iArr2[16];
                CipherCore.left ^= iArr2[17];
                int i5 = CipherCore.left;
                int i6 = CipherCore.right;
                cArr[0] = (char) (CipherCore.left >>> 16);
                cArr[1] = (char) CipherCore.left;
                cArr[2] = (char) (CipherCore.right >>> 16);
                cArr[3] = (char) CipherCore.right;
                CipherCore.expandKey(iArr2);
                // Block output lands at twice the int index. For example, index 2 fills chars 4 to
                // 7.
                cArr2[CipherCore.index << 1] = cArr[0];
                cArr2[(CipherCore.index << 1) + 1] = cArr[1];
                cArr2[(CipherCore.index << 1) + 2] = cArr[2];
                cArr2[(CipherCore.index << 1) + 3] = cArr[3];
                CipherCore.index += 2;
            }
            // i must not exceed the buffer length. For example, ten ints give 20 chars, and i = 17
            // drops the last three.
            str = new String(cArr2, 0, i);
        }
        return str;
    }
}
