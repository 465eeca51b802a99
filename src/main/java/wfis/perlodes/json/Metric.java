/*
 * Mutable holder for one metric: a name, a value of any type with its Datatype, a Double score and
 * an Integer code, each null until set; value, score and code have getters, while name and
 * datatype can only be set.
 */
package wfis.perlodes.json;

public final class Metric
{
	public enum Datatype { NUMBER, STRING }

	private Object value;
	private Double score;
	private Integer codeMetric;
	private String name;
	private Datatype datatype;

	public Object getValue()
	{
		return this.value;
	}

	public void setValue(final Object value)
	{
		this.value = value;
	}

	public Double getScore()
	{
		return this.score;
	}

	public void setScore(final Double score)
	{
		this.score = score;
	}

	public Integer getCodeMetric()
	{
		return this.codeMetric;
	}

	public void setCodeMetric(final Integer codeMetric)
	{
		this.codeMetric = codeMetric;
	}

	public void setName(final String name)
	{
		this.name = name;
	}

	public void setDatatype(final Datatype datatype)
	{
		this.datatype = datatype;
	}
}
