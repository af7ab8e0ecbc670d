package cn.soltetro.protocol;

/**
 * 描述：推荐页的间隔行（type 3），lineTop 控制顶部分隔线。
 */
public class RecomSpaceData extends RecomBaseData {
    private static final long serialVersionUID = 1L;
    public boolean lineTop;

    public RecomSpaceData() {
        type = 3;
        // Spacer rows draw no divider unless told to.
        hasDivid = false;
    }
}
