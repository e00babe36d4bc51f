package unnamed;

import java.io.DataInputStream;
import main.GameEngine;

public final class MapLoader implements Drawable {

    private short groupCount;

    Group[] groups;
    Rect16[][]tiles;
    byte layerCount;

    public MapLoader(GameEngine gameengine) {
    }

    /**
     * Reads the resource strictly in sequence: a layer count, then for each layer a tile count and
     * four shorts per tile, then a group count and the nested frame and part records. Any change
     * to read order or field width shifts every later value.
     */
    public final void load(String path, LevelLayer levelLayer) {
        DataInputStream datainputstream = new DataInputStream(getClass().getResourceAsStream(path));
        layerCount = DataReader.readByte(datainputstream);
        // This runs between the layer count and the tile data. It takes its name from
        // GameEngine.levelIndex, so that index must be set before load.
        levelLayer.loadImageSets(GameEngine.levelImagePaths[GameEngine.levelIndex]);
        tiles = new Rect16[layerCount][];
        for (int i = 0; i < layerCount; i++) {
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

        groupCount = DataReader.readShort( datainputstream );
        groups = new Group[groupCount];
        for (int k = 0; k < groupCount; k++) {
            short itemCount = DataReader.readShort( datainputstream );
            short groupWidth = DataReader.readShort( datainputstream );
            short groupHeight = DataReader.readShort( datainputstream );
            groups[k] = new Group();
            // itemCount keeps the item count, so it always equals items.length.
            groups[k].itemCount = itemCount;
            groups[k].width = groupWidth;
            groups[k].height = groupHeight;
            groups[k].items = new FontHeader[itemCount];
            for (int l = 0; l < itemCount; l++) {
                short partCount = DataReader.readShort( datainputstream );
                short frameWidth = DataReader.readShort( datainputstream );
                short frameHeight = DataReader.readShort( datainputstream );
                short stepX = DataReader.readShort( datainputstream );
                short stepY = DataReader.readShort( datainputstream );
                groups[k].items[l] = new FontHeader();
                groups[k].items[l].width = frameWidth;
                groups[k].items[l].height = frameHeight;
                groups[k].items[l].stepX = stepX;
                groups[k].items[l].stepY = stepY;
                // partCount receives the part count read first in this record, so it always equals
                // parts.length.
                groups[k].items[l].partCount= partCount;
                groups[k].items[l].parts = new GlyphInfo[partCount];
                for (int m = 0; m < partCount; m ++) {
                    GlyphInfo part = new GlyphInfo();
                    part.x = DataReader.readShort( datainputstream );
                    part.y = DataReader.readShort( datainputstream );
                    part.cell = DataReader.readShort( datainputstream );
                    // Each part record is three shorts, then a boolean, then a byte, in that
                    // order.
                    part.flipped = DataReader.readBoolean( datainputstream );
                    part.layer = DataReader.readByte( datainputstream );
                    groups[k].items[l].parts[m] = part;
                }
            }
        }
        try { datainputstream.close(); } catch (Exception ex) { }

    }
}
