/*
 * Line reader that counts returned lines, remembers the last one, and lets that line be pushed
 * back once.
 */
package utils.io;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Reader;

public class BufferedReaderExtended extends BufferedReader {

	private int m_read;
	private boolean m_hasUnread;
	private String m_lastReadLine;
	
	
	public BufferedReaderExtended(Reader in, int sz) {
		super(in, sz);
	}

	public BufferedReaderExtended(Reader in) {
		super(in);
	}

	public String getLastReadLine() {
		return m_lastReadLine;
	}

	public int getLinesRead() {
		return m_read;
	}

	/**
	 * Only one line can be pending; a second call before readLine returns false.
	 */
	public boolean unreadLastLine() {
		if (m_hasUnread) {
			return false;
		}
		m_hasUnread = true;
		--m_read;
		return true;
	}

	public String readLine() throws IOException {
		if (m_hasUnread) {
			m_hasUnread = false;
			++m_read;
			return m_lastReadLine;
		}
		String ret = super.readLine();
		// End of stream raises the count once; later null reads change nothing.
		if ((ret != null) || (m_lastReadLine != null)) {
			m_lastReadLine = ret;
			++m_read;
		}
		return ret;
	}

}
