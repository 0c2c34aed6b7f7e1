// Stand-in for a library class under a shortened name: a regex, over java.util.regex.Pattern.
package j2;

import java.util.regex.Pattern;

public final class Regex {
    public final Pattern pattern;

    public Regex(Pattern pattern) {
        this.pattern = pattern;
    }
}
