/**
 * One of the 136 tiles, four of each of 34 kinds. Kinds 0 to 26 are the three number suits
 * (suits 1 to 3, ranks 1 to 9); kinds 27 to 33 are the honours, each a suit of its own (4 east, 5
 * south, 6 west, 7 north, 8 red, 9 green, 10 white dragon) with rank 0. imageIndex is the kind,
 * the cell of the face images.
 */
public final class MahjongTile {
    public int suit;
    public int rank;
    public int imageIndex;
    /**
     * 1 to 3 for a number suit, 4 for an honour and 5 for a flower, which is never drawn.
     */
    public int tileKind;
    public boolean raised;
    public boolean faceDown;

    public MahjongTile(int id) {
        imageIndex = (id - 1) / 4;
        if (imageIndex < 27) {
            suit = imageIndex / 9 + 1;
            rank = imageIndex % 9 + 1;
            tileKind = suit;
        } else {
            suit = imageIndex - 23;
            rank = 0;
            tileKind = 4;
        }
    }

    public final boolean isFlower() {
        return tileKind == 5;
    }

    public final boolean sameAs(MahjongTile t) {
        return t != null && suit == t.suit && rank == t.rank;
    }
}
