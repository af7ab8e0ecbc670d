package InternetRadio.all.lib;

/**
 * A player screen that shows the sleep-timer countdown ("" hides it).
 */
public interface PlayerCallback {
    /**
     * The text is shown as given; an empty string hides the countdown rather than showing nothing.
     */
    void showStopTime(String time);
}
