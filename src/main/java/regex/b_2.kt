package regex

/**
 * The sequence of regex matches that RegexMatchIterator walks: c holds the first value (a j2.d_2)
 * and b the function that gives each next value (a j2.e_2).
 */
class b_2(val c: Any, val b: Any) : Sequence<Any?> {
  override fun iterator(): Iterator<Any?> = RegexMatchIterator(this)
}
