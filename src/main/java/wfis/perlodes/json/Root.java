/*
 * Top-level Gson target of the JSON document, wrapping the onlineVerfahren object.
 */
package wfis.perlodes.json;

public final class Root
{

	private OnlineVerfahren onlineVerfahren;

	public OnlineVerfahren getOnlineVerfahren()
	{
		return this.onlineVerfahren;
	}

}
