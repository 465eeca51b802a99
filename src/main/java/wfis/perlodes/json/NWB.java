/*
 * Gson target for one NWB entry with the same three module fields as HMWB; the keys Modul_SI,
 * Modul_AD and Modul_VS are bound by @SerializedName and each is read through the deserializer
 * named in @JsonAdapter rather than Gson's reflective default.
 */
package wfis.perlodes.json;

import com.google.gson.annotations.JsonAdapter;
import com.google.gson.annotations.SerializedName;

import wfis.perlodes.deserializer.ModulAdDeserializer;
import wfis.perlodes.deserializer.ModulSiDeserializer;
import wfis.perlodes.deserializer.ModulVsDeserializer;

public final class NWB
{

	@JsonAdapter(ModulSiDeserializer.class)
	@SerializedName("Modul_SI")
	private ModulSI modulSI;

	@JsonAdapter(ModulAdDeserializer.class)
	@SerializedName("Modul_AD")
	private ModulAD modulAD;

	@JsonAdapter(ModulVsDeserializer.class)
	@SerializedName("Modul_VS")
	private ModulVS modulVS;

	public ModulAD getModulAD()
	{
		return this.modulAD;
	}

	public ModulSI getModulSI()
	{
		return this.modulSI;
	}

	public ModulVS getModulVS()
	{
		return this.modulVS;
	}

}
