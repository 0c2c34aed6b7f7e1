// Stand-in for a library class under a shortened name: gives the match after a previous one, or
// null at the end; after an empty match the search moves on by one.
package j2;

import java.util.regex.Matcher;

public final class NextMatch {
    public MatchResult next(Object previous) {
        MatchResult match = (MatchResult) previous;
        int next = match.matcher.end() + (match.matcher.end() == match.matcher.start() ? 1 : 0);
        if (next > match.input.length()) return null;
        Matcher matcher = match.matcher.pattern().matcher(match.input);
        return matcher.find(next) ? new MatchResult(matcher, match.input) : null;
    }
}
