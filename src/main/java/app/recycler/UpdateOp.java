/*
 * Describes one list update: a command code, start position, item count and optional payload, with
 * value equality and debug text.
 */
package app.recycler;

public final class UpdateOp {
    public int cmd;

    public int positionStart;

    public int itemCount;

    public Object payload;

    public UpdateOp(Object payload,int cmd, int positionStart, int itemCount) {
        this.cmd = cmd;
        this.positionStart = positionStart;
        this.itemCount = itemCount;
        this.payload = payload;
    }

    @Override
    public final String toString() {
       // Maps codes 1, 2, 4, 8 to add, rm, up, mv and any other to ??, prefixed by the identity
       // hash in hex.
       String cmdName = cmd != ADD ? cmd != RM ? cmd != UPDATE ? cmd != MOVE ? "??" : "mv" : "up" : "rm" : "add";
       return Integer.toHexString(System.identityHashCode(this))
               + "[" + cmdName
               + ",s:" + positionStart + "c:" + itemCount
               + ",p:" + payload + "]";
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) return false;

        UpdateOp op = (UpdateOp) o;

        if (cmd != op.cmd) {
            return false;
        }
        // A MOVE whose start and count differ by one also equals its swapped form, e.g. s:3 c:4
        // matches s:4 c:3.
        if (cmd == UpdateOp.MOVE && Math.abs(itemCount - positionStart) == 1) {
            if (itemCount == op.positionStart
                    && positionStart == op.itemCount) {
                return true;
            }
        }
        if (itemCount != op.itemCount) {
            return false;
        }
        if (positionStart != op.positionStart) {
            return false;
        }
        if (payload != null) {
            if (!payload.equals(op.payload)) {
                return false;
            }
        } else if (op.payload != null) {
            return false;
        }

        return true;
    }

    @Override
    public final int hashCode() {
        // Payload is left out of the hash; only cmd, start and count are combined.
        int result = cmd;
        result = 31 * result + positionStart;
        result = 31 * result + itemCount;
        return result;
    }

    /**
     * Command codes are distinct single bits.
     */
    static final int ADD = 1;
    static final int RM = 2;
    static final int UPDATE = 4;
    static final int MOVE = 8;
}
