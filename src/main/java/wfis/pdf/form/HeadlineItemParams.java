/*
 * Headline item that only forwards to the FormHeadline constructors, with or without a column
 * count.
 */
package wfis.pdf.form;

public final class HeadlineItemParams extends FormHeadline
{
  private static final long serialVersionUID = 1L;

  public HeadlineItemParams(final String headline)
  {
    super(headline);
  }

  public HeadlineItemParams(final String headline, final int columns)
  {
    super(headline, columns);
  }
}
