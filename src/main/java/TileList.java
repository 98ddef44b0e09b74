import java.util.Vector;

/**
 * A list of tiles: a hand, a group, the wall or the discard pile.
 */
public class TileList extends Vector {

    public final TileList copy() {
        TileList list = new TileList();
        for (int i = 0; i < size(); i++) {
            list.addElement(elementAt(i));
        }
        return list;
    }

    /**
     * Returns this list, less each tile of other.
     */
    public final TileList without(TileList other) {
        for (int i = 0; i < other.size(); i++) {
            removeElement(other.elementAt(i));
        }
        return this;
    }
}
