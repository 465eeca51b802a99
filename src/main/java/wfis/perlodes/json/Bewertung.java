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
		return List.copyOf(this.nwb);
	}

	public List<HMWB> gethMWB()
	{
		return List.copyOf(this.hmwb);
	}

}
