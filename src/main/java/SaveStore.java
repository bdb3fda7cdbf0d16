/*
 * Keeps the game's saves in a MIDP record store named "game", reading and writing Savable objects
 * by record ID through in-memory data streams. openStore must succeed first, because load and save
 * return false, and clear does nothing, while no store is open. Errors are reported as a false
 * result rather than thrown.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public class SaveStore {
	private RecordStore store = null;

	protected GameMidlet game;

	SaveStore(GameMidlet game) {
		this.game = game;
	}

	/**
	 * Adds empty records for start through numPad inclusive. Opening an empty store adds four
	 * records (IDs 1 to 4), and a store already holding two gets two more.
	 */
	private void padRecords(int start, int numPad) throws RecordStoreException {
		byte[] data2 = new byte[0];
		for (int i = start; i <= numPad; i++) {
			store.addRecord(data2, 0, data2.length);
		}
	}

	public static void deleteStore() {
		try {
			RecordStore.deleteRecordStore("game");
		} catch (Throwable t) {
		}
	}

	public boolean openStore() {
		store = null;
		try {
			store = RecordStore.openRecordStore("game", true);
			int num = store.getNumRecords();
			if (num < 3) {
				padRecords(num, 3);
			}
		} catch (Throwable t) {
			// not intialized or corupted, so lets erase it
			closeStore();
			// A store that fails to open or pad is deleted, so the next openStore starts from an
			// empty one, but this call still returns false.
			try {
				RecordStore.deleteRecordStore("game");
			} catch (Throwable t2) {
				return false;
			}
			return false;
		}
		return true;
	}

	public boolean loadRecord(int idx, Savable s) {
		if (s == null || store == null)
			return false;
		try {
			byte buf[] = store.getRecord(idx);
			// An empty record, as left by padding or clearRecord, means nothing has been saved
			// there.
			if (buf == null || buf.length == 0) {
				return false;
			}
			DataInputStream dis = new DataInputStream(new ByteArrayInputStream(
					buf));
			s.readFrom(dis);
			dis.close();
			return true;
		} catch (Throwable t) {
			return false;
		}
	}

	public void clearRecord(int idx) {
		try {
			byte[] b = new byte[0];
			if (store != null) {
				store.setRecord(idx, b, 0, b.length);
			}
		} catch (Throwable t) {
		}
	}

	public boolean saveRecord(int idx, Savable s) {
		if (s == null || store == null)
			return false;
		try {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(baos);
			s.writeTo(dos);
			byte[] b = baos.toByteArray();
			store.setRecord(idx, b, 0, b.length);
			dos.close();
			return true;
		} catch (Throwable t) {
			return false;
		}
	}

	public void closeStore() {
		if (store != null) {
			try {
				store.closeRecordStore();
			} catch (Throwable t) {
			}
			store = null;
		}
	}

}
