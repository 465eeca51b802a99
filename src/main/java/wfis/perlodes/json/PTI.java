/*
 * Gson target binding the capitalized JSON key ProbentypeBezeichnung to a single string field.
 */
package wfis.perlodes.json;

import com.google.gson.annotations.SerializedName;

public final class PTI
{

	@SerializedName("ProbentypeBezeichnung")
	private String probentypeBezeichnung;

	public String getProbentypeBezeichnung()
	{
		return this.probentypeBezeichnung;
	}

}
