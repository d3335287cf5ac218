package wseemann.media.demo;

/**
 * Stand-in for the metadata retriever's demo class of the same name (not part of its AAR): one metadata entry, a key
 * and its value (a String, or the Bitmap of a frame).
 */
public class Metadata {

	public final String key;
	public final Object value;

	public Metadata(String key, Object value) {
		this.key = key;
		this.value = value;
	}
}
