// Stand-in for a library class under a shortened name: where a walk over regex matches starts:
// the regex, the input and the start index.
package j2;

public final class SearchStart {
    public final Regex regex;
    public final CharSequence input;
    public final int startIndex;

    public SearchStart(Regex regex, CharSequence input, int startIndex) {
        this.regex = regex;
        this.input = input;
        this.startIndex = startIndex;
    }
}
