package cn.soltetro.stereo.data;

import java.io.Serializable;

/**
 * One row of the speaker control centre list: type 1 scene, 2 speaker, 3 section title,
 * 4 "no scenes" placeholder, 5 "no speakers" placeholder. Scenes and speakers travel in intents,
 * so it is Serializable.
 */
public class Stereo implements Serializable {
	private static final long serialVersionUID = 1L;

	public int type;
	/**
	 * The title starts empty, not null; setTittle stores whatever it is given, null included.
	 */
	private String tittle = "";

	/**
	 * The type is stored as given; nothing checks that it is 1 to 5.
	 */
	public Stereo(int type) {
		this.type = type;
	}

	public String getTittle() {
		return tittle;
	}

	public void setTittle(String tittle) {
		this.tittle = tittle;
	}
}
