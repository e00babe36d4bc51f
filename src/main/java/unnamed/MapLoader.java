package unnamed;

import java.io.DataInputStream;
import java.io.InputStream;
import main.GameEngine;

public final class MapLoader implements Drawable {

    private short count;

    Group[] groups;
    Rect16[][]tiles;
    byte layers;

    public MapLoader(GameEngine gameengine) {
    }

    /**
     * Reads the resource strictly in sequence: a layer count, then for each layer a tile count and
     * four shorts per tile, then a group count and the nested item and glyph records. Any change
     * to read order or field width shifts every later value.
     */
    public final void load(String s, LevelLayer levellayer) {
        InputStream inputstream = getClass().getResourceAsStream(s);
        DataInputStream datainputstream = new DataInputStream(inputstream);
        layers = DataReader.readByte(datainputstream);
        // This runs between the layer count and the tile data. It takes its name from
        // GameEngine.levelIndex, so that index must be set before load.
        levellayer.loadImageSets(GameEngine.stringTable[GameEngine.levelIndex]);
        tiles = new Rect16[layers][];
        for (int i = 0; i < layers; i++) {
            // A negative count read here makes the array allocation throw
            // NegativeArraySizeException.
            short tileCount = DataReader.readShort(datainputstream);
            tiles[i] = new Rect16[tileCount];
            for (int j = 0; j < tileCount; j++) {
                tiles[i][j] = new Rect16();
                tiles[i][j].left = DataReader.readShort(datainputstream);
                tiles[i][j].top = DataReader.readShort(datainputstream);
                tiles[i][j].width = DataReader.readShort(datainputstream);
                tiles[i][j].height = DataReader.readShort(datainputstream);
            }
        }

        count = DataReader.readShort( datainputstream );
        groups = new Group[count];
        for (int k = 0; k < count; k++) {
            short itemCount = DataReader.readShort( datainputstream );
            short second = DataReader.readShort( datainputstream );
            short third = DataReader.readShort( datainputstream );
            groups[k] = new Group();
            // itemCount keeps the item count, so it always equals items.length.
            groups[k].itemCount = itemCount;
            groups[k].width = second;
            groups[k].height = third;
            FontHeader[] fontheader = new FontHeader[itemCount];
            groups[k].items = fontheader;
            for (int l = 0; l < itemCount; l++) {
                short glyphCount = DataReader.readShort( datainputstream );
                short descent = DataReader.readShort( datainputstream );
                short leading = DataReader.readShort( datainputstream );
                short maxWidth = DataReader.readShort( datainputstream );
                short maxHeight = DataReader.readShort( datainputstream );
                groups[k].items[l] = new FontHeader();
                groups[k].items[l].width = descent;
                groups[k].items[l].height = leading;
                groups[k].items[l].stepX = maxWidth;
                groups[k].items[l].stepY = maxHeight;
                // partCount receives the glyph count read first in this record, so it always equals
                // parts.length.
                groups[k].items[l].partCount= glyphCount;
                GlyphInfo[] glyph = new GlyphInfo[glyphCount];
                groups[k].items[l].parts = glyph;
                for (int m = 0; m < glyphCount; m ++) {
                    GlyphInfo thisChar = new GlyphInfo();
                    thisChar.x = DataReader.readShort( datainputstream );
                    thisChar.y = DataReader.readShort( datainputstream );
                    thisChar.cell = DataReader.readShort( datainputstream );
                    // Each glyph record is three shorts, then a boolean, then a byte, in that
                    // order.
                    thisChar.flipped = DataReader.readBoolean( datainputstream );
                    thisChar.layer = DataReader.readByte( datainputstream );
                    groups[k].items[l].parts[m] = thisChar;
                }
            }
        }
        try { datainputstream.close(); } catch (Exception ex) { }

    }
}
