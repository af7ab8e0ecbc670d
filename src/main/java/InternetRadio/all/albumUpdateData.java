/*
 * Serializable record grouping an album's logo, title, parent id and two RefreshData values.
 */
package InternetRadio.all;

import cn.soltetro.protocol.RefreshData;

import java.io.Serializable;

public class albumUpdateData implements Serializable{

	private static final long serialVersionUID = 1L;
	public String logo;
	public String title;
	public RefreshData data1;
	public RefreshData data2;
	public String parent_id;
}
