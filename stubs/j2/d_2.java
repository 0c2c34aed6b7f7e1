// Stand-in for a shortened library name: where a walk over regex matches starts: the regex, the
// input and the start index.
package j2;

public final class d_2 {
    public final f_2 a;
    public final CharSequence b;
    public final int c;

    public d_2(f_2 a, CharSequence b, int c) {
        this.a = a;
        this.b = b;
        this.c = c;
    }
}
