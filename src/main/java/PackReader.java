import java.io.DataInputStream;

// Reader for individual files added together in a .pak file
// First int is how many there are, and then the subsequent # of ints the length of each file
// Then all of the files as raw data
public final class PackReader
{

	public static DataInputStream ds;  // File handle
	public static int[] offs; // Length of each entry
	/**
	 * Each byte read is XORed with this key, so a key of 0 leaves the data unchanged.
	 */
	public static byte key = 0; // Simple pattern to XOR on each byte
	public static int i; // Index of the next entry to read
	
	/**
	 * Exceptions are printed and swallowed, so a failed open leaves ds or offs null and the next
	 * readNextEntry call throws.
	 */
	public static void open(String pName, byte pKey, Class pClass)
	{
		key = pKey;
		i = 0;
		int j = 0;
		
		try {
		ds = new DataInputStream(pClass.getResourceAsStream(pName));
		offs = new int[ds.readInt()];
		for (j = 0; j < offs.length; j++) offs[j] = ds.readInt();
		} catch (Exception e) { System.out.println("Open pack " + pName + ":" + e + " (free = " + Runtime.getRuntime().freeMemory() + ")"); }
	}

	public static void close()
	{
		offs = null;

		try {
		ds.close();
		} catch (Exception e) { System.out.println("" + e); }
		ds = null;
	}
	
	public static byte[] readNextEntry()
	{
		// Reads entries strictly in order; i walks past the table with no bound check.
		byte[] b1 = new byte[offs[i]];

		try {
		// A short read is printed and the rest of the buffer stays zero, yet i still advances.
		for (int j = 0;j < b1.length; j++) b1[j] = (byte) (ds.readByte() ^ key);
		} catch (Exception e) { System.out.println("" + e); }
		i++;
		
		return b1;
	}
	
	/**
	 * Standalone: opens, reads and closes its own stream, but overwrites the shared key and ds. On
	 * any failure it returns null, or a zero-filled buffer if reading stopped part way.
	 */
	public static byte[] loadEntry(int pNum, String pName, byte pKey, Class pClass)
	{
		int skip = 0;
		int n = 0;
		byte[] b1 = null;
		key = pKey;

		try {
			ds = new DataInputStream(pClass.getResourceAsStream(pName));
			int c = ds.readInt();
			for (int j = 0;j < c; j++)
			{
				// Fetch offset to desired entry and save the number of bytes available
				if (j < pNum) skip += ds.readInt();
				else if (j == pNum) n = ds.readInt();
				else ds.readInt();
			}
			
			// skip is the sum of the lengths of all earlier entries, measured from the end of the
			// header table. skipBytes may skip fewer; then one byte is read, which throws at the end.
			while ((skip -= ds.skipBytes(skip)) > 0) { ds.readByte(); skip--; } // Skip to start of the selected file 
			b1 = new byte[n]; // Make a buffer of the correct size to hold it
			for (int j = 0;j < b1.length; j++) b1[j] = (byte) (ds.readByte() ^ key);
			ds.close();
			ds = null;
		} catch (Exception e) { try { ds.close(); } catch (Exception e2) { } ds = null; }
		return b1;
	}
}
