// Stand-in for a shortened library name: a regex, over java.util.regex.Pattern.
package j2;

import java.util.regex.Pattern;

public final class f_2 {
    public final Pattern a;

    public f_2(Pattern a) {
        this.a = a;
    }
}
