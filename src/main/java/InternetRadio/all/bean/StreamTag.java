/*
 * Holds a stream id with a body length and a type id, both zero by default.
 */
package InternetRadio.all.bean;

public class StreamTag {
    public String streamId = "";
    public int bodyLen = 0;
    public int typeId = 0;
}
