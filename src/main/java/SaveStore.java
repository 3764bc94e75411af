import java.util.Vector;

import javax.microedition.rms.RecordStore;

/**
 * Wraps one record store whose records are texts. Failures are printed, not thrown.
 */
public class SaveStore {
    private RecordStore store;

    /**
     * Opens the named store, creating it when missing.
     */
    public void open(String name) {
        try {
            this.store = RecordStore.openRecordStore(name, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Gives each record as a String in record order, an empty Vector for an empty store.
     */
    public Vector readLevels() {
        Vector records = new Vector();
        try {
            for(int id = 1; id < this.store.getNextRecordID(); ++id) {
                records.addElement(new String(this.store.getRecord(id)));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return records;
    }

    /**
     * Sets the first record to the text, adding it when the store is empty.
     */
    public void writeLevels(String text) {
        try {
            byte[] data = text.getBytes();
            if (this.store.getNumRecords() == 0) {
                this.store.addRecord(data, 0, data.length);
            } else {
                this.store.setRecord(1, data, 0, data.length);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void close() {
        try {
            this.store.closeRecordStore();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
