/*
 * Declares a contract with three parts: prepareReceiver takes a log id and a session, seven
 * retrieve methods each take a BioAuswProbe, and saveReceiver completes it. Only the prepare and
 * save methods declare checked exceptions.
 */
package was.bio;

public interface BioAuswResultsRetriever {
	public void prepareReceiver(Long logId, int session) throws Exception;

	public void retrieveErr(BioAuswProbe probe);
	public void retrieveGesamt(BioAuswProbe probe);
	public void retrieveSapIndex(BioAuswProbe probe);
	public void retrieveSapIndexAlt(BioAuswProbe probe);
	public void retrieveSapIndexBy(BioAuswProbe probe);
	public void retrieveBy(BioAuswProbe probe);
	public void retrieveGruppen(BioAuswProbe probe);

	public void saveReceiver() throws Exception;
}
