/*
 * Renders select-mode criteria for duration columns. A string value is split at the characters <,
 * =, > and whitespace, with the delimiters kept. Each remaining token without a colon goes through
 * the inherited seconds formatter, so "> 3600" is shown with its number reformatted.
 */
package garvenor.dt.ui;

import java.awt.Component;
import java.util.StringTokenizer;

import xcnf.basicPackage.IDataModel;
import xcnf.core.view.column.renderer.CellRenderer;

public final class DurationSelectRenderer extends DurationRenderer
{
	public DurationSelectRenderer()
	{
	}

	protected DurationSelectRenderer(DurationSelectRenderer original)
	{
		super(original);
	}

	@Override
	public CellRenderer makeClone()
	{
		return new DurationSelectRenderer(this);
	}

	@Override
	public Component getModelCellRendererComponent(IDataModel model, Object value, int row, int column)
	{
		if (value instanceof String)
		{
			String text = value.toString();


			String delim = "<=> \t\n\r\f";


			StringTokenizer tokenizer = new StringTokenizer(text, delim, true);

			StringBuilder buf = new StringBuilder();

			while (tokenizer.hasMoreTokens())
			{
				String token = tokenizer.nextToken();

				// && binds tighter than ||, so a token is kept as is when it is a single delimiter
				// character or contains a colon. Every other token must parse as an int.
				if (token.length() == 1 && delim.indexOf(token) != -1 || token.indexOf(':') != -1)
				{
					buf.append(token);
				}
				else
				{
					buf.append(format(token));
				}
			}

			setText(buf.toString());
		}

		// A non-string value leaves the label text as it was.
		return getLabel();
	}

	private String format(String seconds)
	{
		int duration = Integer.parseInt(seconds);
		return format(duration);
	}
}
