/*
 * Static helpers wrap the MIDP RecordStore API so that each call opens the named store, does one
 * thing and closes it again. Exceptions become return values instead of being thrown: false, -1,
 * null or a one-byte array, depending on the method. Only createStore opens with create set, so
 * the other methods fail when the store is missing.
 */
import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.rms.RecordStore;

public final class RecordStoreUtil {
    /**
     * Opening with create set to true makes the store if it is missing, so true means the store
     * exists once the call returns.
     */
    public static final boolean createStore(String name) {
        try {
            RecordStore r = RecordStore.openRecordStore(name, true);
            r.closeRecordStore();
            return true;
        }
        catch (Exception e) {
            return false;
        }
    }

    /**
     * Any failure, including a missing store, is swallowed, so the caller learns nothing about the
     * outcome.
     */
    public static final void deleteStore(String name) {
        try {
            RecordStore.deleteRecordStore(name);
        }
        catch (Exception r) {
            return;
        }
    }

    public static final boolean canOpen(String name) {
        try {
            RecordStore.openRecordStore(name, false).closeRecordStore();
            return true;
        }
        catch (Exception e) {
            return false;
        }
    }

    /**
     * Returns the ID that RecordStore assigns to the new record, or -1 if opening or adding
     * throws; closeStore then releases a store left open.
     */
    public static final int addRecord(String name, byte[] data) {
        int index = -1;
        RecordStore r = null;
        try {
            r = RecordStore.openRecordStore(name, false);
            index = r.addRecord(data, 0, data.length);
            r.closeRecordStore();
        }
        catch (Exception e) {
            closeStore(r);
        }
        return index;
    }

    public static final boolean setRecord(String name, int index, byte[] data) {
        RecordStore r = null;
        try {
            r = RecordStore.openRecordStore(name, false);
            r.setRecord(index, data, 0, data.length);
            r.closeRecordStore();
            return true;
        }
        catch (Exception e) {
            closeStore(r);
            return false;
        }
    }

    public static final DataInputStream openResourceStream(String resource) {
        try {
            Object obj = new Object();
            // The lookup goes through Object's class; a missing resource and an exception both
            // give null.
            InputStream input = obj.getClass().getResourceAsStream(resource);
            return input == null ? null : new DataInputStream(input);
        }
        catch (Exception e) {
            return null;
        }
    }

    public static final byte[] readRecord(String name, int index) {
        RecordStore r = null;
        try {
            r = RecordStore.openRecordStore(name, false);
            byte[] b = new byte[r.getRecordSize(index)];
            r.getRecord(index, b, 0);
            r.closeRecordStore();
            return b;
        }
        catch (Exception e) {
            closeStore(r);
            // Failure yields the array {-1} rather than null, so callers must check its content.
            return new byte[]{-1};
        }
    }

    /**
     * Closes a store that a failed write or read left open. A store that never opened comes as
     * null, and like one already closed it throws here, which is ignored.
     */
    private static final void closeStore(RecordStore r) {
        try {
            r.closeRecordStore();
        }
        catch (Exception e) {
        }
    }
}
