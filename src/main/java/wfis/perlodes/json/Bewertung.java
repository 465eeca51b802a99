/*
 * Gson target for the JSON arrays NWB and HMWB; each getter returns an unmodifiable copy, or an
 * empty list when the array was absent.
 */
package wfis.perlodes.json;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public final class Bewertung
{

	@SerializedName("NWB")
	private List<NWB> nwb;

	@SerializedName("HMWB")
	private List<HMWB> hmwb;

	public List<NWB> getnWB()
	{
		return this.nwb == null ? List.of() : List.copyOf(this.nwb);
	}

	public List<HMWB> gethMWB()
	{
		return this.hmwb == null ? List.of() : List.copyOf(this.hmwb);
	}

}
