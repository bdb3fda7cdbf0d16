import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Implementations must read fields in exactly the order they write them. SaveStore stores one
 * writeTo output as one record.
 */
public interface Savable {
	/**
	 * Writes state of the object to the provided DataOutputStream.
	 * 
	 * @param out
	 *            The DataOutputStream
	 * @throws IOException
	 *             if fails to write. Higher level should handle this
	 *             appropriately.
	 */
	void writeTo(DataOutputStream out) throws IOException;

	/**
	 * Reads state of the object from the provided DataInputStream.
	 * 
	 * @param in
	 *            The DataInputStream
	 * @throws IOException
	 *             if fails to read. Higher level should handle this
	 *             appropriately.
	 */
	void readFrom(DataInputStream in) throws IOException;
}
