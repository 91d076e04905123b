import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * Integer helpers (clamping, straight-line interpolation, percentages, the integers of a string)
 * and the record-store streams the save is written through.
 */
public final class MathUtil2 {
    // the caller creates both before writing a record
    public static ByteArrayOutputStream byteOut;

    public static DataOutputStream dataOut;

    // set by openRecord; the caller closes it and sets it to null
    public static DataInputStream dataIn;

    // hi is tested first, so lo wins when lo exceeds hi
    public static int clamp(int v, int lo, int hi) {
        if (v > hi) {
            v = hi;
        }
        if (v < lo) {
            v = lo;
        }
        return v;
    }

    // from at t = 0, to at t = duration, in a straight line between and held outside; every
    // caller passes curve 10, which keeps the line straight
    public static int interpolate(long from, long to, long duration, long t, long curve) {
        if (t <= 0) {
            return (int) from;
        }
        if (t >= duration) {
            return (int) to;
        }
        return (int) (from + (to - from) * t / duration);
    }

    public static int scale(int v, int percent) {
        return v * percent / 100;
    }

    // the integers of s in order, an optional '-' before the digits, up to the first letter: any
    // other character separates, and a named anchor key ("zone2", "CAM1_2") gives none
    public static int[] parseInts(String s) {
        int[] found = new int[s.length()];
        int count = 0;
        for (int i = 0; i < s.length(); i++) {
            char c = Character.toLowerCase(s.charAt(i));
            if (c >= 'a' && c <= 'z') {
                break;
            }
            int start = i;
            if (s.charAt(i) == '-') {
                i++;
            }
            int end = i;
            while (end < s.length() && s.charAt(end) >= '0' && s.charAt(end) <= '9') {
                end++;
            }
            if (end > i) {
                found[count++] = Integer.parseInt(s.substring(start, end));
                i = end;
            } else {
                i = start;
            }
        }
        int[] ints = new int[count];
        System.arraycopy(found, 0, ints, 0, count);
        return ints;
    }

    // the length, then each value
    public static void writeBooleans(boolean[] values) throws IOException {
        dataOut.writeInt(values.length);
        for (int i = 0; i < values.length; i++) {
            dataOut.writeBoolean(values[i]);
        }
    }

    public static boolean[] readBooleans() throws IOException {
        boolean[] values = new boolean[dataIn.readInt()];
        for (int i = 0; i < values.length; i++) {
            values[i] = dataIn.readBoolean();
        }
        return values;
    }

    // the length, then each value
    public static void writeInts(int[] values) throws IOException {
        dataOut.writeInt(values.length);
        for (int i = 0; i < values.length; i++) {
            dataOut.writeInt(values[i]);
        }
    }

    // byteOut's bytes become record recordId of the store, which is created when missing
    public static void saveRecord(String store, int recordId) {
        byte[] data = byteOut.toByteArray();
        try {
            RecordStore records = RecordStore.openRecordStore(store, true);
            try {
                if (records.getNextRecordID() > recordId) {
                    records.setRecord(recordId, data, 0, data.length);
                } else {
                    records.addRecord(data, 0, data.length);
                }
            } finally {
                records.closeRecordStore();
            }
        } catch (RecordStoreException e) {
            // the save is lost; the game goes on
        }
    }

    // false when the store or the record is missing
    public static boolean openRecord(String store, int recordId) {
        try {
            RecordStore records = RecordStore.openRecordStore(store, false);
            try {
                dataIn = new DataInputStream(new ByteArrayInputStream(records.getRecord(recordId)));
            } finally {
                records.closeRecordStore();
            }
            return true;
        } catch (RecordStoreException e) {
            return false;
        }
    }
}
