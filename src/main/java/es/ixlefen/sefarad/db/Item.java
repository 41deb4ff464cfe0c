package es.ixlefen.sefarad.db;

/**
 * Elemento de lista; indica si es una cabecera de sección
 *
 */
public interface Item {
	/**
	 * True only for header rows that group the entries below them.
	 */
	public boolean isSection();
}
