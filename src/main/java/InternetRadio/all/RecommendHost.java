package InternetRadio.all;

/**
 * The screen that hosts a second-level recommendation list (SecRecomListView.init). The list asks
 * nothing of its host yet; the type marks who owns the list.
 */
public interface RecommendHost {
}
