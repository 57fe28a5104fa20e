package core;

/**
 * Supported subtitle formats, each with its lower case file extension.
 */
public enum SubtitleType {
	/**
	 * The extension is stored without a leading dot.
	 */
	SRT_TYPE("srt"),
	SUB_TYPE("sub");

	private String m_lowerCaseExtension;
	
	private SubtitleType(String lowerCaseExtension) {
		m_lowerCaseExtension = lowerCaseExtension;
	}
	
	public String getLowerCaseExtension() {
		return m_lowerCaseExtension;
	}
}
