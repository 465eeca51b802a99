/*
 * Holds the nested akzeptierteTL lists parsed by MetricListenDeserializer; the getter copies only
 * the outer list and needs it non-null.
 */
package wfis.perlodes.json;

import com.google.gson.annotations.JsonAdapter;

import java.util.List;

import wfis.perlodes.deserializer.MetricListenDeserializer;

public final class MetricListen
{

	@JsonAdapter(MetricListenDeserializer.class)
	private List<List<AkzeptierteTL>> akzeptierteTL;

	public List<List<AkzeptierteTL>> getAkzeptierteTL()
	{
		return List.copyOf(this.akzeptierteTL);
	}

}
