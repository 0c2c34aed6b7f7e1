/*
 * Lazily walks regex matches. The first match comes from the matcher finding from the start index,
 * and each later one comes from the sequence's next function applied to the previous match. The
 * state is -2 before the first search, -1 when the next value must be computed, 1 when a value is
 * ready and 0 when matching is done.
 */
package regex

class RegexMatchIterator(sequence: RegexMatchSequence) : Iterator<Any?> {
  private var nextValue: Any? = null
  private var state: Int = -2
  private val source: RegexMatchSequence
  private fun computeNext() {
    val next: Any? = if (state == -2) {
      // first element: search from the start index
      val initial = source.initial
      val regex: j2.Regex = initial.regex
      val input: CharSequence = initial.input
      val matcher = regex.pattern.matcher(input)
      if (!matcher.find(initial.startIndex)) null else j2.MatchResult(matcher, input)
    } else {
      val nextFunction = source.nextFunction
      nextFunction.next(nextValue ?: throw NullPointerException())
    }
    nextValue = next
    state = if (next == null) 0 else 1
  }
  override fun hasNext(): Boolean {
    if (this.state < 0) {
      this.computeNext()
    }
    return this.state == 1
  }
  override fun next(): Any {
    if (this.state < 0) {
      this.computeNext()
    }
    if (this.state == 0) {
      throw NoSuchElementException()
    } else {
      var value = this.nextValue ?: throw NullPointerException()
      // Setting -1 makes the next call compute from this value, which nextValue still holds.
      this.state = -1
      return value
    }
  }
  init {
    source = sequence
  }
}
