/*
 * A Sequence that hands out a new RegexMatchIterator on each call, so it can be iterated more than
 * once.
 */
package regex

/**
 * The sequence of regex matches that RegexMatchIterator walks: initial is where the search starts
 * and nextFunction gives each next match.
 */
class RegexMatchSequence(val initial: j2.SearchStart, val nextFunction: j2.NextMatch) : Sequence<Any?> {
  override fun iterator(): Iterator<Any?> = RegexMatchIterator(this)
}
