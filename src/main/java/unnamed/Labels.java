package unnamed;

import main.TextKeys;

public interface Labels {
    /**
     * Nine entries, the same count as tabSubLabels. Keep both arrays the same length when editing.
     */
    String[] tabLabels = new String[]{TextKeys.textKey47, TextKeys.textKey46, TextKeys.textKey48, TextKeys.textKey49, TextKeys.textKey50, TextKeys.textKey51, TextKeys.textKey52, TextKeys.textKey45, TextKeys.textKey44};
    String[] tabSubLabels = new String[]{TextKeys.textKey56, TextKeys.textKey55, TextKeys.textKey57, TextKeys.textKey58, TextKeys.textKey59, TextKeys.textKey60, TextKeys.textKey61, TextKeys.textKey54, TextKeys.textKey53};
    String[][] commandLabels = new String[][]{{TextKeys.textKey33}, {TextKeys.textKey34, TextKeys.textKey35}, {TextKeys.textKey34, TextKeys.textKey36}, {TextKeys.textKey34, TextKeys.textKey37}, {TextKeys.textKey34, TextKeys.textKey38}};
    /**
     * Indexed by the chosen level, 0-9 (tab 5 lists ten levels). The value becomes
     * GameEngine.bonusPoints when a level starts.
     */
    int[] tabFlags = new int[]{2, 0, 0, 2, 0, 0, 2, 0, 2, 0};
    String[] hintLabels = new String[]{TextKeys.textKey41, TextKeys.textKey41, TextKeys.textKey41, TextKeys.textKey40, TextKeys.textKey40, TextKeys.textKey40, TextKeys.textKey42, TextKeys.textKey42, TextKeys.textKey43, TextKeys.textKey43};
}
