/*
 * Stores and fetches byte arrays by record number in an RMS record store named at construction.
 * Both save and load open the store, do their work and close it again, so calls need no set-up and
 * may come in any order. Saving creates the store if it is absent and either overwrites an
 * existing ID or appends. Loading never creates the store and returns null when the store or the
 * numbered record is not there.
 */
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public final class Record {
       private RecordStore store;

       String strRecordName;
       public Record(String  strRecordName){
               this.strRecordName = strRecordName;
       }
       public boolean saveRecord(int RecordNumber,byte[] byteRecord) { 
               boolean SAVE_OK = false;
               try { 
                       // Opens the store, creating it if absent, and keeps the handle in a field
                       // shared by save and load; a failed open leaves it null, not the last handle.
                       store = null;
                       store = RecordStore.openRecordStore(strRecordName, true);
                       
               } catch (RecordStoreException e) { 
               } 
       
               // The returned flag reflects only that the store opened; failures while writing are
               // caught below and do not change it.
               if (store != null) {
                       SAVE_OK = true;
               } else { 
                       return SAVE_OK;
               }
               try { 
                       // 既存のレコード番号なら上書き、それ以外は追加
                       if(RecordNumber <= store.getNumRecords())
                       {
                                       // Record IDs start at 1: zero or negative numbers pass the
                                       // test above but match no ID here, so nothing is written.
                                       for (int id = 1; id <= store.getNumRecords(); id++) { 
                                               if(id == RecordNumber){
                                                       store.setRecord(id, byteRecord, 0, byteRecord.length);
                                               }
                                       } 
                       }else{
                                       // For example, with three records, number 2 overwrites ID
                                       // 2, while number 5 appends under the store's next ID,
                                       // which need not be 5.
                                       store.addRecord(byteRecord, 0, byteRecord.length);
                        }
               } catch (RecordStoreException e) { 
               }
               try { 
                       if (store != null) { 
                               store.closeRecordStore();
                       }
               } catch (RecordStoreException e) { 
                       e.printStackTrace();
               } 
               return SAVE_OK;
       }
      
       public byte[] loadRecord(int RecordNumber) {
               try { 
                       store = null;
                       // Passing false makes a missing store throw instead of being created,
                       // leaving store null so the method returns null.
                       store = RecordStore.openRecordStore(strRecordName, false);
               } catch (RecordStoreException e) { 
               }
               if (store == null) { 
                       return null;
               } 
       
               byte[] buf = null; 
               try { 
                       // buf stays null when no existing ID equals RecordNumber, as with zero or
                       // negative numbers.
                       for (int id = 1; id <= store.getNumRecords(); id++) { 
                               if(id == RecordNumber){
                                       buf = store.getRecord(id);
                        		}
                       }
               } catch (RecordStoreException e) { 
               } 
               try { 
                       if (store != null) { 
                               store.closeRecordStore();
                       }
               } catch (RecordStoreException e) { 
                       e.printStackTrace();
               } 
               return buf;
       } 
}
