// Stand-in for a shortened library name: gives the match after a previous one, or null at the
// end; after an empty match the search moves on by one.
package j2;

import java.util.regex.Matcher;

public final class e_2 {
    public c_2 a(Object previous) {
        c_2 match = (c_2) previous;
        int next = match.a.end() + (match.a.end() == match.a.start() ? 1 : 0);
        if (next > match.b.length()) return null;
        Matcher matcher = match.a.pattern().matcher(match.b);
        return matcher.find(next) ? new c_2(matcher, match.b) : null;
    }
}
