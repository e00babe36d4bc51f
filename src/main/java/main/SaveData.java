package main;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

/**
 * Persists only GameEngine.savedLevel, as one byte in record 1 of the record store "VAMP". The
 * single instance is created through getInstance.
 */
public final class SaveData {

    //-----------------------------------------------------------------------------
    private static SaveData instance;

    // Singleton
    private SaveData(MainCanvas canvas) {
        // Loading here means the first getInstance call fills savedLevel and makes sure record 1
        // exists before any save.
        load();
    }

    public static synchronized SaveData getInstance() {
        if (instance == null) {

            instance = new SaveData(TemplateMIDlet.getInstance().canvas);
        }

        return instance;
    }

    public final synchronized void load() {


        byte[] data = null;
        RecordStore recordStore = null;
        DataInputStream dis =null;

        // On first run an empty record is added so that record 1 exists for setRecord in save.
        // savedLevel then keeps its current value.
        try {
            // Open or create the RMS store
            recordStore = RecordStore.openRecordStore("VAMP", true);

            // Read the first record (index 1) if available
            if (recordStore.getNumRecords() == 0) {
                // Create an empty record if none exists
                recordStore.addRecord(null, 0, 0);
            } else {
                data = recordStore.getRecord(1);
                // An empty record reads back as null, so nothing is read until the first save.
                if (data != null) {
                    // Deserialize data from byte array
                    ByteArrayInputStream bais = new ByteArrayInputStream(data);
                    dis= new DataInputStream(bais);

                    // Only the first byte is read; any further bytes are ignored.
                    GameEngine.savedLevel =   dis.readByte();
                    return;
                }
            }
        } catch (RuntimeException e) {
            throw e;
        } catch (Exception e) {
            // Checked store and stream exceptions surface as a RuntimeException carrying only
            // their text.
            throw new RuntimeException(e.toString());
        } finally {
            if(dis!=null){
                try{ dis.close(); }catch (Exception e){  }
            }
            if(recordStore!=null){
                 try{ recordStore.closeRecordStore(); }catch (Exception e){  }
            }
        }
    }

    public final synchronized void save() {
        RecordStore recordStore = null;

        // Create the byte array output streams
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(baos);

        // setRecord needs record 1 to exist, which load ensures when the instance is created.
        try {
            // Serialize data to the output streams
            dos.writeByte( GameEngine.savedLevel);

            // Convert to byte arrays
            byte[] dataBuffer = baos.toByteArray();

            // Open or create the RMS store
            recordStore = RecordStore.openRecordStore("VAMP" , true);

            // Update record index 1
            recordStore.setRecord(1, dataBuffer, 0, dataBuffer.length);

        } catch (RuntimeException e) {
            throw e;
        } catch (Exception e) {
            throw new RuntimeException(e.toString());
        } finally {
            // Close all streams and the record store
            try {
                dos.close();
            } catch (Exception e) {
            }
            if( recordStore != null ){
                try { recordStore.closeRecordStore();
                } catch (Exception e) { }
            }
        }
    }

}
