/*
 * Robolectric tests that each build their own objects and check one unit through its public calls,
 * so none relies on another's state. The regex test chains j2 objects into RegexMatchSequence and
 * reads each match's span from its Matcher.
 */
package launcher

import android.content.ClipDescription
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import androidx.core.view.ContentInfoCompat
import androidx.core.view.OnReceiveContentListener
import androidx.core.view.ViewCompat
import androidx.core.view.inputmethod.InputConnectionCompat
import androidx.core.view.inputmethod.InputContentInfoCompat
import app.recycler.AnchorInfo
import app.recycler.LayoutHelper
import app.recycler.ScrapStore
import app.recycler.UpdateOp
import app.result.MainActivityResultHandler
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.util.regex.Pattern

@RunWith(RobolectricTestRunner::class)
class PartsTest {
  private val context = RuntimeEnvironment.getApplication()

  private fun matches(p: String, input: String, start: Int) =
    regex.RegexMatchSequence(j2.SearchStart(j2.Regex(Pattern.compile(p)), input, start), j2.NextMatch())

  private fun Any?.span() = (this as j2.MatchResult).matcher.let { "${it.start()}-${it.end()}" }

  /** RegexMatchIterator walks all matches, empty ones included, from the start index, then ends. */
  @Test
  fun regexIteratorWalksMatches() {
    // Traced through NextMatch: the empty 0-0 moves the search to 1, finding "aa" at 1-3. That
    // match is not empty, so the search resumes at 3 and finds the empty 3-3 before "c", then 4-4.
    // Next would be 5, past the length 4, so the step returns null.
    assertEquals(listOf("0-0", "1-3", "3-3", "4-4"), matches("a*", "baac", 0).map { it.span() }.toList())
    val iter = matches("a*", "baac", 2).iterator()
    assertEquals(listOf("2-3", "3-3", "4-4"), List(3) { iter.next().span() })
    // After 4-4 the step returns null, so the iterator must end and next() must throw.
    assertFalse(iter.hasNext())
    assertThrows(NoSuchElementException::class.java) { iter.next() }
    assertFalse(matches("x", "baac", 0).iterator().hasNext())
  }

  /** AnchorInfo keeps a child in bounds when total space shrank, from start and end, else defers to assignFromView. */
  @Test
  fun anchorKeepsBounds() {
    // Content runs from 10 to 180, a space of 170, so a last space of 200 means it shrank by 30; a
    // spans 50-200 and b spans 5-150.
    val parent = FrameLayout(context).apply { setPadding(0, 10, 0, 20); layout(0, 0, 100, 200) }
    val a = View(context).apply { layout(0, 50, 100, 200) }
    val b = View(context).apply { layout(0, 5, 100, 150) }
    fun anchor(child: View, fromEnd: Boolean, last: Int) = AnchorInfo().apply {
      helper = LayoutHelper(parent).also { it.lastTotalSpace = last }
      layoutFromEnd = fromEnd
      assignFromViewKeepBounds(child, 7)
    }
    // From start, a (size 150) would end at 200, past 180, so it is expected to be pulled up to
    // 30, which makes it end at 180.
    assertEquals(7 to 30, anchor(a, false, 200).run { position to coordinate })
    assertEquals(5, anchor(b, false, 200).coordinate)
    assertEquals(150, anchor(b, true, 200).coordinate)
    // From end, the old end bound 210 (180 plus the lost 30) lay 10 beyond a's end; keeping that
    // margin under 180 gives 170.
    assertEquals(170, anchor(a, true, 200).coordinate)
    assertEquals(7 to 200, anchor(a, true, Integer.MIN_VALUE).run { position to coordinate })
    // The space grew by 70 (from 100 to 170), so there is no clamping: a's end 200 plus 70.
    assertEquals(270, anchor(a, true, 100).coordinate)
  }

  /** ScrapStore keeps one heap per view type. */
  @Test
  fun scrapStoreKeepsOneHeapPerType() {
    val store = ScrapStore()
    assertSame(store.obtainScrapHeap(1), store.obtainScrapHeap(1))
    assertNotSame(store.obtainScrapHeap(1), store.obtainScrapHeap(2))
  }

  /** A MOVE differing by 1 equals its reverse; otherwise fields and payload decide. */
  @Test
  fun updateOpEquality() {
    // With a first int of 8 and the other two differing by 1, the swapped pair is equal even
    // though the payloads differ.
    assertEquals(UpdateOp(null, 8, 3, 4), UpdateOp("p", 8, 4, 3))
    assertNotEquals(UpdateOp(null, 8, 3, 5), UpdateOp(null, 8, 5, 3))
    assertNotEquals(UpdateOp(null, 1, 3, 4), UpdateOp(null, 1, 4, 3))
    assertEquals(UpdateOp("p", 1, 3, 4), UpdateOp("p", 1, 3, 4))
    assertNotEquals(UpdateOp("p", 1, 3, 4), UpdateOp(null, 1, 3, 4))
    assertNotEquals(UpdateOp(null, 1, 3, 4), UpdateOp("p", 1, 3, 4))
  }

  /** commitContent is true only when the target view takes the content; the grant flag adds the info to copied extras. */
  @Test
  fun commitContentHandsContentToView() {
    val view = View(context)
    var taken: ContentInfoCompat? = null
    var take = true
    // Returning null reports the payload consumed, and returning it back reports it refused;
    // either way it is recorded.
    ViewCompat.setOnReceiveContentListener(view, arrayOf("image/*"), OnReceiveContentListener { _, p ->
      taken = p
      if (take) null else p
    })
    val info = InputContentInfoCompat(Uri.parse("content://x/1"), ClipDescription("img", arrayOf("image/png")), null)
    val handler = MainActivityResultHandler<Any?>(view, 2)
    val opts = Bundle().apply { putString("k", "v") }
    assertTrue(handler.commitContent(info, InputConnectionCompat.INPUT_CONTENT_GRANT_READ_URI_PERMISSION, opts))
    assertEquals(Uri.parse("content://x/1"), taken!!.clip.getItemAt(0).uri)
    assertEquals("v", taken!!.extras!!.getString("k"))
    assertTrue(taken!!.extras!!.containsKey("androidx.core.view.extra.INPUT_CONTENT_INFO"))
    // The caller's Bundle still holds only "k", so the info key went into other extras.
    assertEquals(setOf("k"), opts.keySet())
    take = false
    assertFalse(handler.commitContent(info, 0, null))
  }
}
