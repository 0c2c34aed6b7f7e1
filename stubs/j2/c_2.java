// Stand-in for a shortened library name: one regex match, over java.util.regex.Matcher.
package j2;

import java.util.regex.Matcher;

public final class c_2 {
    public final Matcher a;
    public final CharSequence b;

    public c_2(Matcher a, CharSequence b) {
        this.a = a;
        this.b = b;
    }
}
