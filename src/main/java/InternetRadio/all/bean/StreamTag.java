package InternetRadio.all.bean;

/**
 * Holds a label with an index and a count, both starting at 0.
 */
public class StreamTag {
    public String label = "";
    public int index = 0;
    public int count = 0;
}
