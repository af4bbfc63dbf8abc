/*
 * Keeps one string in the device record store. open reads the first record, or creates the store
 * or the record with a default string. save writes data back over that same record, and close
 * closes the store. Callers change data and then call save.
 */
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreNotFoundException;

public class RecordSaver {
    RecordStore store;
    String storeName;
    int recordId;
    public String data;

    public RecordSaver(String name) {
        storeName = name;
    }

    public void open() {
        try {
            store = RecordStore.openRecordStore(storeName, false);
            RecordEnumeration re;
            // Only the first enumerated record is used; any others are ignored.
            if ((re = store.enumerateRecords(null, null, true)).hasNextElement()) {
                recordId = re.nextRecordId();
                data = new String(store.getRecord(recordId));
            } else {
                data = "TWINSEN 5000 JOHN 2000 BILL 100";
                byte[] b = data.getBytes();
                recordId = store.addRecord(b, 0, b.length);
            }
        } catch (RecordStoreNotFoundException e) {
            try {
                store = RecordStore.openRecordStore(storeName, true);
                data = "TWINSEN 5000 JOHN 2000 BILL 100";
                byte[] b = data.getBytes();
                recordId = store.addRecord(b, 0, b.length);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Bytes use the default encoding, matching the read in open. If open failed, store is null and
     * the error is only printed.
     */
    public void save() {
        try {
            byte[] d = data.getBytes();
            store.setRecord(recordId, d, 0, d.length);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void close() {
        try {
            store.closeRecordStore();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
