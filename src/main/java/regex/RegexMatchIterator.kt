package regex

import regex.b_2

class RegexMatchIterator(q: b_2) : Iterator<Any?> {
  private var nextValue: Any? = null
  /**
   * -2 means not started, -1 means the value was consumed and the next is pending, 0 means
   * exhausted, and 1 means a value is ready.
   */
  private var state: Int = -2
  private val source: b_2
  private fun computeNext() {
    val next: Any? = if (state == -2) {
      // first element: search from the start index
      val initial = source.c as j2.d_2
      val regex: j2.f_2 = initial.a
      val input: CharSequence = initial.b
      val matcher = regex.a.matcher(input)
      if (!matcher.find(initial.c)) null else j2.c_2(matcher, input)
    } else {
      val nextFunction = source.b as j2.e_2
      // Each later value is derived from the previous one. A null result ends the iteration.
      nextFunction.a(nextValue ?: throw NullPointerException())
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
      // Resetting to -1 defers computing the following value until hasNext or next is called.
      this.state = -1
      return value
    }
  }
  init {
    source = q
  }
}
