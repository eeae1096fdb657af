package games.my.mrgs.utils;

/**
 * An immutable pair of values (e.g. an HTTP header's name and value).
 */
public final class MRGSPair<F, S> {
	public final F first;
	public final S second;

	public MRGSPair(F first, S second) {
		this.first = first;
		this.second = second;
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof MRGSPair)) {
			return false;
		}
		final MRGSPair<?, ?> other = (MRGSPair<?, ?>) o;
		return (first == null ? other.first == null : first.equals(other.first))
				&& (second == null ? other.second == null : second.equals(other.second));
	}

	@Override
	public int hashCode() {
		return (first == null ? 0 : first.hashCode()) * 31 + (second == null ? 0 : second.hashCode());
	}

	@Override
	public String toString() {
		return "MRGSPair{" + first + ", " + second + "}";
	}
}
