/**
 * Two values kept together, e.g. a class IRI with its truth value.
 */
public class Pair<A, B> {
	public final A fst;
	public final B snd;

	public Pair(A fst, B snd) {
		this.fst = fst;
		this.snd = snd;
	}
}
