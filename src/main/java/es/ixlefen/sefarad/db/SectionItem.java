package es.ixlefen.sefarad.db;

/**
 * Cabecera de sección de una lista de enclaves
 * 
 */
public class SectionItem extends Enclave implements Item {
	private static final long serialVersionUID = 1L;
	/**
	 * Kept apart from Enclave._name, which stays null here. Only get_name() returns the header
	 * text; reading _name directly gives null.
	 */
	private final String name;

	public SectionItem(String name) {
		super();
		this.name = name;
	}

	@Override
	public String get_name() {
		return name;
	}

	@Override
	public boolean isSection() {
		return true;
	}
}
