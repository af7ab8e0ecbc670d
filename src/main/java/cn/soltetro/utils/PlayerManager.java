package cn.soltetro.utils;

/**
 * The player as ChatActivity names it: the same single PlayManager.
 */
public final class PlayerManager {
    private PlayerManager() {
    }

    public static PlayManager getInstance() {
        return PlayManager.getInstance();
    }
}
