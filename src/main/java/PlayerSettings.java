/**
 * Settings shared by the screens: the chosen level and the player's name.
 */
public class PlayerSettings {
    /**
     * Index into GameConfig.LEVEL_NAMES: 0, 1 or 2.
     */
    static int difficulty = 0;

    /**
     * The placeholder name of the score table, 8 characters like the name field.
     */
    static String playerName = "--------";
}
