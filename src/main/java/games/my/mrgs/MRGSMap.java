package games.my.mrgs;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * The SDK's dictionary: a HashMap with the accessors the request and response code uses.
 * Serializable, so it can be archived (MRGSArchive) and saved in MRGSList buffers.
 */
public class MRGSMap extends HashMap<Object, Object> implements Serializable {
	private static final long serialVersionUID = 1L;

	public MRGSMap() {
		super();
	}

	public MRGSMap(Object key, Object value) {
		super();
		put(key, value);
	}

	/** Puts the pair and returns this map, so calls can be chained. */
	public MRGSMap addObject(Object key, Object value) {
		put(key, value);
		return this;
	}

	public MRGSMap setObject(Object key, Object value) {
		put(key, value);
		return this;
	}

	public Object valueForKey(Object key) {
		return get(key);
	}

	public Object objectForKey(Object key) {
		return get(key);
	}

	/** The value for key, or defaultValue when there is none (or it is null). */
	@SuppressWarnings("unchecked")
	public <T> T get(Object key, T defaultValue) {
		final Object value = get(key);
		return value != null ? (T) value : defaultValue;
	}

	/**
	 * Walks nested maps: getFromPath("a", "b") is this["a"]["b"]. Returns null as soon as a step
	 * is missing or is not a map.
	 */
	public Object getFromPath(Object... path) {
		Object current = this;
		for (Object key : path) {
			if (!(current instanceof Map)) {
				return null;
			}
			current = ((Map<?, ?>) current).get(key);
		}
		return current;
	}
}
