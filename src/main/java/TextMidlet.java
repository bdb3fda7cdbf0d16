/*
 * Loads key-value text labels from the /texts.sc resource into a table before the base startup
 * runs. getProperty then answers from that table and falls back to the key itself.
 */
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

/**
 * Text labels container for multi language support.
 */
public abstract class TextMidlet extends GameMidlet {
	private Hashtable texts;
	int bufferLength;
	byte[] buffer;
	private String readToken(InputStream is, int divider) throws IOException {
		int c;
		bufferLength = 0;
		while ((c = is.read()) >= 0) {
			// Carriage returns are skipped so that files with CRLF line endings still split on
			// '\n'.
			if (c == 13)
				continue;
			if (c == divider)
				break;
			buffer[bufferLength++] = (byte) c;
		}
		try {
			return new String(buffer, 0, bufferLength, "UTF-8");
		} catch (Exception e) {
			return new String(buffer, 0, bufferLength);
		}
	}

        public void startApp() {
		texts = new Hashtable();
		buffer = new byte[1024];
		InputStream is = getClass().getResourceAsStream("/texts.sc");
		try {
			while (true) {
				String pkey = readToken(is, ':');
				// An empty key ends loading, which happens at end of stream or on an empty line.
				if ("".equals(pkey))
					break;
				// Discards the single byte that follows the colon.
				is.read();
				String pval = readToken(is, '\n');
				texts.put(pkey, pval);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			is.close();
		} catch (Exception e) {
		}
		buffer = null;
		// The base startApp reads its menu labels through getProperty, so the table must be filled
		// first.
		super.startApp();
	}

	public String getProperty(String key) {
		Object ret = texts.get(key);
		return (ret == null) ? key : (String) ret;
	}


}
