package wfis.view.select;

/**
 * Selector values that can be sorted.
 */
public interface CtrlSortableSelectorValue
{
	/**
	 * Gets the messstellenmappe NR.
	 *
	 * @return the messstellenmappe NR
	 */
	public long getMstMappeNr();

	/**
	 * Gets the messstellenmappe.
	 *
	 * @return the messstellenmappe
	 */
	public String getMstMappe();

	/**
	 * Checks if is messstellenmappe enabled.
	 *
	 * @return true, if is messstellenmappe enabled
	 */
	public boolean isMstMappeEnabled();

	/**
	 * Gets the messnetz NR.
	 *
	 * @return the messnetz NR
	 */
	public long getMessnetzNr();

	/**
	 * Gets the messnetz.
	 *
	 * @return the messnetz
	 */
	public String getMessnetz();

	/**
	 * Checks if is messnetz enabled.
	 *
	 * @return true, if is messnetz enabled
	 */
	public boolean isMessnetzEnabled();

	/**
	 * Gets the parameterliste NR.
	 *
	 * @return the parameterliste NR
	 */
	public long getParListeNr();

	/**
	 * Gets the parameterliste.
	 *
	 * @return the parameterliste
	 */
	public String getParListe();

	/**
	 * Checks if is parameterliste enabled.
	 *
	 * @return true, if is parameterliste enabled
	 */
	public boolean isParListeEnabled();

	/**
	 * Gets the parameterGruppe NR.
	 *
	 * @return the parameterGruppe NR
	 */
	public long getParGruppeNr();

	/**
	 * Gets the parameterGruppe.
	 *
	 * @return the parameterGruppe
	 */
	public String getParGruppe();

	/**
	 * Checks if is parameterGruppe enabled.
	 *
	 * @return true, if is parameterGruppe enabled
	 */
	public boolean isParGruppeEnabled();

	/**
	 * The Messprogramm accessors follow the same number, label and enabled pattern as the others.
	 * AbstractOfwProbeSelectorValue leaves them unimplemented.
	 */
	public long getMessprogrammNr();

	public String getMessprogramm();

	public boolean isMessprogrammEnabled();
}
